// Stand-in for the Zebra printer SDK (a device library no registry serves): a printer that speaks ZPL.
package com.zebra.sdk.printer;

import android.graphics.Color;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.graphics.ZebraImageAndroid;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ZebraPrinterFactory {

    /**
     * This stub always hands back a ZPL printer without asking the device anything, unlike the
     * Zebra SDK, which queries the printer on the connection to find out which control language it
     * speaks.
     */
    public static ZebraPrinter getInstance(Connection connection) {
        return new ZplPrinter(connection);
    }

    private static class ZplPrinter implements ZebraPrinter {
        private static final char[] HEX = "0123456789ABCDEF".toCharArray();
        private final Connection connection;

        ZplPrinter(Connection connection) {
            this.connection = connection;
        }

        /**
         * Sends the image scaled (nearest neighbour) to width x height as a ^GFA graphic field: rows of
         * (width + 7) / 8 bytes, bit 0x80 the leftmost pixel, 1 = black, in upper-case hex.
         * insideFormat leaves out ^XA/^XZ so the field can go inside a label the caller opens.
         */
        @Override
        public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat)
                throws IOException {
            android.graphics.Bitmap bmp = ((ZebraImageAndroid) image).getBitmap();
            int bytesPerRow = (width + 7) / 8;
            int total = bytesPerRow * height;
            StringBuilder zpl = new StringBuilder(total * 2 + 64);
            if (!insideFormat) {
                zpl.append("^XA");
            }
            zpl.append("^FO").append(x).append(',').append(y)
                    .append("^GFA,").append(total).append(',').append(total).append(',')
                    .append(bytesPerRow).append(',');
            for (int row = 0; row < height; row++) {
                int srcY = row * bmp.getHeight() / height;
                for (int b = 0; b < bytesPerRow; b++) {
                    int bits = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int col = b * 8 + bit;
                        if (col < width && isBlack(bmp.getPixel(col * bmp.getWidth() / width, srcY))) {
                            bits |= 0x80 >> bit;
                        }
                    }
                    zpl.append(HEX[bits >> 4]).append(HEX[bits & 0xF]);
                }
            }
            zpl.append("^FS");
            if (!insideFormat) {
                zpl.append("^XZ");
            }
            connection.write(zpl.toString().getBytes(StandardCharsets.US_ASCII));
        }

        // Transparent parts are the white of the label.
        private static boolean isBlack(int c) {
            int gray = (int) (Color.red(c) * 0.3 + Color.green(c) * 0.59 + Color.blue(c) * 0.11);
            int alpha = Color.alpha(c);
            return gray * alpha / 255 + 255 - alpha <= 127;
        }
    }
}
