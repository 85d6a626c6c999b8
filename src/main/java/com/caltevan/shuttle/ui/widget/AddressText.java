/*
 * Shows an address line next to an icon, using a layout that is inflated into this LinearLayout.
 * The icon, text size and text color come from the AddressText styleable attributes, and
 * setAddress updates the text afterward.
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
import com.caltevan.shuttle.util.Dip;

/**
 * 自定义地址显示控件
 */
public class AddressText extends LinearLayout {

    private TextView addressText;

    /**
     * Every constructor inflates the layout. setAddress needs addressText, which is set there.
     */
    public AddressText(Context context) {
        super(context);
        initView(context, null);
    }

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AddressText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.widget_address_text, this, true);
        ImageView icon = (ImageView) findViewById(R.id.widget_text_icon);
        addressText = (TextView) findViewById(R.id.widget_text_address);
        // Attributes are read by index in the AddressText styleable array: 0 is the icon resource,
        // 1 the text size, 2 the text color resource. Absent ones fall back to 0.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AddressText, 0, 0);
        int iconRes = a.getResourceId(0, 0);
        int textColor=a.getResourceId(2,0);
        float size=a.getDimension(1,0);
        // getDimension returns pixels while setTextSize(float) expects sp, so the value is
        // converted. A size or color of 0 leaves the layout's own setting unchanged.
        if(size>0)
            addressText.setTextSize(Dip.px2sp(context,size));
        if(textColor>0)
            addressText.setTextColor(getResources().getColor(textColor));
        icon.setImageResource(iconRes);
        a.recycle();
    }

    public void setAddress(String address){
        addressText.setText(address);
    }

}
