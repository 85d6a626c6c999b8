/*
 * Exercises the driver's profile screen and the phone change against the stub server. The profile
 * test reads the fields filled for the logged-in driver and opens and closes the enlarged head
 * image. It also taps the call button with the call permission refused and then granted. The
 * phone-change tests type a number, ask for an SMS code, read the code the stub sent and submit
 * it. Activities are built separately with Robolectric, so each screen's result is passed back by
 * hand.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.auth.ChangePhone;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.ChoiceText;
import com.caltevan.shuttle.ui.widget.InputText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's profile, the enlarged head, the service phone and the change of phone. */
public class PersonalInfoTest extends AppTest {

    /**
     * This is the number the driver changes to; afterwards it logs in with the old password.
     */
    private static final String NEW_PHONE = "13500135005";
    /**
     * Field initialisers run for each test instance, so each test reads the application
     * Robolectric set up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void profileHeadImageAndServicePhone() {
        loginDriver();
        UpdatePersonalInfo info = Robolectric.buildActivity(UpdatePersonalInfo.class).setup().get();
        assertEquals("王建国", ((InputText) info.findViewById(R.id.input_username)).getText());
        // Made in code, the field works as the laid-out one does.
        InputText made = new InputText(info);
        made.setText("王建国");
        assertEquals("王建国", made.getText());
        assertEquals(DRIVER, ((ChoiceText) info.findViewById(R.id.input_phone)).getText());
        assertEquals("男", text(info, R.id.personal_sex));
        assertEquals("沪A·D1234", text(info, R.id.input_car_number));
        assertEquals("上海  上海畅行汽车服务有限公司", text(info, R.id.input_car_service));

        info.findViewById(R.id.update_personal_head).performClick();
        // getLatestPopupWindow returns the popup shown last, here the enlarged head.
        PopupWindow image = shadowOf(app).getLatestPopupWindow();
        assertTrue(image.isShowing());
        // Tapping the image itself dismisses the popup.
        image.getContentView().findViewById(R.id.popup_image).performClick();
        assertFalse(image.isShowing());

        // Refused the call permission the driver is told to dial by hand; granted, the dialer opens.
        info.findViewById(R.id.click_update_personal_info_call).performClick();
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        // Robolectric shows no permission dialog, so the denied result is passed in by hand with
        // request code 1.
        info.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast("未获得拨打电话权限，请手动拨打客服电话");
        // Once CALL_PHONE is granted, the same tap dials without asking again.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.click_update_personal_info_call).performClick();
        assertDial(info, "021-55550001");
    }

    @Test
    public void phoneChangedWithTheSmsCodeIsTheNewLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginDriver();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.title_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // The info screen is reached through Main's title menu, so the intent UpdatePersonalInfo
        // is built with is the one Main creates.
        menu.getContentView().findViewById(R.id.layout_menu_popup_info).performClick();
        Intent toInfo = shadowOf(main).getNextStartedActivity();
        UpdatePersonalInfo info = Robolectric.buildActivity(UpdatePersonalInfo.class, toInfo).setup().get();
        info.findViewById(R.id.input_phone).performClick();
        // Tapping the phone field starts ChangePhone, and its intent is kept so the result can be
        // routed back to info.
        Intent toChange = shadowOf(info).getNextStartedActivity();
        ChangePhone change = Robolectric.buildActivity(ChangePhone.class, toChange).setup().get();
        View root = change.getWindow().getDecorView();
        TextView getCode = change.findViewById(R.id.change_phone_code_query);

        type(root, R.id.input_change_phone, NEW_PHONE);
        getCode.performClick();
        assertToast("验证码已发送，请注意查收");
        // The code button starts its 60 second countdown at once.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        ((TextView) change.findViewById(R.id.input_change_password)).setText(stub.lastCode(NEW_PHONE));
        change.findViewById(R.id.click_change_phone).performClick();
        // The screen finishes only after the server accepts the change, so the test waits for it.
        waitFor(change::isFinishing);

        // The result travels back: ChangePhone 3 -> UpdatePersonalInfo 1 -> Main goes to Login.
        shadowOf(info).receiveResult(toChange, shadowOf(change).getResultCode(), null);
        // Receiving ChangePhone's result makes UpdatePersonalInfo finish as well.
        assertTrue(info.isFinishing());
        shadowOf(main).receiveResult(toInfo, shadowOf(info).getResultCode(), null);
        assertStarts(main, Login.class);
        // The menu popup closes once Main has moved on to Login.
        waitFor(() -> !menu.isShowing());

        login(DRIVER, PASSWORD);
        // The old phone no longer logs in, but the new one does with the same password.
        assertToast("用户名或密码错误");
        assertStarts(login(NEW_PHONE, PASSWORD), Main.class);
    }

    @Test
    public void changePhoneChecksAndRefusals() {
        loginDriver();
        ChangePhone change = Robolectric.buildActivity(ChangePhone.class).setup().get();
        View root = change.getWindow().getDecorView();
        View submit = change.findViewById(R.id.click_change_phone);
        TextView getCode = change.findViewById(R.id.change_phone_code_query);

        // The checks come in order: an empty phone, then a number that is not 11 digits, then a
        // missing code.
        submit.performClick();
        assertToast("请输入手机号");
        type(root, R.id.input_change_phone, "1350013500");
        // With ten digits the code button is not clickable, so a code can be asked for only with a
        // full number.
        assertFalse(getCode.isClickable());
        submit.performClick();
        assertToast("请输入正确的11位手机号");
        // Another driver's phone is refused by the server.
        type(root, R.id.input_change_phone, "13900139002");
        getCode.performClick();
        assertToast("该手机号已被其他账号使用");

        type(root, R.id.input_change_phone, NEW_PHONE);
        submit.performClick();
        assertToast("请输入验证码");
        getCode.performClick();
        assertToast("验证码已发送，请注意查收");
        ((TextView) change.findViewById(R.id.input_change_password)).setText("000000".equals(stub.lastCode(NEW_PHONE)) ? "111111" : "000000");
        submit.performClick();
        assertToast("验证码错误");
        // A wrong code leaves the screen open.
        assertFalse(change.isFinishing());
        // The refused number's countdown and this one are one countdown: half a minute on, it still counts.
        idleSeconds(30);
        assertFalse(getCode.isClickable());
        // The countdown frees the button after a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isClickable());
        // Once the countdown is over, the button shows its normal label again.
        assertEquals("获取验证码", getCode.getText().toString());
    }
}
