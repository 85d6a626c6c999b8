/*
 * Maps each server order state string to a TripState. The first four point to the TripState after
 * their own index, e.g. "assigned" gives ACCEPTING and "taked" gives FINISH; completed and the
 * reset states map to the TripState of the same meaning.
 */
package com.caltevan.shuttle.data.enums;

public enum OrderState {

    ASSIGNED("assigned", TripState.ACCEPTING),
    ACCEPTING("accepting", TripState.DEST),
    DEST("dest", TripState.ACCEPTED),
    ACCEPTED("taked", TripState.FINISH),
    COMPLETED("completed", TripState.COMPLETED),
    RESETING("reseting", TripState.CHANGE),
    RESETING_SUCCESS("reset_success", TripState.CHANGE_SUCCESS),
    RESETING_FAILURE("reset_failure", TripState.CHANGE_FAILURE);


    private String type;
    private TripState value;

    OrderState(String type, TripState value) {
        this.type = type;
        this.value = value;
    }


    /**
     * Unknown or null strings fall back to ACCEPTING rather than null.
     */
    public static OrderState valuesOf(String type) {
        for (OrderState state : values()) {
            if (state.getType().equals(type)) {
                return state;
            }
        }
        return ACCEPTING;
    }

    /**
     * Same lookup, but returns the mapped TripState; the fallback is ACCEPTING's value, DEST.
     */
    public static TripState getTripState(String type) {
        for (OrderState state : values()) {
            if (state.getType().equals(type)) {
                return state.getValue();
            }
        }
        return ACCEPTING.getValue();
    }

    public String getType() {
        return type;
    }

    public TripState getValue() {
        return value;
    }

    /**
     * The mapping lives on the shared enum constant, so a change is seen by every later lookup,
     * including getTripState's fallback.
     */
    public void setValue(TripState value) {
        this.value = value;
    }

}
