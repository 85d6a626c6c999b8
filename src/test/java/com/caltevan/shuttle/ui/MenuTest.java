/*
 * Tests the side menu that a tap on Main's title opens as a popup, with location granted before
 * each test so Main asks for nothing. One test checks the driver's figures arriving from the
 * server and the order-taking switch, which the server keeps across logins. Another raises the
 * update and message badges, then opens each entry's screen. A third shows that a login elsewhere
 * sends the menu to the login screen. openMenu, waitMenuClosed and badge are shared by all three
 * tests.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.service.HeartbeatService;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.util.LocalCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu opened from Main's title. */
public class MenuTest extends AppTest {

    /**
     * The one application that both the permission grants and the popup lookups below go through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Main asks for the location otherwise, which would be the first screen it starts. */
    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void menuShowsTheDriverAndSwitchesOrderTaking() throws Exception {
        loginDriver();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View menu = openMenu(main);
        // Before the record arrives, the empty one draws empty values.
        assertTrue(text(menu, R.id.sliding_menu_stars).startsWith("\n评价星级"));
        assertTrue(text(menu, R.id.sliding_menu_percent).startsWith("\n成交率"));
        // An order count of 9 is the sign that the driver's record has arrived and the other
        // fields are filled.
        waitFor(() -> "9".equals(text(menu, R.id.sliding_menu_order)));
        assertEquals("王建国", text(menu, R.id.sliding_menu_name));
        assertEquals("13800138001\n别克GL8", text(menu, R.id.sliding_menu_phone));
        assertTrue(text(menu, R.id.sliding_menu_stars).startsWith("4.0\n评价星级"));
        assertTrue(text(menu, R.id.sliding_menu_percent).startsWith("82%\n成交率"));

        assertEquals("接单", text(menu, R.id.sliding_menu_take_order));
        // The switch flips only after the server answers, so the label is polled. The menu then
        // closes, a spoken prompt plays, and Main's state line changes.
        menu.findViewById(R.id.sliding_menu_take_order).performClick();
        waitFor(() -> "接单中".equals(text(menu, R.id.sliding_menu_take_order)));
        waitMenuClosed();
        assertEquals("开始接单", spoken());
        assertEquals("接单中", text(main, R.id.main_open_state));

        // The server keeps the switch: the next login finds it open, and closing it there sticks too.
        loginDriver();
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("接单中", text(again, R.id.main_open_state));
        View menu2 = openMenu(again);
        assertEquals("接单中", text(menu2, R.id.sliding_menu_take_order));
        menu2.findViewById(R.id.sliding_menu_take_order).performClick();
        waitFor(() -> "接单".equals(text(menu2, R.id.sliding_menu_take_order)));
        waitMenuClosed();
        assertEquals("停止接单了", spoken());
        loginDriver();
        assertEquals("未接单，点击开始接单", text(Robolectric.buildActivity(Main.class).setup().get(), R.id.main_open_state));
    }

    @Test
    public void menuBadgesAndEntriesLeadToEveryScreen() throws Exception {
        loginDriver();
        // Set's check learns of the newer release; the heartbeat hears a notice.
        Robolectric.buildActivity(Set.class).setup();
        waitFor(() -> !LocalCache.getSimpleString(app, "version_info").isEmpty());
        admin("notice", "title", "平台公告", "content", "夜间补贴上调");
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        waitFor(() -> "1".equals(LocalCache.getSimpleString(app, "msg_new")));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View menu = openMenu(main);
        assertEquals(View.VISIBLE, badge(menu, R.id.sliding_menu_message));
        assertEquals(View.VISIBLE, badge(menu, R.id.sliding_menu_set));

        menu.findViewById(R.id.sliding_menu_message).performClick();
        assertStarts(main, MessageList.class);
        menu.findViewById(R.id.sliding_menu_wallet).performClick();
        assertStarts(main, Wallet.class);
        menu.findViewById(R.id.sliding_menu_car).performClick();
        assertStarts(main, Car.class);
        menu.findViewById(R.id.layout_sliding_menu_order).performClick();
        assertStarts(main, OrderList.class);
        menu.findViewById(R.id.sliding_menu_set).performClick();
        // The request is peeked, not taken, so assertStarts still finds the same start. Settings
        // and the personal info screen are both started for result with code 1.
        assertEquals(1, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertStarts(main, Set.class);
        menu.findViewById(R.id.layout_menu_popup_info).performClick();
        assertEquals(1, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertStarts(main, UpdatePersonalInfo.class);

        // The messages were seen: the badge is gone the next time the menu opens.
        menu.findViewById(R.id.click_close_menu).performClick();
        waitMenuClosed();
        assertEquals(View.GONE, badge(openMenu(main), R.id.sliding_menu_message));
    }

    @Test
    public void aLoginElsewhereSendsTheMenuToLogin() {
        loginDriver();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The same driver logs in on another phone, which ends this phone's token.
        Map<String, String> pair = new HashMap<>();
        pair.put("userName", DRIVER);
        pair.put("password", PASSWORD);
        final int[] code = {0};
        new HttpRequest(app).login(pair, (RequestCallBack<LoginResult>) (o, c, m) -> code[0] = c);
        waitFor(() -> code[0] == 1);
        // Opening the menu now starts the login screen alone and finishes Main. The popup must
        // still close.
        openMenu(main);
        assertStarts(main, Login.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        waitMenuClosed();
    }

    /**
     * Taps Main's title, checks that the latest popup is showing, and returns its content for
     * lookups.
     */
    private View openMenu(Main main) {
        main.findViewById(R.id.title_menu).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The menu slides out before it closes. */
    private void waitMenuClosed() {
        // The popup is read before waiting, because it stays showing until its slide-out ends.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        waitFor(() -> !popup.isShowing());
    }

    private static int badge(View menu, int id) {
        // Each entry holds its own badge view, so the lookup first goes into that entry.
        return menu.findViewById(id).findViewById(R.id.image_text_message_new).getVisibility();
    }
}
