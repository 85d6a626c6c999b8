package com.caltevan.shuttle.data.bean;

/**
 * 侧滑菜单的司机记录: star level, order count and deal rate, as display strings; empty until the
 * server's record arrives.
 */
public class MenuData {
    private String starLevel = "";
    private String orderCount = "";
    private String dealRate = "";

    public String getStarLevel() {
        return starLevel;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public String getDealRate() {
        return dealRate;
    }
}
