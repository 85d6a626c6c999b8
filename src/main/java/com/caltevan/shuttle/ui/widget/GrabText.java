/*
 * A labelled row, inflated from widget_grab_text, with an optional icon, a title and a detail
 * text, all configured from the GrabText XML attributes in initView. After that, callers only
 * replace or read the detail text through setDetail and getDetail.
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
import com.caltevan.shuttle.util.TextUtil;

public class GrabText extends LinearLayout {

    private TextView detail;

    public GrabText(Context context) {
        super(context);
    }

    public GrabText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GrabText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_grab_text, this, true);
        ImageView icon = (ImageView) findViewById(R.id.widget_text_icon);
        detail = (TextView) findViewById(R.id.widget_text_detail);
        TextView title = (TextView) findViewById(R.id.widget_text_title);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GrabText, 0, 0);

        // The icon defaults to -1 so a missing attribute can be detected and the icon hidden; the
        // two colors default to 0 and are only applied when a positive resource id was given.
        int iconId = typedArray.getResourceId(0,-1);
        int detailColorId = typedArray.getResourceId(1,0);

        int titleColorId = typedArray.getResourceId(2,0);

        String title_s = typedArray.getString(3);
        String detail_s = typedArray.getString(4);
        // The size is read in pixels and converted to sp because setTextSize takes sp; one value
        // sizes both title and detail, and 0 keeps the layout's sizes.
        float sizePx = typedArray.getDimension( 5, 0 );

        if(sizePx>0){
            title.setTextSize( Dip.px2sp( context, sizePx ) );
            detail.setTextSize( Dip.px2sp( context, sizePx ) );
        }

        title.setText(title_s);

        // The detail attribute only overrides the layout's text when it is non-empty.
        if(!TextUtil.isEmptyString(detail_s)){
            detail.setText(detail_s);
        }

        if(iconId==-1){
            icon.setVisibility(GONE);
        }else{
            icon.setImageResource(iconId);
        }

        if(detailColorId > 0){
            detail.setTextColor(getResources().getColor(detailColorId));
        }

        if(titleColorId > 0){
            title.setTextColor(getResources().getColor(titleColorId));
        }

        typedArray.recycle();
    }

    public void setDetail(String str){
        detail.setText(str);
    }

    public String getDetail(){
        // Returns whatever the detail TextView currently shows, whether it came from the
        // attribute, the layout or setDetail.
        return detail.getText().toString();
    }

}
