/*
 * How a finished order ended, pairing the server's type string with its display text; NULL holds
 * empty strings for both.
 */
package com.caltevan.shuttle.data.enums;

public enum OrderFinishState {

    RESET("reset","已改派"),
    COMPLETED("completed","行程结束"),
    BACKED("backed","已退款"),
    NULL("","");

    private String type;
    private String value;

    OrderFinishState(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Matches on type only: "" returns NULL, while an unknown or null type returns null.
     */
    public static OrderFinishState valuesOf(String type) {
        for (OrderFinishState state : values()) {
            if (state.getType().equals(type)) {
                return state;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
