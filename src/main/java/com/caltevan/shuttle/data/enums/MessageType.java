/*
 * Kinds of incoming message, each bound to a wire string that Gson maps through @SerializedName
 * and that valuesOf matches by hand. The same string appears in both places, so a change must be
 * made in both. Codes mix digits and words, and "2" and "02" are distinct.
 */
package com.caltevan.shuttle.data.enums;

import com.google.gson.annotations.SerializedName;

public enum MessageType {

    //messageType 消息类别--固定几个
    @SerializedName("0")
    FEED_BACK("0"), //反馈
    @SerializedName("1")
    SHUTTLE("1"),//新单
    /**
     * 轮询服务器的心跳
     */
    @SerializedName("2")
    HEART_BREATH("2"),
    /**
     * 预约单
     */
    @SerializedName("pre_assign")
    TAKE_ORDER("pre_assign"),
    /**
     * 改派单成功
     */
    @SerializedName("reset")
    CHANGE_ORDER_SUCCESS("reset"),
    /**
     * 改派单失败
     */
    @SerializedName("rese_faild")
    CHANGE_ORDER_FAILED("rese_faild"),
    /**
     * 接单成功
     */
    @SerializedName("assigned")
    TAKE_ORDER_SUCCESS("assigned"),
    /**
     * 退单
     */
    @SerializedName("backed")
    TAKE_ORDER_BACK("backed"),
    /**
     * 系统强制退单
     */
    @SerializedName("assign_faild")
    TAKE_ORDER_FAILED("assign_faild"),
    /**
     * 公告消息
     */
    @SerializedName("02")
    MESSAGE_NOTICE("02");

    private String value;

    MessageType(String value) {
        this.value = value;
    }

    /**
     * Linear search by exact string match, so spellings such as "rese_faild" must match character
     * for character. Unknown or null input returns null. Example: "02" gives MESSAGE_NOTICE and
     * "2" gives HEART_BREATH.
     */
    public static MessageType valuesOf(String value) {
        for (MessageType state: values()) {
            if(state.getValue().equals(value)) {
                return state;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
