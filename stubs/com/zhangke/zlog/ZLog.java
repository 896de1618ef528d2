// Stand-in for the ZLog logging library (not served by any registry): writes through android.util.Log.
package com.zhangke.zlog;

import android.util.Log;

public class ZLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    // The flag asks the library to also keep the line in its log file; here Log is the only sink.
    public static void i(String tag, String msg, boolean saveToFile) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * As with i, saveToFile is ignored here, so the line only reaches Log.
     */
    public static void e(String tag, String msg, Throwable tr, boolean saveToFile) {
        Log.e(tag, msg, tr);
    }
}
