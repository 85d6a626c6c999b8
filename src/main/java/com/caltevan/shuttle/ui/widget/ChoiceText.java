/*
 * Shows a labelled row with a title on one side and a value or hint text on the other, using a
 * layout inflated into this RelativeLayout. Texts, colors and icons come from the ChoiceText
 * styleable attributes. Callers then change and read the hint text, which works as the row's
 * value.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;

public class ChoiceText extends RelativeLayout {

    private RelativeLayout layout;
    private TextView title;
    private TextView hint;

    /**
     * This constructor does not call initView, so no layout is inflated and title, hint and layout
     * stay null. Only the attribute constructors build the child views.
     */
    public ChoiceText(Context context) {
        super(context);
    }

    public ChoiceText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChoiceText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_text, this, true);
        title = (TextView) findViewById(R.id.widget_text_notice);
        hint = (TextView) findViewById(R.id.widget_text_click);
        layout = (RelativeLayout) findViewById(R.id.layout_widget_text);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ChoiceText, 0, 0);
        // Attributes are read by index: 0 and 1 are the title and hint strings, 2 and 3 their
        // color resources, 4 and 5 the leading and trailing icons. Missing resources read as 0.
        String notice = a.getString(0);
        String click = a.getString(1);
        int hintColorRes = a.getResourceId(3, 0);
        int colorRes = a.getResourceId(2, 0);
        int iconBefore = a.getResourceId(4, 0);
        int iconAfter = a.getResourceId(5, 0);

        // A missing color resource (0) falls back to R.color.BLACK, both here and for the hint
        // below.
        if(colorRes<=0){
            title.setTextColor(getResources().getColor(R.color.BLACK));
        }else {
            title.setTextColor(getResources().getColor(colorRes));
        }
        title.setText(notice);
        title.setCompoundDrawablesWithIntrinsicBounds((iconBefore), 0, 0, 0);

        if (hintColorRes <= 0) {
            hint.setTextColor(getResources().getColor(R.color.BLACK));
        } else {
            hint.setTextColor(getResources().getColor(hintColorRes));
        }
        hint.setText(click);
        // The trailing icon is set only when present. The leading icon is always applied, and an
        // id of 0 means no drawable.
        if (iconAfter > 0) {
            hint.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconAfter, 0);
        }
        a.recycle();
    }

    public void setHintTextColor(int hintTextColor){
        hint.setTextColor(getResources().getColor(hintTextColor));
    }

    public void setHintText(String
                                     string){
        hint.setText(string);
    }

    public void setHintText(Spanned string){
        hint.setText(string);
    }

    public String getText(){
        return hint.getText().toString();
    }

}
