/*
 * Builds an icon-and-title row in code from XML attributes. It is a horizontal, vertically centred
 * LinearLayout holding an ImageView for the icon resource and a dark grey 16sp TextView for the
 * title. The title is padded 10dp from the icon.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.Dip;

/**
 * Icon followed by a title in one row. Styleable ImageText index 0 is the icon and index 1 is the
 * title, as in ImageTextMessage.
 */
public class ImageText extends LinearLayout {

    public ImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageText, 0, 0);
        ImageView icon = new ImageView(context);
        icon.setImageResource(typedArray.getResourceId(0, 0));
        addView(icon);

        TextView title = new TextView(context);
        // A missing title attribute gives a null string here, so the title shows empty.
        title.setText(typedArray.getString(1));
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(16);
        title.setPadding(Dip.dip2px(context, 10), 0, 0, 0);
        addView(title);
        // The array is recycled only after both attributes are read, because a recycled array must
        // not be read again.
        typedArray.recycle();
    }
}
