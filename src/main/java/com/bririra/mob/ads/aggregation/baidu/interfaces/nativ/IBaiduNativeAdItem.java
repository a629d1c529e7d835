package com.bririra.mob.ads.aggregation.baidu.interfaces.nativ;

import android.content.Context;
import android.view.View;
import java.util.List;
import java.util.Map;

/**
 * A Baidu feed ad as the block sees it.
 */
public interface IBaiduNativeAdItem {
    String getAdLogoUrl();

    int getAdShowType();

    String getAppPackage();

    long getAppSize();

    String getBaiduLogoUrl();

    String getBrandName();

    String getDesc();

    int getDuration();

    Map<String, String> getExtras();

    String getIconUrl();

    String getImageUrl();

    int getMainPicHeight();

    int getMainPicWidth();

    List<String> getMultiPicUrls();

    IBaiduNativeView getNativeView();

    String getTitle();

    String getVideoUrl();

    void handleClick(View v);

    void handleClick(View v, int reactPostion);

    boolean isAdAvailable(Context context);

    boolean isAutoPlay();

    boolean isDownloadApp();

    void onClickAd(Context context);

    void onClose(Context context, int closetype);

    void onComplete(Context context);

    void onError(Context context, int errorType, int position);

    void onFullScreen(Context context, int inFullScreen);

    void onStart(Context context);

    void recordImpression(View view);
}
