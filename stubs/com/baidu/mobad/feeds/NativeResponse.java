// Stand-in for the Baidu mob ads SDK's NativeResponse: one feed ad.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobads.component.AdLogInfo;

import java.util.List;
import java.util.Map;

public interface NativeResponse {
    enum MaterialType { NORMAL, VIDEO, HTML }

    AdLogInfo getAdLogInfo();
    String getAdLogoUrl();
    String getAdMaterialType();
    String getAppPackage();
    long getAppSize();
    String getBaiduLogoUrl();
    String getBrandName();
    String getDesc();
    int getDuration();
    Map<String, String> getExtras();
    String getHtmlSnippet();
    String getIconUrl();
    String getImageUrl();
    int getMainPicHeight();
    int getMainPicWidth();
    MaterialType getMaterialType();
    List<String> getMultiPicUrls();
    String getTitle();
    String getVideoUrl();
    WebView getWebView();
    void handleClick(View clickView);
    void handleClick(View clickView, int reactPlaceId);
    boolean isAdAvailable(Context context);
    boolean isAutoPlay();
    boolean isDownloadApp();
    void onClickAd(Context context);
    void onClose(Context context, int reason);
    void onComplete(Context context);
    void onError(Context context, int code, int detailCode);
    void onFullScreen(Context context, int percent);
    void onStart(Context context);
    void recordImpression(View impressionView);
    void sendThirdImpressionLog();
    void setIsDownloadApp(boolean isDownload);
}
