package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

/**
 * Video events of a native express ad.
 */
public interface IGdtNatExpressMediaListener {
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
