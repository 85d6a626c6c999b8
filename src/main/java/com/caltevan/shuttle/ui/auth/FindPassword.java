/*
 * Runs the first step of password recovery: the user enters a mobile number, requests a
 * verification code, then submits the number and the code. The code button is enabled by a
 * text-complete listener and, after each request, locked by a 60-second countdown that clockThread
 * drives through handler, with limit as the shared counter. Both server replies come back as
 * message codes to handMessage, which closes the loading dialog and, once the code is verified,
 * opens ResetPassword with the phone. A result of 1 from ResetPassword is passed on and closes
 * this screen.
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
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.BaseActivity;
import com.caltevan.shuttle.ui.widget.ClearEditText;
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class FindPassword extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.find_password_title)
	Title title;
	@Bind(R.id.input_register_phone)
	InputPhoneEdit inputPhone;
	@Bind(R.id.click_find_password_code)
	TextView getCode;
	@Bind(R.id.input_find_password_code)
	ClearEditText inputCode;

	/**
	 * Set from the field by findPassword and getVerificationCode, and read later by handMessage
	 * when it opens ResetPassword.
	 */
	private String phone;
	private LoadingDialog loading;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.find_password);
		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		title.setBackListener(this);
		handler = new Handler();
		findViewById(R.id.click_find_password).setOnClickListener(this);
		getCode.setOnClickListener(this);
		// The code button is clickable only when input is complete and passes the mobile-number
		// check. Every other state greys it out. While the countdown runs it is left as it is.
		inputPhone.setonTextInputCompleteListener(new InputPhoneEdit.OnTextInputCompleteListener() {
			@Override
			public void onTextInputComplete(boolean complete) {
				// limit drops below 60 only after clockThread's first run, for example to 59, and
				// returns to 60 when the countdown ends.
				if (limit < 60) return;
				if (complete) {
					String text = inputPhone.getText().toString();
					if (TextUtil.isMobileNum(text)) {
						getCode.setBackgroundResource(R.drawable.selector_blue);
						getCode.setClickable(true);
						getCode.setFocusable(true);
					} else {
						getCode.setBackgroundResource(R.drawable.selector_button_send);
						getCode.setClickable(false);
						getCode.clearFocus();
					}
				} else {
					getCode.setBackgroundResource(R.drawable.selector_button_send);
					getCode.setClickable(false);
					getCode.clearFocus();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_find_password_code:
			getVerificationCode();
			break;
		case R.id.click_find_password:   //点击下一这步
			findPassword();
			break;
		case R.id.back:
			SoftInput.hideSoftInputClear(this,inputCode);
			SoftInput.hideSoftInputClear(this, inputPhone);
			finish();
		break;
		}

	}

	/**
	 * Checks, in order, that the phone is non-empty, that it is a mobile number and that a code
	 * was typed, showing a toast at the first failure; only then does it send phone and
	 * verificationCode, reporting resultCode 1 as message 0 and any other value as -1 with the
	 * server text.
	 */
	private void findPassword() {
		phone = inputPhone.getText().toString();
		if (TextUtil.isEmptyString(phone)) {
			Toast.showShortToast(this, R.string.toast_phone_is_null);
		} else if (!TextUtil.isMobileNum(phone)) {
			Toast.showShortToast(this, R.string.toast_phone_is_wrong);
		} else {
			String code = inputCode.getText().toString();
			if(TextUtil.isEmptyString(code)){
				Toast.showShortToast(this, "验证码不能为空");
			}else{
				if (loading == null) {
					loading = new LoadingDialog(this);
				}
				loading.showLoading();
				Map<String,String> map = new HashMap<String, String>();
				map.put("phone",phone);
				map.put("verificationCode",code);
				new HttpRequest(this).commitVerificationCode(map, new RequestCallBack<Object>() {
					@Override
					public void onResult(Object result, int resultCode, String errorMsg) {
						if (resultCode == 1) {
							sendEmptyMessage(0);
						} else {
							sendMessage(-1, errorMsg);
						}
					}
				});
			}

		}
	}

	/**
	 * Validates the phone the same way as findPassword, then requests a code; resultCode 1 becomes
	 * message 1 with the sent-message text, anything else becomes message -1 with errorMsg.
	 */
	private void getVerificationCode() {
		phone = inputPhone.getText().toString();
		if (TextUtil.isEmptyString(phone)) {
			Toast.showShortToast(this, R.string.toast_phone_is_null);
		} else if (!TextUtil.isMobileNum(phone)) {
			Toast.showShortToast(this, R.string.toast_phone_is_wrong);
		} else {
			if (loading == null) {
				loading = new LoadingDialog(this);
			}
			loading.showLoading();
			Map<String,String> map = new HashMap<String, String>();
			map.put("phone",phone);
			new HttpRequest(this).getUserVerificationCode(map,new RequestCallBack<JSONObject>() {
				@Override
				public void onResult(JSONObject result, int resultCode, String errorMsg) {
					if (resultCode == 1) {
						sendMessage(1, getResources().getString(R.string.toast_message_send));
					} else {
						sendMessage(-1, errorMsg);
					}
				}
			});

			// The countdown starts as soon as the request is sent, whatever the reply. clockThread
			// is posted ahead of other queued messages, so its first run shows 60 at once; a pending
			// run is removed first, so only one countdown runs.
			getCode.setText(limit + "秒后重新获取");
			getCode.setBackgroundResource(R.drawable.shape_code_click);
			getCode.setClickable(false);
			handler.removeCallbacks(clockThread);
			handler.postAtFrontOfQueue(clockThread);
		}
	}

	@Override
	protected void handMessage(int what, Object obj) {
		// Every reply closes the loading dialog first, whichever of the two requests opened it.
		if (loading != null) {
			loading.dismissLoading();
		}
		switch (what) {
		case 0:
			Bundle bundle = new Bundle();
			bundle.putString("phone", phone);
			// Request code 1 lets onActivityResult see ResetPassword's outcome; phone goes under
			// the key that ResetPassword reads.
			IntentUtil.startActivityForResult(this,ResetPassword.class,bundle,1);
			break;
		case 1:
		case -1:
			Toast.showShortToast(this, obj.toString());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ResetPassword calls setResult(1) after a successful reset; this screen then reports 1 to
		// its own caller and closes, so both steps leave together.
		if(resultCode==1){
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler handler;

	/**
	 * Seconds left in the countdown; 60 means idle, which the input listener checks.
	 */
	private int limit = 60;

	Runnable clockThread = new Runnable() {
		public void run() {
			// Each run shows the current value and schedules the next run one second later, so the
			// runs show 60, 59 ... 1. The run after the one showing 1 finds limit at 0, resets it
			// to 60 and restores the button's text, colour and clickability, about 60 seconds
			// after the request.
			if (limit > 0) {
				handler.postDelayed(clockThread, 1000);
				getCode.setText(limit + "秒后重新获取");
				limit--;
			} else {
				limit = 60;
				handler.removeCallbacks(clockThread);
				getCode.setText(R.string.get_verification_code);
				getCode.setClickable(true);
				getCode.setBackgroundResource(R.drawable.selector_blue);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the pending run so clockThread does not touch the views after the activity is
		// destroyed.
		handler.removeCallbacks(clockThread);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity without being consumed by a child view hide the keyboard
		// for both fields.
		SoftInput.hideSoftInputClear(this,inputCode);
		SoftInput.hideSoftInputClear(this, inputPhone);
		return super.onTouchEvent(event);
	}
}
