/*
 * Exercises the Login screen. Its field checks are hit one at a time in a fixed order, then a
 * refused password, then a good pair that reaches Main and stores the token and login info. It
 * also covers the remember switch, which decides whether the next Splash goes to Login and whether
 * the phone number is filled in next time. The screen field holds the Login under test and every
 * helper acts on it, so each test assigns it before calling them.
 */
package com.caltevan.shuttle.ui.auth;

import android.view.View;
import android.widget.ImageView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Login screen's checks, a refused pair, a good pair and "remember". */
public class LoginTest extends AppTest {

    /**
     * The Login under test; submit and tryLogin act on it, so it must be set before they are
     * called.
     */
    private Login screen;

    /**
     * Fills both fields and taps login, without checking the outcome; the callers assert it.
     */
    private void submit(String name, String password) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.input_name, name);
        type(root, R.id.input_password, password);
        screen.findViewById(R.id.login).performClick();
    }

    /**
     * Asserts a refused attempt: the expected toast, and no activity started.
     */
    private void tryLogin(String name, String password, String toast) {
        submit(name, password);
        assertToast(toast);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Reads the InputPhoneEdit's own text, for fields that Login may fill from the stored login
     * info.
     */
    private static String text(Login login, int id) {
        return ((InputPhoneEdit) login.findViewById(id)).getText();
    }

    @Test
    public void checksInOrderThenRefusedThenGoodPairLandsOnMainWithToken() {
        screen = Robolectric.buildActivity(Login.class).setup().get();
        // Each case also fails a later check, so only the order gives its toast.
        tryLogin("", "", "手机号与密码不能为空！");
        tryLogin("", "ab!", "请输入手机号");
        tryLogin("23800138001", "", "请输入正确的11位手机号");
        tryLogin(DRIVER, "", "请输入密码");
        tryLogin(DRIVER, "ab!", "密码为6-20位字母或数字");
        // "abc124" passes every format check, so only the server refuses it, and no token is kept.
        tryLogin(DRIVER, "abc124", "用户名或密码错误");
        assertEquals("", Constant.USER_TOKEN);

        submit(DRIVER, PASSWORD);
        assertStarts(screen, Main.class);
        assertTrue(screen.isFinishing());
        LoginInfo info = MyApplication.getInstance().getLoginResult().getLoginInfo();
        assertFalse(Constant.USER_TOKEN.isEmpty());
        // The token in Constant is the same one stored with the login info.
        assertEquals(Constant.USER_TOKEN, info.getUserToken());
        assertEquals(DRIVER, info.getUserName());
        assertTrue(info.isLogin());
    }

    @Test
    public void rememberTogglesIconAndWhatIsKeptForTheNextStart() {
        screen = Robolectric.buildActivity(Login.class).setup().get();
        ImageView icon = (ImageView) screen.findViewById(R.id.remember_password_icon);
        // Remember starts checked, so one tap unchecks it.
        screen.findViewById(R.id.layout_remember_password).performClick();
        assertEquals(R.mipmap.unchecked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        submit(DRIVER, PASSWORD);
        assertStarts(screen, Main.class);
        assertFalse(MyApplication.getInstance().getLoginResult().getLoginInfo().isRememberPwd());
        // Not remembered: the next start asks for a login, with nothing filled in.
        assertStarts(Robolectric.buildActivity(Splash.class).setup().get(), Login.class);
        screen = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("", text(screen, R.id.input_name));

        icon = (ImageView) screen.findViewById(R.id.remember_password_icon);
        // Two taps: the first unchecks remember and the second checks it again.
        screen.findViewById(R.id.layout_remember_password).performClick();
        screen.findViewById(R.id.layout_remember_password).performClick();
        assertEquals(R.mipmap.checked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        submit(DRIVER, PASSWORD);
        assertStarts(screen, Main.class);
        assertTrue(MyApplication.getInstance().getLoginResult().getLoginInfo().isRememberPwd());
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(DRIVER, text(next, R.id.input_name));
        // Even when remembered, only the phone number is filled in; the password field stays
        // empty.
        assertEquals("", text(next, R.id.input_password));
    }
}
