/*
 * Update policy parsed by Gson from "0", "1" or "2": none, optional or forced.
 */
package com.caltevan.shuttle.data.enums;

import com.google.gson.annotations.SerializedName;

public enum UpdateModel {
    //不更新
    @SerializedName("0")
    UPDATE_NO,
    //可选更新
    @SerializedName("1")
    UPDATE_CHOOSE,
    //强制更新
    @SerializedName("2")
    UPDATE_FORCE
}
