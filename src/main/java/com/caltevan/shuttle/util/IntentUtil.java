/*
 * Builds and fires intents for the app's screens, the Web page screen and the phone dialer; every
 * screen start, plain or for a result, goes through intent(), so a screen's data always arrives
 * the same way.
 */
package com.caltevan.shuttle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.caltevan.shuttle.ui.Web;

/**
 * Screens are started with their data in the extra "bundle".
 */
public class IntentUtil {

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        context.startActivity(intent(context, cls, bundle));
    }

    /**
     * context must be an Activity, which receives the result.
     */
    public static void startActivityForResult(Context context, Class<?> cls, int requestCode) {
        startActivityForResult(context, cls, null, requestCode);
    }

    /**
     * The cast throws ClassCastException when the context is not an Activity.
     */
    public static void startActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        ((Activity) context).startActivityForResult(intent(context, cls, bundle), requestCode);
    }

    /**
     * 打开网页，title 为标题
     */
    public static void startWeb(Context context, String title, String url) {
        // Web reads title and url as their own extras, not from the bundle extra.
        Intent intent = new Intent(context, Web.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 打开拨号界面
     */
    public static void call(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle leaves the intent with no extra at all.
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        return intent;
    }
}
