package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.util.TextUtil;

import java.io.Serializable;

/**
 * 待抢订单, offered by getWaitOrder or a "pre_assign" heartbeat message. restTime is the seconds
 * left to grab it.
 */
public class GetOrderResult implements Serializable {
    private String orderId;
    private String productNum;
    private String serviceType; //服务类型的文字
    private String numbers;
    private String time;
    private String startAddr;
    private String endAddr;
    private String restTime;

    public String getOrderId() {
        return orderId;
    }

    public String getProductNum() {
        return productNum;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getNumbers() {
        return numbers;
    }

    public String getTime() {
        return time;
    }

    public String getStartAddr() {
        return startAddr;
    }

    public String getEndAddr() {
        return endAddr;
    }

    /**
     * 0 when the server sent no rest time.
     */
    public int getIntRestTime() {
        return TextUtil.isEmptyString(restTime) ? 0 : Integer.parseInt(restTime);
    }
}
