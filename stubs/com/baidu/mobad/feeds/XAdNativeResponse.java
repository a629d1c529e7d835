// Stand-in for the Baidu mob ads SDK's XAdNativeResponse: a feed ad with a title and nothing else (no images, video or app).
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobads.component.AdLogInfo;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import java.util.List;
import java.util.Map;

public class XAdNativeResponse implements NativeResponse {
    private final String title;

    public XAdNativeResponse(IXAdInstanceInfo info, Object context, Object adProd, Object container) {
        this.title = info == null ? "" : info.getTitle();
    }

    XAdNativeResponse(String title) {
        this.title = title;
    }

    @Override
    public AdLogInfo getAdLogInfo() {
        return null;
    }

    @Override
    public String getAdLogoUrl() {
        return "";
    }

    @Override
    public String getAdMaterialType() {
        return "";
    }

    @Override
    public String getAppPackage() {
        return "";
    }

    @Override
    public long getAppSize() {
        return 0;
    }

    @Override
    public String getBaiduLogoUrl() {
        return "";
    }

    @Override
    public String getBrandName() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public Map<String, String> getExtras() {
        return null;
    }

    @Override
    public String getHtmlSnippet() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public int getMainPicHeight() {
        return 0;
    }

    @Override
    public int getMainPicWidth() {
        return 0;
    }

    @Override
    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    @Override
    public List<String> getMultiPicUrls() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public void handleClick(View clickView) {
    }

    @Override
    public void handleClick(View clickView, int reactPlaceId) {
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return true;
    }

    @Override
    public boolean isAutoPlay() {
        return false;
    }

    @Override
    public boolean isDownloadApp() {
        return false;
    }

    @Override
    public void onClickAd(Context context) {
    }

    @Override
    public void onClose(Context context, int reason) {
    }

    @Override
    public void onComplete(Context context) {
    }

    @Override
    public void onError(Context context, int code, int detailCode) {
    }

    @Override
    public void onFullScreen(Context context, int percent) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void recordImpression(View impressionView) {
    }

    @Override
    public void sendThirdImpressionLog() {
    }

    @Override
    public void setIsDownloadApp(boolean isDownload) {
    }
}
