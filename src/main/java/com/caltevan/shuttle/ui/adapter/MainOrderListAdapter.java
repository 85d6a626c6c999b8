/*
 * Binds each Order in the list to a row view and turns taps on the row into order actions: the
 * state button opens a confirmation popup or posts a state change, the navigation button launches
 * an external map app, a long press on an assigned order asks to reassign it, and the phone icon
 * dials the order's number. Network results arrive through RequestCallBack and are forwarded as
 * Messages to the handler field, which updates the Order in place and redraws the list, or asks
 * the hosting Main to reload. A click stores its row index in currentPosition or
 * currentChangePosition, and the request and its callback read the order back from that field, so
 * the index is state shared between a click and its result. A second handler, timerHandler,
 * schedules delayed reloads after a reassignment.
 */
package com.caltevan.shuttle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.ChangeStateResult;
import com.caltevan.shuttle.data.bean.DriverInfo;
import com.caltevan.shuttle.data.bean.Order;
import com.caltevan.shuttle.data.enums.OrderState;
import com.caltevan.shuttle.data.enums.TripState;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.OrderDetail;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.AddressText;
import com.caltevan.shuttle.ui.widget.popup.EnsureStartPopup;
import com.caltevan.shuttle.util.AppUtil;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.LocalCache;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainOrderListAdapter extends BaseAdapter<Order> {
    // 主界面订单数据adapter
    /**
     * 开始行程确认弹窗
     */
    private EnsureStartPopup popup;
    /**
     * Confirms a reassignment; like the other popups it is built on first use and reused
     * afterwards.
     */
    private EnsureStartPopup changePopup;
    /**
     * Shown instead of changePopup when the order carries more than four passengers.
     */
    private EnsureStartPopup callServicePopup;
    /**
     * Confirms delivery; its content is refreshed on every call with the order's income.
     */
    private EnsureStartPopup finishPopup;
    /**
     * Row index stored by the state button click and read by changeOrderState and by handler case
     * 1; it stays -1 until the first click.
     */
    private int currentPosition = -1;
    /**
     * Row index of the last long-pressed row, read by startChangeOrder.
     */
    private int currentChangePosition;
    /**
     * Latest device location pushed in by setAMapLocation; startToNavigation does nothing while it
     * is null.
     */
    private AMapLocation aMapLocation;
    /**
     * Route endpoints and destination label written by startToNavigation just before it builds the
     * map URI.
     */
    private double tempStartLat;
    private double tempStartLon;
    private double tempEndLat;
    private double tempEndLon;
    private String tempAddress;

    /**
     * The context and list passed here reach BaseAdapter, and this class reads them back as its
     * context and list fields.
     */
    public MainOrderListAdapter(Context context, List<Order> list) {
        super(context, list);
    }

    /**
     * Sets the location used as the route start by the navigation button.
     */
    public void setAMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    /**
     * Reuses the row through a ViewHolder stored under tag_first and fills it via initData. It
     * then writes the position into the tag of each clickable view. The listeners are set again on
     * every bind and read that tag, so a recycled row acts on its current order and not on the one
     * it showed before.
     */
    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_main_order, null);
            holder.layout = (FrameLayout) convertView.findViewById(R.id.main_order_adapter_layout);
            holder.btnState = (TextView) convertView.findViewById(R.id.main_order_adapter_button);
            holder.orderType = (ImageView) convertView.findViewById(R.id.main_order_adapter_state);
            holder.imgTell = (ImageView) convertView.findViewById(R.id.main_order_adapter_call);
            holder.changeLayout = (LinearLayout) convertView.findViewById(R.id.layout_main_change);
            holder.startAddress = (AddressText) convertView.findViewById(R.id.main_address_start);
            holder.endAddress = (AddressText) convertView.findViewById(R.id.main_address_end);
            holder.time = (TextView) convertView.findViewById(R.id.main_time);
            holder.carpool = (TextView) convertView.findViewById(R.id.main_carpool);
            holder.changeState = (ImageView) convertView.findViewById(R.id.main_change_state);
            holder.changeStateText = (TextView) convertView.findViewById(R.id.main_change_state_text);
            holder.navigation = (TextView) convertView.findViewById(R.id.main_navigation);
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        initData(holder, position);
        holder.btnState.setTag(position);
        holder.btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the index so changeOrderState and the handler's case 1 both work on this
                // order.
                currentPosition = (int) v.getTag();
                Order order = list.get(currentPosition);
                TripState tripState = order.getTripState();
                // Only trip states whose index is at or below FINISH react. ACCEPTING first asks
                // to start the trip, and FINISH first asks to confirm delivery with the income.
                // Any other state directly posts the type that TripState.valuesOf returns for its
                // own index.
                if (tripState.getIndexId() <= TripState.FINISH.getIndexId()) {
                    if (tripState == TripState.ACCEPTING) {
                        startDialog();
                    } else if (tripState == TripState.FINISH) {
                        showFinishPopup(order.getDriverIncome());
                    } else {
                        changeOrderState(TripState.valuesOf(tripState.getIndexId()).getType());
                    }
                }
            }
        });
        holder.navigation.setTag(position);
        holder.navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempPosition = (int) v.getTag();
                startToNavigation(list.get(tempPosition));
            }
        });
        // Uses the keyed tag tag_second, so the position does not overwrite any untyped tag on
        // this view.
        holder.layout.setTag(R.id.tag_second, position);
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                currentChangePosition = (int) v.getTag(R.id.tag_second);
                Order order = list.get(currentChangePosition);
                // Reassignment is offered only for ASSIGNED orders. getNumbers is parsed as an
                // int: "5" opens the call-dispatch popup and "4" opens the reassign confirmation.
                // A non-numeric value makes parseInt throw NumberFormatException.
                if (order.getState().equals(OrderState.ASSIGNED.getType())) {
                    if (Integer.parseInt(order.getNumbers()) > 4) {
                        showCallService();
                    } else {
                        changeDialog();
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        holder.imgTell.setTag(position);
        holder.imgTell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempPostion = (int) v.getTag();
                // Dials the order's call number through IntentUtil.
                IntentUtil.call(context, list.get(tempPostion).getCallPhone());
            }
        });
        return convertView;
    }

    /**
     * 弹出联系调度的弹窗
     */
    private void showCallService() {
        // A new popup_delete view is inflated on every call, but only the first one goes into the
        // popup constructor; later ones are used only as the argument to showAtLocation.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_delete, null);
        if (callServicePopup == null) {
            callServicePopup = new EnsureStartPopup(context, view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            callServicePopup.setContent("此订单为4人以上两车合并订单，如需改派请联系调度处理。");
            callServicePopup.setEnsure("联系调度");
            callServicePopup.setCancel("取消");
            callServicePopup.setOnEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the dispatch phone from the cached login result. When driverInfo is
                    // null nothing is dialled, but the popup still closes.
                    DriverInfo driverInfo = MyApplication.getInstance().getLoginResult().getDriverInfo();
                    if (driverInfo != null) {
                        IntentUtil.call(context, driverInfo.getSchedulePhone());
                    }
                    callServicePopup.dismiss();
                }
            });
        }
        // Calling this while the popup is showing closes it instead of opening it again.
        if (callServicePopup.isShowing()) {
            callServicePopup.dismiss();
        } else {
            callServicePopup.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * The ensure button posts TripState.FINISH's type for the order at currentPosition. The
     * content is set outside the null check because the income differs from order to order.
     */
    private void showFinishPopup(String incomes) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_delete, null);
        if (finishPopup == null) {
            finishPopup = new EnsureStartPopup(context, view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            finishPopup.setEnsure("确认送到");
            finishPopup.setCancel("取消");
            finishPopup.setOnEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeOrderState(TripState.FINISH.getType());
                    finishPopup.dismiss();
                }
            });
        }
        // An empty income shows only the reminder. Otherwise, for example "35.5" is placed inside
        // big tags and rendered through Html.fromHtml, so the amount appears larger than the text
        // around it.
        if (TextUtil.isEmptyString(incomes)) {
            finishPopup.setContent("请确保将乘客送到，以免引起投诉，谢谢！");
        } else {
            String temp = "请确保将乘客送到，以免引起投诉，谢谢！本单预计收益：<big>" + incomes + "</big>元";
            finishPopup.setContent(Html.fromHtml(temp));
        }
        if (finishPopup.isShowing()) {
            finishPopup.dismiss();
        } else {
            finishPopup.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * Fills the text and icon fields from the order, then chooses the button look and the extra
     * widgets from the order and trip states.
     */
    private void initData(ViewHolder holder, int position) {
        Order order = list.get(position);
        // The time string is parsed as HTML, so it may carry markup.
        holder.time.setText(Html.fromHtml(order.getTime()));
        holder.startAddress.setAddress(order.getStartAddr());
        holder.endAddress.setAddress(order.getEndAddr());
        holder.orderType.setImageResource(order.getTypeIcon());
        holder.carpool.setText(order.getCarpoolString());
        TripState tripState = order.getTripState();
        // All three reassignment states show the change layout, which repeats the trip state's
        // icon and text, and hide the navigation button.
        if (OrderState.RESETING == order.getOrderState() || OrderState.RESETING_FAILURE == order.getOrderState() || OrderState.RESETING_SUCCESS == order.getOrderState()) {
            // Each bind of a RESETING row posts clockThread 60000 ms ahead; when it runs it sends
            // message 2 and Main reloads its orders.
            if (OrderState.RESETING == order.getOrderState()) {
                // 如果是重新分配订单，则需要判断是否改派成功，如果超过一分钟没有反馈，则自动关闭
                timerHandler.postDelayed(clockThread, 60000L);
            }
            holder.btnState.setText(tripState.getStateText());
            holder.btnState.setBackgroundResource(tripState.getResourceId());
            holder.changeLayout.setVisibility(View.VISIBLE);
            holder.changeState.setImageResource(tripState.getResourceId());
            holder.changeStateText.setText(tripState.getStateText());
            holder.navigation.setVisibility(View.INVISIBLE);
        } else {
            holder.changeLayout.setVisibility(View.GONE);
            holder.btnState.setText(tripState.getStateText());
            holder.btnState.setBackgroundResource(tripState.getResourceId());
            // Navigation is visible only for trip states whose index lies after ACCEPTING and at
            // or before COMPLETED.
            if (tripState.getIndexId() > TripState.ACCEPTING.getIndexId() && tripState.getIndexId() <= TripState.COMPLETED.getIndexId()) {
                holder.navigation.setVisibility(View.VISIBLE);
            } else {
                holder.navigation.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 弹出开始行程的diaog
     */
    private void startDialog() {
        // Ensure posts OrderState.ACCEPTING's type for the order at currentPosition, then closes
        // the popup.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_delete, null);
        if (popup == null) {
            popup = new EnsureStartPopup(context, view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popup.setContent(context.getString(R.string.order_adapter_ensure_order));
            popup.setEnsure("开始行程");
            popup.setCancel("我再想想");
            popup.setOnEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeOrderState(OrderState.ACCEPTING.getType());
                    popup.dismiss();
                }
            });
        }
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * 改变订单状态
     */
    private void changeOrderState(String type) {
        // Reads the order at currentPosition, so a state button click must have set it first. It
        // sends orderId, productNum and the target state. The callback only relays to handler, so
        // the UI work runs on handler's thread: code 1 becomes message 1 carrying the result,
        // which the handler reads as the new state type, and any other code becomes message -1
        // carrying the server message.
        Order order = list.get(currentPosition);
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", order.getOrderDto().getOrderId());
        map.put("productNum", order.getProductNum());
        map.put("state", type);
        HttpRequest request = new HttpRequest(context);
        request.changeOrderState(map, new RequestCallBack<String>() {
            @Override
            public void onResult(String result, int code, String msg) {
                Message reMessage = new Message();
                if (code == 1) {
                    reMessage.what = 1;
                    reMessage.obj = result;
                    handler.sendMessage(reMessage);
                } else {
                    reMessage.what = -1;
                    reMessage.obj = msg;
                    handler.sendMessage(reMessage);
                }
            }
        });
    }

    /**
     * Ensure calls startChangeOrder for the row in currentChangePosition, then closes the popup.
     */
    private void changeDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_delete, null);
        if (changePopup == null) {
            changePopup = new EnsureStartPopup(context, view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            changePopup.setContent("您确定改派此订单？");
            changePopup.setCancel("取消");
            changePopup.setEnsure("确定");
            changePopup.setOnEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChangeOrder();
                    changePopup.dismiss();
                }
            });
        }
        if (changePopup.isShowing()) {
            changePopup.dismiss();
        } else {
            changePopup.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * 开始重新分配订单
     */
    private void startChangeOrder() {
        // Maps the reassign reply onto handler messages. Code 1 becomes message 0, which reloads
        // Main and schedules another reload one minute later. Code 3 becomes message -100, which
        // opens Login. Any other code becomes message -1, which shows the server message as a
        // toast.
        Order order = list.get(currentChangePosition);
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", order.getOrderDto().getOrderId());
        map.put("productNum", order.getProductNum());
        HttpRequest request = new HttpRequest(context);
        request.reassign(map, new RequestCallBack<ChangeStateResult>() {
            @Override
            public void onResult(ChangeStateResult result, int code, String msg) {
                Message reMessage = new Message();
                if (code == 1) {
                    reMessage.what = 0;
                    reMessage.obj = result;
                } else if (code == 3) {
                    reMessage.what = -100;
                    reMessage.obj = msg;
                } else {
                    reMessage.what = -1;
                    reMessage.obj = msg;
                }
                handler.sendMessage(reMessage);
            }
        });
    }

    /**
     * 调用高德、百度或腾讯的地图导航
     */
    private void startToNavigation(Order order) {
        // Without a location fix the tap is ignored silently.
        if (aMapLocation != null) {
            OrderState orderState = order.getOrderState();
            tempStartLat = aMapLocation.getLatitude();
            tempStartLon = aMapLocation.getLongitude();
            // ACCEPTING or DEST routes to the pickup point, and ACCEPTED routes to the drop-off
            // point.
            if (orderState == OrderState.ACCEPTING || orderState == OrderState.DEST) {
                tempEndLat = order.getStartLatitude();
                tempEndLon = order.getStartLongitude();
                tempAddress = order.getStartAddr();
            } else if (orderState == OrderState.ACCEPTED) {
                tempEndLat = order.getEndLatitude();
                tempEndLon = order.getEndLongitude();
                tempAddress = order.getEndAddr();
            }
            // A destination of exactly (0, 0) is treated as missing coordinates, and only a toast
            // is shown.
            if (tempEndLon == 0 && tempEndLat == 0) {
                // 这种情况下,取消处理，直接输入
                Toast.showShortToast(context, "目的地坐标缺失，需要手动输入目的地址！");
            } else {
                // map_default_set holds a package name, optionally followed by a comma and more
                // text. Only the part before the first comma is kept, so "com.baidu.BaiduMap,x"
                // gives com.baidu.BaiduMap. An empty value falls back to com.autonavi.minimap.
                String type = LocalCache.getSimpleString(context, "map_default_set");
                String buttonPackage = type;
                if (TextUtil.isEmptyString(type)) {
                    buttonPackage = "com.autonavi.minimap";
                } else {
                    if (type.contains(",")) {
                        buttonPackage = type.split(",")[0];
                    }
                }
                String urlString = "";
                // Each branch builds a route URI for the chosen map app from the temp fields, and
                // the first two branches also require the package to be installed. When no branch
                // matches, urlString stays empty and only the toast appears.
                if ("com.autonavi.minimap".equals(buttonPackage) && AppUtil.isAppInstalled(context, "com.autonavi.minimap")) {
                    urlString = "androidamap://route?sourceApplication=我的位置&slat=" + tempStartLat + "&slon=" + tempStartLon
                            + "&dlat=" + tempEndLat + "&dlon=" + tempEndLon + "&dname=" + Uri.encode(tempAddress)
                            + "&dev=0&m=0&t=1";
                } else if ("com.baidu.BaiduMap".equals(buttonPackage) && AppUtil.isAppInstalled(context, "com.baidu.BaiduMap")) {
                    urlString = "baidumap://map/direction?origin=" + tempStartLat + ","
                            + tempStartLon + "&destination=" + tempEndLat + "," + tempEndLon + "&&mode=driving";
                } else if ("com.tencent.map".equals(buttonPackage)) {
                    urlString = "qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + tempStartLat + ","
                            + tempStartLon + "&to=" + Uri.encode(tempAddress) + "&tocoord=" + tempEndLat + "," + tempEndLon
                            + "&policy=1";
                } else {
                    Toast.showShortToast(context, context.getString(R.string.toast_no_app));
                }
                if (!TextUtil.isEmptyString(urlString)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    // setPackage limits the VIEW intent to the chosen app, so no app chooser is
                    // shown.
                    intent.setPackage(buttonPackage);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Applies a reassignment outcome: the first order whose orderId matches becomes
     * RESETING_SUCCESS or RESETING_FAILURE, and the list is redrawn. Two seconds later closeThread
     * sends message 2 and Main reloads. When no order matches, the list is unchanged, but the
     * redraw and the reload still happen.
     */
    public void setChangeResult(String orderId, boolean success) {
        // 重新分配订单的结果
        int index = 0;
        for (Order order : list) {
            if (order.getOrderDto().getOrderId().equals(orderId)) {
                if (success) {
                    order.setOrderState(OrderState.RESETING_SUCCESS);
                } else {
                    order.setOrderState(OrderState.RESETING_FAILURE);
                }
                // Stores the same object back at its own index.
                list.set(index, order);
                break;
            }
            index++;
        }
        notifyDataSetChanged();
        // 重置状态，然后主界面刷新
        timerHandler.postDelayed(closeThread, 2000);
    }

    /**
     * Bound to the Looper of the thread that creates the adapter; both request callbacks and both
     * timer runnables end up here. Cases 1, 2 and 0 cast context to Main, so the adapter must be
     * created with a Main instance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message -1 shows the text carried in obj as a toast.
                case -1:
                    Toast.showShortToast(context, msg.obj.toString());
                    break;
                // Message 1 carries the new state type. COMPLETED reloads Main and opens
                // OrderDetail for the order at currentPosition. Any other type is written onto
                // that order through OrderState.valuesOf and the row is redrawn; "dest" also shows
                // an arrival toast.
                case 1:
                    String state = msg.obj.toString();
                    if (OrderState.COMPLETED.getType().equals(state)) {
                        // 说明已经完成订单，需要进入订单详情
                        ((Main) context).initData();
                        Order order = list.get(currentPosition);
                        Bundle bundle = new Bundle();
                        bundle.putString("productNum", order.getProductNum());
                        bundle.putString("orderId", order.getOrderDto().getOrderId());
                        IntentUtil.startActivity(context, OrderDetail.class, bundle);
                    } else {
                        if (state.equals("dest")) {
                            Toast.showShortToast(context, "您已到达上车点，我们将与乘客上车点进行比对");
                        }
                        Order order = list.get(currentPosition);
                        order.setOrderState(OrderState.valuesOf(state));
                        list.set(currentPosition, order);
                        notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // 刷新主界面数据
                    ((Main) context).initData();
                    break;
                case 0:
                    // 改派请求返回结果
                    ((Main) context).initData();
                    //  一般情况下，改派成功后，给一分钟时间，进行自动关闭
                    timerHandler.postDelayed(clockThread, 1 * 60 * 1000);
                    break;
                // Message -100 comes from reassign code 3; it opens Login and finishes the hosting
                // activity, which context must therefore be.
                case -100:
                    IntentUtil.startActivity(context, Login.class);
                    ((Activity) context).finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Reload fired 2 s after setChangeResult.
     */
    Runnable closeThread = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };
    /**
     * Reload fired one minute after a reassignment. removeCallbacks drops any further pending
     * posts of this runnable, so several queued timers produce only this one reload.
     */
    Runnable clockThread = new Runnable() {
        @Override
        public void run() {
            // 清除定时器
            timerHandler.removeCallbacks(clockThread);
            handler.sendEmptyMessage(2);
        }
    };
    /**
     * 计时器
     */
    private Handler timerHandler = new Handler();

    /**
     * Holds the row's subviews so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView time, carpool, btnState;
        private AddressText startAddress, endAddress;
        private ImageView orderType, changeState, imgTell;
        private TextView navigation;

        private FrameLayout layout;
        private TextView changeStateText;
        private LinearLayout changeLayout;
    }
}
