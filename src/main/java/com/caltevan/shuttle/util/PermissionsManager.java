/*
 * Runs runtime permission requests and routes answers to PermissionsResultAction callbacks.
 * Permissions missing from the manifest or already held are answered inside the request call; only
 * the rest go to the system dialog, and the action joins the shared actions list.
 * notifyPermissionsChange then passes each answer to every action still queued and drops an action
 * once nothing it asked for is open.
 */
package com.caltevan.shuttle.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.caltevan.shuttle.data.enums.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions; the activity's onRequestPermissionsResult hands the answers back
 * through notifyPermissionsChange.
 */
public class PermissionsManager {

    private static final PermissionsManager instance = new PermissionsManager();

    /**
     * Actions still waiting on the dialog, guarded by the lock of the synchronized methods.
     */
    private final List<PermissionsResultAction> actions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers held or undeclared permissions at once and asks the user for the rest.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
            PermissionsResultAction action) {
        // Registered first so onResult can tell when the last answer arrives; with CAMERA held and
        // READ_PHONE_STATE not, CAMERA is granted here and the action stays queued.
        action.register(permissions);
        List<String> declared = declaredPermissions(activity);
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                action.onResult(permission, Permissions.NOT_FOUND);
            } else if (hasPermission(activity, permission)) {
                action.onResult(permission, Permissions.GRANTED);
            } else {
                ask.add(permission);
            }
        }
        if (!ask.isEmpty()) {
            actions.add(action);
            ActivityCompat.requestPermissions(activity, ask.toArray(new String[ask.size()]), 1);
        }
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            // results[i] answers permissions[i]; anything but PERMISSION_GRANTED becomes DENIED.
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED
                    ? Permissions.GRANTED : Permissions.DENIED;
            Iterator<PermissionsResultAction> iterator = actions.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().onResult(permissions[i], result)) {
                    iterator.remove();
                }
            }
        }
    }

    private List<String> declaredPermissions(Context context) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none, so every asked
            // permission is then NOT_FOUND.
            return requested == null ? new ArrayList<String>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }
}
