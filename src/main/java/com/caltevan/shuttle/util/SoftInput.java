/*
 * Hides the on-screen keyboard for a view's window, optionally also taking focus off the view.
 */
package com.caltevan.shuttle.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInput {

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is only used for its window token; flag 0 sets no hide conditions.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘并取消焦点
     */
    public static void hideSoftInputClear(Context context, View view) {
        hideSoftInput(context, view);
        view.clearFocus();
    }
}
