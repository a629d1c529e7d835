/*
 * Contract for starting the ad SDK with a context, an app id and a debug flag.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces;

import android.content.Context;

public interface ITTInit {
    void init(Context context, String appId, boolean isDebug);
}
