/*
 * Abstract base that gives init an empty body, so subclasses need not override it.
 */
package com.bririra.mob.ads.interfaces;

import android.content.Context;

public abstract class MobAdsManagerAdapter implements IMobAdsManager {

    @Override
    public void init(Context mContext, ISDKSlot slot, IDispatcherReport report) {

    }

}
