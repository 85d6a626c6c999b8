/*
 * A titled text field, inflated from widget_input_text, that reads title, hint, input type and a
 * character limit from the EditText attributes. A TextWatcher on the inner ClearEditText trims
 * text past the limit. For a limit of exactly 11 it also hides the soft keyboard once that length
 * is reached. setLimit can change the limit later, and the watcher reads the current value on each
 * edit.
 */
package com.caltevan.shuttle.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;

public class InputText extends LinearLayout {

    private ClearEditText hint;
    private TextView title;
    /**
     * 0 means no limit; the watcher then skips all checks.
     */
    private int limit = 0;

    public InputText(Context context) {
        super(context);
        initView(context, null);
    }

    public InputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void setLimit(int limit){
        this.limit = limit;
    }

    private void initView(final Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_input_text, this, true);
        title = (TextView) findViewById(R.id.input_title);
        hint = (ClearEditText) findViewById(R.id.input_hint);

        TypedArray typedArray = context.obtainStyledAttributes( attrs, R.styleable.EditText, 0, 0 );
        String notice = typedArray.getString( 0 );
        String hint_ = typedArray.getString( 1 );
        limit = typedArray.getInt( 3, 0 );

        // Defaults to plain text input when the attribute is missing; only positive values are
        // applied.
        int inputType = typedArray.getInt( 2, InputType.TYPE_CLASS_TEXT );

        if(inputType>0){
            hint.setInputType(inputType);
        }

        title.setText(notice);
        hint.setHint(hint_);

        hint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(limit > 0){
                    int remain = editable.length();

                    // Hides the keyboard when the text reaches exactly 11 characters, and only
                    // when the limit itself is 11.
                    if(remain==limit&&limit==11){
                        //隐藏软键盘
                        SoftInput.hideSoftInputClear(context,hint);
                    }

                    if(remain > limit){
                        // Removes the excess just before the cursor. With limit 11 and 11
                        // characters, pasting 3 at position 5 gives remain 14 and selection end 8,
                        // so rmLen is 6 and delete(5, 8) drops the pasted three; pasting at the
                        // end gives end 14, rmLen 0 and delete(11, 14).
                        int edit = hint.getSelectionEnd();

                        int rmLen = 0 ;
                        // A selection end of 0 is treated as the cursor at the end, so the tail
                        // beyond the limit is cut.
                        if(edit==0){
                            edit = remain;
                        }else if(remain > edit){
                            rmLen = remain-edit;
                        }
                        // Deleting changes the Editable and fires this watcher again; the text
                        // then equals the limit, so nothing more is removed.
                        editable.delete(limit-rmLen,edit);
                    }
                }
            }
        });

        typedArray.recycle();
    }

    public String getText() {
        return hint.getText().toString();
    }

    public void setText(String str) {
        hint.setText(str);
    }

    public void setHintText(int resId){
        hint.setHint(resId);
    }

    public void setTextLen(String str){
        hint.setText(str);
        if(!TextUtil.isEmptyString(str)){
            // Moves the cursor to the end of the new text; skipped for empty text.
            hint.setSelection(str.length());
        }
    }

    public ClearEditText getHint(){
        return hint;
    }

    /**
     * Sets focusable and clickable together. Whenever the input method manager is active it hides
     * the soft keyboard from this field's window, whether editing is being enabled or disabled.
     */
    public void setEditAble( boolean isClickAble, Activity activity ) {
        hint.setFocusable( isClickAble );
        hint.setClickable( isClickAble );
        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow( hint.getWindowToken(), 0 );
        }
    }

}
