/*
 * Wraps an existing Baidu XAdNativeResponse so it can be used wherever an XAdNativeResponse is
 * expected, while also reporting clicks to a caller-supplied listener. The superclass is built
 * from an empty instance-info object and null arguments, so its own state carries no ad data.
 * Every overridden member forwards to the wrapped response held in stub. The one added behaviour
 * is in the single-argument handleClick, which tells the BaiduVideoViewClickListener about the
 * click after the wrapped response has handled it.
 */
package com.bririra.mob.ads.aggregation.baidu.nativ;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.XAdNativeResponse;
import com.baidu.mobads.component.AdLogInfo;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.BaiduVideoViewClickListener;

import java.util.List;
import java.util.Map;

public class NativeResponseWrapper extends XAdNativeResponse {

    /**
     * Target of every overridden call. It is set once in the constructor, and no method checks it
     * for null.
     */
    private XAdNativeResponse stub;
    private final BaiduVideoViewClickListener clickListener;

    /**
     * Placeholder arguments go to the superclass only because a super constructor call is
     * required; the real ad data comes from response. Neither argument is checked, so a null
     * response fails on the first delegated call, and a null listener fails in handleClick(View).
     */
    public NativeResponseWrapper(XAdNativeResponse response, BaiduVideoViewClickListener listener) {
        super(new IXAdInstanceInfoEmpty(), null, null, null);
        stub = response;
        clickListener = listener;
    }

    @Override
    public AdLogInfo getAdLogInfo() {
        return stub.getAdLogInfo();
    }

    @Override
    public String getAdLogoUrl() {
        return stub.getAdLogoUrl();
    }

    @Override
    public String getAdMaterialType() {
        return stub.getAdMaterialType();
    }

    @Override
    public String getAppPackage() {
        return stub.getAppPackage();
    }

    @Override
    public long getAppSize() {
        return stub.getAppSize();
    }

    @Override
    public String getBaiduLogoUrl() {
        return stub.getBaiduLogoUrl();
    }

    @Override
    public String getBrandName() {
        return stub.getBrandName();
    }

    @Override
    public String getDesc() {
        return stub.getDesc();
    }

    @Override
    public int getDuration() {
        return stub.getDuration();
    }

    @Override
    public Map<String, String> getExtras() {
        return stub.getExtras();
    }

    @Override
    public String getHtmlSnippet() {
        return stub.getHtmlSnippet();
    }

    @Override
    public String getIconUrl() {
        return stub.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return stub.getImageUrl();
    }

    @Override
    public int getMainPicHeight() {
        return stub.getMainPicHeight();
    }

    @Override
    public int getMainPicWidth() {
        return stub.getMainPicWidth();
    }

    @Override
    public NativeResponse.MaterialType getMaterialType() {
        return stub.getMaterialType();
    }

    @Override
    public List<String> getMultiPicUrls() {
        return stub.getMultiPicUrls();
    }

    @Override
    public String getTitle() {
        return stub.getTitle();
    }

    @Override
    public String getVideoUrl() {
        return stub.getVideoUrl();
    }

    @Override
    public WebView getWebView() {
        return stub.getWebView();
    }

    @Override
    public void handleClick(View clickView) {
        // The wrapped response handles the click first, and only after its handleClick returns is
        // the listener notified, so an exception from the SDK call means the listener is never
        // told.
        stub.handleClick(clickView);
        clickListener.onClick(clickView);
    }

    @Override
    public void handleClick(View clickView, int reactPlaceId) {
        // Only forwards the call. Unlike the single-argument overload, this path does not notify
        // clickListener.
        stub.handleClick(clickView, reactPlaceId);
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return stub.isAdAvailable(context);
    }

    @Override
    public boolean isAutoPlay() {
        return stub.isAutoPlay();
    }

    @Override
    public boolean isDownloadApp() {
        return stub.isDownloadApp();
    }

    @Override
    public void onClickAd(Context context) {
        stub.onClickAd(context);
    }

    @Override
    public void onClose(Context context, int reason) {
        stub.onClose(context, reason);
    }

    @Override
    public void onComplete(Context context) {
        stub.onComplete(context);
    }

    @Override
    public void onError(Context context, int code, int detailCode) {
        stub.onError(context, code, detailCode);
    }

    @Override
    public void onFullScreen(Context context, int percent) {
        stub.onFullScreen(context, percent);
    }

    @Override
    public void onStart(Context context) {
        stub.onStart(context);
    }

    @Override
    public void recordImpression(View impressionView) {
        stub.recordImpression(impressionView);
    }

    @Override
    public void sendThirdImpressionLog() {
        stub.sendThirdImpressionLog();
    }

    @Override
    public void setIsDownloadApp(boolean isDownload) {
        stub.setIsDownloadApp(isDownload);
    }
}
