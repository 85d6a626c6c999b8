package com.caltevan.shuttle.ui.widget.mark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.CheckBox;

import com.caltevan.shuttle.util.Dip;

/**
 * Shows one Mark as a checkable label without the check box square.
 */
public class TagView extends CheckBox {

    public TagView(Context context) {
        super(context);
        setButtonDrawable((Drawable) null);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        int h = Dip.dip2px(context, 12);
        int v = Dip.dip2px(context, 5);
        setPadding(h, v, h, v);
    }

    /**
     * Applies the mark's title, checked state and look; the mark's own background and text colour
     * win over the list's defaults (backgroundRes, textColorRes; -1 for none).
     */
    public void setMark(Mark mark, int backgroundRes, int textColorRes) {
        setText(mark.getTitle());
        setChecked(mark.isChecked());
        int background = mark.getBackgroundResId() != 0 ? mark.getBackgroundResId() : backgroundRes;
        if (background > 0) {
            setBackgroundResource(background);
        }
        int color = mark.getTextColor();
        if (color != 0) {
            // Resource ids of this app start with 0x7f (R.color.BLACK); anything else is a colour.
            setTextColor((color >>> 24) == 0x7f ? getResources().getColor(color) : color);
        } else if (textColorRes > 0) {
            setTextColor(getResources().getColorStateList(textColorRes));
        }
    }
}
