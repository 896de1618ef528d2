/*
 * Immutable outcome of a print call: a Code, a success flag derived from it, and an optional raw
 * error message. Instances are created only through the static success and fail factories.
 */
package com.evvator.webview.pad.print;

/**
 * 打印结果. 携带"是否成功 + 错误类型 + 原始错误信息".
 */
public class PrintResult {

    public enum Code {
        Success,
        /** 打印机未配置 */
        NotConfigured,
        /** 驱动未实现 */
        DriverNotImpl,
        /** 连接 / 通信失败 */
        ConnectFailed,
        /** USB 权限被拒 */
        UsbPermissionDenied,
        /** 打印过程中出错 */
        PrintFailed,
        /** 参数非法 */
        DataInvalid,
        /** 兜底 */
        UnknownError,
    }

    private final boolean success;
    private final Code code;
    /** 原始错误信息 */
    private final String rawMessage;

    private PrintResult(Code code, String rawMessage) {
        this.code = code;
        // Success is derived from the code, so fail(Code.Success) also reports success and
        // isSuccess can never disagree with getCode.
        this.success = code == Code.Success;
        this.rawMessage = rawMessage;
    }

    public static PrintResult success() {
        return new PrintResult(Code.Success, null);
    }

    public static PrintResult fail(Code code) {
        return new PrintResult(code, null);
    }

    /**
     * PrintFactory passes an exception message here, which may itself be null.
     */
    public static PrintResult fail(Code code, String rawMessage) {
        return new PrintResult(code, rawMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public Code getCode() {
        return code;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
