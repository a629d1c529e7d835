/*
 * Template native ad view with event and media listeners, an explicit render call, access to its
 * view, a video check and teardown.
 */
package com.bririra.mob.ads.interfaces.nativeexpress;

import android.view.View;

public interface INativeExpressADView {

    void setNatExpressEventLinstener(NatExpressEventListener listener);

    void render();

    void destroy();

    View getAdView();

    boolean isNativeVideo();

    void setMediaListener(NativeExpressMediaListener mediaListener);

}
