// Stand-in for the Zebra printer SDK (a device library no registry serves): the part every link shares,
// writing to the output stream its transport opens.
package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.OutputStream;

abstract class StreamConnection implements Connection {
    private OutputStream out;

    abstract OutputStream openStream() throws IOException;

    abstract void closeStream() throws IOException;

    @Override
    public void open() throws IOException {
        out = openStream();
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            out = null;
            closeStream();
        }
    }

    @Override
    public boolean isConnected() {
        return out != null;
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (out == null) {
            throw new IOException("Connection is not open");
        }
        out.write(data);
        out.flush();
    }
}
