package com.caltevan.shuttle.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.ui.widget.GrabText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finished orders, page by page, and what the screen offers around them. */
public class OrderListTest extends AppTest {

    @Test
    public void finishedOrdersPageByPageAndCompletedOnesOpenTheirDetail() throws Exception {
        loginDriver();
        touching();
        OrderList screen = Robolectric.buildActivity(OrderList.class).setup().get();
        ListView list = screen.findViewById(R.id.list_order);
        waitFor(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_order_list_no).getVisibility());
        // Newest first: 1007 on top; 1012 was cancelled by its passenger, 1011 reassigned away.
        assertEquals(month(1) + "-26 12:00", text(row(list, 0), R.id.order_create_time));
        assertEquals("浦东国际机场", address(row(list, 0), R.id.order_start_address));
        assertEquals("行程结束", text(row(list, 0), R.id.order_state));
        assertEquals("已退款", text(row(list, 6), R.id.order_state));
        assertEquals("已改派", text(row(list, 7), R.id.order_state));
        assertEquals(View.INVISIBLE, row(list, 6).findViewById(R.id.order_next).getVisibility());
        row(list, 6).findViewById(R.id.layout_item_order_click).performClick();
        assertNull(shadowOf(screen).peekNextStartedActivity());

        assertEquals(View.VISIBLE, footer(list).getVisibility());
        // A page that fails ends its load and is asked for again at the next one.
        Constant.HOST = stub.url() + "down/";
        footer(list).performClick();
        assertToast("接口不存在");
        assertEquals("查看更多", footer(list).getText().toString());
        Constant.HOST = stub.url();
        footer(list).performClick();
        waitFor(() -> rows(list) == 11);
        assertEquals(month(2) + "-04 20:00", text(row(list, 10), R.id.order_create_time));
        assertEquals(View.GONE, footer(list).getVisibility());

        // A trip finished meanwhile is on top after a pull to refresh, and pages start again.
        OrderDetailTest.finishTrip("1001");
        pull(list);
        waitFor(() -> text(row(list, 0), R.id.order_create_time).equals(month(0) + "-01 19:20"));
        assertEquals(10, rows(list));
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        row(list, 0).findViewById(R.id.layout_item_order_click).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", detail.getBundleExtra("bundle").getString("productNum"));
        assertEquals("1001", detail.getBundleExtra("bundle").getString("orderId"));

        screen.findViewById(R.id.title_menu).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.layout_popup_more_call).performClick();
        assertEquals("tel:400-820-0001", shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(more.isShowing());
    }

    @Test
    public void driverNotOpenedForOrdersSeesTheServicePhone() {
        assertStarts(login("13700137003", "drive88"), Main.class);
        OrderList screen = Robolectric.buildActivity(OrderList.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_order_list_no_open).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_order).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_order_list_no).getVisibility());
        assertEquals("0512-66660001", ((GrabText) screen.findViewById(R.id.order_list_phone)).getDetail());
        screen.findViewById(R.id.order_list_click_open).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Rule: load-more is on only while pages remain; a first page that is the last turns it off. */
    @Test
    public void aSinglePageTurnsLoadMoreOff() {
        assertStarts(login("13900139002", "pass2024"), Main.class);
        OrderList screen = Robolectric.buildActivity(OrderList.class).setup().get();
        ListView list = screen.findViewById(R.id.list_order);
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row the list shows at that position of its data (after its header). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** XListView's "load more" footer. */
    static TextView footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_text);
    }

    static String address(View parent, int id) {
        return text(parent.findViewById(id), R.id.widget_text_address);
    }

    /** "yyyy-MM" of n months ago, as the stub dates its data. */
    static String month(int back) {
        return YearMonth.now().minusMonths(back).toString();
    }

    /** The screen is touched, as a driver's is: out of touch mode a list selects its first row and hides its header. */
    static void touching() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The driver pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 700, 0));
    }
}
