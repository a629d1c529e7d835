package com.bririra.mob.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class ProcessUtils {

    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
            if (runningApps != null && !runningApps.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
                    // The loop does not stop at a match, so the last entry with this pid wins.
                    if ( processInfo.pid == pid){
                        processName = processInfo.processName;
                    }
                }
                // A non-empty list with no entry for this pid still returns "".
                return processName;
            }
        } catch (Exception e) {
            // do nothing
        }

        // Also reached when the process list is null or empty, or when any call above throws,
        // including on a null context.
        return "";
    }

    public static boolean isCurrentProcess(Context context, String currentProcess){

        String processName = getCurrentProcessName(context);
        // Unknown values count as a match: a null context, an empty wanted name or an unreadable
        // current name all return true.
        if (context == null || TextUtils.isEmpty(currentProcess) || TextUtils.isEmpty(processName) || TextUtils.equals(currentProcess, processName)){
            return true;
        } else {
            return false;
        }

    }

    /**
     *  判断本应用中是否声明了指定名称的activity
     */
    public static boolean isActivityExist2(Context context, String name){
        boolean result = false;

        String packageName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();

        try {
            // Failed lookups are logged in the catch below, and the method then returns false.
            ActivityInfo[] activities = pkgManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
            if (activities == null || activities.length == 0){
                return false;
            }

            for (ActivityInfo activityInfo : activities) {

                // The name is compared exactly as ActivityInfo stores it, which is the fully
                // qualified class name.
                if (TextUtils.equals(activityInfo.name, name)) {
                    return true;
                }
            }
        } catch (Exception e){
            Log.e("YLY_SDK", "IN Utils, isActivityExist(), ERROR : "+ e.toString());

        }

        return result;
    }
}
