/*
 * Looks up an installed app's ApplicationInfo through the PackageManager, turning the not-found
 * exception into null.
 */
package com.caltevan.shuttle.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class NetWorkTool {

    /**
     * null when the package is not installed.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra metadata.
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
