/*
 * Drives the SDK's NativeExpressAD and also serves as its listener, so load results and per-view
 * events all arrive here first. create stores the caller's load listener and builds the SDK object
 * with this instance as its listener, applying muted video autoplay, the confirm policy and the
 * browser type; load then requests ads. Each load's SDK views are wrapped in GdtNatExpressAdView,
 * and render, exposure, click and close events find their wrapper by view identity to reach that
 * wrapper's own event listener. destory empties the wrapper list, after which such events reach no
 * listener.
 */
package com.bririra.mob.ads.aggregation.gdt.nativeexpress;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IAdSize;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtExpressADView;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressAd;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressAdListener;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SDK's listener itself and routes per-view events to the listener on the matching
 * wrapper from any load.
 */
public class GdtNatExpressAd implements NativeExpressAD.NativeExpressADListener, IGdtNatExpressAd {
    private static final String TAG = "GdtNatExpressAd";

    /**
     * Set in create; receives load results and no-ad errors.
     */
    private IGdtNatExpressAdListener listener;
    private NativeExpressAD nativeExpressAD;
    private VideoOption videoOption = null;
    /**
     * Both settings are read only in create, so setBrowserType and setDownloadConfirmPolicy must
     * be called before it.
     */
    private int browserType;
    private int downloadConfirmPolicy;
    /**
     * Wrappers from all loads so far, kept so that views of earlier loads still receive routed
     * events. Each load hands onADLoaded a new list holding only that load's wrappers.
     */
    private List<IGdtExpressADView> result = new ArrayList<IGdtExpressADView>();
    @Override
    public void onNoAD(AdError adError) {
        listener.onNoAD(adError.getErrorMsg());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {

        listener.onADLoaded(convert(list));


    }

    /**
     * Builds the per-load list and appends it to result in one pass, so the caller and the router
     * hold the same wrapper objects and a listener set on a returned wrapper is found later.
     */
    private List<IGdtExpressADView> convert(List<NativeExpressADView> adList){
        List<IGdtExpressADView> loaded = new ArrayList<IGdtExpressADView>();
        if (adList != null) {
            // Null SDK views are skipped; a null list yields an empty list.
            for (NativeExpressADView adView : adList) {
                if (adView != null) {
                    loaded.add(new GdtNatExpressAdView(adView));
                }
            }
        }
        result.addAll(loaded);
        return loaded;
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        // Events for views with no wrapper, or whose wrapper has no listener, are dropped
        // silently.
        IGdtNatExpressEventListener eventListener = getEventListener(adView);
        if(eventListener!=null){
            eventListener.onRenderFail();
        }
    }

    /**
     * 1 gives Inner, 2 gives Sys; 0 and any other value give Inner.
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

    // Finds the event listener registered on the wrapper of the given SDK view.
    private IGdtNatExpressEventListener getEventListener(NativeExpressADView adView){
        if(!result.isEmpty()){
            for (IGdtExpressADView expressADView : result) {
                // Matches by reference, since a wrapper's getAdView returns the very SDK view it
                // wraps; the cast holds because convert adds only GdtNatExpressAdView entries. The
                // first match wins, and a match with no registered listener still returns null.
                if(expressADView.getAdView()==adView){
                    GdtNatExpressAdView gdtNatExpressAdView = (GdtNatExpressAdView)expressADView;
                    return gdtNatExpressAdView.getListener();

                }
            }
        }
        // No wrapper found, for instance after destory cleared result.
        return null;
    }
    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        IGdtNatExpressEventListener eventListener = getEventListener(adView);
        if(eventListener!=null){
            eventListener.onRenderSuccess();
        }
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        IGdtNatExpressEventListener eventListener = getEventListener(adView);
        if(eventListener!=null){
            eventListener.onAdShow();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        IGdtNatExpressEventListener eventListener = getEventListener(adView);
        if(eventListener!=null){
            eventListener.onADClicked();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        IGdtNatExpressEventListener eventListener = getEventListener(adView);
        if(eventListener!=null){
            eventListener.onADClosed();
        }
    }

    /**
     * Leaving the app and overlay open or close have no routed counterpart.
     */
    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }


    @Override
    public void create(Context context, IAdSize size, String appId, String placeId, IGdtNatExpressAdListener listener) {
        this.listener = listener;


        // The SDK object takes this instance as its listener, so its callbacks land in the methods
        // above.
        nativeExpressAD = new NativeExpressAD(context, new ADSize(size.getWidth(),size.getHeight()),
                appId,placeId,this);

        // Express video uses autoplay policy 0 and starts muted.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Policy 0 selects Default, 1 selects NOConfirm, and other values leave the SDK setting
        // untouched.
        if(downloadConfirmPolicy == 0){
            nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);

        }else if(downloadConfirmPolicy == 1){
            nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        }
        nativeExpressAD.setBrowserType(getBrowserType());

    }

    @Override
    public void destory() {
        // Only forgets the wrappers; the SDK views are destroyed through each wrapper's destroy.
        result.clear();
    }

    @Override
    public void load(int count) {
        // Does nothing until create has built the SDK object.
        if(nativeExpressAD!=null){
            nativeExpressAD.loadAD(count);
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
