/*
 * Performs the second step of password recovery: it takes the phone passed by FindPassword, checks
 * a new password and its repeat, and sends phone and password to the reset request. The reply
 * returns as message 0 or -1 to handMessage. On success the new password is saved into the
 * application's LoginInfo and result 1 is set, which FindPassword forwards to Login.
 */
package com.caltevan.shuttle.ui.auth;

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
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetPassword extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.reset_password_title)
	Title title;
	@Bind(R.id.input_set_new_password)
	InputPhoneEdit inputPassword;
	@Bind(R.id.input_set_new_password_repeat)
	InputPhoneEdit inputPasswordRepeat;

	private String phone;
	/**
	 * Set in resetPassword before the request and read in handMessage on success, so the stored
	 * password is the one that was sent.
	 */
	private String password;
	private LoadingDialog loading;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.reset_password);
		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		title.setBackListener(this);
		findViewById(R.id.click_reset_password).setOnClickListener(this);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Reads the extra named bundle and its phone entry, which FindPassword supplies when it
		// opens this screen.
		phone = bundle.getString("phone");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_reset_password:
			resetPassword();
			break;
		case R.id.back:
			SoftInput.hideSoftInputClear(this,inputPassword);
			SoftInput.hideSoftInputClear(this, inputPasswordRepeat);
			finish();
			break;
		}

	}

	private void resetPassword() {
		password = inputPassword.getText().toString();
		String repeatPassword = inputPasswordRepeat.getText().toString();
		// Checks stop at the first failure: both empty, new password empty, format rejected by
		// isPassword, repeat empty, then mismatch; for example, two different passwords that both
		// pass the format check reach the last check and get the mismatch toast.
		if (TextUtil.isEmptyString(password) && TextUtil.isEmptyString(repeatPassword)) {
			Toast.showShortToast(this, "请设置新密码，用于下次登录！");
		} else if (TextUtil.isEmptyString(password)) {
			Toast.showShortToast(this, "新密码不能为空！");
		} else if (!TextUtil.isPassword(password)) {
			Toast.showShortToast(this, "密码请输入6-20为数字或字母！");
		} else if (TextUtil.isEmptyString(repeatPassword)) {
			Toast.showShortToast(this, "再次输入新密码不能为空！");
		} else if (!password.equals(repeatPassword)) {
			Toast.showShortToast(this, "两次密码输入不一致！");
		} else {
			if (loading == null) {
				loading = new LoadingDialog(this, "正在提交...");
			}
			loading.showLoading();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("password", password);
			new HttpRequest(this).resetPassword(map,new RequestCallBack<Object>() {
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

	@Override
	protected void handMessage(int what, Object obj) {
		if (loading != null) {
			loading.dismissLoading();
		}
		switch (what) {
		case 0:
			Toast.showShortToast(this, "密码重置成功！");
			LoginResult loginResult = MyApplication.getInstance().getLoginResult();
			LoginInfo loginInfo = loginResult.getLoginInfo();
			// When no LoginInfo is stored a new one is made, so the password is kept even if
			// nobody has logged in yet.
			if (loginInfo == null) {
				loginInfo = new LoginInfo();
			}
			loginInfo.setPassword(password);
			loginResult.setLoginInfo(loginInfo);
			MyApplication.getInstance().setLoginResult(loginResult);
			SoftInput.hideSoftInputClear(this,inputPassword);
			SoftInput.hideSoftInputClear(this, inputPasswordRepeat);
			// Result 1 tells FindPassword to finish as well.
			setResult(1);
			finish();
			break;
		case -1:
			Toast.showShortToast(this, obj.toString());
			break;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views hide the keyboard for both password fields.
		SoftInput.hideSoftInputClear(this,inputPassword);
		SoftInput.hideSoftInputClear(this, inputPasswordRepeat);
		return super.onTouchEvent(event);
	}
}
