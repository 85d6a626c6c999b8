package com.caltevan.shuttle.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.util.LocalCache;

import java.util.HashMap;
import java.util.Map;

/**
 * While started, sends a heartbeat with the last location every 5 s and broadcasts each message of
 * the reply to GrabOrderReceiver: extra "state" is the message type's value, "data" the offered
 * GetOrderResult for "pre_assign", else the HeartMessage.
 */
public class HeartbeatService extends Service {
    private static final long INTERVAL = 5000;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ServicesBinder binder = new ServicesBinder();

    private Runnable beat = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(beat, INTERVAL);
            heartbeat();
        }
    };

    public class ServicesBinder extends Binder {
        public HeartbeatService getServiceBinder() {
            return HeartbeatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every screen starts the service; each start beats at once and restarts the 5 s clock.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(beat);
        handler.post(beat);
        return START_NOT_STICKY;
    }

    private void heartbeat() {
        Map<String, String> map = new HashMap<>();
        // Without a location fix yet, lat and lon are left out.
        AMapLocation location = MyApplication.getInstance().getaMapLocation();
        if (location != null) {
            map.put("lat", String.valueOf(location.getLatitude()));
            map.put("lon", String.valueOf(location.getLongitude()));
        }
        new HttpRequest(this).heartbeat(map, new RequestCallBack<HeartBeatResult>() {
            @Override
            public void onResult(HeartBeatResult result, int code, String msg) {
                if (code == 1 && result != null && result.getMessages() != null) {
                    for (HeartBeatResult.HeartMessage message : result.getMessages()) {
                        broadcast(message);
                    }
                } else if (code == 3) {
                    // The token is no longer valid: beat no more until a screen starts it again.
                    handler.removeCallbacks(beat);
                }
            }
        });
    }

    private void broadcast(HeartBeatResult.HeartMessage message) {
        MessageType type = message.getMessageType();
        if (type == null) return;
        if (type == MessageType.MESSAGE_NOTICE) LocalCache.writeSimpleString(this, "msg_new", "1");
        Intent intent = new Intent("com.caltevan.shuttle.service.GrabOrderReceiver");
        intent.setPackage(getPackageName());
        intent.putExtra("state", type.getValue());
        if (type == MessageType.TAKE_ORDER) intent.putExtra("data", message.getOrder());
        else intent.putExtra("data", message);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beat);
        super.onDestroy();
    }
}
