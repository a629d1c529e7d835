/*
 * Contract for a native ad source. It is created with app and position ids and a listener, can
 * have download-confirm and browser settings applied, loads a given number of ads, and is released
 * with destory.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativ;

import android.content.Context;

public interface IGdtNatAd {

    void create(Context context, String GdtAppId, String posId, IGdtNatAdListener listener);

    void setDownloadConfirmPolicy(int downloadConfirmPolicy);

    void setBrowserType(int browserType);

    void load(int adCount);

    void destory();
}
