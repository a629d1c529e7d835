/*
 * Per-view events that GdtNatExpressAd routes to the listener registered on one view.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

public interface IGdtNatExpressEventListener {

    void onADClosed();
    void onADClicked();
    void onRenderFail();
    void onRenderSuccess();
    void onAdShow();

}
