/*
 * Converts between JSON text and objects through one shared Gson instance, which Gson allows
 * across threads.
 */
package com.caltevan.shuttle.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T parseToObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String parseToString(Object obj) {
        return gson.toJson(obj);
    }
}
