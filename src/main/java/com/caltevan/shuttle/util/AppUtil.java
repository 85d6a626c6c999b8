/*
 * Reports whether a package is installed by checking that NetWorkTool.getApplicationInfo returns
 * non-null.
 */
package com.caltevan.shuttle.util;

import android.content.Context;

public class AppUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        return NetWorkTool.getApplicationInfo(context, packageName) != null;
    }
}
