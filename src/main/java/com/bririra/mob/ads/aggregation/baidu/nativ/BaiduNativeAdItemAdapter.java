/*
 * Adapts a Baidu SDK NativeResponse to IBaiduNativeAdItem so callers do not handle SDK types
 * directly. Almost every method forwards straight to the wrapped response; getAdShowType turns the
 * SDK material type into an int, and getNativeView builds a video view helper over the same
 * response.
 */
package com.bririra.mob.ads.aggregation.baidu.nativ;

import android.content.Context;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.IBaiduNativeAdItem;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.IBaiduNativeView;

import java.util.List;
import java.util.Map;

public class BaiduNativeAdItemAdapter implements IBaiduNativeAdItem {

    /**
     * The single SDK response every call reads from or reports to; fixed at construction.
     */
    private final NativeResponse source;

    /**
     * Package-private, so items are made only inside this package, e.g. by BDNativeAdManager from
     * each usable response.
     */
    BaiduNativeAdItemAdapter(NativeResponse source) {
        this.source = source;
    }

    @Override
    public String getAdLogoUrl() {
        return source.getAdLogoUrl();
    }

    @Override
    public int getAdShowType() {
        // Maps VIDEO to 2 and any other material type, or null, to 1.
        NativeResponse.MaterialType type = source.getMaterialType();
        int mode = 1;
        if (type == NativeResponse.MaterialType.VIDEO) {
            mode = 2;
        }
        return mode;
    }

    @Override
    public String getAppPackage() {
        return source.getAppPackage();
    }

    @Override
    public long getAppSize() {
        return source.getAppSize();
    }

    @Override
    public String getBaiduLogoUrl() {
        return source.getBaiduLogoUrl();
    }

    @Override
    public String getBrandName() {
        return source.getBrandName();
    }

    @Override
    public String getDesc() {
        return source.getDesc();
    }

    @Override
    public int getDuration() {
        return source.getDuration();
    }

    @Override
    public Map<String, String> getExtras() {
        return source.getExtras();
    }

    @Override
    public String getIconUrl() {
        return source.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return source.getImageUrl();
    }

    @Override
    public int getMainPicHeight() {
        return source.getMainPicHeight();
    }

    @Override
    public int getMainPicWidth() {
        return source.getMainPicWidth();
    }

    @Override
    public List<String> getMultiPicUrls() {
        return source.getMultiPicUrls();
    }

    @Override
    public IBaiduNativeView getNativeView() {
        // Builds a fresh BaiduNativeView on each call, so a click listener or video view set up on
        // one result is not shared with the next call's result.
        return new BaiduNativeView(source);
    }

    @Override
    public String getTitle() {
        return source.getTitle();
    }

    @Override
    public String getVideoUrl() {
        return source.getVideoUrl();
    }

    @Override
    public void handleClick(View v) {
        // Forwards the click to the SDK response with the view the user tapped; the overload below
        // also passes the position argument unchanged.
        source.handleClick(v);
    }

    @Override
    public void handleClick(View v, int reactPostion) {
        source.handleClick(v, reactPostion);
    }

    @Override
    public boolean isAdAvailable(Context context) {
        // Checked again at call time; BDNativeAdManager's check ran only when the item was
        // fetched.
        return source.isAdAvailable(context);
    }

    @Override
    public boolean isAutoPlay() {
        return source.isAutoPlay();
    }

    @Override
    public boolean isDownloadApp() {
        return source.isDownloadApp();
    }

    @Override
    public void onClickAd(Context context) {
        source.onClickAd(context);
    }

    @Override
    public void onClose(Context context, int closetype) {
        source.onClose(context, closetype);
    }

    @Override
    public void onComplete(Context context) {
        source.onComplete(context);
    }

    @Override
    public void onError(Context context, int errorType, int position) {
        source.onError(context, errorType, position);
    }

    @Override
    public void onFullScreen(Context context, int inFullScreen) {
        source.onFullScreen(context, inFullScreen);
    }

    @Override
    public void onStart(Context context) {
        source.onStart(context);
    }

    @Override
    public void recordImpression(View view) {
        // Impression reporting is left to the caller: nothing here calls it when the item is
        // created or its view is built.
        source.recordImpression(view);
    }
}
