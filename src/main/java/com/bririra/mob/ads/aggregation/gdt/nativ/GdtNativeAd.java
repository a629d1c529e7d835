/*
 * Wraps the SDK's NativeAD behind IGdtNatAd: create builds the SDK object with an adapter
 * listener, and load asks it for a number of ads. Loaded SDK data refs are wrapped by
 * GdtNativeAdItem.wrapList before they reach the caller's listener, and a failure passes on only
 * the error message. Browser type and download confirm policy are plain fields read inside create,
 * so their setters must run before create to take effect.
 */
package com.bririra.mob.ads.aggregation.gdt.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativ.IGdtNatAd;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativ.IGdtNatAdListener;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativ.IGdtNativeAdItem;

import java.util.List;

public class GdtNativeAd implements IGdtNatAd {

    private NativeAD nativeAd;
    private int browserType;
    private int downloadConfirmPolicy;

    /**
     * Maps the stored int to the SDK enum: 1 gives Inner, 2 gives Sys, and any other value,
     * including the unset 0, falls back to Inner.
     */
    private BrowserType getBrowserType(){


        switch (browserType){
            case 1:
                return BrowserType.Inner;
            case 2:
                return BrowserType.Sys;
            default:
                return BrowserType.Inner;
        }

    }
    @Override
    public void create(Context context, String appId, String posId, final IGdtNatAdListener listener) {
        nativeAd = new NativeAD(context, appId, posId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if(listener!=null) {
                    List<IGdtNativeAdItem> result = GdtNativeAdItem.wrapList(list);
                    listener.onNativeLoad(result);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if(listener!=null){
                    listener.onNativeFail(adError.getErrorMsg());
                }
            }

            // Per-ad errors and status changes are not forwarded to the caller's listener.
            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }
        });
        nativeAd.setBrowserType(getBrowserType());
        // Policy 0 selects Default and 1 selects NOConfirm; any other value leaves the SDK's own
        // setting in place.
        if(downloadConfirmPolicy == 0){
            nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        }else if(downloadConfirmPolicy == 1){
            nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        }
    }

    @Override
    public void destory() {

    }

    @Override
    public void load(int count) {
        // Before create the SDK object is null, so load does nothing.
        if(nativeAd!=null) {
            nativeAd.loadAD(count);
        }
    }

    @Override
    public void setBrowserType(int browserType) {
        this.browserType = browserType;
    }

    @Override
    public void setDownloadConfirmPolicy(int policy) {
        this.downloadConfirmPolicy = policy;
    }


}
