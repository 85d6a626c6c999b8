/*
 * Title bar inflated from widget_title into this FrameLayout. The constructor reads android:text
 * for the caption and makes the back view finish the hosting activity. setBackListener replaces
 * that click behaviour, and setMenuListener reveals the menu view and wires its click.
 */
package com.caltevan.shuttle.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;

/**
 * Title bar: a back view (id back) that finishes the activity unless setBackListener replaces that,
 * the caption from android:text, and a menu button shown once setMenuListener is called.
 */
public class Title extends FrameLayout {

    private View back;
    private View menu;

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_title, this, true);
        back = findViewById(R.id.back);
        menu = findViewById(R.id.title_menu);

        // Only android:text is requested, so index 0 is that attribute; with no text the caption
        // is null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.title_text)).setText(typedArray.getString(0));
        typedArray.recycle();

        // This default needs the view's context to be an Activity, or the cast fails when back is
        // clicked.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setBackListener(OnClickListener listener) {
        // A View holds one click listener, so this drops the default finish behaviour.
        back.setOnClickListener(listener);
    }

    public void setMenuListener(OnClickListener listener) {
        menu.setVisibility(VISIBLE);
        menu.setOnClickListener(listener);
    }
}
