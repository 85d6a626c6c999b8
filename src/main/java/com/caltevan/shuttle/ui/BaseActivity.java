/*
 * Shared base screen for the app's logged-in activities: it routes UI messages through a
 * main-thread handler, runs a heartbeat service, and reacts to order broadcasts. A subclass
 * supplies create() and handMessage(), sets currentClassName, and calls startHeartbeat() from
 * create(). That call registers a GrabOrderReceiver, which feeds BroadcastReceiverHandler. That
 * handler shows the order popup, speaks prompts, and calls refresh(), which subclasses override.
 * onDestroy dismisses the popup, cancels a pending startMain jump and tears down the service and
 * receiver through stopHeartbeat().
 */
package com.caltevan.shuttle.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.GetOrderResult;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.GrabOrderReceiver;
import com.caltevan.shuttle.service.HeartbeatService;
import com.caltevan.shuttle.service.interfaces.RefreshListener;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.widget.popup.OrderTakingPopup;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.LogPrint;
import com.caltevan.shuttle.util.TextUtil;

import java.io.Serializable;

public abstract class BaseActivity extends Activity implements RefreshListener {
    /**
     * Compared with the top activity's class name in isActivityTop, so subclasses must overwrite
     * it with their own name or the order popup never appears.
     */
    protected String currentClassName = BaseActivity.class.getName();
    private Intent heartbeatIntent;
    private GrabOrderReceiver grabOrderReceiver;
    private ServiceConnection conn;
    /**
     * Holds null until onServiceConnected delivers the binder after bindService in startHeartbeat.
     */
    public HeartbeatService heartbeatService;
    public OrderTakingPopup popup;
    public SpeechSynthesizer mTts;
    /**
     * Set once registerReceiver has run; unregisterReceive checks it before unregistering.
     */
    private boolean isReg;

    /**
     * Receives every message except the codes -100 and -101, which mHandler consumes itself.
     */
    protected abstract void handMessage(int what, Object msg);

