// Stand-in for the Zebra printer SDK (a device library no registry serves): a printer on the network.
package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection extends StreamConnection {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    OutputStream openStream() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
        return socket.getOutputStream();
    }

    @Override
    void closeStream() throws IOException {
        socket.close();
    }
}
