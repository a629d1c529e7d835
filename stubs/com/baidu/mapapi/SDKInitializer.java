// Stand-in for the Baidu Map SDK's initializer (the real SDK is not served): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    /** For tests: whether initialize was called. */
    public static boolean isInitialized() {
        return initialized;
    }
}
