/*
 * Shows the driver's finished booking orders as a paged list, fetched ten per page. create binds
 * the views and starts the heartbeat, then asks for page 1 unless the login result says the driver
 * is not assigned. Pull-to-refresh and load-more change index and call initData again. initData
 * turns each server reply into a message, and handMessage merges that page into the orders list
 * the adapter reads, switches between the list and the two empty layouts, and turns load-more on
 * or off. Heartbeat pushes arrive in refresh, which can open the main screen and speaks the
 * prompt.
 */
package com.caltevan.shuttle.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.Order;
import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.data.enums.OpenState;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.adapter.OrderAdapter;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.GrabText;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.ui.widget.XListView;
import com.caltevan.shuttle.ui.widget.popup.MenuPopup;
import com.caltevan.shuttle.ui.widget.popup.MorePopup;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderList extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.list_order)
    XListView listView;
    @Bind(R.id.list_order_title)
    Title title;
    @Bind(R.id.layout_order_list_no_open)
    LinearLayout noOpenLayout;
    @Bind(R.id.layout_order_list_no)
    RelativeLayout noOrderLayout;
    @Bind(R.id.order_list_no_phone)
    TextView noOrderPhone;
    @Bind(R.id.order_list_phone)
    GrabText noOpenPhone;

    private MenuPopup menuPopup;
    private MorePopup morePopup;
    private OrderAdapter adapter;
    private LoadingDialog loading;
    /**
     * The adapter keeps this same list instance. Pages are cleared and appended in place so that
     * notifyDataSetChanged shows them.
     */
    private List<Order> orders = new ArrayList<>();
    private int pageSize = 10;
    /**
     * This is the 1-based page number sent as pageNum. A value of 1 means a fresh load that
     * replaces the list.
     */
    private int index = 1;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.list_order);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(this, R.color.title);

        // The heartbeat starts whether or not the driver is assigned, so refresh can be called
        // even when no order request is ever sent.
        startHeartbeat();

        currentClassName = OrderList.class.getName();

        adapter = new OrderAdapter(this, orders);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);

        findViewById(R.id.order_list_click_open).setOnClickListener(this);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes handMessage clear the old orders before it adds the
                // new page.
                index = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // The page number goes up before the request is sent, and handMessage reads the
                // new value when the result arrives (and lowers it again when the page fails).
                index++;
                initData();
            }
        });

        title.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = getLayoutInflater().inflate(R.layout.popup_more, null);
                // The popup is built on the first tap and reused afterwards, so the next tap finds
                // it showing and dismisses it.
                if (morePopup == null) {
                    morePopup = new MorePopup(OrderList.this, layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    morePopup.showAsDropDown(title);
                }
            }
        });

        // The stored login result must already be set here, because it is read without a null
        // check.
        LoginResult result = MyApplication.getInstance().getLoginResult();
        // An unassigned driver gets no request at all. The list stays hidden and only the "not
        // open" layout with the service phone is shown.
        if (result.getAssignState() == BooleanType.FALSE) {
            listView.setVisibility(View.GONE);
            noOpenLayout.setVisibility(View.VISIBLE);
            noOrderLayout.setVisibility(View.GONE);
            if (result.getDriverInfo() != null)
                noOpenPhone.setDetail(result.getDriverInfo().getServicePhone());
        } else {
            listView.setVisibility(View.GONE);
            noOpenLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
            if (result.getDriverInfo() != null)
                noOrderPhone.setText(result.getDriverInfo().getServicePhone());
            // The "no order" layout stays visible until the first page comes back with at least
            // one order.
            initData();
        }
    }

    private void initData() {
        // Only a page-1 load opens the blocking dialog, which is created once and reused.
        // Load-more pages open none, although handMessage still dismisses it.
        if (index == 1) {
            if (loading == null) loading = new LoadingDialog(this);
            loading.showLoading();
        }
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "" + pageSize);
        map.put("pageNum", "" + index);
        // Only orders in the finish state are asked for, with the page size and number sent as
        // strings.
        map.put("orderState", "finish");
        new HttpRequest(this).getBookingOrderList(map, new RequestCallBack<Order.OrderResult>() {
            @Override
            public void onResult(Order.OrderResult orderListResult, int code, String msg) {
                // 1: success, 3: login invalid, other: failure
                if (code == 1) {
                    // The codes are mapped to message ids: 0 and -1 go to handMessage, and -100 to
                    // BaseActivity, which opens Login.
                    sendMessage(0, orderListResult);
                } else if (code == 3) {
                    // The server message is passed along as the payload.
                    sendMessage(-100, msg);
                } else {
                    sendMessage(-1, msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_list_click_open) {
            showMenu(true);
        }
    }

    @Override
    protected void handMessage(int what, Object msg) {
        // The dialog is dismissed for every result, success or failure, on any page.
        if (loading != null) loading.dismissLoading();
        switch (what) {
            case -1:
                // The pull ends, and a failed later page is asked for again at the next load-more.
                if (index == 1) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    index--;
                }
                Toast.showShortToast(this, msg.toString());
                // The empty-state check only runs when nothing has loaded yet. Orders already on
                // screen stay visible after a failed page.
                if (orders.size() <= 0) {
                    LoginResult result = MyApplication.getInstance().getLoginResult();
                    // This check reads getState, not getAssignState, and picks the "not open"
                    // layout when the state is CLOSED.
                    if (result.getState() == OpenState.CLOSED) {
                        listView.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        noOpenLayout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.VISIBLE);
                        noOpenLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 0:
                Order.OrderResult result = (Order.OrderResult) msg;
                // Page 1 replaces the list and ends the refresh. Any later page is appended and
                // ends the load-more.
                if (index == 1) {
                    orders.clear();
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }
                orders.addAll(result.getOrderList());
                // With no orders at all, the list is hidden and the "no order" layout shown.
                if (orders.size() > 0) {
                    noOrderLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // pages is the total page count as text. For example, with pages "3", load-more
                // stays on at index 1 and 2 and is switched off at index 3. parseInt throws if the
                // text is not a plain integer.
                if (Integer.parseInt(result.getPages()) <= index) listView.setPullLoadEnable(false);
                else listView.setPullLoadEnable(true);
                break;
        }
    }

    /**
     * The popup is built once and reused, so calling this again while it is open only dismisses
     * it. The view inflated on later calls is not used.
     */
    private void showMenu(boolean isShowAnimation) {
        View view = getLayoutInflater().inflate(R.layout.main_menu, null);
        if (menuPopup == null) {
            menuPopup = new MenuPopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            menuPopup.setAnimationStyle(R.style.popup_menu);
            menuPopup.setFocusable(true);
        }
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.showAsDropDown(title);
            // Each time the popup opens, showData and the opening animation run before the flag
            // picks whether extra animation is added or cleared.
            menuPopup.showData();
            menuPopup.showOpenAnimation();
            if (isShowAnimation)
                menuPopup.addAnimation();
            else
                menuPopup.clearAnimation();
        }
    }

    /**
     * This closes the menu if it is open, opens Login, and ends this screen.
     */
    public void closePopup() {
        if (menuPopup != null && menuPopup.isShowing()) menuPopup.dismiss();
        IntentUtil.startActivity(OrderList.this, Login.class);
        finish();
    }

    @Override
    public void refresh(MessageType type, Object data) {
        if (type.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())) {

        } else if (type.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())) {
            // A successful take-order push leaves this list for the main screen. The prompt below
            // is still spoken.
            startMain();
        } else if (type.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())) {

        } else if (type.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())) {

        }
        // The cast runs for every message type, so data must be a HeartMessage whatever the type
        // is, or this line throws.
        HeartBeatResult.HeartMessage bean = (HeartBeatResult.HeartMessage) data;
        speech(mTts, bean.getPrompt());
    }
}
