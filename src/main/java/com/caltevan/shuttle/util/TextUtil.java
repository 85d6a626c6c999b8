/*
 * Small string checks and formatters; the two pattern checks use String.matches, which must match
 * the whole string and throws on null.
 */
package com.caltevan.shuttle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class TextUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 11位数字，以1开头
     */
    public static boolean isMobileNum(String str) {
        return str.matches("1\\d{10}");
    }

    /**
     * 6-20位数字或字母
     */
    public static boolean isPassword(String str) {
        return str.matches("[0-9a-zA-Z]{6,20}");
    }

    /**
     * 本应用的版本信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // null only if the app's own package can't be found.
            return null;
        }
    }

    /**
     * 字节数转为可读的大小，如 512B、1.5MB
     */
    public static String getFolderSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int i = 0;
        // Divides by 1024 until below it or at GB: 1536 gives 1.5KB, while 2048 GB stays 2048.0GB.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // Bytes print as a whole number; Locale.US keeps a dot as the decimal separator.
        return i == 0 ? size + units[0] : String.format(Locale.US, "%.1f%s", value, units[i]);
    }
}
