/*
 * Shows the driver's current orders and whether he takes orders, and starts the heartbeat and
 * location updates. Server calls answer off the main thread, so each callback only posts its
 * result with sendMessage, and handMessage changes the views. Heartbeat outcomes reach refresh,
 * which hands grab results to an open popup or reloads the list. Each location fix is stored on
 * MyApplication, where HeartbeatService reads it for its next beat, and it is also given to the
 * list adapter.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.GetOrderResult;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.Order;
import com.caltevan.shuttle.data.bean.StateResult;
import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.data.enums.OpenState;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.adapter.MainOrderListAdapter;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.ui.widget.XListView;
import com.caltevan.shuttle.ui.widget.popup.MenuPopup;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.PermissionsManager;
import com.caltevan.shuttle.util.PermissionsResultAction;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's current orders. Messages: 0 the order list, 1 the server's switch state, 2 a
 * waiting offer, -1 a failure text; -100 (login invalid) is handled by BaseActivity.
 */
public class Main extends BaseActivity {

    private XListView listView;
    private Title title;
    private TextView emptyText;
    private TextView openState;

    private MenuPopup menuPopup;
    private MainOrderListAdapter adapter;
    /**
     * Shared with the adapter: handMessage changes this list in place and then notifies, so it
     * must stay the same object.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Set only once the location permission is granted; while it is null, onDestroy has no updates
     * to remove.
     */
    private LocationManager locationManager;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.main);
        WindowUtil.initStatusBar(this, R.color.title);
        startHeartbeat();
        currentClassName = Main.class.getName();

        listView = (XListView) findViewById(R.id.main_list);
        title = (Title) findViewById(R.id.main_title);
        emptyText = (TextView) findViewById(R.id.main_empty);
        openState = (TextView) findViewById(R.id.main_open_state);

        adapter = new MainOrderListAdapter(this, orders);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // Only page 1 is ever requested, so pulling up to load more is turned off and onLoadMore
        // does nothing.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Main is the first screen, so the title has no way back.
        title.findViewById(R.id.back).setVisibility(View.GONE);
        title.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(false);
            }
        });
        // The state bar opens the menu with its switch blinking, as OrderList's "open" button does.
        openState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });

        // The state bar is first drawn from the cached login result; initSwitchState later
        // overwrites it with the server's value through message 1.
        initOpenState();
        initData();
        initSwitchState();
        // An order offered before this screen opened is fetched once here and opened through
        // message 2.
        initWaitOrder();
        initLocation();
    }

    /**
     * Reloads the current orders (page 1 of any state other than "finish").
     */
    public void initData() {
        Map<String, String> map = new HashMap<>();
        // With one page of 50 and no further pages loaded, a driver with more than 50 current
        // orders sees only the first 50.
        map.put("pageSize", "50");
        map.put("pageNum", "1");
        map.put("orderState", "current");
        new HttpRequest(this).getBookingOrderList(map, new RequestCallBack<Order.OrderResult>() {
            @Override
            public void onResult(Order.OrderResult orderResult, int code, String msg) {
                if (code == 1) {
                    sendMessage(0, orderResult);
                } else if (code == 3) {
                    sendMessage(-100, msg);
                } else {
                    sendMessage(-1, msg);
                }
            }
        });
    }

    private void initSwitchState() {
        new HttpRequest(this).queryDriverSwitchDto(new RequestCallBack<StateResult>() {
            @Override
            public void onResult(StateResult result, int code, String msg) {
                // A failed query is dropped, and the state bar keeps the cached value.
                if (code == 1 && result != null) {
                    sendMessage(1, result);
                }
            }
        });
    }

    private void initWaitOrder() {
        new HttpRequest(this).getWaitOrder(new RequestCallBack<GetOrderResult>() {
            @Override
            public void onResult(GetOrderResult result, int code, String msg) {
                // An empty body (no waiting order) parses as null.
                if (code == 1 && result != null) {
                    sendMessage(2, result);
                }
            }
        });
    }

    /**
     * Shows whether the driver takes orders. AssignState FALSE means closed whatever the state,
     * as MenuPopup reads it.
     */
    public void initOpenState() {
        LoginResult result = MyApplication.getInstance().getLoginResult();
        // Example: assignState TRUE with state OPEN shows 接单中; assignState FALSE with state OPEN,
        // or TRUE with CLOSED, shows the closed text. A null assignState is not FALSE, so state
        // alone decides.
        if (result.getAssignState() != BooleanType.FALSE && result.getState() == OpenState.OPEN) {
            openState.setText("接单中");
        } else {
            openState.setText("未接单，点击开始接单");
        }
    }

    private void initLocation() {
        // Answered at once when already granted.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
            @Override
            public void onGranted(String permission) {
                startLocation();
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void startLocation() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Listens on every enabled provider every 5 s with no minimum distance. The last known fix
        // of each is fed in at once, so the heartbeat has a position before the first update
        // arrives.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) locationListener.onLocationChanged(last);
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The Android Location is wrapped as an AMapLocation, the type that MyApplication and
            // the adapter keep.
            AMapLocation aMapLocation = new AMapLocation(location);
            MyApplication.getInstance().setaMapLocation(aMapLocation);
            adapter.setAMapLocation(aMapLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void handMessage(int what, Object msg) {
        switch (what) {
            case -1:
                // Both the failure and the success path end the pull-to-refresh, since each
                // answers one initData call.
                listView.stopRefresh();
                Toast.showShortToast(this, msg.toString());
                break;
            case 0:
                listView.stopRefresh();
                orders.clear();
                // The list is replaced, not appended to, because initData always asks for page 1.
                orders.addAll(((Order.OrderResult) msg).getOrderList());
                adapter.notifyDataSetChanged();
                // The empty hint shows only when the server returned no current orders.
                emptyText.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
                break;
            case 1:
                LoginResult result = MyApplication.getInstance().getLoginResult();
                // Any state other than the OPEN value, null included, is stored as CLOSED. The
                // result is written back so that later readers of the cached login result see the
                // same state.
                result.setState(OpenState.OPEN.getValue().equals(((StateResult) msg).getState()) ? OpenState.OPEN : OpenState.CLOSED);
                MyApplication.getInstance().setLoginResult(result);
                initOpenState();
                break;
            case 2:
                showOrderTakingPopup((GetOrderResult) msg);
                break;
        }
    }

    private void showMenu(boolean isShowAnimation) {
        // The popup is built once, around the view inflated on the first call.
        View view = getLayoutInflater().inflate(R.layout.main_menu, null);
        if (menuPopup == null) {
            menuPopup = new MenuPopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            menuPopup.setAnimationStyle(R.style.popup_menu);
            menuPopup.setFocusable(true);
        }
        // The button toggles: a second tap while the menu is shown closes it.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.showAsDropDown(title);
            menuPopup.showData();
            menuPopup.showOpenAnimation();
            // Only the state-bar tap passes true, so the switch blinks; a menu opened from the
            // title has the animation cleared.
            if (isShowAnimation)
                menuPopup.addAnimation();
            else
                menuPopup.clearAnimation();
        }
    }

    /**
     * Any open menu is closed before going to Login, and this activity is then finished.
     */
    public void closePopup() {
        // Dismissed first so that no popup window outlives the finishing activity.
        if (menuPopup != null && menuPopup.isShowing()) menuPopup.dismiss();
        IntentUtil.startActivity(Main.this, Login.class);
        finish();
    }

    /**
     * BaseActivity has already spoken the message's prompt.
     */
    @Override
    public void refresh(MessageType type, Object data) {
        // Grab outcomes go to the popup when it is open; with no popup, only a success reloads the
        // list, since a failure changes nothing in it.
        if (type == MessageType.TAKE_ORDER_SUCCESS || type == MessageType.TAKE_ORDER_FAILED) {
            // A shown popup reloads the list itself after a success.
            if (popup != null && popup.isShowing()) {
                popup.setTakeOrderResult(type == MessageType.TAKE_ORDER_SUCCESS);
            } else if (type == MessageType.TAKE_ORDER_SUCCESS) {
                initData();
            }
        } else if (type == MessageType.CHANGE_ORDER_SUCCESS || type == MessageType.CHANGE_ORDER_FAILED) {
            // The heartbeat message's orderId tells the adapter which order the reassignment
            // result belongs to.
            adapter.setChangeResult(((HeartBeatResult.HeartMessage) data).getOrderId(), type == MessageType.CHANGE_ORDER_SUCCESS);
        } else if (type == MessageType.TAKE_ORDER_BACK) {
            initData();
        }
    }

    /**
     * MenuPopup opens Set and UpdatePersonalInfo with request code 1. Set gives 1 after logout and
     * 2 after a password or phone change, UpdatePersonalInfo gives 1 after a phone change: each
     * means logging in again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, such as a screen closed with back, is ignored.
        if (requestCode == 1 && (resultCode == 1 || resultCode == 2)) closePopup();
    }

    @Override
    protected void onDestroy() {
        // Updates are removed here; without this, the listener would keep this activity alive and
        // keep writing fixes.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }
}
