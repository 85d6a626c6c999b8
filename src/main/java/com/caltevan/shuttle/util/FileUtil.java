package com.caltevan.shuttle.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage, made when missing.
 */
public class FileUtil {

    /**
     * 图片目录
     */
    public static String getImagePath() {
        return getPath("image");
    }

    /**
     * 下载目录
     */
    public static String getFilePath() {
        return getPath("download");
    }

    private static String getPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "shuttle/" + name);
        dir.mkdirs();
        return dir.getPath();
    }
}
