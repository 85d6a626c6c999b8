/*
 * Single-method callback that hands its implementer an int position.
 */
package com.caltevan.shuttle.service.interfaces;

public interface ChoiceCallBack {
    void choiceItem(int pos);
}
