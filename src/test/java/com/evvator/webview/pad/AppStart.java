/*
 * Runs the app's launch flow under Robolectric and prints it. An optional "server" system property
 * is first written to the same SharedPreferences stores and keys the server form uses. Starting
 * from the launcher intent, each activity is built and set up. If it finished itself, the next
 * activity it started becomes the next screen; otherwise the walk stops. print walks the decor
 * view tree depth first and prints only visible TextViews that have text.
 */
package com.evvator.webview.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evvator.webview.pad.activity.IndexActivity;
import com.evvator.webview.pad.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start command: starts the manifest's launcher activity on Robolectric (the host)
 * and prints each screen that shows, with its visible texts. -Dserver=URL saves a server first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server", "");
        if (!server.isEmpty()) {
            SPUtils.putString(context, "serverInfo", "serverAddress", server);
            SPUtils.putString(context, "serverConfig", "serverName", server);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            // setup takes the activity through create, start, resume and visible before it is
            // inspected.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            if (IndexActivity.webView != null && activity instanceof IndexActivity) {
                System.out.println("  web view: " + Shadows.shadowOf((android.webkit.WebView) IndexActivity.webView.getChildAt(0)).getLastLoadedUrl());
            }
            print(activity.getWindow().getDecorView());
            // A screen that stays open ends the loop, and so does a finished screen that started
            // nothing, because getNextStartedActivity then gives null.
            intent = activity.isFinishing() ? Shadows.shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an intent with an explicit component to know which class to build.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
