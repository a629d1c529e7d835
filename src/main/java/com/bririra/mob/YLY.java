package com.bririra.mob;

import android.content.Context;

import com.bririra.mob.emp.ResLoadListener;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.utils.ResLoadRegistry;

/**
 * The news SDK's state for the host: whether its block has loaded, and listeners for that.
 */
public class YLY {

    public static boolean isResLoaded(Context context) {
        return BlockManager.getInstance().isInitSuccess();
    }

    public static void addResLoadListener(ResLoadListener listener) {
        ResLoadRegistry.addListener(listener);
    }

    public static void removeResLoadListener(ResLoadListener listener) {
        ResLoadRegistry.removeListener(listener);
    }
}
