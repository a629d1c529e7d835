/*
 * Tests through PackageManager.getPackageArchiveInfo whether a file parses as an Android package,
 * and reads the app's label. Each helper catches exceptions and returns null, false or an empty
 * string instead of throwing.
 */
package com.bririra.mob.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

public class PackageUtils {

    /**
     * A null or empty path returns null without calling the package manager; otherwise the result
     * is the parsed info with meta-data, or null when the file cannot be parsed.
     */
    public static PackageInfo getPackageArchiveInfo2(Context context, String archivePath) {
        if (TextUtils.isEmpty(archivePath)) {
            return null;
        }
        try {
            PackageManager manager = context.getPackageManager();
            return manager.getPackageArchiveInfo(archivePath, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            UpdaterLog.logWarn("get package archive info failed, block is " + archivePath);
        }
        return null;
    }

    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A label that is not a String makes the cast throw; the catch then leaves the empty
            // name.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ex) {
            UpdaterLog.logDebug("get app name failed");
        }
        return appName;
    }

    /**
     * A block counts as valid when the file exists and the package manager returns info for it;
     * BlockFiles applies this check to running and Pre files.
     */
    public static boolean isValidBlockFile(Context context, File blockFile) {
        if (blockFile == null) {
            return false;
        }
        if (!blockFile.exists()) {
            return false;
        }
        String blockPath = blockFile.getAbsolutePath();
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(blockPath, PackageManager.GET_META_DATA);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            UpdaterLog.logWarn("get package archive info failed, block is " + blockPath);
        }
        return false;
    }


    /**
     * Path form of isValidBlockFile without the existence check; a missing file makes
     * getPackageArchiveInfo return null, which gives false.
     */
    public static boolean isValidBlockPath(Context context, String blockPath) {
        if (TextUtils.isEmpty(blockPath)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(blockPath, PackageManager.GET_META_DATA);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            UpdaterLog.logWarn("get package archive info failed, block is " + blockPath);
        }
        return false;
    }
}
