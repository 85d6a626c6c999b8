/*
 * An icon-and-title entry, inflated from widget_image_text_message, with a separate badge view
 * that callers show or hide through setNewIconVisible. The icon and title come from ImageText
 * attributes 0 and 1 and are set once in initView.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;

public class ImageTextMessage extends LinearLayout {

    private TextView newIcon;

    private TextView title;
    private ImageView icon;

    public ImageTextMessage(Context context) {
        super(context);
    }

    public ImageTextMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE); newIcon is only assigned in
     * initView, so this relies on the attribute-based constructor.
     */
    public void setNewIconVisible(int visible){
        this.newIcon.setVisibility(visible);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_image_text_message, this, true);

        title = (TextView) findViewById(R.id.image_text_message_title);
        icon = (ImageView)findViewById(R.id.image_text_message_icon);
        newIcon = (TextView)findViewById(R.id.image_text_message_new);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageText, 0, 0);
        int iconRes = typedArray.getResourceId(0,-1);
        String title_s = typedArray.getString(1);

        title.setText(title_s);
        icon.setImageResource(iconRes);

        typedArray.recycle();
    }

}