    /**
     * Code -100 opens Login and -101 opens Main, finishing this screen in both cases; all other
     * codes go to the subclass's handMessage on the main thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -100) {
                IntentUtil.startActivity(BaseActivity.this, Login.class);
                finish();
            } else if (msg.what == -101) {
                IntentUtil.startActivity(BaseActivity.this, Main.class);
                finish();
            } else {
                handMessage(msg.what, msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build their UI here, after the platform onCreate has run.
        create(savedInstanceState);
    }

    /**
     * Posts to mHandler so callbacks from request threads reach handMessage on the main thread.
     */
    protected void sendMessage(int what, Object msg) {
        Message message = new Message();
        message.what = what;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    protected void sendEmptyMessage(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }

    protected abstract void create(Bundle savedInstanceState);

    /**
     * The receiver is given BroadcastReceiverHandler, so broadcast results reach it as handler
     * messages.
     */
    private void initBroadcastReceiver() {
        grabOrderReceiver = new GrabOrderReceiver(BroadcastReceiverHandler);
    }

    /**
     * Handles only messages with what 0, whose obj is a Bundle holding a "state" string and a
     * Serializable "data".
     */
    private Handler BroadcastReceiverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bundle bundle = (Bundle) msg.obj;
                String state = bundle.getString("state");
                Serializable object = bundle.getSerializable("data");
                // Handled by its own if, ahead of the else-if chain below, so a new-order state
                // shows the popup and then runs through that chain too.
                if (state.equals(MessageType.TAKE_ORDER.getValue())) {
                    GetOrderResult data = (GetOrderResult) object;
                    showOrderTakingPopup(data);
                }
                // For each result state, the prompt is spoken only when data is a HeartMessage,
                // and then refresh() is called with the matching MessageType and the raw object.
                if (state.equals(MessageType.TAKE_ORDER_FAILED.getValue())) {
                    if (object != null && object instanceof HeartBeatResult.HeartMessage) {
                        HeartBeatResult.HeartMessage heartMessage = (HeartBeatResult.HeartMessage) object;
                        if (heartMessage != null) {
                            speech(heartMessage.getPrompt());
                        }
                    }
                    refresh(MessageType.TAKE_ORDER_FAILED, object);
                } else if (state.equals(MessageType.TAKE_ORDER_SUCCESS.getValue())) {
                    if (object != null && object instanceof HeartBeatResult.HeartMessage) {
                        HeartBeatResult.HeartMessage heartMessage = (HeartBeatResult.HeartMessage) object;
                        if (heartMessage != null) {
                            speech(heartMessage.getPrompt());
                        }
                    }
                    refresh(MessageType.TAKE_ORDER_SUCCESS, object);
                } else if (state.equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())) {
                    if (object != null && object instanceof HeartBeatResult.HeartMessage) {
                        HeartBeatResult.HeartMessage heartMessage = (HeartBeatResult.HeartMessage) object;
                        if (heartMessage != null) {
                            speech(heartMessage.getPrompt());
                        }
                    }
                    refresh(MessageType.CHANGE_ORDER_SUCCESS, object);
                } else if (state.equals(MessageType.CHANGE_ORDER_FAILED.getValue())) {
                    if (object != null && object instanceof HeartBeatResult.HeartMessage) {
                        HeartBeatResult.HeartMessage heartMessage = (HeartBeatResult.HeartMessage) object;
                        if (heartMessage != null) {
                            speech(heartMessage.getPrompt());
                        }
                    }
                    refresh(MessageType.CHANGE_ORDER_FAILED, object);
                } else if (state.equals(MessageType.TAKE_ORDER_BACK.getValue())) {
                    // A take-order-back state closes any open order popup before it speaks and
                    // refreshes.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    if (object != null && object instanceof HeartBeatResult.HeartMessage) {
                        HeartBeatResult.HeartMessage heartMessage = (HeartBeatResult.HeartMessage) object;
                        if (heartMessage != null) {
                            speech(heartMessage.getPrompt());
                        }
                    }
                    refresh(MessageType.TAKE_ORDER_BACK, object);
                } else if (state.equals(MessageType.MESSAGE_NOTICE.getValue())) {
                    HeartBeatResult.HeartMessage heartMessage = (HeartBeatResult.HeartMessage) object;
                    if (heartMessage != null) {
                        speech(heartMessage.getPrompt());
                    }
                }

            }
        }
    };

    /**
     * Does nothing unless this activity is at the top of the task.
     */
    public void showOrderTakingPopup(final GetOrderResult data) {
        if (isActivityTop(currentClassName)) {
            // Only one popup at a time: an order that arrives while one is showing is dropped.
            if (popup == null || !popup.isShowing()) {
                View view = LayoutInflater.from(this).inflate(R.layout.popup_grab_order, null);
                popup = new OrderTakingPopup(this, view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                popup.setData(data);
                // The spoken summary joins service type, passenger count, time, start and end
                // addresses, e.g. type X, 3 passengers, time T, from A to B.
                String text = data.getServiceType() + ":乘客" + data.getNumbers() + "人，" + data.getTime() + "从" + data.getStartAddr() + "到" + data.getEndAddr();
                speech(text);
                popup.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
            }
        }
    }

    /**
     * Runs only when the stored login info says the user is logged in and holds a non-empty token.
     */
    protected void startHeartbeat() {
        LoginInfo info = MyApplication.getInstance().getLoginResult().getLoginInfo();
        if (info != null && info.isLogin() && !TextUtil.isEmptyString(info.getUserToken())) {
            // The receiver is registered and conn is built before the service starts, so the first
            // broadcasts and the bind have somewhere to go.
            registerReceive();
            initConnection();
            heartbeatIntent = new Intent(this, HeartbeatService.class);
            heartbeatIntent.setAction("com.caltevan.shuttle.service.HeartbeatService");
            startService(heartbeatIntent);
            // startService keeps the service running on its own, while bindService with conn gives
            // access to it through heartbeatService.
            bindService(heartbeatIntent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Reuses an existing conn; unbindService() clears it so the next start builds a new one.
     */
    private void initConnection() {
        if (conn == null) {
            conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    heartbeatService = ((HeartbeatService.ServicesBinder) iBinder).getServiceBinder();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    LogPrint.e("BaseActivity", "onServiceDisconnected");
                }
            };
        }
    }

    /**
     * Safe to call without a prior start: the service intent is built on demand when
     * heartbeatIntent is null.
     */
    protected void stopHeartbeat() {
        unbindService();
        if (heartbeatIntent != null) {
            stopService(heartbeatIntent);
        } else {
            heartbeatIntent = new Intent(this, HeartbeatService.class);
            heartbeatIntent.setAction("com.caltevan.shuttle.service.HeartbeatService");
            stopService(heartbeatIntent);
        }
        unregisterReceive();
    }

    /**
     * Builds a new receiver on each call and listens for the GrabOrderReceiver action.
     */
    private void registerReceive() {
        initBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltevan.shuttle.service.GrabOrderReceiver");
        registerReceiver(grabOrderReceiver, filter);
        isReg = true;
    }

    /**
     * The catch swallows any exception from unregisterReceiver, such as one raised when the
     * receiver is not currently registered.
     */
    protected void unregisterReceive() {
        if (grabOrderReceiver != null && isReg) {
            try {
                unregisterReceiver(grabOrderReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unbinds only when a connection exists, then nulls it so a repeated call does nothing.
     */
    protected void unbindService() {
        if (conn != null) {
            unbindService(conn);
            conn = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cancels a pending startMain jump, so leaving within its 2 s delay does not open Main.
        mHandler.removeCallbacks(refreshThread);
        super.onDestroy();
        stopHeartbeat();
    }

    protected void speech(SpeechSynthesizer mst, String content) {
        if (!TextUtil.isEmptyString(content)) {
            SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance(this);
            synthesizer.startSpeaking(content, null);
        }
    }

    /**
     * Empty content is skipped; otherwise the shared synthesizer speaks it with no listener.
     */
    protected void speech(String content) {
        if (!TextUtil.isEmptyString(content)) {
            SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance(this);
            synthesizer.startSpeaking(content, null);
        }
    }

    /**
     * Default does nothing; subclasses override it to react to order results.
     */
    @Override
    public void refresh(MessageType type, Object data) {

    }

    /**
     * After 2000 ms refreshThread sends -101, which mHandler turns into opening Main and
     * finishing.
     */
    protected void startMain() {
        mHandler.postDelayed(refreshThread, 2000);
    }

    Runnable refreshThread = new Runnable() {
        @Override
        public void run() {
            sendMessage(-101, "");
        }
    };

    /**
     * Reads the top activity of the most recent running task and compares its class name with
     * className for an exact match.
     */
    protected boolean isActivityTop(String className) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String cName = cn.getClassName();
        if (cName.equals(className)) {
            isTop = true;
        }
        return isTop;
    }

}
