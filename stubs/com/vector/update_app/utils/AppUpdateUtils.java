// Stand-in for the update-app library (not served by any registry): the app's version name.
package com.vector.update_app.utils;

import android.content.Context;

public class AppUpdateUtils {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
