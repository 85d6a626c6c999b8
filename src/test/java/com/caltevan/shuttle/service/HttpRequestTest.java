/*
 * Checks the request layer against the stub server and, where a screen reacts, drives that screen
 * too. Each test sends requests through HttpRequest or straight through BaseRequest and blocks in
 * Reply.await, which idles the main looper until the callback has fired, then reads code, message
 * and body. The tests change Constant.HOST and Constant.USER_TOKEN, which the base class resets
 * before every test.
 */
package com.caltevan.shuttle.service;

import android.Manifest;
import android.widget.EditText;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.CarResult;
import com.caltevan.shuttle.data.bean.ContactInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.WebData;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.Car;
import com.caltevan.shuttle.ui.FeedBack;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.util.sign.MD5;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the network layer every screen rests on (BaseRequest through HttpRequest, against the stub):
 * the signed fields, the reply's code and message reaching the callback, a stale token, no answer.
 */
public class HttpRequestTest extends AppTest {

    /**
     * The text the app gives both for no answer and for an answer it cannot read.
     */
    private static final String NETWORK_ERROR = "网络连接失败，请检查网络后重试";

    private final HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());

    /** Keeps the one answer a request gets. */
    private static class Reply<T> implements RequestCallBack<T> {
        /**
         * volatile and written last, so once waitFor reads it true the fields set before it are
         * visible too.
         */
        volatile boolean done;
        T body;
        int code;
        String message;

        @Override
        public void onResult(T body, int code, String message) {
            this.body = body;
            this.code = code;
            this.message = message;
            done = true;
        }

        /**
         * Idles the main looper until onResult has run, failing after waitFor's ten seconds.
         */
        Reply<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    /**
     * Takes key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** Posts these fields as they are, as BaseRequest posts a form. */
    private Reply<Object> postRaw(String path, Map<String, String> fields) throws Exception {
        // Each field gets a leading '&', cut off below by substring(1); at least one field is
        // needed, since substring(1) of an empty string throws.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            form.append('&').append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        Reply<Object> reply = new Reply<>();
        // The form is built here rather than by HttpRequest, so a field the test edits reaches the
        // stub unchanged.
        BaseRequest.send(stub.url() + path, form.substring(1).getBytes("UTF-8"),
                "application/x-www-form-urlencoded; charset=UTF-8", Object.class, reply);
        return reply;
    }

    @Test
    public void fieldsAreSignedAsTheServerChecks() throws Exception {
        // No fields at all (no token yet): sent unsigned, and answered.
        Reply<WebData.WebDataResult> about = new Reply<>();
        request.getShuttleAboutInfo(about);
        assertEquals(1, about.await().code);
        assertEquals(3, about.body.getData().size());

        // An object map: a list goes as JSON, a number as text, null is left out, the token is added;
        // the sign is MD5.signObject of all of that.
        Constant.USER_TOKEN = "t0";
        Map<String, Object> values = new HashMap<>();
        values.put("userName", DRIVER);
        values.put("password", PASSWORD);
        values.put("tags", Arrays.asList("准时", "干净"));
        values.put("level", 5);
        values.put("content", "");
        values.put("none", null);
        Map<String, String> fields = BaseRequest.fields(values, 1);
        assertEquals("[\"准时\",\"干净\"]", fields.get("tags"));
        assertEquals("5", fields.get("level"));
        assertFalse(fields.containsKey("none"));
        // fields added userToken itself, so the expected sign only matches once the test's copy
        // has it too.
        values.put("userToken", "t0");
        assertEquals(MD5.signObject(values), fields.get("sign"));

        assertEquals(1, postRaw("user/driverLogin", fields).await().code);
        // The sign still covers level 5, so the changed form no longer matches it.
        fields.put("level", "4");
        Reply<Object> tampered = postRaw("user/driverLogin", fields).await();
        assertEquals(0, tampered.code);
        assertEquals("签名错误", tampered.message);
    }

    @Test
    public void answersReachTheCallbackWithCodeAndMessage() {
        Reply<LoginResult> good = new Reply<>();
        request.login(map("userName", DRIVER, "password", PASSWORD), good);
        // Code 1 carries the parsed body; 0 carries a message and a null body, as the refused
        // login below shows.
        assertEquals(1, good.await().code);
        assertEquals(DRIVER, good.body.getLoginInfo().getUserName());
        Reply<LoginResult> refused = new Reply<>();
        request.login(map("userName", DRIVER, "password", "wrong1"), refused);
        assertEquals(0, refused.await().code);
        assertEquals("用户名或密码错误", refused.message);
        assertNull(refused.body);
    }

    @Test
    public void aStaleTokenSendsTheScreenToLogin() {
        loginDriver();
        String stale = Constant.USER_TOKEN;
        // The same driver logs in elsewhere: the app's token is no longer valid.
        Reply<LoginResult> elsewhere = new Reply<>();
        // A second login for the same driver is issued a new token, which the test checks before
        // using the old one.
        request.login(map("userName", DRIVER, "password", PASSWORD), elsewhere);
        assertNotEquals(stale, elsewhere.await().body.getLoginInfo().getUserToken());

        Reply<CarResult> car = new Reply<>();
        request.getCarInfo(car);
        // Code 3 marks the expired-token case, apart from the plain refusal code 0.
        assertEquals(3, car.await().code);
        assertEquals("登录已失效，请重新登录", car.message);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the stale token, setting up Car is enough for the screen to open Login and finish
        // itself.
        Car screen = Robolectric.buildActivity(Car.class).setup().get();
        assertStarts(screen, Login.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noAnswerOrAnUnreadableOneGivesTheNetworkError() throws Exception {
        loginDriver();
        // FeedBack is set up before the stub stops, so only the later submit meets the dead
        // server.
        FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
        // With the stub stopped, the connection is refused and no reply arrives.
        stub.stop();
        Reply<ContactInfo.ContactResult> none = new Reply<>();
        request.getContactUsInfo(none);
        assertEquals(0, none.await().code);
        assertEquals(NETWORK_ERROR, none.message);
        assertNull(none.body);
        // A screen shows it.
        ((EditText) feedBack.findViewById(R.id.input_feed_back_content)).setText("空调太冷");
        feedBack.findViewById(R.id.click_feed_back).performClick();
        assertToast(NETWORK_ERROR);

        // Port 0 lets the system pick a free loopback port, read back below for the host.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>维护中</html>".getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, since the body has
            // non-ASCII text.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        // HOST now names a server that answers every path with 200 and an HTML page, not JSON.
        Constant.HOST = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
        Reply<ContactInfo.ContactResult> unreadable = new Reply<>();
        request.getContactUsInfo(unreadable);
        assertEquals(0, unreadable.await().code);
        assertEquals(NETWORK_ERROR, unreadable.message);
        // stop(0) shuts the server at once, without waiting for open exchanges.
        html.stop(0);
    }
}
