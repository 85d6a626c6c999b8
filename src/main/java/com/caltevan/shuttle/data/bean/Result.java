/*
 * Holds a single yes/no result flag from a response, read through getResult.
 */
package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.BooleanType;

public class Result {
    private BooleanType result;

    public BooleanType getResult() {
        return result;
    }
}
