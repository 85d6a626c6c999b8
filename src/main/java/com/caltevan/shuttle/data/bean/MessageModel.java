package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.BooleanType;

import java.util.List;

/**
 * 消息. outUrl, when set, is the page opened by "details"; stick marks a message kept on top.
 */
public class MessageModel {

    /**
     * One page of messages; pages is the page count as a string.
     */
    public static class Message {
        private List<MessageModel> list;
        private String pages;

        public List<MessageModel> getList() {
            return list;
        }

        public String getPages() {
            return pages;
        }
    }

    /**
     * Response wrapper: the page arrives in the field msgInfo.
     */
    public static class MessageResult {
        private Message msgInfo;

        public Message getMsgInfo() {
            return msgInfo;
        }
    }

    private String title;
    private String content;
    private String time;
    private String outUrl;
    private BooleanType stick;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getOutUrl() {
        return outUrl;
    }

    public BooleanType getStick() {
        return stick;
    }
}
