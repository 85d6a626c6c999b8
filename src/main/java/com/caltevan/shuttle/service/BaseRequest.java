package com.caltevan.shuttle.service;

import android.content.Context;

import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.ResultHead;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.util.JsonUtil;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.sign.MD5;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one form POST to host + module + "/" + method and hands the reply
 * {"head":{statusCode,statusMessage},"body":...} to the callback. It blocks: HttpRequest runs it
 * on the pool thread.
 */
public class BaseRequest {

    private static final String NETWORK_ERROR = "网络连接失败，请检查网络后重试";

    protected <T> void post(Context context, String module, String method, Map<String, String> map,
            Class<?> objClass, int isSign, RequestCallBack<T> callBack) {
        postForm(Constant.HOST + module + "/" + method, map, objClass, isSign, callBack);
    }

    protected <T> void postObject(Context context, String module, String method, Map<String, Object> map,
            Class<?> objClass, int isSign, RequestCallBack<T> callBack) {
        postForm(Constant.HOST + module + "/" + method, map, objClass, isSign, callBack);
    }

    /**
     * Same as post, to the common modules' host (version, comment).
     */
    protected <T> void postCommon(Context context, String module, String method, Map<String, String> map,
            Class<?> objClass, int isSign, RequestCallBack<T> callBack) {
        postForm(Constant.COMMON_HOST + module + "/" + method, map, objClass, isSign, callBack);
    }

    protected <T> void postCommonObject(Context context, String module, String method, Map<String, Object> map,
            Class<?> objClass, int isSign, RequestCallBack<T> callBack) {
        postForm(Constant.COMMON_HOST + module + "/" + method, map, objClass, isSign, callBack);
    }

    /**
     * The fields sent: the caller's values (a list as JSON, null left out), the user token when
     * there is one, and with isSign 1 the MD5 sign of all of them (as MD5.signObject reads them).
     */
    static Map<String, String> fields(Map<String, ?> map, int isSign) {
        Map<String, String> fields = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof List) {
                    fields.put(entry.getKey(), JsonUtil.parseToString(value));
                } else if (value != null) {
                    fields.put(entry.getKey(), String.valueOf(value));
                }
            }
        }
        if (!TextUtil.isEmptyString(Constant.USER_TOKEN)) {
            fields.put("userToken", Constant.USER_TOKEN);
        }
        // A request with no fields at all goes unsigned.
        if (isSign == 1 && !fields.isEmpty()) {
            fields.put("sign", MD5.sign(fields));
        }
        return fields;
    }

    private <T> void postForm(String url, Map<String, ?> map, Class<?> objClass, int isSign,
            RequestCallBack<T> callBack) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : fields(map, isSign).entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            callBack.onResult(null, 0, NETWORK_ERROR);
            return;
        }
        send(url, form.toString().getBytes(), "application/x-www-form-urlencoded; charset=UTF-8", objClass, callBack);
    }

    /**
     * POSTs data and calls back once: with the body parsed as objClass (JSONObject.class gives a
     * JSONObject), the head's code and message; or with null, 0 and a network error text when
     * there is no readable answer.
     */
    @SuppressWarnings("unchecked")
    static <T> void send(String url, byte[] data, String contentType, Class<?> objClass, RequestCallBack<T> callBack) {
        Object result = null;
        int code = 0;
        String message = NETWORK_ERROR;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            JsonObject reply = JsonParser.parseString(text.toString("UTF-8")).getAsJsonObject();
            ResultHead head = JsonUtil.parseToObject(reply.get("head").toString(), ResultHead.class);
            JsonElement body = reply.get("body");
            if (body != null && !body.isJsonNull()) {
                result = objClass == JSONObject.class ? new JSONObject(body.toString())
                        : JsonUtil.parseToObject(body.toString(), objClass);
            }
            code = Integer.parseInt(head.getCode());
            message = head.getMsg();
        } catch (Exception e) {
            result = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        callBack.onResult((T) result, code, message);
    }
}
