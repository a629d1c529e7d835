package com.bririra.mob.log.loader;

import android.content.Context;

import com.bririra.mob.log.UpdaterLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The class loader made for each block file.
 */
public class ClassLoaderStore {
    private static final Map<String, ClassLoader> loaders = new HashMap<>();

    public static synchronized void register(Context context, ClassLoader classLoader, String blockPath) {
        UpdaterLog.logDebug("register classLoader for " + blockPath);
        loaders.put(blockPath, classLoader);
    }
}
