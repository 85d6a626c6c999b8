/*
 * Shows an incoming order offer with a per-second countdown and a grab button, and closes itself
 * when the offer lapses or a result is known. A Runnable on timeHandler ticks once a second,
 * lowering limit (the seconds shown) and maxLimit (how long the popup may stay open), and sends
 * codes to handler, which makes every view change. A grab tap sends a snatch request whose
 * callback also reports to handler by code. setData must run before the first tick, and
 * setTakeOrderResult ends the countdown and closes the popup two seconds later.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.GetOrderResult;
import com.caltevan.shuttle.data.bean.Result;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.AddressText;
import com.caltevan.shuttle.ui.widget.GrabText;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.Toast;

import java.util.HashMap;
import java.util.Map;

public class OrderTakingPopup extends BasePopup {
    private Context context;
    private GetOrderResult data;

    /**
     * Ticks left before the popup closes in any case; it stays 0 until setData runs, so a tick
     * that runs before setData closes the popup at once.
     */
    private int maxLimit;
    /**
     * Tap counter for the grab button: 1 means a request was sent, 2 only resets it to 0.
     */
    private int state = 0;
    /**
     * Seconds shown in the countdown; it keeps 30 when the order's rest time is zero or less.
     */
    private int limit = 30;
    /**
     * Set once the server accepts the grab; it decides whether limit reaching 0 closes the popup
     * or only disables the button.
     */
    private boolean isSnatchOrder = false;

    private GrabText passengerText;
    private AddressText startText;
    private AddressText endText;
    private TextView timeLimitText;
    private TextView grabText;
    private GrabText timeText;
    private TextView orderTypeText;

    /**
     * View changes go through handler by message code, while timeHandler only runs the clock and
     * close Runnables.
     */
    private Handler timeHandler, handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        Result result = (Result) msg.obj;
                        // A false value sends the same request again at once. This repeats until
                        // the server answers true or a non-success code arrives.
                        if (result.getResult().getValue()) {
                            isSnatchOrder = true;
                            grabText.setText("正在处理");
                            grabText.setBackgroundResource(R.mipmap.take_order_handle);
                        } else {
                            startToTakeOrder();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    Toast.showShortToast(context, msg.obj.toString());
                    break;
                // Code 3 from the snatch callback opens Login and finishes the host, so context
                // must be an Activity.
                case -100:
                    IntentUtil.startActivity(context, Login.class);
                    ((Activity) context).finish();
                    break;
                case -2:
                    dismissPopup();
                    break;
                case 1:
                    timeLimitText.setText(Html.fromHtml("还剩<font color=\"#F09446\">" + limit + "</font>秒"));
                    break;
                // The countdown reached 0 after the grab was accepted, so the button is disabled
                // and shows failure. The popup stays open until maxLimit runs out or
                // setTakeOrderResult closes it.
                case 2:
                    timeLimitText.setText("");
                    grabText.setBackgroundResource(R.mipmap.take_order_failure);
                    grabText.setClickable(false);
                    break;
                case 3:
                    handler.postDelayed(closeThread, 2000);
                    break;
                // Sent on a successful grab; context must be a Main instance.
                case 4:
                    ((Main) context).initData();
                    break;
            }
        }
    };
    /**
     * Example: setData with rest time 45 gives limit 45 and maxLimit 120. Ticks 1 to 45 show 45
     * down to 1, and on tick 46 limit is 0, so the popup closes unless the grab was accepted. In
     * that case message 2 fires, and later ticks, with limit negative, change nothing until
     * maxLimit is 0 on tick 121 and the popup closes.
     */
    Runnable clockThread = new Runnable() {
        @Override
        public void run() {
            if (maxLimit > 0) {
                // The next tick is queued first, so the removeCallbacks calls below are what
                // cancel it.
                timeHandler.postDelayed(clockThread, 1000);
                if (limit > 0) {
                    handler.sendEmptyMessage(1);
                } else if (limit == 0) {
                    if (!isSnatchOrder) {
                        timeHandler.removeCallbacks(clockThread);
                        handler.sendEmptyMessage(-2);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            } else {
                timeHandler.removeCallbacks(clockThread);
                handler.sendEmptyMessage(-2);
            }
            // Both counters drop after every tick, including the tick that closes the popup.
            limit--;
            maxLimit--;
        }
    };
    Runnable closeThread = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(-2);
        }
    };

    /**
     * timeHandler is bound to the looper of the constructing thread, and every tick runs there.
     */
    public OrderTakingPopup(Context context, View popupPanel, int width, int height) {
        super(popupPanel, width, height, 0, true);
        setOutSideCancelable();
        this.context = context;
        timeHandler = new Handler();
        initView();
    }

    public GetOrderResult getData() {
        return data;
    }

    private void initView() {
        timeLimitText = (TextView) popupPanel.findViewById(R.id.popup_take_order_time);
        grabText = (TextView) popupPanel.findViewById(R.id.tv_button);
        orderTypeText = (TextView) popupPanel.findViewById(R.id.popup_order_take);
        grabText.setText("抢单");
        grabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps alternate: the first sends a request while limit is positive, the second
                // only resets state to 0, and the third sends again.
                state++;
                if (state == 0) {
                    grabText.setText("抢单");
                } else if (state == 1) {
                    if (limit > 0) {
                        grabText.setText("正在处理");
                        grabText.setBackgroundResource(R.mipmap.take_order_handle);
                        startToTakeOrder();
                    }
                } else if (state == 2) {
                    state = 0;
                }
            }
        });
        ImageView dismiss = (ImageView) popupPanel.findViewById(R.id.popup_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        startText = (AddressText) popupPanel.findViewById(R.id.at_address_start);
        endText = (AddressText) popupPanel.findViewById(R.id.at_address_end);
        passengerText = (GrabText) popupPanel.findViewById(R.id.gt_passenger);
        timeText = (GrabText) popupPanel.findViewById(R.id.gt_time);
        // The first tick runs only after the current message on this looper finishes, so setData
        // must be called in that same pass. Otherwise maxLimit is still 0 and the first tick
        // closes the popup.
        timeHandler.postAtFrontOfQueue(clockThread);
        grabText.setClickable(true);
    }

    /**
     * Needs data from setData for orderId and productNum. The callback turns its code into a
     * Message for handler: code 1 becomes what 0 with the Result, code 3 becomes -100, and
     * anything else becomes -1, whose text is shown as a toast.
     */
    private void startToTakeOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", data.getOrderId());
        map.put("productNum", data.getProductNum());
        new HttpRequest(context).snatchOrder(map, new RequestCallBack<Result>() {
            @Override
            public void onResult(Result result, int code, String msg) {
                Message message = new Message();
                if (code == 1) {
                    message.what = 0;
                    message.obj = result;
                } else if (code == 3) {
                    message.what = -100;
                    message.obj = msg;
                } else {
                    message.what = -1;
                    message.obj = msg;
                }
                handler.sendMessage(message);
            }
        });
    }

    public void setData(GetOrderResult data) {
        // Clears the accepted flag so each new offer starts ungrabbed.
        isSnatchOrder = false;
        this.data = data;
        // A rest time of zero or less keeps the earlier limit (30 on a new popup). maxLimit is at
        // least 120: rest time 200 gives 200 for both, and 45 gives limit 45 and maxLimit 120.
        if (data.getIntRestTime() > 0) {
            this.limit = data.getIntRestTime();
        }
        maxLimit = Math.max(data.getIntRestTime(), 120);
        orderTypeText.setText(data.getServiceType());
        startText.setAddress(data.getStartAddr());
        endText.setAddress(data.getEndAddr());
        passengerText.setDetail(data.getNumbers() + "人");
        timeText.setDetail(data.getTime());
    }

    private void dismissPopup() {
        timeHandler.removeCallbacks(clockThread);
        dismiss();
    }

    /**
     * Ends the offer: it shows success and asks Main to reload through message 4, or shows a taken
     * state in gray. It then stops the clock and posts closeThread on timeHandler, which closes
     * the popup 2 seconds later through message -2.
     */
    public void setTakeOrderResult(boolean isSuccess) {
        if (isSuccess) {
            grabText.setText("抢单成功");
            handler.sendEmptyMessage(4);
            grabText.setBackgroundResource(R.mipmap.take_order_success);
        } else {
            grabText.setText("已被抢走");
            grabText.setBackgroundResource(R.mipmap.take_order_failure);
            grabText.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        if (clockThread != null) {
            timeHandler.removeCallbacks(clockThread);
        }
        timeHandler.postDelayed(closeThread, 2000);
    }
}
