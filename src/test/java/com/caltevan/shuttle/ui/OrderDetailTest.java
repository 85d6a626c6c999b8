/*
 * Opens OrderDetail the way OrderList does, with productNum and orderId in a bundle, and checks it
 * against the stub server's orders. A rated order shows its rating read-only, while an unrated one
 * offers the rating form. Calling dials the passenger, or the service for a trip that ended more
 * than a day ago. stars counts the lit stars by the drawable each was created from, and tags joins
 * tag titles with a bar, so one string comparison checks a whole list. finishTrip posts each trip
 * step through HttpRequest in order, and OrderListTest reuses it.
 */
package com.caltevan.shuttle.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.OrderDetailModel;
import com.caltevan.shuttle.service.HttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's detail, calling, and the driver's rating of the passenger. */
public class OrderDetailTest extends AppTest {

    @Test
    public void aRatedOrderShowsItsRating() {
        loginDriver();
        // open waits for the income to show, so every field below has already been filled from the
        // loaded detail.
        OrderDetail screen = open("1004", "120.00元");
        assertEquals("6000", text(screen, R.id.order_detail_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_detail_view_evaluate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.order_detail_edit_evaluate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.order_detail_submit_evaluate).getVisibility());
        // stars counts the children drawn from star_checked, so 4 stars of this row are lit.
        assertEquals(4, stars(screen, R.id.evaluate_view_star));
        assertEquals("准时上车|礼貌", tags(screen, R.id.evaluate_view_mark));
        assertEquals("乘客很配合", text(screen, R.id.evaluate_view_content));
    }

