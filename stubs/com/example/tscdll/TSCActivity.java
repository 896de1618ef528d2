// Stand-in for the TSC printer SDK (a device library no registry serves): a TSC printer on a Bluetooth
// serial (SPP) socket.
package com.example.tscdll;

import com.zebra.sdk.comm.BluetoothConnection;

public class TSCActivity extends TscPort {

    public String openport(String mac) {
        return open(new BluetoothConnection(mac));
    }
}
