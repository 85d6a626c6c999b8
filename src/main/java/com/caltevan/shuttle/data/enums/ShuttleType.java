/*
 * Product kinds parsed from "1", "2" or "3", each with a display name and an icon resource; ALL
 * has icon id 0, which OrderDetailModel returns as-is for non-auto orders.
 */
package com.caltevan.shuttle.data.enums;

import com.caltevan.shuttle.R;
import com.google.gson.annotations.SerializedName;

/**
 * 行程-产品类型
 */
public enum ShuttleType {
    @SerializedName("1")
    PICK("接站服务", R.mipmap.type_ticket_take),
    @SerializedName("2")
    GIVE("送站服务", R.mipmap.type_ticket_pick),
    @SerializedName("3")
    ALL("接送服务", 0);

    private String type;
    private int iconId;


    ShuttleType(String type, int iconId) {
        this.type = type;
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getType() {
        return type;
    }
}
