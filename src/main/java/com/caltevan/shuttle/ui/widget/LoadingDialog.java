/*
 * A modal progress dialog, inflated from loading_dialog, with a transparent window background and
 * a message. Touching outside does not cancel it and the back key is consumed, so it stays until
 * code dismisses it. showLoading and dismissLoading check isShowing before acting.
 */
package com.caltevan.shuttle.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.TextUtil;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String content) {
        super(context, R.style.dialog);
        // Called after super so the window already exists; the R.style.dialog theme is applied
        // only by the two constructors that take a message.
        this.getWindow().setBackgroundDrawableResource( android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        this.initView(context,content);
    }

    public LoadingDialog(Context context, int contentId) {
        super(context, R.style.dialog);
        this.getWindow().setBackgroundDrawableResource( android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        this.initView(context,context.getResources().getString(contentId));
    }

    public LoadingDialog(Context context) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.getWindow().setBackgroundDrawableResource( android.R.color.transparent);
        // Uses a fixed default message and the default dialog theme.
        this.initView(context,"加载中...");
    }

    private void initView(Context context, String content) {
        View alertView = LayoutInflater.from(context).inflate(R.layout.loading_dialog,null);

        // An empty message keeps the text from the layout.
        if(!TextUtil.isEmptyString(content)){
            TextView tv = (TextView) alertView.findViewById(R.id.loading_dialog_dialog);
            tv.setText(content);
        }

        setContentView(alertView);
    }

    public void showLoading(){
        // A dialog that is already showing is dismissed and then shown again.
        if(this.isShowing()){
            this.dismiss();
        }
        this.show();
    }

    public void dismissLoading(){
        if(this.isShowing()){
            this.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the dialog's default cancel never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
