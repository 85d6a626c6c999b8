/*
 * Drives server news delivered by the heartbeat against the stub server and checks how the screen
 * on top reacts. A reassignment outcome marks the order's row, and a passenger's cancellation
 * removes the order and refuses its grab. A new notice is spoken and cached, and a grab made from
 * Wallet returns to Main. The helpers come from MainTest and OfferTest and must run in order: the
 * screen is marked on top with onTop before it opens, and the server-side event is queued through
 * admin or asDriver before startHeartbeat. Results arrive asynchronously, so checks go through
 * waitFor after idleSeconds.
 */
package com.caltevan.shuttle.ui;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.speech.tts.TextToSpeech;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.LocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.caltevan.shuttle.ui.MainTest.PICKUP;
import static com.caltevan.shuttle.ui.MainTest.confirm;
import static com.caltevan.shuttle.ui.MainTest.listed;
import static com.caltevan.shuttle.ui.MainTest.openMain;
import static com.caltevan.shuttle.ui.MainTest.row;
import static com.caltevan.shuttle.ui.OfferTest.ORDER;
import static com.caltevan.shuttle.ui.OfferTest.OPEN_DRIVER;
import static com.caltevan.shuttle.ui.OfferTest.OPEN_PASSWORD;
import static com.caltevan.shuttle.ui.OfferTest.asDriver;
import static com.caltevan.shuttle.ui.OfferTest.grab;
import static com.caltevan.shuttle.ui.OfferTest.onTop;
import static com.caltevan.shuttle.ui.OfferTest.orderId;
import static com.caltevan.shuttle.ui.OfferTest.showing;
import static com.caltevan.shuttle.ui.OfferTest.startHeartbeat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's news heard through the heartbeat, on whatever screen is on top. */
public class NewsTest extends AppTest {

    /** Long-presses the order, confirms the reassignment and waits for it to be asked. */
    private static void reassign(Main main) {
        // Long-pressing the row's layout asks for the reassignment, and confirm must find a dialog
        // with exactly this text.
        row(main, PICKUP).findViewById(R.id.main_order_adapter_layout).performLongClick();
        confirm("您确定改派此订单？");
        waitFor(() -> "改派中，约60秒内返回结果".equals(text(row(main, PICKUP), R.id.main_change_state_text)));
    }

    @Test
    public void reassignmentOutcomeMarksTheOrder() throws Exception {
        // No other driver takes orders: the order comes back.
        asDriver(stub, OPEN_DRIVER, OPEN_PASSWORD, "driverOrder/changeState", "switchState", "2");
        loginDriver();
        onTop(Main.class);
        Main main = openMain();
        reassign(main);
        // The heartbeat starts only after the reassignment has been asked, so the outcome it
        // reports concerns this request.
        startHeartbeat();
        String failed = "改派失败，若确实无法完成行程，请联系调度人员帮您解决。";
        // The row's failure note is longer than the spoken one checked next, which leaves off its
        // closing words.
        waitFor(() -> failed.equals(text(row(main, PICKUP), R.id.main_change_state_text)));
        assertEquals("改派失败，若确实无法完成行程，请联系调度人员", spoken());
        // After two more seconds the note gives way to the row's normal pickup button, so the
        // order is back with this driver.
        idleSeconds(2);
        waitFor(() -> "去接\n乘客".equals(text(row(main, PICKUP), R.id.main_order_adapter_button)));

        // Now another driver takes orders and gets it.
        asDriver(stub, OPEN_DRIVER, OPEN_PASSWORD, "driverOrder/changeState", "switchState", "1");
        reassign(main);
        // Five idle seconds give the heartbeat, which beats every 5 s, time to carry the outcome.
        idleSeconds(5);
        waitFor(() -> "改派成功".equals(text(row(main, PICKUP), R.id.main_change_state_text)));
        assertEquals("订单改派成功", spoken());
        idleSeconds(2);
        // On success the order leaves this driver's list and another of his orders is listed in
        // its place.
        waitFor(() -> !listed(main, PICKUP) && listed(main, "静安寺"));
    }

    @Test
    public void cancelledOrderLeavesTheListAndClosesItsOffer() throws Exception {
        loginDriver();
        onTop(Main.class);
        Main main = openMain();
        row(main, PICKUP);
        // The cancellation is made on the server through admin, keyed by the order's product
        // number, after the row lookup above has found the order in the list.
        admin("back", "productNum", "P1001");
        startHeartbeat();
        waitFor(() -> !listed(main, PICKUP) && listed(main, "静安寺"));
        assertEquals("乘客已取消订单", spoken());

        // A second driver who is open for orders logs in, so the offer below can reach his Main.
        assertStarts(login(OPEN_DRIVER, OPEN_PASSWORD), Main.class);
        Main open = openMain();
        // The admin reply's order id also forms the product number used below: id 1001 gives
        // P1001.
        String orderId = orderId(admin("order", ORDER));
        idleSeconds(5);
        waitFor(() -> showing(open));
        // Cancelled before the news arrives: the grab is refused with the server's message.
        admin("back", "productNum", "P" + orderId);
        // The tap reaches the server after the cancellation, so the grab is answered with the
        // failure toast.
        open.popup.getContentView().findViewById(R.id.tv_button).performClick();
        assertToast("订单已失效");
        idleSeconds(5);
        // After the refusal the offer popup still closes on its own.
        waitFor(() -> !open.popup.isShowing());
    }

    /** Rule: a heartbeat stopped before its screen closes is unbound once. */
    @Test
    public void aStoppedHeartbeatIsUnboundOnce() {
        loginDriver();
        // Stopping the heartbeat and then destroying the screen exercises both places that can
        // unbind it.
        ActivityController<Wallet> wallet = Robolectric.buildActivity(Wallet.class).setup();
        wallet.get().stopHeartbeat();
        wallet.destroy();
        // The shadow application records each unbind, so a size of 1 means destroy did not unbind
        // a second time.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void noticeIsSpokenAndAGrabElsewhereReturnsToMain() throws Exception {
        assertStarts(login(OPEN_DRIVER, OPEN_PASSWORD), Main.class);
        // Wallet is marked on top before it is built, so the news is shown on Wallet rather than
        // on Main.
        onTop(Wallet.class);
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        admin("notice", "title", "春运排班", "content", "请在本周内确认排班");
        startHeartbeat();
        waitFor(() -> "您有一条新公告：春运排班".equals(spoken()));
        // Besides speaking the notice's title, the app stores the msg_new flag as "1" in
        // LocalCache.
        assertEquals("1", LocalCache.getSimpleString(RuntimeEnvironment.getApplication(), "msg_new"));

        admin("order", ORDER);
        idleSeconds(5);
        // Because Wallet is on top, the offered booking opens Wallet's own popup.
        waitFor(() -> showing(wallet));
        grab(wallet);
        idleSeconds(5);
        waitFor(() -> "抢单成功".equals(spoken()));
        // BaseActivity and Wallet both speak it: the second replaces the first, so it is heard once.
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech().getQueueMode());
        idleSeconds(2);
        // Two seconds after the success is spoken, Wallet starts Main and finishes itself.
        assertStarts(wallet, Main.class);
        assertTrue(wallet.isFinishing());
        // The one Main comes to the front and closes the screens above it, rather than a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                wallet.getPackageManager().getActivityInfo(new ComponentName(wallet, Main.class), 0).launchMode);
    }
}
