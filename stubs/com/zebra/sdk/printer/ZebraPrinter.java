// Stand-in for the Zebra printer SDK (a device library no registry serves): a printer on a connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;

public interface ZebraPrinter {

    void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat)
            throws IOException;
}
