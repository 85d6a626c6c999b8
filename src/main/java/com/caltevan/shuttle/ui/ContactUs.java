/*
 * Contact screen listing the service provider and the other support contacts. The provider phone
 * comes from the stored driver info at create time. The address, second phone and email come from
 * a contact-info request that is handled in handMessage. Tapping either phone row runs
 * callPermission, which may go through PermissionsManager, then call() opens the dialer.
 * onRequestPermissionsResult passes system results back to PermissionsManager so the pending
 * action can run.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.ContactInfo;
import com.caltevan.shuttle.data.bean.DriverInfo;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.widget.GrabText;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.util.PermissionsManager;
import com.caltevan.shuttle.util.PermissionsResultAction;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

public class ContactUs extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.contact_us_service_call) GrabText callService;
	@Bind(R.id.contact_us_panda_call) GrabText callPanda;
	@Bind(R.id.contact_us_address) TextView addressText;
	@Bind(R.id.contact_us_email) GrabText emailText;

	private LoadingDialog dialog;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_us);

		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		startHeartbeat();
		// Overrides the base default so this screen counts as the top activity when order popups
		// are checked.
		currentClassName = ContactUs.class.getName();
		callService.setOnClickListener(this);
		callPanda.setOnClickListener(this);
		DriverInfo info = MyApplication.getInstance().getLoginResult().getDriverInfo();
		if (info != null){
			// Only the provider phone is known locally; the other contact rows are filled after
			// initData returns.
			callService.setDetail(info.getServicePhone());
		}
		initData();
	}

	private void initData() {
		if (dialog == null){
			dialog = new LoadingDialog(this);
		}
		dialog.showLoading();
		new HttpRequest(this).getContactUsInfo(new RequestCallBack<ContactInfo.ContactResult>() {
			@Override
			public void onResult(ContactInfo.ContactResult info, int code, String msg) {
				// Same code mapping as the other screens: 1 gives data, 3 sends -100 to go to
				// Login, and anything else shows msg as a toast.
				if (code == 1){
					sendMessage(0, info);
				}else if (code == 3){
					sendMessage(-100, msg);
				}else{
					sendMessage(-1, msg);
				}
			}
		});
	}

	@Override
	protected void handMessage(int what, Object msg) {
		if (dialog != null){
			dialog.dismissLoading();
		}
		switch (what){
			case 0:
				ContactInfo.ContactResult result = (ContactInfo.ContactResult) msg;
				ContactInfo info = result.getInfo();
				// With no info in the result, the rows keep their current content.
				if (info != null){
					addressText.setText("服务商地址：" + info.getServiceAddr());
					callPanda.setDetail(info.getPandaPhone());
					emailText.setDetail(info.getPandaEmail());
				}
				break;
			case -1:
				Toast.showShortToast(this, msg.toString());
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.contact_us_service_call:
				// The number dialed is whatever detail the row holds at tap time, so it is empty
				// until its data has been set.
				callPermission(callService.getDetail());
				break;
			case R.id.contact_us_panda_call:
				callPermission(callPanda.getDetail());
				break;
		}
	}

	/**
	 * Below API 23 permissions are granted at install, so the number is dialed directly; on newer
	 * versions CALL_PHONE is requested first when it is missing.
	 */
	protected void callPermission(final String number) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.CALL_PHONE)) {
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionsResultAction() {
					@Override
					public void onGranted(String permission) {
						call(number);
					}

					@Override
					public void onDenied(String permission) {
						Toast.showShortToast(ContactUs.this, getString(R.string.toast_call_permission_denied));
					}
				});
			} else {
				call(number);
			}
		}else{
			call(number);
		}
	}

	private void call(String number){
		// Example: number N becomes the URI "tel:N", which opens the dialer with N filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// Without this forwarding, the onGranted and onDenied callbacks in callPermission would
		// never run.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	@Override
	public void refresh(MessageType type, Object data) {
		// Only TAKE_ORDER_SUCCESS schedules the jump to Main; every type then speaks the prompt
		// from data.
		if (type.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())){
			//your order be taken by others
		}else if (type.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())){
			//order has been taken, go to main
			startMain();
		}else if (type.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())){
			//change order success
		}else if (type.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())){
			//change order failed
		}
		speech(((HeartBeatResult.HeartMessage) data).getPrompt());
	}
}
