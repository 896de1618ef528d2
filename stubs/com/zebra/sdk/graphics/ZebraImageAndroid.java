// Stand-in for the Zebra printer SDK (a device library no registry serves): an image held as a Bitmap.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;

public class ZebraImageAndroid implements ZebraImageI {
    private final Bitmap bitmap;

    ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
