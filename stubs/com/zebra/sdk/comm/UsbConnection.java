// Stand-in for the Zebra printer SDK (a device library no registry serves): a printer on USB, written
// through the device's bulk-OUT endpoint.
package com.zebra.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike Zebra's UsbConnection, this one only writes: it claims the first interface with a
 * bulk-OUT endpoint and sends each write as one bulk transfer, and nothing is ever read back from
 * the printer.
 */
public class UsbConnection extends StreamConnection {
    private static final int TIMEOUT_MS = 5000;
    private final UsbManager usbManager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public String getDeviceName() {
        return device.getDeviceName();
    }

    @Override
    OutputStream openStream() throws IOException {
        connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new IOException("Cannot open USB device " + device.getDeviceName());
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint endpoint = intf.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT
                        && connection.claimInterface(intf, true)) {
                    usbInterface = intf;
                    return bulkStream(endpoint);
                }
            }
        }
        connection.close();
        throw new IOException("No bulk-OUT endpoint on " + device.getDeviceName());
    }

    private OutputStream bulkStream(final UsbEndpoint endpoint) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (connection.bulkTransfer(endpoint, b, off, len, TIMEOUT_MS) != len) {
                    throw new IOException("USB bulk transfer failed");
                }
            }
        };
    }

    @Override
    void closeStream() {
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}
