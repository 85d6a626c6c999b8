/*
 * Helpers that pick a power-of-two decode sample size for a bitmap and write a bitmap to a JPEG
 * file.
 */
package com.caltevan.shuttle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * The largest power of two that keeps both sides at or above 480 x 800.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        // Both halved sides must still reach the limit before doubling, with integer division: a
        // 2000 x 3000 image gives 2, since 2000/4 = 500 passes but 3000/4 = 750 is below 800.
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH
                && options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 保存为 jpg；失败时抛出异常
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Quality 80 of 100; the stream is closed in finally even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
