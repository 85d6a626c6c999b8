package com.caltevan.shuttle.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Receives HeartbeatService's broadcasts and hands their extras ("state", "data") to the handler
 * as message what 0 with the Bundle as obj.
 */
public class GrabOrderReceiver extends BroadcastReceiver {
    private Handler handler;

    public GrabOrderReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.sendMessage(handler.obtainMessage(0, intent.getExtras()));
    }
}
