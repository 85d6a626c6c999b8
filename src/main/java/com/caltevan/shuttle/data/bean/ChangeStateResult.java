package com.caltevan.shuttle.data.bean;

/**
 * 改派结果. The reply's body ({state}) is not read: the outcome arrives later by heartbeat.
 */
public class ChangeStateResult {
}
