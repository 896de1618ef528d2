/*
 * Sends label images to a TSC printer over the network, USB or Bluetooth, with one job per call.
 * Each method builds its own driver object, opens the port, clears the buffer, then sends each
 * message's image at the origin and prints it. The port is closed in a finally block. The open and
 * print calls report success with the string "1"; other replies become ConnectFailed or
 * PrintFailed, and any exception becomes UnknownError with its message. No connection is kept
 * between calls, and USB jobs first look up the device and gain permission through UsbUtils.
 */
package com.evvator.webview.pad.print;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.example.tscdll.TSCActivity;
import com.example.tscdll.TSCUSBActivity;
import com.zhangke.zlog.ZLog;
import com.evvator.webview.pad.print.tsc.WifiPrintUtils;

import java.util.HashMap;
import java.util.List;

public class TscPrinter implements IPrinter {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getName();
    private final Context context;
    public TscPrinter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public PrintResult printByNetWork(String printerIp, int port, List<PrintMessage> msgList, int dpi) {
        try {
            WifiPrintUtils printer = new WifiPrintUtils();
            String openport = printer.openport_thread(printerIp, port);
            // When the port fails to open, the method returns before the try/finally, so closeport
            // is not called for a port that never opened.
            if(!"1".equals(openport)) {
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
            printer.clearbuffer();
            // A failed label does not stop the loop. For example, with three messages where the
            // second replies "0", all three are still sent and the call returns PrintFailed.
            boolean failed = false;
            try {
                for (PrintMessage printMessage : msgList) {
                    printer.sendpicture(0, 0, printMessage.getFilePath());
                    // The copy count comes from each message, so one call can print different
                    // amounts per image.
                    String result = printer.printlabel(1,printMessage.getCopies());
                    if(!"1".equals(result)) {
                        failed = true;
                    }
                }
            } finally {
                // Closed also when a message throws, so the port is not left open.
                printer.closeport(500);
            }
            // An empty list leaves failed false: the port is opened, cleared and closed, and the
            // call reports success.
            if(failed) {
                return PrintResult.fail(PrintResult.Code.PrintFailed);
            }
            return PrintResult.success();
        } catch (Exception e) {
            ZLog.e(TAG,"printByNetWork error:", e, true);
            return PrintResult.fail(PrintResult.Code.UnknownError, e.getMessage());
        }
    }

    @Override
    public PrintResult printByUsb(String deviceName, List<PrintMessage> msgList, int dpi) {
        try {
            TSCUSBActivity printer = new TSCUSBActivity();
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            // The device map is keyed by device name, so a wrong name or an unplugged printer
            // gives null and ConnectFailed.
            UsbDevice usbDevice = deviceList.get(deviceName);
            if (usbDevice == null) {
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
            boolean hasPermission = usbManager.hasPermission(usbDevice);
            if(!hasPermission) {
                UsbUtils usbUtils = new UsbUtils(context);
                // This blocks while the user answers the system dialog, for up to the timeout set
                // in UsbUtils.
                if(!usbUtils.tryGetUsbPermissionSync(usbManager, usbDevice)) {
                    return PrintResult.fail(PrintResult.Code.UsbPermissionDenied);
                }
            }

            String openport = printer.openport(usbManager,usbDevice);
            if(!"1".equals(openport)) {
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
            printer.clearbuffer();
            boolean failed = false;
            try {
                for (PrintMessage printMessage : msgList) {
                    printer.sendpicture(0, 0,  printMessage.getFilePath());
                    String result = printer.printlabel(1, printMessage.getCopies());
                    if(!"1".equals(result)) {
                        failed = true;
                    }
                }
            } finally {
                // Closed also when a message throws, so the port is not left open.
                printer.closeport(500);
            }
            if(failed) {
                return PrintResult.fail(PrintResult.Code.PrintFailed);
            }
            return PrintResult.success();
        } catch (Exception e) {
            ZLog.e(TAG,"printByUsb error:", e, true);
            return PrintResult.fail(PrintResult.Code.UnknownError, e.getMessage());
        }
    }

    @Override
    public PrintResult printByBluetooth(String printerAddress, String pinCode, List<PrintMessage> msgList, int dpi) {
        try {
            // The Bluetooth driver opens by address alone.
            TSCActivity printer = new TSCActivity();
            String openport = printer.openport(printerAddress);
            if(!"1".equals(openport)) {
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
            printer.clearbuffer();
            boolean failed = false;
            try {
                for (PrintMessage printMessage : msgList) {
                    printer.sendpicture(0, 0,printMessage.getFilePath());
                    String result = printer.printlabel(1, printMessage.getCopies());
                    if(!"1".equals(result)) {
                        failed = true;
                    }
                }
            } finally {
                // Closed also when a message throws, so the port is not left open.
                printer.closeport(500);
            }
            if(failed) {
                return PrintResult.fail(PrintResult.Code.PrintFailed);
            }
            return PrintResult.success();
        } catch (Exception e) {
            ZLog.e(TAG,"printByBluetooth error:", e, true);
            return PrintResult.fail(PrintResult.Code.UnknownError, e.getMessage());
        }
    }

    /**
     * Each print method closes its own port before returning, so nothing is left open here and
     * this always reports true.
     */
    @Override
    public boolean closeConnection() {
        return true;
    }
}
