// Stand-in for the zxinglibrary scanner (not served by any registry): the scan options handed to
// CaptureActivity in the intent.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * These options are only stored here and nothing reads them back, while the library's scanner
 * applies them when it sets up a scan.
 */
public class ZxingConfig implements Serializable {
    private boolean playBeep;
    private boolean shake;
    private boolean decodeBarCode;
    private boolean fullScreenScan;
    private boolean showAlbum;

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }
}
