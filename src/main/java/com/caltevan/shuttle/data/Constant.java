package com.caltevan.shuttle.data;

/**
 * Request settings. The hosts end with "/" and are joined with module + "/" + method.
 */
public class Constant {

    /**
     * 登录后的令牌，空时不发送
     */
    public static String USER_TOKEN = "";

    /**
     * 业务接口地址
     */
    public static String HOST = "http://127.0.0.1:8090/";

    /**
     * 通用接口地址（版本、评论）
     */
    public static String COMMON_HOST = "http://127.0.0.1:8090/";
}
