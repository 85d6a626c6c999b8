package com.caltevan.shuttle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.service.HeartbeatService;
import com.caltevan.shuttle.stub.StubServer;
import com.caltevan.shuttle.ui.SpeechSynthesizer;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.InputPhoneEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs the app under Robolectric against its own stub server on a loopback port.
 * Requests run on the app's pool and answer through the main looper, so tests idle that looper
 * until what they wait for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DRIVER = "13800138001";
    protected static final String PASSWORD = "abc123";

    protected StubServer stub;

    @Before
    public void startStub() {
        stub = StubServer.start(0);
        Constant.HOST = stub.url();
        Constant.COMMON_HOST = stub.url();
        Constant.USER_TOKEN = "";
        // The host binds the heartbeat service that BaseActivity starts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HeartbeatService.class),
                Robolectric.buildService(HeartbeatService.class).create().get().onBind(null));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another screen, returns that intent and takes it off. */
    protected static Intent waitForStart(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertStarts(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), waitForStart(activity).getComponent().getClassName());
    }

    /** Waits for a toast and checks its text. */
    protected static void assertToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The screen's next started activity dials that number. */
    protected static void assertDial(Activity screen, String phone) {
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    protected static void type(View parent, int id, String text) {
        ((InputPhoneEdit) parent.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The app's one TextToSpeech, as Robolectric records it. */
    protected static ShadowTextToSpeech speech() throws Exception {
        Field tts = SpeechSynthesizer.class.getDeclaredField("tts");
        tts.setAccessible(true);
        return shadowOf((TextToSpeech) tts.get(SpeechSynthesizer.getInstance(RuntimeEnvironment.getApplication())));
    }

    /** The last text the app's one TextToSpeech was given. */
    protected static String spoken() throws Exception {
        return speech().getLastSpokenText();
    }

    protected static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Logs the driver in through the Login screen, as a driver does, and waits for Main. */
    protected Login login(String name, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.input_name, name);
        type(root, R.id.input_password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    protected void loginDriver() {
        assertStarts(login(DRIVER, PASSWORD), com.caltevan.shuttle.ui.Main.class);
    }

    /** Plays the passenger or dispatch side: POST admin/... on the stub; returns the reply. */
    protected String admin(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.url() + "admin/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }
}
