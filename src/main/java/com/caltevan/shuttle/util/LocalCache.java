/*
 * Reads and writes strings by key; each call looks up the same private preferences file through
 * the given context.
 */
package com.caltevan.shuttle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in one SharedPreferences file.
 */
public class LocalCache {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("shuttle_cache", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key was never written.
     */
    public static String getSimpleString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void writeSimpleString(Context context, String key, String value) {
        // apply saves to disk in the background, but a read right after already sees the new
        // value.
        preferences(context).edit().putString(key, value).apply();
    }
}
