/*
 * Adds to a text field a clear icon in the right compound-drawable slot and an optional length
 * limit. The text watcher and the focus callback both decide whether the icon shows: it needs
 * focus and non-empty text. A touch that ends over the right padding empties the text. After each
 * change, the listener is told whether the length equals the limit. setLimit installs a length
 * filter, so input stops at the limit.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and text. With a limit
 * set, the text is kept to that length and every change reports whether it has reached it.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    private int limit;
    private OnTextInputCompleteListener listener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon scales with the font, e.g. 20px text gives a 24px square icon.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including the setText("") from a clear tap, so
                // clearing also hides the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
                if (listener != null) {
                    // With no limit set, limit stays 0, so only an empty field reports complete.
                    listener.onTextInputComplete(s.length() == limit);
                }
            }
        });
    }

    public void setLimit(int limit) {
        this.limit = limit;
        // Zero or a negative value is stored but installs no filter. The new filter array replaces
        // any filters set before.
        if (limit > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
    }

    public void setonTextInputCompleteListener(OnTextInputCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    /**
     * Index 2 is the right drawable. The whole right padding, icon included, counts as the hit
     * area, and the event is passed on to EditText either way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap ending on the clear button empties the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        // Only the right drawable is swapped; the left, top and bottom ones are kept.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    public interface OnTextInputCompleteListener {
        void onTextInputComplete(boolean isComplete);
    }
}
