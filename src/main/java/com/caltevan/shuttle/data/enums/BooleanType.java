package com.caltevan.shuttle.data.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Server flags "1" and "0"; value is the matching boolean.
 */
public enum BooleanType {
    @SerializedName("1")
    TRUE(true),
    @SerializedName("0")
    FALSE(false);

    private boolean value;

    BooleanType(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
