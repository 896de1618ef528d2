// Stand-in for the Zebra printer SDK (a device library no registry serves): a link to a printer.
package com.zebra.sdk.comm;

import java.io.IOException;

public interface Connection {

    /**
     * Failures come out as IOException in this stub, where the Zebra SDK reports them with its
     * ConnectionException.
     */
    void open() throws IOException;

    void close() throws IOException;

    boolean isConnected();

    void write(byte[] data) throws IOException;
}
