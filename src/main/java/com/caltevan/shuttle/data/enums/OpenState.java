/*
 * Open or closed flag, parsed from "1" or "2" by Gson; getValue returns the same string.
 */
package com.caltevan.shuttle.data.enums;

import com.google.gson.annotations.SerializedName;

public enum OpenState {
    @SerializedName("1")
    OPEN("1"),
    @SerializedName("2")
    CLOSED("2");

    private String value;

    OpenState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
