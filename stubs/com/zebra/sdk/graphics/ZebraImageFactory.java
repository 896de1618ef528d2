// Stand-in for the Zebra printer SDK (a device library no registry serves): decodes an image file.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ZebraImageFactory {

    public static ZebraImageI getImage(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + path);
        }
        return new ZebraImageAndroid(bitmap);
    }
}
