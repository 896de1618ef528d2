/*
 * String constants used as stored-settings group names and keys: user login and menu data, cookie,
 * language, server configuration, device identity, and the printer IP, port and project. Only the
 * string values matter at run time, so changing a value stops reading whatever was stored under
 * the old one, while renaming a field is harmless.
 */
package com.evvator.webview.pad.constant;

public class SPConstant {
    /**
     * Constants with the SP_KEY_ prefix name single entries, while SP_USER_INFO, SP_PAD_INFO,
     * SP_COOKIE_INFO and SP_IP_PORT_PROJECT name the groups that hold them.
     */
    public static final String SP_USER_INFO = "UserInfo";
    public static final String SP_KEY_NAME = "userName";
    public static final String SP_KEY_PASS = "password";
    public static final String SP_KEY_MENU_LIST = "MenuList";
    public static final String SP_KEY_CARDNO="CardNo";
    public static final String SP_KEY_COOKIE="cookie";
    public static final String SP_KEY_LANGUAGE="language";
    public static final String SP_KEY_SCODE="SCode";

    /**
     * In these camelCase constants each value equals its field name.
     */
    public static final String serverConfig = "serverConfig";
    public static final String serverName = "serverName";
    public static final String serverAddress = "serverAddress";
    public static final String isRemoteServer = "isRemoteServer";
    public static final String updateUrl = "updateUrl";
    public static final String serverInfo = "serverInfo";



    public static final String SP_KEY_DEVICEID="DeviceId";
    public static final String SP_KEY_DEVICECODE="DeviceCode";
    public static final String SP_KEY_MACHINE_TYPE="MachineType";
    public static final String SP_KEY_PanelState="PanelState";
    public static final String SP_KEY_InjLockEnable="InjLockEnable";
    /**
     * "Cookie" here and "cookie" in SP_KEY_COOKIE differ only in case, and string keys are
     * case-sensitive, so they name two different entries.
     */
    public static final String SP_COOKIE_INFO = "Cookie";
    public static final String SP_PAD_INFO="PadInfo";
    public static final String SP_IP_PORT_PROJECT="IpPort";
    /**
     * These values do not match the field names: KEY_IP reads and writes "myUrl".
     */
    public static final String KEY_IP = "myUrl";
    public static final String KEY_PROJECT = "myProject";
    public static final String KEY_PORT = "myPort";

}
