/*
 * Adapts one SDK NativeADDataRef to IGdtNativeAdItem, passing most getters and the click and
 * exposure calls straight to the ref. Instances come only from wrapList, since the constructor is
 * private. App status is the one value translated rather than passed through.
 */
package com.bririra.mob.ads.aggregation.gdt.nativ;

import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativ.IGdtNativeAdItem;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdItem implements IGdtNativeAdItem {
    private NativeADDataRef adRef;
    private GdtNativeAdItem(NativeADDataRef adRef){
        this.adRef = adRef;
    }
    /**
     * Returns null for a null input; otherwise a new list with one wrapper per ref in the same
     * order, so an empty input gives an empty list.
     */
    public static List<IGdtNativeAdItem> wrapList(List<NativeADDataRef> adRefList){
        if(adRefList==null){
            return null;
        }
        List<IGdtNativeAdItem> result = new ArrayList<IGdtNativeAdItem>();
        for (NativeADDataRef adRef : adRefList) {
            result.add(new GdtNativeAdItem(adRef));
        }
        return result;
    }

    @Override
    public double getAPPPrice() {
        return adRef.getAPPPrice();
    }

    @Override
    public int getAPPScore() {
        return adRef.getAPPScore();
    }

    // Maps the SDK's app status codes to this library's status values.
    @Override
    public int getAPPStatus() {
        // For example an SDK status of 4 returns 2 and 8 returns 1, while SDK status 2 and any
        // unlisted code both return 5.
        switch (adRef.getAPPStatus()){
            case 2:
                return 5;
            case 1:
                return 0;
            case 0:
                return 3;
            case 4:
                return 2;
            case 8:
                return 1;
            case 16:
                return 4;
            default:
                return 5;
        }
    }

    @Override
    public int getAdPatternType() {
        return adRef.getAdPatternType();
    }

    @Override
    public int getBigPicWidth() {
        return adRef.getPictureWidth();
    }

    @Override
    public int getBitPicHeight() {
        return adRef.getPictureHeight();
    }

    @Override
    public String getDesc() {
        return adRef.getDesc();
    }

    @Override
    public long getDownloadCount() {
        return adRef.getDownloadCount();
    }

    @Override
    public String getIconUrl() {

        return adRef.getIconUrl();
    }

    @Override
    public List<String> getImgList() {

        return adRef.getImgList();
    }

    @Override
    public String getImgUrl() {

        return adRef.getImgUrl();
    }

    @Override
    public int getProgress() {

        return adRef.getProgress();
    }

    @Override
    public String getTitle() {

        return adRef.getTitle();
    }

    @Override
    public boolean isAPP() {
        return adRef.isAPP();
    }

    @Override
    public boolean isVideoType() {
        // True only when the SDK pattern type is 2, the same check
        // GdtNatExpressAdView.isNativeVideo makes.
        return adRef.getAdPatternType() == 2;
    }

    /**
     * Click and exposure reports reach the SDK ref with the caller's view unchanged.
     */
    @Override
    public void onClicked(View clickView) {
        adRef.onClicked(clickView);
    }

    @Override
    public void onExposured(View exposureView) {
        adRef.onExposured(exposureView);
    }

    @Override
    public void destory() {

    }
}
