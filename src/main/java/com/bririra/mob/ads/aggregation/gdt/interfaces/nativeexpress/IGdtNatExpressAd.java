/*
 * Express ad source: create with size, ids and listener, then load; GdtNatExpressAd applies
 * browser and policy settings only in create.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

import android.content.Context;

public interface IGdtNatExpressAd {
    void load(int count);

    void destory();
    void create(Context context, IAdSize size, String appId, String posId, IGdtNatExpressAdListener listener);

    void setBrowserType(int browserType);
    void setDownloadConfirmPolicy(int policy);

}
