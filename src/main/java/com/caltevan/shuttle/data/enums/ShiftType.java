/*
 * Shift kinds parsed from "0" or "1", each holding that wire value and a display label kept in
 * type; getType(String) turns a wire value into its label.
 */
package com.caltevan.shuttle.data.enums;

import com.google.gson.annotations.SerializedName;

public enum ShiftType {
    @SerializedName("0")
    FIXED("固定班", "0"),
    @SerializedName("1")
    ROLL("滚动班", "1");

    private String value;
    private String type;

    /**
     * The label comes first, so FIXED ends up with its label in type and "0" in value.
     */
    ShiftType(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Example: "1" returns ROLL's label; any other value, null included, returns "".
     */
    public static String getType(String value) {
        for (ShiftType s : values()) {
            if (s.getValue().equals(value)) {
                return s.getType();
            }
        }
        return "";
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
