package com.bririra.mob;

import android.content.pm.PackageInfo;

/**
 * The block that is running: its file and package.
 */
public class BlockApi {
    private static volatile String sRunningBlockPath;
    private static volatile PackageInfo sRunningBlockInfo;

    public static void setRunningBlockInfo(String blockPath, PackageInfo packageInfo) {
        sRunningBlockPath = blockPath;
        sRunningBlockInfo = packageInfo;
    }
}
