/*
 * Template view callbacks for render success or failure, show, close and click.
 */
package com.bririra.mob.ads.interfaces.nativeexpress;

public interface NatExpressEventListener {
    void onRenderSuccess();

    void onRenderFail();

    void onAdShow();

    void onADClosed();

    void onADClicked();

}