    @Test
    public void rateAnOldOrderAndCallTheServiceInstead() {
        loginDriver();
        OrderDetail screen = open("1003", "85.50元");
        View submit = screen.findViewById(R.id.order_detail_submit_evaluate);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_detail_edit_evaluate).getVisibility());
        // Submit stays hidden until a star is chosen, even though the edit panel is showing.
        assertEquals(View.GONE, submit.getVisibility());

        // Finished more than 24 hours ago: the passenger is reached through the service.
        screen.findViewById(R.id.order_detail_call).performClick();
        // This call opens a confirmation popup instead of dialling, and the shadow application
        // keeps the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(text(popup.getContentView(), R.id.popup_delete_content).contains("行程结束24小时后"));
        popup.getContentView().findViewById(R.id.popup_delete_ensure).performClick();
        // Confirming dials the service number, seen as the tel: URI of the next started activity.
        assertEquals("tel:021-55550001", shadowOf(screen).getNextStartedActivity().getDataString());

        ViewGroup starRow = screen.findViewById(R.id.evaluate_edit_star);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_evaluate_edit_content).getVisibility());
        // Tapping the third star (index 2) shows submit and the comment box and fills the tag list
        // with the tags for three stars.
        starRow.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_evaluate_edit_content).getVisibility());
        assertEquals("稍有迟到|沟通一般", tags(screen, R.id.evaluate_edit_mark));
        // Tapping the fifth star replaces the tag list again, and the lit count is the tapped
        // index plus one.
        starRow.getChildAt(4).performClick();
        assertEquals(5, stars(screen, R.id.evaluate_edit_star));
        assertEquals("准时上车|礼貌|配合度高|好评乘客", tags(screen, R.id.evaluate_edit_mark));
        ViewGroup tagList = screen.findViewById(R.id.evaluate_edit_mark);
        // The third and fourth tags are selected, and the saved rating keeps only these, as the
        // reopened detail shows below.
        tagList.getChildAt(2).performClick();
        tagList.getChildAt(3).performClick();
        ((EditText) screen.findViewById(R.id.input_evaluate_edit_content)).setText("乘客提前到达");
        submit.performClick();
        assertToast("发表评价成功");
        // A successful submit closes the screen.
        assertTrue(screen.isFinishing());

        // Reopening loads the detail from the server again, which proves the rating was stored.
        screen = open("1003", "85.50元");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_detail_view_evaluate).getVisibility());
        assertEquals(5, stars(screen, R.id.evaluate_view_star));
        assertEquals("配合度高|好评乘客", tags(screen, R.id.evaluate_view_mark));
        assertEquals("乘客提前到达", text(screen, R.id.evaluate_view_content));
    }

    @Test
    public void aJustFinishedTripCallsThePassenger() {
        loginDriver();
        // finishTrip makes 1001 a just-completed trip, so the passenger's own phone is dialled.
        finishTrip("1001");
        OrderDetail screen = open("1001", "96.00元");
        assertEquals("陈女士", text(screen, R.id.order_detail_name));
        screen.findViewById(R.id.order_detail_call).performClick();
        // The number is dialled straight away, with no confirmation popup in between.
        assertEquals("tel:13611112222", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** Rule: a passenger with neither name nor phone, or a detail that didn't load, leaves the screen working. */
    @Test
    public void noPassengerPhoneOrNoDetailKeepsTheScreen() throws Exception {
        loginDriver();
        // The booking is made with an empty callPhone, so the passenger has no phone.
        String orderId = OfferTest.orderId(admin("order", "startAddr", "南京西路", "endAddr", "虹桥机场T2", "callPhone", ""));
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("productNum", "P" + orderId);
        final int[] code = {-1};
        // Grabbing through HttpRequest makes the order this driver's, so he can open its detail;
        // the code goes into a one-element array because the lambda can only capture effectively
        // final variables.
        new HttpRequest(RuntimeEnvironment.getApplication()).snatchOrder(map, (result, c, message) -> code[0] = c);
        // code starts at -1, so this waits for a successful reply and not just any reply.
        waitFor(() -> code[0] == 1);
        // With neither name nor phone the name field is empty, and 0元 is the income that open
        // waits for.
        assertEquals("", text(open(orderId, "0元"), R.id.order_detail_name));

        // Pointing Constant.HOST at the stub's down/ path makes the detail request fail, and the
        // stub's error is shown as a toast.
        Constant.HOST = stub.url() + "down/";
        OrderDetail failed = start("1004");
        assertToast("接口不存在");
        failed.findViewById(R.id.order_detail_call).performClick();
        // With no detail loaded, tapping call starts no activity.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /** Rule: an order's detail, with its route and order record, can be put in a bundle for another screen. */
    @Test
    public void anOrderDetailSerializes() throws Exception {
        loginDriver();
        Map<String, String> map = new HashMap<>();
        // The product number is the order id 1004 prefixed with P.
        map.put("productNum", "P1004");
        map.put("server", "SHUTTLE_DRIVER");
        final OrderDetailModel.OrderDetailResult[] detail = {null};
        new HttpRequest(RuntimeEnvironment.getApplication()).getBookingOrderDetail(map, (result, c, message) -> detail[0] = result);
        waitFor(() -> detail[0] != null);
        // writeObject throws NotSerializableException if the order info or anything it holds is
        // not Serializable, which is how this test would fail.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail[0].getOrderInfo());
    }

    /** Opens the detail as OrderList does. */
    private static OrderDetail start(String orderId) {
        Bundle bundle = new Bundle();
        // The bundle is passed under the extra key bundle, the same key OrderList uses.
        bundle.putString("productNum", "P" + orderId);
        bundle.putString("orderId", orderId);
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(OrderDetail.class, new Intent(app, OrderDetail.class).putExtra("bundle", bundle)).setup().get();
    }

    /** Opens the detail and waits for the order's income to show. */
    private static OrderDetail open(String orderId, final String income) {
        final OrderDetail screen = start(orderId);
        // A matching income label shows that the detail request has come back and filled the
        // screen.
        waitFor(() -> income.equals(text(screen, R.id.order_detail_money)));
        return screen;
    }

    private static int stars(OrderDetail screen, int row) {
        ViewGroup stars = screen.findViewById(row);
        int lit = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            // A star counts as lit only when its drawable was created from star_checked; any other
            // image counts as unlit.
            if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.mipmap.star_checked) lit++;
        }
        return lit;
    }

    private static String tags(OrderDetail screen, int list) {
        ViewGroup tags = screen.findViewById(list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Titles are joined with a bar and none goes before the first: tags A, B, C give
            // A|B|C, and an empty list gives an empty string.
            titles.append(i == 0 ? "" : "|").append(((TextView) tags.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    /** Drives the driver's current order through its trip steps to completed, as Main's buttons do. */
    static void finishTrip(String orderId) {
        // The steps run in this order, each after the previous one has succeeded; a code other
        // than 1 fails the test at that step.
        for (String step : new String[]{"accepting", "dest", "accepted", "finish"}) {
            Map<String, String> map = new HashMap<>();
            map.put("orderId", orderId);
            map.put("productNum", "P" + orderId);
            map.put("state", step);
            final int[] code = {-1};
            new HttpRequest(RuntimeEnvironment.getApplication()).changeOrderState(map, (state, c, message) -> code[0] = c);
            // Each step uses a new request, and the wait ends as soon as the callback moves code
            // away from -1.
            waitFor(() -> code[0] != -1);
            assertEquals(1, code[0]);
        }
    }
}
