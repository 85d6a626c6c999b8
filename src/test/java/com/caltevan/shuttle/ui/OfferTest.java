/*
 * Stages a booking on the stub server and follows it to the grab popup on the screen on top. A
 * test marks that screen with onTop, queues the order through admin, starts HeartbeatService with
 * startHeartbeat, and then waits for showing. asDriver and post act as a second phone: they log
 * another driver in and send signed form posts straight to the stub, so competing grabs and state
 * changes can be staged. NewsTest reuses grab, showing, orderId and the constants.
 */
package com.caltevan.shuttle.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.service.HeartbeatService;
import com.caltevan.shuttle.stub.StubServer;
import com.caltevan.shuttle.ui.widget.GrabText;
import com.caltevan.shuttle.util.sign.MD5;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static com.caltevan.shuttle.ui.MainTest.openMain;
import static com.caltevan.shuttle.ui.MainTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An offered order reaches Main through the heartbeat as the grab popup. */
public class OfferTest extends AppTest {
    /**
     * This driver is open for orders and is used wherever an offer must be received; his login
     * leads to Main.
     */
    static final String OPEN_DRIVER = "13900139002", OPEN_PASSWORD = "pass2024";

    /** The host's running task: this screen on top, as BaseActivity.isActivityTop asks. */
    static void onTop(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // Replaces the shadow ActivityManager's whole task list with this one task, so it
        // overrides any earlier onTop call.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The host starts the service BaseActivity asked for: it beats at once, then every 5 s. */
    static void startHeartbeat() {
        // startCommand(0, 1) passes no flags and start id 1, and the service is created without
        // being bound.
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
    }

    static boolean showing(BaseActivity screen) {
        // popup stays null until the screen has been offered an order, so it is checked for null
        // before isShowing.
        return screen.popup != null && screen.popup.isShowing();
    }

    /** A passenger's booking (admin/order), offered for 30 s. */
    static final String[] ORDER = {"startAddr", "南京西路", "endAddr", "虹桥机场T2", "numbers", "3", "serviceType", "送机服务",
            "time", "2026-12-20 09:30", "restTime", "30"};

    static String orderId(String reply) {
        // Reads body.orderId from an admin reply and throws if the reply has no body, so it suits
        // only successful calls.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("body").get("orderId").getAsString();
    }

    /** Another phone's app: logs that driver in and makes one call signed with his token. */
    static JsonObject asDriver(StubServer stub, String name, String password, String path, String... fields) throws Exception {
        // The login itself is sent without a token, and body.loginInfo.userToken from its reply
        // signs the second call.
        JsonObject login = post(stub, "user/driverLogin", null, "userName", name, "password", password);
        return post(stub, path, login.getAsJsonObject("body").getAsJsonObject("loginInfo").get("userToken").getAsString(), fields);
    }

    private static JsonObject post(StubServer stub, String path, String token, String... fields) throws Exception {
        Map<String, String> map = new HashMap<>();
        // fields are key, value pairs: an odd count throws on the last key, and a repeated key
        // keeps its later value.
        for (int i = 0; i < fields.length; i += 2) map.put(fields[i], fields[i + 1]);
        if (token != null) map.put("userToken", token);
        // The sign is computed after userToken is in the map, so it covers every field except
        // itself.
        map.put("sign", MD5.sign(map));
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Builds a URL-encoded form body: values are encoded as UTF-8 but keys are not, and
            // HashMap iteration leaves the field order arbitrary.
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        // With doOutput set, writing the body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes Scanner return the whole body as one token; an HTTP error status
        // makes getInputStream throw and fails the test.
        return JsonParser.parseString(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    private Main openAsOpenDriver() {
        // Main is marked on top before it opens, so the offers that follow are shown on it.
        assertStarts(login(OPEN_DRIVER, OPEN_PASSWORD), Main.class);
        onTop(Main.class);
        return openMain();
    }

    /** Taps grab and waits for the server's answer to the request (not yet the outcome). */
    static void grab(BaseActivity screen) throws Exception {
        screen.popup.getContentView().findViewById(R.id.tv_button).performClick();
        // The button switches to the processing label at once, before any reply.
        assertEquals("正在处理", text(screen.popup.getContentView(), R.id.tv_button));
        // Reflection reaches the popup's private isSnatchOrder field, so renaming that field
        // breaks this helper.
        Field answered = screen.popup.getClass().getDeclaredField("isSnatchOrder");
        answered.setAccessible(true);
        waitFor(() -> answered.getBoolean(screen.popup));
    }

    private static int secondsLeft(View panel) {
        // Keeps only the digits of the countdown label, so a label holding 25 gives 25; a label
        // with no digits throws, which is why callers first wait for the countdown text.
        return Integer.parseInt(text(panel, R.id.popup_take_order_time).replaceAll("\\D", ""));
    }

    @Test
    public void offerIsShownWithItsCountdownSpokenAndGrabbed() throws Exception {
        Main main = openAsOpenDriver();
        admin("order", ORDER);
        // The order is queued before the heartbeat starts, so the heartbeat's first beat carries
        // the offer.
        startHeartbeat();
        waitFor(() -> showing(main));
        View panel = main.popup.getContentView();
        assertEquals("送机服务", text(panel, R.id.popup_order_take));
        assertEquals("南京西路", text(panel.findViewById(R.id.at_address_start), R.id.widget_text_address));
        assertEquals("虹桥机场T2", text(panel.findViewById(R.id.at_address_end), R.id.widget_text_address));
        assertEquals("3人", ((GrabText) panel.findViewById(R.id.gt_passenger)).getDetail());
        // The offer is spoken as one sentence giving service type, passenger count, time and
        // route.
        assertEquals("送机服务:乘客3人，2026-12-20 09:30从南京西路到虹桥机场T2", spoken());
        waitFor(() -> text(panel, R.id.popup_take_order_time).startsWith("还剩"));
        int left = secondsLeft(panel);
        // The 30 s offer may have counted down a few seconds before the label is read, so any
        // value above 20 passes.
        assertTrue(left > 20 && left <= 30);
        idleSeconds(1);
        // One idle second moves the countdown down by exactly one.
        assertEquals(left - 1, secondsLeft(panel));

        grab(main);
        idleSeconds(5);
        // The outcome arrives on a later beat, so five idle seconds pass before the wait.
        waitFor(() -> "抢单成功".equals(text(panel, R.id.tv_button)));
        assertEquals("抢单成功", spoken());
        // Main reloads its orders from the server: the grabbed one is now the driver's.
        row(main, "南京西路");
        idleSeconds(2);
        // Two seconds after the success the popup closes.
        assertFalse(main.popup.isShowing());
    }

    @Test
    public void anotherDriverTakesItFirst() throws Exception {
        Main main = openAsOpenDriver();
        String orderId = orderId(admin("order", ORDER));
        startHeartbeat();
        waitFor(() -> showing(main));
        JsonObject snatched = asDriver(stub, DRIVER, PASSWORD, "driverOrder/snatchOrder", "orderId", orderId, "productNum", "P" + orderId);
        // The other driver's grab goes through first, and status code 1 in the reply's head is the
        // stub's success.
        assertEquals("1", snatched.getAsJsonObject("head").get("statusCode").getAsString());

        View panel = main.popup.getContentView();
        // This grab is still answered, but the outcome on the next beat says the order was taken.
        grab(main);
        idleSeconds(5);
        waitFor(() -> "已被抢走".equals(text(panel, R.id.tv_button)));
        assertEquals("订单已被其他司机抢走", spoken());
        idleSeconds(2);
        assertFalse(main.popup.isShowing());
    }

    @Test
    public void unansweredOfferClosesAfterItsCountdownAndShowsOnlyOnTop() throws Exception {
        // Offered while the driver is on another screen: only the screen on top shows it.
        Main behind = openAsOpenDriver();
        // Wallet is marked on top after Main opened, so the offer goes to Wallet and not to Main.
        onTop(Wallet.class);
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        admin("order", ORDER);
        startHeartbeat();
        waitFor(() -> showing(wallet));
        // idleSeconds(0) runs only the tasks already due, so Main, which is behind, has had its
        // chance and still has no popup.
        idleSeconds(0);
        assertNull(behind.popup);

        // Main on top again asks for the waiting offer itself.
        onTop(Main.class);
        Main main = openMain();
        waitFor(() -> showing(main));
        View panel = main.popup.getContentView();
        waitFor(() -> text(panel, R.id.popup_take_order_time).startsWith("还剩"));
        int left = secondsLeft(panel);
        // Idling one second less than remains leaves one second on the label: with 25 left, 24
        // idle seconds show 1.
        idleSeconds(left - 1);
        assertEquals("还剩1秒", text(panel, R.id.popup_take_order_time));
        assertTrue(main.popup.isShowing());
        // Two more seconds run the countdown out, and the unanswered offer closes.
        idleSeconds(2);
        assertFalse(main.popup.isShowing());
    }
}
