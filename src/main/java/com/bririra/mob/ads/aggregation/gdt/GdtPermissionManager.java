/*
 * Requests at runtime whichever of three permissions are not yet granted: read phone state, write
 * external storage and fine location. It does nothing below Android 6.0, where runtime requests do
 * not exist. It also does nothing when the context is not an Activity, since the request call
 * needs an Activity.
 */
package com.bririra.mob.ads.aggregation.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bririra.mob.ads.aggregation.gdt.interfaces.IPermissionManager;

import java.util.ArrayList;
import java.util.List;

public class GdtPermissionManager implements IPermissionManager {

    public GdtPermissionManager() {

    }

    @Override
    public void checkAndRequestPermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (context instanceof Activity) {

            // Collects only the missing permissions. For example, if only storage is already
            // granted, the list holds phone state and fine location, in that order.
            List<String> lackedPermission = new ArrayList<>();
            if (!(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (!(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // The request is skipped when all three are granted. The outcome arrives in the
            // activity's onRequestPermissionsResult with request code 1024, and this class does
            // not observe it.
            if (lackedPermission.size() != 0) {

                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                ((Activity) context).requestPermissions(requestPermissions, 1024);
            }
        }
    }
}
