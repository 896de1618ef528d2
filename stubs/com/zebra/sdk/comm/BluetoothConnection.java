// Stand-in for the Zebra printer SDK (a device library no registry serves): a printer on a Bluetooth
// serial (SPP) socket.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection extends StreamConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String mac;
    private BluetoothSocket socket;

    public BluetoothConnection(String mac) {
        this.mac = mac;
    }

    @Override
    OutputStream openStream() throws IOException {
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
        return socket.getOutputStream();
    }

    @Override
    void closeStream() throws IOException {
        socket.close();
    }
}
