/*
 * One loaded express ad: read its data, render it, show its view, attach video and event
 * listeners, then destroy it.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

import android.view.View;

public interface IGdtExpressADView {
    IAdBean getData();
    void render();
    View getAdView();
    boolean isNativeVideo();

    void setMediaListener(IGdtNatExpressMediaListener MediaListener);
    void setNatExpressEventLinstener(IGdtNatExpressEventListener natExpressEventLinstener);
    void destroy();
}
