/*
 * Builds a multipart/form-data body in memory and posts it on a pool thread, so upload returns at
 * once. The text parts come from BaseRequest.fields with signing on, so the user token and sign go
 * along as in a form post. Each picture follows as a part named file. The finished bytes go
 * through BaseRequest.send, which calls back once.
 */
package com.caltevan.shuttle.service;

import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.util.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈上传: the fields and the pictures (each a part named "file") as multipart/form-data to
 * userCenter/adviceFeedback, on the pool thread; the reply is handled as BaseRequest does.
 */
public class UploadThread {

    /**
     * This string separates the parts, so it must not appear inside a field value or the picture
     * bytes, or the server would split the body there.
     */
    private static final String BOUNDARY = "----ShuttleUploadBoundary";

    public <T> void upload(final List<String> paths, final Map<String, String> map, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try {
                    // The sign covers the text fields and the token only; the picture bytes are
                    // not part of it.
                    for (Map.Entry<String, String> entry : BaseRequest.fields(map, 1).entrySet()) {
                        data.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                                + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    for (String path : paths) {
                        File file = new File(path);
                        data.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                                + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            data.write(buffer, 0, n);
                        }
                        in.close();
                        // Ends this picture's part before the next boundary line.
                        data.write("\r\n".getBytes());
                    }
                    // The closing boundary, with its trailing "--", marks the last part.
                    data.write(("--" + BOUNDARY + "--\r\n").getBytes());
                } catch (Exception e) {
                    // A picture that cannot be read ends the upload before anything is sent.
                    callBack.onResult(null, 0, "图片读取失败");
                    return;
                }
                BaseRequest.send(Constant.HOST + "userCenter/adviceFeedback", data.toByteArray(),
                        "multipart/form-data; boundary=" + BOUNDARY, Object.class, callBack);
            }
        });
    }
}
