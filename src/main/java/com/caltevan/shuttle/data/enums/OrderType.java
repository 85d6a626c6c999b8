/*
 * Order kinds parsed from "shuttle" and "auto", each holding a drawable resource id;
 * OrderDetailModel reads it only for AUTO_SHUTTLE.
 */
package com.caltevan.shuttle.data.enums;

import com.caltevan.shuttle.R;
import com.google.gson.annotations.SerializedName;

/**
 * 行程-订单类型
 */
public enum OrderType {
    @SerializedName("shuttle")
    TICKET_SHUTTLE(R.mipmap.type_ticket_pick),
    @SerializedName("auto")
    AUTO_SHUTTLE(R.mipmap.type_shuttle);

    private int value;



    OrderType(int value) {
        this.value = value;
    }

    public int getResourceId() {
        return value;
    }
}
