/*
 * Collects a mobile number and a password, validates them locally, and posts them to the login
 * request while a loading dialog is shown. The request callback hands its result to handler as
 * message 0 or -1. On success handler stores the login result in the application object, sets the
 * shared user token and opens Main. A remember-password toggle, a prefilled user name and an entry
 * into FindPassword for forgotten passwords complete the screen.
 */
package com.caltevan.shuttle.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.HashMap;
import java.util.Map;

public class Login extends Activity implements View.OnClickListener {

	@Bind(R.id.input_name)
	InputPhoneEdit inputName;
	@Bind(R.id.input_password)
	InputPhoneEdit inputPassword;
	@Bind(R.id.remember_password_icon)
	ImageView rememberIcon;

	/**
	 * Starts as true and is flipped by the remember-password row; its value at login time is saved
	 * into LoginInfo.
	 */
	private boolean isRemember = true;

	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.layout_remember_password).setOnClickListener(this);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// A caller that passes type 1 in the bundle extra gets empty fields; otherwise the stored
		// user name is filled in only when the saved LoginInfo was marked to remember the
		// password.
		if (bundle != null&&bundle.getInt("type")==1) {
			inputName.setText("");
			inputPassword.setText("");
		} else {
			LoginInfo loginInfo = MyApplication.getInstance().getLoginResult().getLoginInfo();
			if (loginInfo != null && loginInfo.isRememberPwd()) {
				inputName.setText(loginInfo.getUserName());
			} else {
				inputName.setText("");
				inputPassword.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.forget_password:
			IntentUtil.startActivityForResult(this, FindPassword.class, 0);
			break;
		case R.id.layout_remember_password:
			isRemember = !isRemember;
			rememberIcon.setImageResource(isRemember ? R.mipmap.checked : R.mipmap.unchecked);
			break;
		}

	}

	private void login() {
		String name = inputName.getText().toString();
		String password = inputPassword.getText().toString();
		// Checks run in order and stop at the first failure; for example, an empty name with
		// password abc shows the empty-phone toast, not a password error.
		if (TextUtil.isEmptyString(name) && TextUtil.isEmptyString(password)) {
			Toast.showShortToast(this, "手机号与密码不能为空！");
		} else if (TextUtil.isEmptyString(name)) {
			Toast.showShortToast(this, R.string.toast_phone_is_null);
		} else if (!TextUtil.isMobileNum(name)) {
			Toast.showShortToast(this, R.string.toast_phone_is_wrong);
		} else if (TextUtil.isEmptyString(password)) {
			Toast.showShortToast(this, R.string.toast_password_is_null);
		} else if (!TextUtil.isPassword(password)) {
			Toast.showShortToast(this, R.string.toast_password_is_wrong);
		} else {
			login(name, password);
		}
	}

	private void login(String name, String password) {
		if (loading == null) {
			loading = new LoadingDialog(this, "登录中...");
		}
		loading.showLoading();
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("userName", name);
		map.put("password", password);
		
		HttpRequest request = new HttpRequest(this);
		request.login(map, new RequestCallBack<LoginResult>() {
			@Override
			public void onResult(LoginResult loginResult, int resultCode, String errorMsg) {
				// The reply goes through handler, so the dialog, toasts and navigation run on the
				// thread that created the activity, whatever thread the callback arrives on.
				Message message = new Message();
				if (resultCode == 1) {
					message.what = 0;
					message.obj = loginResult;
					handler.sendMessage(message);
				} else {
					message.what = -1;
					message.obj = errorMsg;
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 arrives when FindPassword passes on a finished reset; the password field
		// is cleared only when a stored LoginInfo exists.
		if (resultCode == 1) {
			LoginInfo loginInfo = MyApplication.getInstance().getLoginResult().getLoginInfo();
			if (loginInfo != null) {
				inputPassword.setText("");
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismissLoading();
			}
			switch (msg.what) {
			case 0:
				LoginResult loginResult = (LoginResult) msg.obj;
				LoginInfo loginInfo = loginResult.getLoginInfo();
				// The remember flag and the logged-in flag are written into the returned LoginInfo
				// before it is stored, and onCreate reads the remember flag on the next visit to
				// prefill the name.
				loginInfo.setRememberPwd(isRemember);
				loginInfo.setLogin(true);
				loginResult.setLoginInfo(loginInfo);
				MyApplication.getInstance().setLoginResult(loginResult);
				Constant.USER_TOKEN = loginInfo.getUserToken();
				IntentUtil.startActivity(Login.this, Main.class);
				finish();
				break;
			case -1:
				Toast.showShortToast(Login.this, String.valueOf(msg.obj));
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SoftInput.hideSoftInputClear(this,inputName);
		SoftInput.hideSoftInputClear(this, inputPassword);
		return super.onTouchEvent(event);
	}

}
