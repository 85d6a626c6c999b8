package com.caltevan.shuttle.util;

import com.caltevan.shuttle.data.enums.Permissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Told once for each permission asked for: onGranted, or onDenied when it was refused or is not
 * declared in the manifest.
 */
public abstract class PermissionsResultAction {

    private final Set<String> waiting = new HashSet<>();

    public abstract void onGranted(String permission);

    public abstract void onDenied(String permission);

    void register(String[] permissions) {
        Collections.addAll(waiting, permissions);
    }

    /**
     * Reports one answer; true once no asked permission is left without one.
     */
    boolean onResult(String permission, Permissions result) {
        if (waiting.remove(permission)) {
            if (result == Permissions.GRANTED) {
                onGranted(permission);
            } else {
                onDenied(permission);
            }
        }
        return waiting.isEmpty();
    }
}
