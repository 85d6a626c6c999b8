/*
 * Lets a logged-in user change the password. Clicking the submit view runs local checks on the
 * three input fields, then sends the old and new passwords with HttpRequest.updatePassword while a
 * loading dialog is shown. The callback turns the result code into a message type through
 * sendMessage. handMessage then closes the dialog and either shows the error text or stores the
 * new password in MyApplication's saved LoginInfo, the same record Splash reads for auto-login.
 * After that, back hides the keyboard and finishes with result code 1.
 */
package com.caltevan.shuttle.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.BaseActivity;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.Set;
import com.caltevan.shuttle.ui.widget.InputText;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePassword extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.update_password_title)
    Title title;
    @Bind(R.id.input_old_password)
    InputText inputOldPassword;
    @Bind(R.id.input_new_password)
    InputText inputNewPassword;
    @Bind(R.id.input_new_password_repeat)
    InputText inputNewPasswordRepeat;

    /**
     * Created on the first submit and reused for later ones; handMessage dismisses it before
     * handling any message type.
     */
    private LoadingDialog dialog;

    @Override
    protected void create(Bundle saveInstance) {
        setContentView(R.layout.update_password);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(this, R.color.title);
        startHeartbeat();
        currentClassName=UpdatePassword.class.getName();
        // The title's back control and the view with id back both report to onClick, which closes
        // the screen without a result.
        title.setBackListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.click_update_password).setOnClickListener(this);
    }

    @Override
    protected void handMessage(int type, Object msg) {
        // The dialog closes for every message type. Type -100, sent for code 3, has no case here,
        // so for it the dialog is dismissed and nothing else happens.
        if (dialog != null) {
            dialog.dismissLoading();
        }
        switch (type){
            case -1:
                Toast.showShortToast(this, msg.toString());
                break;
            case 0:
                // msg is the newPassword string passed by the success callback. Writing it into
                // the saved LoginInfo means the next Splash auto-login sends the new password
                // rather than the old one.
                String password=(String)msg;
                LoginResult loginResult = MyApplication.getInstance().getLoginResult();
                LoginInfo loginInfo = loginResult.getLoginInfo();
                if(loginInfo==null){
                    loginInfo=new LoginInfo();
                }
                loginInfo.setPassword(password);
                loginResult.setLoginInfo(loginInfo);
                MyApplication.getInstance().setLoginResult(loginResult);
                back();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.click_update_password:
                updatePassword();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void updatePassword(){
        // The checks run in order and stop at the first failure: old empty, old format, new empty,
        // new format, repeat empty, repeat mismatch. An old password that fails
        // TextUtil.isPassword is rejected here and never reaches the server.
        final String oldPassword=inputOldPassword.getText().toString();
        if(TextUtil.isEmptyString(oldPassword)){
            Toast.showShortToast(this,"原密码不能为空！");
            return;
        }
        if(!TextUtil.isPassword(oldPassword)){
            Toast.showShortToast(this,"原密码错误！");
            return;
        }
        final String newPassword=inputNewPassword.getText().toString();
        if(TextUtil.isEmptyString(newPassword)){
            Toast.showShortToast(this,"新密码不能为空！");
            return;
        }
        if(!TextUtil.isPassword(newPassword)){
            Toast.showShortToast(this,"密码请输入6-20位的数字或字母！");
            return;
        }
        String NewPasswordRepeat=inputNewPasswordRepeat.getText().toString();
        if(TextUtil.isEmptyString(NewPasswordRepeat)){
            Toast.showShortToast(this,"再次输入新密码不能为空！");
            return;
        }
        if(!newPassword.equals(NewPasswordRepeat)){
            Toast.showShortToast(this,"两次密码输入不一致！");
            return;
        }

        if(dialog==null){
            dialog=new LoadingDialog(this,"正在提交...");
        }
        dialog.showLoading();
        Map<String,String> parameter =new HashMap<>();
        parameter.put("password",oldPassword);
        parameter.put("newPassword",newPassword);
        new HttpRequest(this).updatePassword(parameter, new RequestCallBack<Object>() {
            @Override
            public void onResult(Object object, int code, String msg) {
                // Code 1 becomes type 0 carrying the new password. Code 3 becomes type -100 and
                // any other code becomes type -1, both carrying the server's msg.
                if(code==1){
                    sendMessage(0,newPassword);
                }else if(code==3){
                    sendMessage(-100,msg);
                }else {
                    sendMessage(-1,msg);
                }
            }
        });
    }

    private void back(){
        SoftInput.hideSoftInputClear(this, inputOldPassword);
        SoftInput.hideSoftInputClear(this, inputNewPassword);
        SoftInput.hideSoftInputClear(this, inputNewPasswordRepeat);

        // Result code 1 tells the calling screen that the password changed; the Intent names Set
        // as its component.
        Intent intent =new Intent(this,Set.class);
        setResult(1,intent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        SoftInput.hideSoftInputClear(this, inputOldPassword);
        SoftInput.hideSoftInputClear(this, inputNewPassword);
        SoftInput.hideSoftInputClear(this, inputNewPasswordRepeat);
        return super.onTouchEvent(event);
    }
}
