/*
 * Runs a print job on the selected printer. The printer comes from stored settings at construction
 * and is replaced by whatever testConnection is given. Each call builds a new Tsc or Zebra driver
 * from the printer type, then dispatches on the connection type to the matching IPrinter method.
 * After printing, files flagged for deletion are removed on success, and on failure the last job's
 * file path and copy count are stored.
 */
package com.evvator.webview.pad.print;

import android.content.Context;

import com.zhangke.zlog.ZLog;
import com.evvator.webview.pad.utils.FileUtils;
import com.evvator.webview.pad.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrintFactory {

    private final String TAG = PrintFactory.class.getName();
    private final static String TEMP_FILE_PATH = "/print/png/";
    private final Context context;
    /**
     * Shared by print and closeConnection. testConnection overwrites it, so later calls use the
     * tested printer.
     */
    private PrinterInfo printerInfo;

    public PrintFactory(Context context) {
        this.context = context;
        this.printerInfo = SPUtils.getSelectPrinterInfo(context);
    }

    public PrintResult testConnection(PrinterInfo printerInfo) {
        if (printerInfo == null) {
            return PrintResult.fail(PrintResult.Code.NotConfigured);
        }
        IPrinter iPrinter = null;
        // Only Tsc and Zebra have drivers. UnKnown leaves iPrinter null, which gives
        // DriverNotImpl.
        switch (printerInfo.getPrinterType()) {
            case Tsc:
                iPrinter = new TscPrinter(context);
                break;
            case Zebra:
                iPrinter = new ZebraPrinter(context);
                break;
            default:
                break;
        }
        if (iPrinter == null) {
            return PrintResult.fail(PrintResult.Code.DriverNotImpl);
        }
        try {
            // This is set before printing so that print() below uses the printer under test, and
            // it persists for the rest of this factory's life.
            this.printerInfo = printerInfo;
            // getExternalCacheDir can return null, and the resulting exception is caught below and
            // reported as UnknownError.
            String testFilePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + TEMP_FILE_PATH;
            File file = new File(testFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Copies the "print" asset folder into the temp directory, and test.png is then read
            // from there.
            FileUtils.copyAssetsToTemp(context, "print", file.getAbsolutePath());
            String testFile = file.getAbsolutePath() + File.separator + "test.png";
            // One copy, continuous, no auto-scale, and the file is kept so later tests can reuse
            // it.
            PrintMessage printMessage = new PrintMessage(testFile, false, 1, true, false);
            List<PrintMessage> printMessages = new ArrayList<>();
            printMessages.add(printMessage);
            return print(printMessages);
        } catch (Exception e) {
            ZLog.e(TAG, "testConnection error:", e, true);
            return PrintResult.fail(PrintResult.Code.UnknownError, e.getMessage());
        }
    }

    public PrintResult print(List<PrintMessage> printMessages) {
        if (printerInfo == null) {
            return PrintResult.fail(PrintResult.Code.NotConfigured);
        }
        IPrinter iPrinter = null;
        switch (printerInfo.getPrinterType()) {
            case Tsc:
                iPrinter = new TscPrinter(context);
                break;
            case Zebra:
                iPrinter = new ZebraPrinter(context);
                break;
            default:
                break;
        }

        if (iPrinter == null) {
            return PrintResult.fail(PrintResult.Code.DriverNotImpl);
        }

        PrintResult result;
        // The meaning of getAddress depends on the transport: IP for Network, device name for Usb,
        // and MAC address for Bluetooth, which also sends the pin.
        switch (printerInfo.getPrinterConnectType()) {
            case Network:
                result = iPrinter.printByNetWork(printerInfo.getAddress(), printerInfo.getPort(), printMessages, printerInfo.getDpi());
                break;
            case Usb:
                result = iPrinter.printByUsb(printerInfo.getAddress(), printMessages, printerInfo.getDpi());
                break;
            case Bluetooth:
                result = iPrinter.printByBluetooth(printerInfo.getAddress(), printerInfo.getPin(), printMessages, printerInfo.getDpi());
                break;
            default:
                result = PrintResult.fail(PrintResult.Code.DriverNotImpl);
                break;
        }

        // Only messages flagged deleteOnFinished are removed, and only when the whole job
        // succeeded.
        if (result.isSuccess()) {
            for (PrintMessage printMessage : printMessages) {
                File file = new File(printMessage.getFilePath());
                if (printMessage.isDeleteOnFinished() && file.exists()) {
                    file.delete();
                }
            }
        } else {
            // Each message overwrites the same two keys, so only the last one survives. With three
            // failed messages, the third one's path and copies remain.
            for (PrintMessage printMessage : printMessages) {
                SPUtils.putString(context, "PRINTER_INFO", "PRINTER_LAST_FILE", printMessage.getFilePath());
                // 记录失败任务的打印份数
                SPUtils.putString(context, "PRINTER_INFO", "PRINTER_LAST_FILE_COPIES", printMessage.getCopies() + "");
            }
        }
        ZLog.i(TAG, "print end, result:" + result.getCode(), true);
        return result;
    }

    /**
     * Returns true when no printer is configured or the type has no driver. Otherwise it asks a
     * newly built driver to close.
     */
    public boolean closeConnection() {
        if (printerInfo == null) {
            return true;
        }

        IPrinter iPrinter = null;
        switch (printerInfo.getPrinterType()) {
            case Tsc:
                iPrinter = new TscPrinter(context);
                break;
            case Zebra:
                iPrinter = new ZebraPrinter(context);
                break;
            default:
                break;
        }
        if (iPrinter != null) {
            return iPrinter.closeConnection();
        }
        return true;
    }
}
