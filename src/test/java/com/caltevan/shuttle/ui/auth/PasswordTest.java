/*
 * Covers password recovery and password change. The first test goes Login -> FindPassword ->
 * ResetPassword. It checks that the phone format gates the code button, that the countdown label
 * runs, and that the code and new-password checks run in order. It then passes result code 1 back
 * up the chain, so Login clears its password field, and logs in with the new password. The second
 * test shows that asking again within the minute gives the server's refusal and keeps one
 * countdown. The third runs UpdatePassword's checks and shows that the next Splash login uses the
 * changed password.
 */
package com.caltevan.shuttle.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;
import com.caltevan.shuttle.ui.widget.InputText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FindPassword -> ResetPassword, UpdatePassword, and FindPassword's code button. */
public class PasswordTest extends AppTest {

    /**
     * Taps the view and asserts the toast that follows.
     */
    private static void click(Activity screen, int id, String toast) {
        screen.findViewById(id).performClick();
        assertToast(toast);
    }

    /**
     * Sets the code field directly as a TextView, rather than through type as the phone fields
     * are.
     */
    private static void typeCode(Activity screen, String code) {
        ((TextView) screen.findViewById(R.id.input_find_password_code)).setText(code);
    }

    private static String buttonText(Activity screen) {
        return ((TextView) screen.findViewById(R.id.click_find_password_code)).getText().toString();
    }

