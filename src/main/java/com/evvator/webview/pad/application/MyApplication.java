/*
 * Stores the running Application in a static field during onCreate. getInstance returns null
 * before that.
 */
package com.evvator.webview.pad.application;

import android.app.Application;

/**
 * The application object, kept so that utilities without an Activity (ToastUtil) can reach a
 * Context.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
