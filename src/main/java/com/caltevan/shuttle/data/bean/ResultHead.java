/*
 * Response header pairing a status code with its message; getCode and getMsg expose them under
 * shorter names.
 */
package com.caltevan.shuttle.data.bean;

public class ResultHead {
    private String statusCode;
    private String statusMessage;

    public String getCode() {
        return statusCode;
    }

    public String getMsg() {
        return statusMessage;
    }
}