    /**
     * Uses InputText's own setText, for UpdatePassword's fields.
     */
    private static void typeIn(Activity screen, int id, String text) {
        ((InputText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void recoveredPasswordWorksAtTheNextLogin() {
        loginDriver();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A wrong password is typed before leaving, so the empty field checked after the results
        // come back shows that Login cleared it.
        type(login.getWindow().getDecorView(), R.id.input_password, "abc124");
        login.findViewById(R.id.forget_password).performClick();
        Intent toFind = waitForStart(login);
        assertEquals(FindPassword.class.getName(), toFind.getComponent().getClassName());

        FindPassword find = Robolectric.buildActivity(FindPassword.class, toFind).setup().get();
        View root = find.getWindow().getDecorView();
        View getCode = find.findViewById(R.id.click_find_password_code);
        // Ten digits, or eleven starting with 2, both leave the code button off and make submit
        // toast the phone message; only DRIVER turns the button on.
        type(root, R.id.input_register_phone, "1380013800");
        assertFalse(getCode.isClickable());
        click(find, R.id.click_find_password, "请输入正确的11位手机号");
        type(root, R.id.input_register_phone, "23800138001");
        assertFalse(getCode.isClickable());
        type(root, R.id.input_register_phone, DRIVER);
        assertTrue(getCode.isClickable());

        click(find, R.id.click_find_password_code, "验证码已发送，请注意查收");
        // The sent code is read back so it can be typed later; the countdown then shows 60 and,
        // after one second, 59.
        String code = stub.lastCode(DRIVER);
        assertNotNull(code);
        assertEquals("60秒后重新获取", buttonText(find));
        assertFalse(getCode.isClickable());
        idleSeconds(1);
        assertEquals("59秒后重新获取", buttonText(find));

        click(find, R.id.click_find_password, "验证码不能为空");
        // Picks a code sure to differ from the real one: if the real code is 111111, 222222 is
        // typed instead.
        typeCode(find, code.equals("111111") ? "222222" : "111111");
        click(find, R.id.click_find_password, "验证码错误");
        typeCode(find, code);
        find.findViewById(R.id.click_find_password).performClick();
        Intent toReset = waitForStart(find);
        assertEquals(ResetPassword.class.getName(), toReset.getComponent().getClassName());

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, toReset).setup().get();
        root = reset.getWindow().getDecorView();
        // Each case also fails a later check, so only the order gives its toast.
        click(reset, R.id.click_reset_password, "请设置新密码，用于下次登录！");
        type(root, R.id.input_set_new_password_repeat, "x");
        click(reset, R.id.click_reset_password, "新密码不能为空！");
        type(root, R.id.input_set_new_password, "ab!");
        type(root, R.id.input_set_new_password_repeat, "");
        click(reset, R.id.click_reset_password, "密码请输入6-20为数字或字母！");
        type(root, R.id.input_set_new_password, "newpass1");
        click(reset, R.id.click_reset_password, "再次输入新密码不能为空！");
        type(root, R.id.input_set_new_password_repeat, "newpass2");
        click(reset, R.id.click_reset_password, "两次密码输入不一致！");
        type(root, R.id.input_set_new_password_repeat, "newpass1");
        click(reset, R.id.click_reset_password, "密码重置成功！");
        assertTrue(reset.isFinishing());
        // ResetPassword finishes with 1. Fed to FindPassword, that result makes it finish with 1
        // too, and passing it on to Login clears the password field.
        assertEquals(1, shadowOf(reset).getResultCode());

        shadowOf(find).receiveResult(toReset, 1, null);
        assertTrue(find.isFinishing());
        assertEquals(1, shadowOf(find).getResultCode());
        shadowOf(login).receiveResult(toFind, 1, null);
        assertEquals("", ((InputPhoneEdit) login.findViewById(R.id.input_password)).getText());

        assertStarts(login(DRIVER, "newpass1"), Main.class);
    }

    @Test
    public void codeAskedAgainWithinAMinuteShowsTheServersMessage() {
        // No login here: FindPassword is used without a token.
        FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
        type(find.getWindow().getDecorView(), R.id.input_register_phone, DRIVER);
        click(find, R.id.click_find_password_code, "验证码已发送，请注意查收");
        String code = stub.lastCode(DRIVER);
        // Typed again, the number leaves the counting button asleep; a tap all the same keeps one countdown.
        type(find.getWindow().getDecorView(), R.id.input_register_phone, DRIVER);
        assertFalse(find.findViewById(R.id.click_find_password_code).isClickable());
        // The server refuses a second code within its minute, but the first countdown goes on.
        // After 58 more seconds, 59 have passed and the label shows 1; at 60 it resets and the
        // button turns back on.
        click(find, R.id.click_find_password_code, "验证码已发送，请60秒后再试");
        idleSeconds(58);
        assertEquals("1秒后重新获取", buttonText(find));
        idleSeconds(1);
        assertEquals("获取验证码", buttonText(find));
        assertTrue(find.findViewById(R.id.click_find_password_code).isClickable());

        // The app's clock ran ahead of the server's: the server still counts its minute.
        click(find, R.id.click_find_password_code, "验证码已发送，请60秒后再试");
        // No new code was sent, yet the refused tap still restarts the button's countdown at 60.
        assertEquals(code, stub.lastCode(DRIVER));
        assertEquals("60秒后重新获取", buttonText(find));
    }

    @Test
    public void changedPasswordIsUsedByTheNextAutomaticLogin() {
        loginDriver();
        UpdatePassword update = Robolectric.buildActivity(UpdatePassword.class).setup().get();
        // Each case also fails a later check, so only the order gives its toast.
        typeIn(update, R.id.input_new_password, "x");
        // Only the new password is filled in, so the empty old password is the first failing
        // check.
        click(update, R.id.click_update_password, "原密码不能为空！");
        typeIn(update, R.id.input_old_password, "ab!");
        typeIn(update, R.id.input_new_password, "");
        // "ab!" fails the old password's format check locally, giving the message with the
        // full-width "！".
        click(update, R.id.click_update_password, "原密码错误！");
        typeIn(update, R.id.input_old_password, "abc124");
        click(update, R.id.click_update_password, "新密码不能为空！");
        typeIn(update, R.id.input_new_password, "ab!");
        click(update, R.id.click_update_password, "密码请输入6-20位的数字或字母！");
        typeIn(update, R.id.input_new_password, "newpass1");
        click(update, R.id.click_update_password, "再次输入新密码不能为空！");
        typeIn(update, R.id.input_new_password_repeat, "newpass2");
        click(update, R.id.click_update_password, "两次密码输入不一致！");
        typeIn(update, R.id.input_new_password_repeat, "newpass1");
        // The message without "！" comes back once every local check passes and the old password is
        // wrong; the screen stays open.
        click(update, R.id.click_update_password, "原密码错误");
        assertFalse(update.isFinishing());

        typeIn(update, R.id.input_old_password, PASSWORD);
        update.findViewById(R.id.click_update_password).performClick();
        waitFor(() -> update.isFinishing());
        assertEquals(1, shadowOf(update).getResultCode());
        // The stored password is updated, which is what lets the Splash below log in automatically
        // with it.
        assertEquals("newpass1", MyApplication.getInstance().getLoginResult().getLoginInfo().getPassword());

        Constant.USER_TOKEN = "";
        assertStarts(Robolectric.buildActivity(Splash.class).setup().get(), Main.class);
        assertFalse(Constant.USER_TOKEN.isEmpty());
    }
}
