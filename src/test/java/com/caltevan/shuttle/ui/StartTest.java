/*
 * Checks Splash's choice between Main and Login. A stored driver is logged in again with a fresh
 * token; a stored password the server refuses leads to Login with the server's message; and with
 * no stored driver, Login opens without the launch being held up.
 */
package com.caltevan.shuttle.ui;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.auth.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Splash logs a remembered driver in again, else it opens Login. */
public class StartTest extends AppTest {

    @Test
    public void rememberedDriverLandsOnMainWithANewToken() {
        loginDriver();
        String firstToken = Constant.USER_TOKEN;
        // USER_TOKEN is cleared first, so a non-empty token afterward can only come from Splash's
        // own login, and the inequality shows it is a new one.
        Constant.USER_TOKEN = "";
        assertStarts(Robolectric.buildActivity(Splash.class).setup().get(), Main.class);
        assertFalse(Constant.USER_TOKEN.isEmpty());
        assertNotEquals(firstToken, Constant.USER_TOKEN);
    }

    @Test
    public void refusedAutoLoginShowsTheServersMessageOnLogin() {
        loginDriver();
        LoginResult stored = MyApplication.getInstance().getLoginResult();
        // Only the stored copy of the password changes, so Splash's automatic login sends a
        // password the server refuses.
        stored.getLoginInfo().setPassword("changed1");
        MyApplication.getInstance().setLoginResult(stored);
        assertStarts(Robolectric.buildActivity(Splash.class).setup().get(), Login.class);
        assertToast("用户名或密码错误");
    }

    @Test
    public void newDriverGoesToLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash is drawn while it waits its second: the main thread isn't held up.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertStarts(splash, Login.class);
    }
}
