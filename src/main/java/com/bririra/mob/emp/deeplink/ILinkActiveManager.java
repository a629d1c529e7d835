/*
 * Deep-link ad contract: enable with an app key and device ID, disable, and fetch ads by app and
 * ad IDs into a listener.
 */
package com.bririra.mob.emp.deeplink;

import androidx.annotation.NonNull;

public interface ILinkActiveManager {
    public void enable(@NonNull String appKey, @NonNull String deviceId);

    public void disable();

    public void getDeepLinkAds(@NonNull String appId, @NonNull String adsId, @NonNull IDeepLinkAdListener iDeepLinkAdListener);
}
