/*
 * Carries one state string, returned unchanged by getState.
 */
package com.caltevan.shuttle.data.bean;

/**
 * 说明: 司机状态
 */
public class StateResult {
    private String state;

    public String getState() {
        return state;
    }
}
