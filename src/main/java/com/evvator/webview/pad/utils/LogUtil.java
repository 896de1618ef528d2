/*
 * Writes info-level messages to Android's log under one fixed tag.
 */
package com.evvator.webview.pad.utils;

import android.util.Log;

public class LogUtil {

    //前缀
    private static String TAG = "打印日志";

    /**
     * 信息
     *
     * @param msg
     */
    public static void i(Object msg) {
        Log.i(TAG, "" + msg);
    }

}
