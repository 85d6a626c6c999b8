package com.caltevan.shuttle.service.interfaces;

import com.caltevan.shuttle.data.enums.MessageType;

/**
 * The type of data depends on the message type. AboutPanda expects a HeartBeatResult.HeartMessage.
 */
public interface RefreshListener {

    /**
     * 刷新消息
     *
     * @param type
     * @param data
     */
    public void refresh(MessageType type, Object data);
}
