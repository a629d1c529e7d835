// Stand-in for the GDT (Tencent) ad SDK's NativeExpressMediaListener: video events of an express ad (never called here).
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeExpressMediaListener {
    void onVideoInit(NativeExpressADView ad);
    void onVideoLoading(NativeExpressADView ad);
    void onVideoReady(NativeExpressADView ad, long videoDuration);
    void onVideoStart(NativeExpressADView ad);
    void onVideoPause(NativeExpressADView ad);
    void onVideoComplete(NativeExpressADView ad);
    void onVideoError(NativeExpressADView ad, AdError error);
    void onVideoPageOpen(NativeExpressADView ad);
    void onVideoPageClose(NativeExpressADView ad);
}
