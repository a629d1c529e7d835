/*
 * One native ad item, which adds app details, validity, video control and interaction to the base
 * item content. registerViewForInteraction takes the container, the clickable views, the creative
 * views and a listener. bindVideoView returns a player view placed in the given container. The
 * onVideo methods take playback events with a position, and the play, pause, stop and continue
 * calls drive playback. Template items expose their view through getNatExpressAdView.
 */
package com.bririra.mob.ads.interfaces.nativ;

import android.view.View;
import android.view.ViewGroup;

import com.bririra.mob.ads.interfaces.nativ.base.INativeItem;
import com.bririra.mob.ads.interfaces.nativeexpress.INativeExpressADView;

import java.util.List;

public interface INativeAdItem extends INativeItem {


    String getAppName();

    String getPackageName();

    int getAPPStatus();

    boolean isValid();

    void destroy();

    String getVideoUrl();

    long getVideoDuration();

    boolean isVideoAutoPlay();

    int getAdShowType();

    int getAdType();

    View bindVideoView( ViewGroup videoContainer);

    void onVideoStart(int position);

    void onVideoFullScreen(int position);

    void onVideoClose(int position);

    void onVideoComplete();

    void onVideoError(int extra, int position);

    void videoPlay();

    void videoPause();

    void videoStop();

    void videoContinue();

    /**
     * Scroll hooks let list scrolling and scroll state changes reach the item.
     */
    void onViewScroll();

    void onViewScrollStateChanged(int state);

    void setDownloadListener(DownloadListener downloadListener);

    void registerViewForInteraction( ViewGroup nativeAdContainer,  List<View> clickableViews,  List<View> creativeViews,  AdInteractionListener adIntractionListener);

    INativeExpressADView getNatExpressAdView();

}
