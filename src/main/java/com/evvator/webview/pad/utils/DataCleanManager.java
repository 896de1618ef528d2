/*
 * Walks the internal cache dir and, only when external storage is mounted, the external cache dir.
 * It either sums file lengths recursively into a readable size or deletes the contents depth
 * first.
 */
package com.evvator.webview.pad.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache: its cache dir and, when storage is mounted, its external
 * cache dir.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * Deletes what is inside both cache dirs; the dirs themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null dir, such as an unavailable external cache, or a plain file gives null children
        // and ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are deleted first because File.delete does not remove a non-empty
            // directory.
            deleteContents(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles returns null for a plain file, so a file passed in directly counts as its
            // own length.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /**
     * 格式化单位: 1536 gives "1.50KB".
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB"};
        if (size < 1024) {
            // Below 1024 the byte count is printed whole, so 0 gives "0B".
            return (long) size + "B";
        }
        // Starts at -1 so the first division lands on KB, and the loop stops at GB. For example,
        // 3145728 is divided twice to 3.0 with unit 1, which gives "3.00MB".
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
