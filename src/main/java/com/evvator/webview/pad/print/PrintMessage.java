/*
 * One print job: an image file path, or optionally a Bitmap, plus the options the driver reads,
 * namely copy count, continuous mode, auto-scaling, and whether PrintFactory deletes the file
 * after a successful print. PrintFactory also stores the file path and copy count when a print
 * fails.
 */
package com.evvator.webview.pad.print;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PrintMessage implements Serializable {
    /**
     * 打印文件地址
     */
    private String filePath;
    /**
     * 是否用完后删除
     */
    private boolean deleteOnFinished;
    /**
     * 打印份数
     */
    private int copies;
    /**
     * 是否连续打印
     */
    private boolean continuous;
    /**
     * 是否自动缩放图片
     */
    private boolean autoScale;
    /**
     * Set only by the six-argument constructor or setBitmap. The five-argument constructor leaves
     * it null.
     */
    private Bitmap bitmap;

    /**
     * Used by PrintFactory.testConnection with one copy, continuous mode and no deletion.
     */
    public PrintMessage(String filePath, boolean deleteOnFinished, int copies, boolean continuous, boolean autoScale) {
        this.filePath = filePath;
        this.deleteOnFinished = deleteOnFinished;
        this.copies = copies;
        this.continuous = continuous;
        this.autoScale = autoScale;
    }

    public PrintMessage(String filePath, boolean deleteOnFinished, int copies, boolean continuous, boolean autoScale, Bitmap bitmap) {
        this.filePath = filePath;
        this.deleteOnFinished = deleteOnFinished;
        this.copies = copies;
        this.continuous = continuous;
        this.autoScale = autoScale;
        this.bitmap = bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDeleteOnFinished() {
        return deleteOnFinished;
    }

    public void setDeleteOnFinished(boolean deleteOnFinished) {
        this.deleteOnFinished = deleteOnFinished;
    }

    /**
     * On a failed print, PrintFactory stores this count as a string next to the file path.
     */
    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
