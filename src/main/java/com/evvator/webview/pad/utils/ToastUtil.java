/*
 * Shows short or long toasts centred on screen, using the application instance as context so they
 * can be called without an Activity.
 */
package com.evvator.webview.pad.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.evvator.webview.pad.application.MyApplication;

public class ToastUtil {

    /**
     * 提示-短
     * @param text
     */
    public static void showToastShort(String text) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 提示- 长
     * @param text
     */
    public static void showToastLong(String text) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
