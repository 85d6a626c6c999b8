/*
 * Tests the driver's current orders on Main against the stubbed server. Static helpers find a list
 * row by its pick-up address (waiting until it appears), check once whether a row is present, and
 * read and confirm the app's latest popup. expectStep rebuilds Main after each step to show that
 * the server kept the new state. The tests walk one order from acceptance to its detail screen,
 * dial the passenger and dispatch, request a reassignment, meet a refused step, and build route
 * links for two map apps from a fixed last known location.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.LocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's current orders on Main, each step kept by the server. */
public class MainTest extends AppTest {
    /**
     * The pick-up address of the order that the tests step through. The other listed order picks
     * up at "静安寺".
     */
    static final String PICKUP = "虹桥火车站";

    /** Main as the host opens it, location allowed (else its permission request is a started activity). */
    static Main openMain() {
        // Location is granted before the build, so Main's first started activity is not a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The list row that shows this pick-up address, once there is one. */
    static View row(Activity screen, String from) {
        ListView list = (ListView) screen.findViewById(R.id.main_list);
        // A one-element array lets the lambda store the row it finds, since a lambda cannot assign
        // a local variable.
        View[] found = new View[1];
        waitFor(() -> {
            // Only rows laid out now are scanned, and the scan stops at the first match.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                TextView address = (TextView) list.getChildAt(i).findViewById(R.id.widget_text_address);
                // Children that lack an address view are skipped rather than dereferenced.
                if (address != null && from.equals(address.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Unlike row, this scans once and does not wait, so it can report that an order is gone.
     */
    static boolean listed(Activity screen, String from) {
        ListView list = (ListView) screen.findViewById(R.id.main_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView address = (TextView) list.getChildAt(i).findViewById(R.id.widget_text_address);
            if (address != null && from.equals(address.getText().toString())) return true;
        }
        return false;
    }

    /**
     * Returns the most recent popup of the whole application, whichever screen opened it.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Checks the shown confirm popup's text and taps its ensure button. */
    static void confirm(String content) {
        View panel = popup().getContentView();
        assertTrue(popup().isShowing());
        assertEquals(content, text(panel, R.id.popup_delete_content));
        panel.findViewById(R.id.popup_delete_ensure).performClick();
    }

    private static void tapStep(Main main) {
        row(main, PICKUP).findViewById(R.id.main_order_adapter_button).performClick();
    }

    /** Waits until the row offers that step, then checks a reloaded Main offers it too. */
    private static Main expectStep(Main main, String button) {
        // Waits on the live screen first. Then a freshly built Main, which loads from the server,
        // must show the same step, proving the step was stored rather than only drawn.
        waitFor(() -> button.equals(text(row(main, PICKUP), R.id.main_order_adapter_button)));
        Main reloaded = openMain();
        assertEquals(button, text(row(reloaded, PICKUP), R.id.main_order_adapter_button));
        return reloaded;
    }

    @Test
    public void drivesAnOrderStepByStepToItsDetail() {
        loginDriver();
        Main main = openMain();
        // Waits for the other order's row, so the list has loaded before the first tap.
        row(main, "静安寺");
        tapStep(main);
        confirm(main.getString(R.string.order_adapter_ensure_order));
        main = expectStep(main, "到上\n车点");
        // Both lines of the step's label show whole.
        TextView button = row(main, PICKUP).findViewById(R.id.main_order_adapter_button);
        // The button must be at least as tall as its text layout plus top and bottom padding, so
        // neither line of the label is clipped.
        assertTrue(button.getHeight() >= button.getLayout().getHeight() + button.getTotalPaddingTop() + button.getTotalPaddingBottom());
        tapStep(main);
        assertToast("您已到达上车点，我们将与乘客上车点进行比对");
        main = expectStep(main, "接到\n乘客");
        tapStep(main);
        main = expectStep(main, "结束\n行程");
        tapStep(main);
        confirm("请确保将乘客送到，以免引起投诉，谢谢！本单预计收益：96.00元");
        // The last step leads to the order detail screen, which carries the product number and
        // order id in a bundle extra.
        Intent detail = waitForStart(main);
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", detail.getBundleExtra("bundle").getString("productNum"));
        assertEquals("1001", detail.getBundleExtra("bundle").getString("orderId"));
        // main was reassigned above, so the lambda needs this effectively final copy. The finished
        // order must leave the list while the other stays.
        Main reloaded = main;
        waitFor(() -> !listed(reloaded, PICKUP) && listed(reloaded, "静安寺"));
    }

    @Test
    public void callsThePassengerAndLongPressReassignsOrCallsDispatch() throws Exception {
        loginDriver();
        Main main = openMain();
        // The row's call button dials the passenger's number.
        row(main, PICKUP).findViewById(R.id.main_order_adapter_call).performClick();
        assertDial(main, "13611112222");
        // Six people: only dispatch can reassign it.
        row(main, "静安寺").findViewById(R.id.main_order_adapter_layout).performLongClick();
        confirm("此订单为4人以上两车合并订单，如需改派请联系调度处理。");
        assertDial(main, "021-55550002");
        row(main, PICKUP).findViewById(R.id.main_order_adapter_layout).performLongClick();
        confirm("您确定改派此订单？");
        // After the reassignment is confirmed, the row shows its change-state panel. A freshly
        // built Main shows the pending text too.
        waitFor(() -> row(main, PICKUP).findViewById(R.id.layout_main_change).getVisibility() == View.VISIBLE);
        assertEquals("改派中，约60秒内返回结果", text(row(openMain(), PICKUP), R.id.main_change_state_text));

        // The passenger has cancelled meanwhile: the server refuses the step.
        admin("back", "productNum", "P1002");
        // Accepting the other order is refused once the server has marked it, and the refusal ends
        // in a toast.
        row(main, "静安寺").findViewById(R.id.main_order_adapter_button).performClick();
        confirm(main.getString(R.string.order_adapter_ensure_order));
        assertToast("订单状态已变更，请刷新");
    }

    @Test
    public void navigatesToPickupThenDropOffWithTheChosenMapApp() {
        // The last known GPS fix of 31.2, 121.5 reappears as the route's start coordinates in both
        // links below.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        loginDriver();
        Main main = openMain();
        // Navigation stays hidden until the order is accepted.
        assertEquals(View.INVISIBLE, row(main, PICKUP).findViewById(R.id.main_navigation).getVisibility());
        tapStep(main);
        confirm(main.getString(R.string.order_adapter_ensure_order));
        waitFor(() -> row(main, PICKUP).findViewById(R.id.main_navigation).getVisibility() == View.VISIBLE);

        // With no map app installed, the tap only warns and starts nothing.
        row(main, PICKUP).findViewById(R.id.main_navigation).performClick();
        assertToast("请先安装所选的地图应用");
        assertNull(shadowOf(main).getNextStartedActivity());

        // With no choice stored, the first link goes to the amap package. Its destination is the
        // pick-up point, named PICKUP and URI-encoded.
        install("com.autonavi.minimap");
        row(main, PICKUP).findViewById(R.id.main_navigation).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertEquals("androidamap://route?sourceApplication=我的位置&slat=31.2&slon=121.5&dlat=31.1979&dlon=121.3363"
                + "&dname=" + Uri.encode(PICKUP) + "&dev=0&m=0&t=1", route.getDataString());

        install("com.baidu.BaiduMap");
        // The stored choice is a package name and a label joined by a comma, and it switches the
        // link to Baidu.
        LocalCache.writeSimpleString(main, "map_default_set", "com.baidu.BaiduMap,百度地图");
        tapStep(main);
        waitFor(() -> "接到\n乘客".equals(text(row(main, PICKUP), R.id.main_order_adapter_button)));
        tapStep(main);
        waitFor(() -> "结束\n行程".equals(text(row(main, PICKUP), R.id.main_order_adapter_button)));
        // Once the passenger is picked up, the route leads to the drop-off point instead, from the
        // same starting fix.
        row(main, PICKUP).findViewById(R.id.main_navigation).performClick();
        route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        assertEquals("baidumap://map/direction?origin=31.2,121.5&destination=31.2304,121.4737&&mode=driving",
                route.getDataString());
    }

    /**
     * A bare PackageInfo registered with the shadow package manager is enough for Main to find the
     * app as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
