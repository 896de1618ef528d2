// Stand-in for the TSC printer SDK (a device library no registry serves): the TSPL commands both ports
// write, the same bytes as the app's WifiPrintUtils sends over TCP. The link itself reuses the Zebra
// stand-in's connections, so the Bluetooth and USB code exists once.
package com.example.tscdll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zebra.sdk.comm.Connection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class TscPort {
    private Connection connection;

    /** "1" when the connection opened, else "0", as WifiPrintUtils answers. */
    String open(Connection connection) {
        try {
            connection.open();
            this.connection = connection;
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    public String clearbuffer() {
        return send("CLS\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** A BITMAP command: width in bytes, 1 = white, black pixels cleared, bit 0x80 the leftmost pixel. */
    public void sendpicture(int x, int y, String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[bytesPerRow * height];
        Arrays.fill(data, (byte) 0xff);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = bmp.getPixel(col, row);
                int gray = (int) (Color.red(c) * 0.3 + Color.green(c) * 0.59 + Color.blue(c) * 0.11);
                // transparent parts count as black, as when WifiPrintUtils draws onto a black bitmap
                if (gray * Color.alpha(c) / 255 <= 127) {
                    data[row * bytesPerRow + col / 8] &= ~(0x80 >> (col % 8));
                }
            }
        }
        send(("BITMAP " + x + "," + y + "," + bytesPerRow + "," + height + ",0,")
                .getBytes(StandardCharsets.US_ASCII));
        send(data);
        send("\r\n".getBytes(StandardCharsets.US_ASCII));
        bmp.recycle();
    }

    public String printlabel(int setQuantity, int copyQuantity) {
        return send(("PRINT " + setQuantity + ", " + copyQuantity + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    public String closeport(int waitMs) {
        sleep(waitMs);
        if (connection == null) {
            return "-1";
        }
        Connection open = connection;
        connection = null;
        try {
            open.close();
        } catch (IOException e) {
            return "-1";
        }
        sleep(100);
        return "1";
    }

    private String send(byte[] data) {
        if (connection == null) {
            return "-1";
        }
        try {
            connection.write(data);
            return "1";
        } catch (IOException e) {
            return "-1";
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
