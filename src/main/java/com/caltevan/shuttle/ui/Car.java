/*
 * Shows the logged-in driver's vehicle, with a call link to the service provider. create()
 * inflates and binds the layout, starts the heartbeat and requests car info. The request result
 * comes back as a handler message, and handMessage fills in the views or shows a toast. Order
 * results from the heartbeat arrive through refresh().
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.CarResult;
import com.caltevan.shuttle.data.bean.DriverInfo;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.PermissionsManager;
import com.caltevan.shuttle.util.PermissionsResultAction;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;
import com.bumptech.glide.Glide;

public class Car extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.car_name) TextView carName;
	@Bind(R.id.car_image) ImageView carImage;
	@Bind(R.id.car_service) TextView carService;

	private LoadingDialog dialog;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.car);
		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		startHeartbeat();
		// Set so that isActivityTop in BaseActivity can match this screen and show order popups on
		// it.
		currentClassName = Car.class.getName();
		carService.setOnClickListener(this);
		initPermission();
		initData();
	}

	/**
	 * The dialog is created once and reused across calls.
	 */
	private void initData() {
		if (dialog == null){
			dialog = new LoadingDialog(this);
		}
		dialog.showLoading();
		new HttpRequest(this).getCarInfo(new RequestCallBack<CarResult>() {
			@Override
			public void onResult(CarResult carResult, int errorCode, String msg) {
				// Code 1 passes the result to handMessage case 0, code 3 sends -100, which
				// BaseActivity turns into a jump to Login, and any other code shows msg as a
				// toast.
				if (errorCode == 1){
					sendMessage(0, carResult);
				}else if (errorCode == 3){
					sendMessage(-100, msg);
				}else{
					sendMessage(-1, msg);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Dials the service phone from the stored driver info, and does nothing if that info is
		// missing.
		if (view.getId() == R.id.car_service){
			DriverInfo info = MyApplication.getInstance().getLoginResult().getDriverInfo();
			if (info != null){
				IntentUtil.call(this, info.getServicePhone());
			}
		}
	}

	private void initPermission() {
		// READ_PHONE_STATE is requested only when it is not already held; a denial shows a toast,
		// and a grant needs no further action.
		if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionsResultAction() {
				@Override
				public void onGranted(String permission) {
				}

				@Override
				public void onDenied(String permission) {
					Toast.showShortToast(Car.this, R.string.toast_permission_denied);
				}
			});
		}
	}

	@Override
	protected void handMessage(int what, Object msg) {
		// The loading dialog is closed for every message that reaches this method, whether the
		// request succeeded or failed.
		if (dialog != null){
			dialog.dismissLoading();
		}
		switch (what){
			case 0:
				CarResult result = (CarResult) msg;
				// Example: model M, colour C and plate P render as "M  C" on the first line and
				// "P" on the second.
				carName.setText(result.getCarModel() + "  " + result.getCarColor() + '\n' + result.getCarNo());
				// car_default appears while the image loads and when it fails.
				Glide.with(this).load(result.getCarImage())
						.error(R.mipmap.car_default)
						.placeholder(R.mipmap.car_default)
						.into(carImage);
				DriverInfo info = MyApplication.getInstance().getLoginResult().getDriverInfo();
				if (info != null)
					carService.setText(Html.fromHtml("如需修改车辆信息，请联系所属服务商：<font color=\"#0d87e4\">" + info.getServicePhone() + "</font>"));
				break;
			case -1:
				Toast.showShortToast(this, msg.toString());
				break;
		}
	}

	@Override
	public void refresh(MessageType type, Object data) {
		// Only TAKE_ORDER_SUCCESS acts here, scheduling the 2 s jump to Main; the other types fall
		// through to the prompt.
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
