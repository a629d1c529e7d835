/*
 * Holds one lazily created LinkActiveManager and forwards enable and disable calls to it.
 */
package com.bririra.mob.emp.deeplink;

public class DeepLinkManager {
    private static LinkActiveManager instance;

    /**
     * All three methods lock the class, so concurrent first calls still create only one instance.
     */
    public static synchronized LinkActiveManager getInstance() {
        if (instance == null) {
            instance = new LinkActiveManager();
        }
        return instance;
    }

    public static synchronized void enable2(String appKey, String deviceId) {
        getInstance().enable(appKey, deviceId);
    }

    public static synchronized void disable2() {
        getInstance().disable();
    }
}
