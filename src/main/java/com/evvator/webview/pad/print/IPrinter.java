/*
 * Contract for a printer driver: one print method per transport, each taking the jobs and the
 * resolution and returning a PrintResult, plus closeConnection.
 */
package com.evvator.webview.pad.print;

import java.util.List;

public interface IPrinter {
    PrintResult printByNetWork(String ipAddress, int port, List<PrintMessage> printMessages, int dpi);

    PrintResult printByUsb(String usbDeviceName, List<PrintMessage> printMessages, int dpi);

    PrintResult printByBluetooth(String macAddress, String pinCode, List<PrintMessage> printMessages, int dpi);

    boolean closeConnection();
}
