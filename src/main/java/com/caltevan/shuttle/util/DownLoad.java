/*
 * Fetches one file over HTTP on a new thread into the download folder and reports to a Handler,
 * and openFile opens a file with the package-archive type through ACTION_VIEW. The static current
 * field is the only shared state: a worker keeps reading only while it is still the thread stored
 * there, so stopDownLoadFile or a newer downLoadFile ends an older worker.
 */
package com.caltevan.shuttle.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into FileUtil.getFilePath() on its own thread. The handler gets what 2 with
 * arg1 = percent and obj = speed text on each new percent, arg1 = 100 only once the file is
 * complete, and what 1 with a message when the download fails. A stopped download is deleted
 * and reports nothing.
 */
public class DownLoad {

    /**
     * volatile so a worker sees at once when another thread clears or replaces it.
     */
    private static volatile Thread current;

    public static void downLoadFile(final String url, final String fileName, final long size,
            final Handler handler) {
        current = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(FileUtil.getFilePath(), fileName);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    long start = System.currentTimeMillis();
                    long done = 0;
                    int percent = -1;
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // Checked before each read, so a stop is noticed once the read in progress
                        // returns.
                        while (current == Thread.currentThread() && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // max keeps a zero size from dividing by zero; with size 20000, 8192
                            // bytes done gives 40.
                            int p = (int) (done * 100 / Math.max(size, 1));
                            // If size is below the real length, p reaches 100 early and no further
                            // progress is sent.
                            if (p != percent && p < 100) {
                                percent = p;
                                handler.obtainMessage(2, p, 0, speed(done, start)).sendToTarget();
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                        conn.disconnect();
                    }
                    if (current != Thread.currentThread()) {
                        file.delete();
                        return;
                    }
                    handler.obtainMessage(2, 100, 0, speed(done, start)).sendToTarget();
                } catch (IOException e) {
                    file.delete();
                    if (current == Thread.currentThread()) {
                        handler.obtainMessage(1, "下载失败，请检查网络后重试").sendToTarget();
                    }
                }
            }
        });
        current.start();
    }

    /**
     * 取消下载
     */
    public static void stopDownLoadFile() {
        current = null;
    }

    /**
     * 安装 apk
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Average since the start in bytes per second: 3145728 bytes in 2000 ms gives 1572864, shown
     * as 1.5MB/s; the 1 ms floor avoids dividing by zero on a very quick first buffer.
     */
    private static String speed(long bytes, long start) {
        long millis = Math.max(System.currentTimeMillis() - start, 1);
        return TextUtil.getFolderSize(bytes * 1000 / millis) + "/s";
    }
}
