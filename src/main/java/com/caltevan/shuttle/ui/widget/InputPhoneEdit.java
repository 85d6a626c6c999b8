/*
 * An input row pairing an icon with a ClearEditText, inflated from widget_input and configured
 * from the InputPhoneEdit attributes. Completion events from the edit field reach the private
 * listener field, which forwards them to the OnTextInputCompleteListener the caller set. Callers
 * therefore never register on the inner field directly. The character limit from XML is handed to
 * the field through setLimit.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltevan.shuttle.R;

public class InputPhoneEdit extends LinearLayout {

    private ImageView icon;
    private ClearEditText input;
    private int maxLimit;


    /**
     * Set by the caller and may be null, in which case completion events are dropped.
     */
    private OnTextInputCompleteListener onTextInputCompleteListener;

    public void setonTextInputCompleteListener(OnTextInputCompleteListener listener){
        this.onTextInputCompleteListener = listener;
    }

    /**
     * Registered on the inner field in initView; it reads the outer listener on every event, so
     * setting or replacing that listener later still takes effect.
     */
    private ClearEditText.OnTextInputCompleteListener listener = new ClearEditText.OnTextInputCompleteListener() {
        @Override
        public void onTextInputComplete(boolean iscomplete) {
            if(onTextInputCompleteListener!=null){
            	onTextInputCompleteListener.onTextInputComplete(iscomplete);
            }
        }
    };

    public InputPhoneEdit(Context context) {
        super(context);
    }

    public InputPhoneEdit(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_input,this,true);
        icon = (ImageView) findViewById(R.id.input_icon);
        input = (ClearEditText) findViewById(R.id.input_phone_number);

        input.setonTextInputCompleteListener(listener);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.InputPhoneEdit, 0, 0);
        int iconId = typedArray.getResourceId(0,0);
        String hintText = typedArray.getString(1);
        // maxLimit and inputType default to 0; an input type of 0 leaves the layout's own input
        // type in place.
        maxLimit = typedArray.getInt(2,0);
        int inputType = typedArray.getInt(3,0);

        if(inputType>0){
            input.setInputType(inputType);
        }

        icon.setImageResource(iconId);
        input.setHint(hintText);
        input.setLimit(maxLimit);

        typedArray.recycle();
    }

    /**
     * Exposes the inner field so callers can configure it beyond this wrapper's methods.
     */
    public ClearEditText getInput(){
        return this.input;
    }

    public void setInputType(int type){
        input.setInputType(type);
    }

    public String getText(){
        return input.getText().toString();
    }

    public void setText(String txt){
        // input stays null on a view built with the context-only constructor, so the call is then
        // ignored.
        if(input!=null){
        	input.setText(txt);
        }
    }


    /**
     * Receives the inner field's completion state each time the field reports it.
     */
    public interface OnTextInputCompleteListener {
        void onTextInputComplete(boolean isComplete);
    }
}
