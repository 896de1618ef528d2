// Stand-in for the TSC printer SDK (a device library no registry serves): a TSC printer on USB, written
// through the device's bulk-OUT endpoint.
package com.example.tscdll;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.UsbConnection;

public class TSCUSBActivity extends TscPort {

    public String openport(UsbManager usbManager, UsbDevice device) {
        return open(new UsbConnection(usbManager, device));
    }
}
