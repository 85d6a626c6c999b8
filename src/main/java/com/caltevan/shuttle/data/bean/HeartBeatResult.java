package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.MessageType;

import java.io.Serializable;
import java.util.List;

/**
 * 心跳结果: the messages queued for the driver since his last heartbeat.
 */
public class HeartBeatResult {

    /**
     * One message. prompt is the text to speak; order is set for "pre_assign" only.
     */
    public static class HeartMessage implements Serializable {
        private MessageType messageType;
        private String prompt;
        private String orderId;
        private GetOrderResult order;

        public MessageType getMessageType() {
            return messageType;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getOrderId() {
            return orderId;
        }

        public GetOrderResult getOrder() {
            return order;
        }
    }

    private List<HeartMessage> messages;

    public List<HeartMessage> getMessages() {
        return messages;
    }
}
