/*
 * Prints label images on a Zebra printer through the Zebra SDK over TCP, USB or Bluetooth. One
 * connection and its printer handle live in static fields shared by all instances. Network and
 * Bluetooth calls close and replace them for every job, while USB calls keep the connection when
 * it already targets the same device. Each call opens or checks the connection first, then passes
 * every message to print on that connection. The first exception stops the remaining messages. The
 * printer handle is built lazily from the connection and reset to null whenever the connection is
 * replaced or closed.
 */
package com.evvator.webview.pad.print;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zhangke.zlog.ZLog;

import java.util.HashMap;
import java.util.List;

public class ZebraPrinter implements IPrinter {
    private final String TAG = ZebraPrinter.class.getName();
    private final Context context;

    public ZebraPrinter(Context context) {
        this.context = context;
    }

    /**
     * Static, so every instance shares one connection, and closing it through any instance affects
     * all of them.
     */
    private static Connection zebraConnection;
    /**
     * Null means the handle must be rebuilt from the current connection on the next print.
     */
    private static com.zebra.sdk.printer.ZebraPrinter zebraPrinter;

    @Override
    public boolean closeConnection() {
        // This returns false when nothing is open. The connection object is kept, so the next
        // USB print call reopens it.
        if(zebraConnection == null || !zebraConnection.isConnected()) {
            return false;
        }
        try {
            zebraConnection.close();
            // Cleared so the next print builds a handle for whatever connection is current then.
            zebraPrinter = null;
            return true;
        } catch (Exception e) {
            ZLog.e(TAG, "closeConnection error:", e, true);
        }
        return false;
    }

    @Override
    public PrintResult printByNetWork(String printerIp,int port, List<PrintMessage> msgList, int dpi) {
        try {
            // A new TCP connection for every job, so changed settings take effect.
            closeConnection();
            zebraConnection = new TcpConnection(printerIp, port);
            zebraPrinter = null;
            // A newly built connection is not yet open. The second check catches an open call that
            // returns without connecting.
            if (!zebraConnection.isConnected()) {
                zebraConnection.open();
            }
            if (!zebraConnection.isConnected()) {
                ZLog.i(TAG, "printByNetWork zebraConnection not connected:", true);
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
        } catch (Exception e) {
            ZLog.e(TAG, "printByNetWork connect error:", e, true);
            return PrintResult.fail(PrintResult.Code.ConnectFailed, e.getMessage());
        }
        // Connection errors map to ConnectFailed and print errors to PrintFailed. The connection
        // stays open after printing until closeConnection or the next job.
        try {
            for (PrintMessage msg : msgList) {
                // Every message goes over the same connection with the same dpi, in list order.
                print(zebraConnection, msg, dpi);
            }
            return PrintResult.success();
        } catch (Exception e) {
            ZLog.e(TAG, "printByNetWork print stage error:", e, true);
            return PrintResult.fail(PrintResult.Code.PrintFailed, e.getMessage());
        }
    }

    @Override
    public PrintResult printByUsb(String deviceName, List<PrintMessage> msgList, int dpi) {
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            UsbDevice usbDevice = deviceList.get(deviceName);
            if (usbDevice == null) {
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
            boolean hasPermission = usbManager.hasPermission(usbDevice);
            if (!hasPermission) {
                UsbUtils usbUtils = new UsbUtils(context);
                if (!usbUtils.tryGetUsbPermissionSync(usbManager, usbDevice)) {
                    return PrintResult.fail(PrintResult.Code.UsbPermissionDenied);
                }
            }

            // The connection is replaced only if it is missing, not USB, or for another device
            // name. For example, after a TCP job, or with a second USB printer, it is closed and a
            // new UsbConnection is made; the same printer keeps its connection and handle.
            if (zebraConnection == null || !(zebraConnection instanceof UsbConnection)
                    || !((UsbConnection)zebraConnection).getDeviceName().equals(usbDevice.getDeviceName())) {
                closeConnection();
                zebraConnection = new UsbConnection(usbManager, usbDevice);
                zebraPrinter = null;
            }
            if(!zebraConnection.isConnected()) {
                zebraConnection.open();
            }
            if (!zebraConnection.isConnected()) {
                ZLog.i(TAG, "printByUsb zebraConnection not connected:", true);
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
        } catch (Exception e) {
            ZLog.e(TAG, "printByUsb connect error:", e, true);
            return PrintResult.fail(PrintResult.Code.ConnectFailed, e.getMessage());
        }
        try {
            for (PrintMessage msg : msgList) {
                print(zebraConnection, msg, dpi);
            }
            return PrintResult.success();
        } catch (Exception e) {
            ZLog.e(TAG, "printByUsb print stage error:", e, true);
            return PrintResult.fail(PrintResult.Code.PrintFailed, e.getMessage());
        }
    }

    @Override
    public PrintResult printByBluetooth(String printerAddress, String pinCode, List<PrintMessage> msgList, int dpi) {
        try {
            // A new Bluetooth connection for every job, so changed settings take effect.
            closeConnection();
            // Connects by address alone; the PIN code is not passed to the connection.
            zebraConnection = new BluetoothConnection(printerAddress);
            zebraPrinter = null;
            if (!zebraConnection.isConnected()) {
                zebraConnection.open();
            }
            if (!zebraConnection.isConnected()) {
                ZLog.i(TAG, "printByBluetooth zebraConnection not connected:", true);
                return PrintResult.fail(PrintResult.Code.ConnectFailed);
            }
        } catch (Exception e) {
            ZLog.e(TAG, "printByBluetooth connect error:", e, true);
            return PrintResult.fail(PrintResult.Code.ConnectFailed, e.getMessage());
        }
        try {
            for (PrintMessage msg : msgList) {
                print(zebraConnection, msg, dpi);
            }
            return PrintResult.success();
        } catch (Exception e) {
            ZLog.e(TAG, "printByBluetooth print stage error:", e, true);
            return PrintResult.fail(PrintResult.Code.PrintFailed, e.getMessage());
        }
    }

    private void print(Connection connection, PrintMessage msg, int dpi) throws Exception {
        ZLog.i(TAG, "print start", true);
        // The image is loaded once per message and reused for all of its copies.
        ZebraImageI zebraImageI = ZebraImageFactory.getImage(msg.getFilePath());
        ZLog.i(TAG, "print getImage end");
        if (zebraPrinter == null) {
            zebraPrinter = ZebraPrinterFactory.getInstance(connection);
        }
        // scale the image from its source dpi to the printer's 300 dpi
        float times = msg.isAutoScale() ? 300.0F / dpi : 1;
        // printImage runs once per copy, so a copy count of zero or less prints nothing for that
        // message.
        for (int i = 0; i < msg.getCopies(); i++) {
            int targetWidth = (int) (zebraImageI.getWidth() / times);
            int targetHeight = (int) (zebraImageI.getHeight() / times);
            // Each copy is placed at the origin at the scaled size.
            zebraPrinter.printImage(zebraImageI, 0, 0, targetWidth, targetHeight, false);
        }
        ZLog.i(TAG, "print end", true);
    }

}
