/*
 * Passes messages to Android's log at error level under the tag.
 */
package com.caltevan.shuttle.util;

import android.util.Log;

public class LogPrint {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
