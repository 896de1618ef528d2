/*
 * On a background thread, downloads the JSON at updateUrl and compares its versionCode with the
 * installed package's long version code. Only when the remote code is strictly larger does it post
 * a dialog to the UI thread. The dialog shows versionName, and confirming starts an ACTION_VIEW
 * intent for apkUrl. fetch owns the HTTP connection and disconnects it in every case. Network,
 * JSON and missing-field failures all end in the catch.
 */
package com.evvator.webview.pad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.evvator.webview.pad.R;
import com.zhangke.zlog.ZLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks a remote server's update URL for a newer version, e.g.
 * {"versionCode":2,"versionName":"1.1","apkUrl":"http://host/app.apk"}, and offers to open the
 * apk's address. Errors are only logged.
 */
public class UpdateVersion {

    private static final String TAG = "UpdateVersion";

    public void updateVersion(final String updateUrl, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or non-numeric versionCode makes getLong throw, so no dialog is
                    // shown.
                    final JSONObject json = new JSONObject(fetch(updateUrl));
                    long installed = PackageInfoCompat.getLongVersionCode(activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0));
                    // Equal codes count as up to date: remote 1 against installed 1 shows nothing,
                    // while 2 against 1 shows the dialog.
                    if (json.getLong("versionCode") > installed) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optString gives "" for an absent versionName or apkUrl instead
                                // of throwing.
                                showDialog(activity, json.optString("versionName"), json.optString("apkUrl"));
                            }
                        });
                    }
                } catch (Exception e) {
                    ZLog.e(TAG, "updateVersion error:", e);
                }
            }
        }).start();
    }

    private static String fetch(String updateUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(updateUrl).openConnection();
        // 5 s to connect and 5 s per read, so an unresponsive server ends the thread instead of
        // holding it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void showDialog(final Activity activity, String versionName, final String apkUrl) {
        // The result arrives asynchronously, and a closing activity gets no dialog attached to it.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_dialog)
                .setMessage(versionName)
                .setPositiveButton(R.string.sure_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }
}
