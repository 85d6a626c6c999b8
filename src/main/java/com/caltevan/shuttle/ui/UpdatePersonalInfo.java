/*
 * Shows the logged-in driver's profile and offers three actions: enlarging the head image, opening
 * the phone-change screen, and dialing the service number. create fills the views from the
 * DriverInfo and LoginInfo held by the application's login result, and keeps the head image
 * address in path for showBigImage. Every tap goes through onClick. Dialing runs through
 * callPermission, which on Android 6.0 and later obtains CALL_PHONE before call opens the dialer.
 * A result code of 3 from the phone-change screen closes this screen with result 1, and heartbeat
 * messages may jump to the main screen and are spoken.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.DriverInfo;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.ui.auth.ChangePhone;
import com.caltevan.shuttle.ui.widget.ChoiceText;
import com.caltevan.shuttle.ui.widget.GlideRoundTransform;
import com.caltevan.shuttle.ui.widget.InputText;
import com.caltevan.shuttle.ui.widget.popup.ImagePopup;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.PermissionsManager;
import com.caltevan.shuttle.util.PermissionsResultAction;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;
import com.bumptech.glide.Glide;

public class UpdatePersonalInfo extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.personal_head)
    ImageView head;
    @Bind(R.id.personal_sex)
    TextView sexText;
    @Bind(R.id.input_username)
    InputText name;
    @Bind(R.id.input_phone)
    ChoiceText phone;
    @Bind(R.id.input_car_number)
    TextView carNumber;
    @Bind(R.id.input_car_service)
    TextView service;
    @Bind(R.id.click_update_personal_info_call)
    TextView callInfo;
    private ImagePopup popup;
    /**
     * Head image address taken from LoginInfo. It stays empty when there is no LoginInfo, and it
     * is what the enlarged popup loads.
     */
    String path = "";
    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.update_personal_info);
        // Must follow setContentView, because the bound views are looked up in the layout that was
        // just set.
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(UpdatePersonalInfo.this, R.color.title);
        startHeartbeat();
        currentClassName = UpdatePersonalInfo.class.getName();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.update_personal_head).setOnClickListener(this);
        callInfo.setOnClickListener(this);
        LoginResult result = MyApplication.getInstance().getLoginResult();
        DriverInfo info = result.getDriverInfo();
        // Without DriverInfo the fields keep their layout text. The phone field also gets no click
        // listener, so it cannot open the phone-change screen.
        if (info != null) {
            phone.setHintText(info.getPhone());
            phone.setOnClickListener(this);
            name.setText(info.getDriverName());
            carNumber.setText(info.getCarNo());
            // City and service name are joined with two spaces, for example "CityA  ServiceB".
            service.setText(info.getServiceCity() + "  " + info.getServiceName());
            sexText.setText(info.getGender());
            callInfo.setText(info.getServicePhone());
            name.setEditAble(false, UpdatePersonalInfo.this);
        }
        LoginInfo loginInfo = result.getLoginInfo();
        if (loginInfo != null) {
            path = loginInfo.getHeadImg();
            // Glide shows head_default while loading and if loading fails, crops the image to the
            // center, and then applies GlideRoundTransform before drawing into head.
            Glide.with(UpdatePersonalInfo.this).load(path).centerCrop().error(R.mipmap.head_default)
                    .placeholder(R.mipmap.head_default)
                    .transform(new GlideRoundTransform(UpdatePersonalInfo.this)).into(head);
        }
    }

    @Override
    protected void handMessage(int what, Object obj) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_personal_head:
                showBigImage();
                break;
            case R.id.back:
                back();
                break;
            case R.id.input_phone:
                // Request code 1 is sent, but onActivityResult never reads it; only the result
                // code decides what happens.
                IntentUtil.startActivityForResult(this, ChangePhone.class, 1);
                break;
            case R.id.click_update_personal_info_call:
                // Dials whatever callInfo currently displays, which is the service phone set in
                // create or else the layout's own text.
                callPermission(callInfo.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 显示大图
     */
    private void showBigImage(){
        // A layout is inflated on every tap, but only the first one is handed to the popup when it
        // is created. Later ones serve only as the parent passed to showAtLocation.
        View view = getLayoutInflater().inflate(R.layout.popup_image, null);
        if(popup == null){
            popup = new ImagePopup(this,view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // A second tap closes an open popup. Otherwise the popup loads path and is shown at the
        // top-left corner with zero offsets.
        if(popup.isShowing()){
            popup.dismiss();
        }else{
            popup.setImageView(path);
            popup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }
    /**
     * 判断是否有权限,没有权限就发起请求
     */
    protected void callPermission(final String number){
        // Runtime permissions exist only from API 23 (M), so older devices dial directly. When the
        // permission is missing, the callback dials on onGranted and shows a toast on onDenied.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            PermissionsManager pmManager = PermissionsManager.getInstance();
            if (!pmManager.hasPermission(UpdatePersonalInfo.this, Manifest.permission.CALL_PHONE)) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(UpdatePersonalInfo.this, new String[]{Manifest.permission.CALL_PHONE},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted(String permission) {
                                UpdatePersonalInfo.this.call(number);
                            }
                            @Override
                            public void onDenied(String permission) {
                                Toast.showShortToast(UpdatePersonalInfo.this, getString(R.string.telephone_number_panda));
                            }
                        });
            }else{
                call(number);
            }
        }else{
            call(number);
        }
    }

    /**
     * call phone
     */
    private void call(String number){
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands every permission result to PermissionsManager. Without this, the callback
        // registered in callPermission would never receive onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 返回
     */
    private void back(){
        SoftInput.hideSoftInputClear(UpdatePersonalInfo.this, name);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3 is handled. This screen then passes result 1 back to its own caller
        // and closes; any other result leaves it open.
        if(resultCode == 3){
            setResult(1);
            finish();
        }
    }

    @Override
    public void refresh(MessageType messageType, Object object) {
        // Only TAKE_ORDER_SUCCESS triggers an action, startMain; the other three branches are
        // empty. Every message type, matched or not, continues to the speech step below.
        if(messageType.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())){ //抢单失败
        }else if(messageType.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())){ //抢单成功
            startMain();
        }else if(messageType.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())){ // 修改成功
        }else if(messageType.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())){ // 修改失败
        }
        // The object is cast to HeartMessage for every message type, and its prompt is spoken
        // through mTts.
        HeartBeatResult.HeartMessage message = (HeartBeatResult.HeartMessage) object;
        speech(mTts,message.getPrompt());
    }
}
