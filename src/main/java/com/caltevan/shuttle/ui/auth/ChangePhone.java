/*
 * Screen for changing the account's phone number: the user asks for a verification code for the
 * new number, then submits the number with that code. Requests go through HttpRequest, whose
 * callbacks turn server result codes into message codes for handMessage, which dismisses the
 * loading dialog, shows toasts and, on success, writes the number into the stored login info and
 * finishes with result code 3. A 60-second countdown on the code button runs on a Handler through
 * clockThread, with limit as the shared counter: 60 means idle and any lower value means a
 * countdown is running. The phone field is set by both getCode and changePhone and read by
 * handMessage.
 */
package com.caltevan.shuttle.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.BaseActivity;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.UpdatePersonalInfo;
import com.caltevan.shuttle.ui.widget.ClearEditText;
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangePhone extends BaseActivity implements View.OnClickListener, ClearEditText.OnTextInputCompleteListener, InputPhoneEdit.OnTextInputCompleteListener {
    @Bind(R.id.change_phone_title)
    Title title;
    @Bind(R.id.input_change_phone)
    InputPhoneEdit inputPhone;
    @Bind(R.id.input_change_password)
    ClearEditText inputCode;
    @Bind(R.id.change_phone_code_query)
    TextView getCode;

    /**
     * Created on the first submit and reused afterwards; handMessage dismisses it whenever it
     * exists.
     */
    private LoadingDialog dialog;

    private Handler handler;
    private int limit = 60;
    private String phone;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.change_phone);
        ButterKnife.bind(this);

        startHeartbeat();
        currentClassName = ChangePhone.class.getName();

        title.setBackListener(this);
        WindowUtil.initStatusBar(this, R.color.title);
        handler = new Handler();
        getCode.setOnClickListener(this);
        findViewById(R.id.click_change_phone).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Only the phone field reports input completion, and that drives whether the code button
        // is enabled.
        inputPhone.setonTextInputCompleteListener(this);
    }

    @Override
    public void onTextInputComplete(boolean isComplete) {
        // While the countdown runs the code button is left as it is.
        if (limit < 60) return;
        if (isComplete && TextUtil.isMobileNum(inputPhone.getText().toString())) {
            getCode.setBackgroundResource(R.drawable.selector_blue);
            getCode.setText(R.string.get_verification_code);
            getCode.setClickable(true);
        } else {
            getCode.setBackgroundResource(R.drawable.shape_code_click);
            getCode.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_code_query:
                getCode();
                break;
            case R.id.click_change_phone:
                changePhone();
                break;
            case R.id.back:
                back();
                break;
        }
    }

    private void back() {
        // Both fields' soft keyboards are hidden before finish so the keyboard does not stay up
        // after the screen closes.
        SoftInput.hideSoftInputClear(this, inputPhone);
        SoftInput.hideSoftInputClear(this, inputCode);
        finish();
    }

    /**
     * 修改手机号
     */
    private void changePhone() {
        // On success, handMessage stores this submitted number as the user name.
        phone = inputPhone.getText().toString();

        // Checks run in order: empty phone, invalid phone, empty code; only when all pass is the
        // dialog shown and the request sent, and each failure shows its own toast.
        if (TextUtil.isEmptyString(phone)) {
            Toast.showShortToast(this, R.string.toast_phone_is_null);
        } else if (!TextUtil.isMobileNum(phone)) {
            Toast.showShortToast(this, R.string.toast_phone_is_wrong);
        } else {
            String code = inputCode.getText().toString();
            if (TextUtil.isEmptyString(code)) {
                Toast.showShortToast(this, R.string.toast_code_is_null);
            } else {
                if (dialog == null) {
                    dialog = new LoadingDialog(this, "正在提交...");
                }
                dialog.showLoading();
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("verificationCode", code);
                new HttpRequest(this).changePhone(map, new RequestCallBack<Object>() {
                    @Override
                    public void onResult(Object data, int code, String failure) {
                        // Result codes map to messages: 1 success, 3 gives -100, anything else -1.
                        // BaseActivity takes -100 and opens Login.
                        if (code == 1) {
                            //修改手机号成功
                            sendMessage(1, "手机号已更改！");
                        } else if (code == 3) {
                            sendMessage(-100, failure);
                        } else {
                            sendMessage(-1, failure);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        phone = inputPhone.getText().toString();

        if (TextUtil.isEmptyString(phone)) {
            Toast.showShortToast(this, R.string.toast_phone_is_null);
        } else if (!TextUtil.isMobileNum(phone)) {
            Toast.showShortToast(this, R.string.toast_phone_is_wrong);
        } else {
            //获取验证码
            getVerificationCode(phone);
        }
    }

    protected void getVerificationCode(String phone) {
        // The button is disabled at once and shows limit, which is 60 when no countdown runs,
        // before the first clockThread run.
        getCode.setText(limit + "秒后重新获取");
        getCode.setClickable(false);
        getCode.setBackgroundResource(R.drawable.shape_code_click);
        // clockThread runs next, shows 60, then reposts itself every second and decrements. A
        // pending run is removed first, so only one countdown runs.
        handler.removeCallbacks(clockThread);
        handler.postAtFrontOfQueue(clockThread);
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        new HttpRequest(this).getVerificationCode(map, new RequestCallBack<Object>() {
            @Override
            public void onResult(Object data, int code, String failure) {
                // Unlike changePhone, code 2 gets its own message -3; handMessage treats 0, -1 and
                // -3 alike by toasting the text, and the countdown started above keeps running
                // whatever the result.
                if (code == 1) {
                    sendMessage(0, getResources().getString(R.string.toast_message_send));
                } else if (code == 2) {
                    sendMessage(-3, failure);
                } else if (code == 3) {
                    sendMessage(-100, failure);
                } else {
                    sendMessage(-1, failure);
                }
            }
        });
    }

    @Override
    protected void handMessage(int what, Object msg) {
        // Dismissing first means the loading dialog closes on every handled outcome, success or
        // failure.
        if (dialog != null) {
            dialog.dismissLoading();
        }
        switch (what) {
            case 1:
                // Success path: the submitted number becomes the user name in the cached login
                // info, with a new LoginInfo created if none exists, and the result is stored back
                // before the screen closes.
                LoginResult result = MyApplication.getInstance().getLoginResult();
                LoginInfo info = result.getLoginInfo();
                if (info == null) {
                    info = new LoginInfo();
                }
                info.setUserName(phone);
                result.setLoginInfo(info);
                MyApplication.getInstance().setLoginResult(result);
                // Result code 3 with this intent is what the calling screen receives on return.
                setResult(3, new Intent(this, UpdatePersonalInfo.class));
                SoftInput.hideSoftInputClear(this, inputPhone);
                finish();
                break;
            case 0:
            case -1:
            case -3:
                Toast.showShortToast(this, msg.toString());
                break;
            case -2:
                Toast.showShortToast(this, (String) msg);
                // Setting limit to -1 makes the next clockThread run take its reset branch,
                // restoring 60 and re-enabling the button at once.
                limit = -1;
                handler.postAtFrontOfQueue(clockThread);
                break;
        }
    }

    /**
     * 获取验证码倒计时
     */
    Runnable clockThread = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: runs show 60 down to 1, each lowering limit, so after the run showing
            // 1 limit is 0 and the following run resets the button, about 60 seconds after the
            // first.
            if (limit > 0) {
                handler.postDelayed(clockThread, 1000);
                getCode.setText(limit + "秒后重新获取");
                getCode.setClickable(false);
                getCode.setBackgroundResource(R.drawable.shape_code_click);
                limit--;
            } else {
                // Reset to 60, so a later countdown starts from 60 again.
                limit = 60;
                // Removing pending runs here ends the chain even if another run was queued.
                handler.removeCallbacks(clockThread);
                getCode.setText(R.string.get_verification_code);
                getCode.setClickable(true);
                getCode.setBackgroundResource(R.drawable.selector_blue);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Without this, a queued clockThread run would keep posting itself and update views of a
        // destroyed activity.
        handler.removeCallbacks(clockThread);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches no child view handled, so tapping empty
        // space hides the keyboard for both fields.
        SoftInput.hideSoftInputClear(this, inputCode);
        SoftInput.hideSoftInputClear(this, inputPhone);
        return super.onTouchEvent(event);
    }
}
