package com.bririra.mob.ads.interfaces.nativeexpress;

/**
 * Video events of a native express ad.
 */
public interface NativeExpressMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(String message);

    void onVideoPageOpen();

    void onVideoPageClose();
}
