/*
 * Asks the user only for the permissions the activity does not already hold, and tells the caller
 * whether a request actually went out.
 */
package com.jalriren.app.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 权限处理工具类
 */
public class PermissionUtils {
    /**
     * 请求权限
     */
    private static void requestPermissions(Activity activity, int requestCode, ArrayList<String> permList) {

        String[] permissions = new String[permList.size()];
        permList.toArray(permissions);
        Logger2.debug("没有权限：" + Arrays.toString(permissions));

        // The platform shows the dialog and later passes this requestCode back with the results,
        // so callers can match the answer to the request.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 判断并且请求权限
     */
    public static boolean requestPermissionsIfMissing(Activity activity, int requestCode, String... permissions) {
        if (permissions == null) return false;

        ArrayList<String> permList = new ArrayList<>(permissions.length);

        // Each permission is checked on its own, so those already granted are left out of the
        // request; duplicates are not merged.
        for (int i = 0, count = permissions.length; i < count; ++i) {
            boolean hasPerm = ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED;

            if (!hasPerm) {
                permList.add(permissions[i]);
            }
        }

        // An empty array, or one whose permissions are all granted, returns false and shows no
        // dialog.
        if (permList.isEmpty()) return false;

        // 请求权限
        requestPermissions(activity, requestCode, permList);

        // true means the answer arrives later, in the activity's onRequestPermissionsResult with
        // this requestCode.
        return true;
    }
}
