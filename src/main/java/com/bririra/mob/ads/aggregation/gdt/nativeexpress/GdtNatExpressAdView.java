/*
 * Wraps one SDK NativeExpressADView so callers can render it, read its data, attach listeners and
 * destroy it. Only GdtNatExpressAd creates these, through the package-private constructor, and it
 * later reads getListener to deliver render, exposure, click and close events for this view. Video
 * events instead go from the SDK straight to the adapter installed by setMediaListener.
 */
package com.bririra.mob.ads.aggregation.gdt.nativeexpress;

import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IAdBean;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtExpressADView;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressEventListener;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressMediaListener;

public class GdtNatExpressAdView implements IGdtExpressADView{
    GdtNatExpressAdView(NativeExpressADView adView){
       this.nativeExpressADView = adView;
    }

    private NativeExpressADView nativeExpressADView;

    /**
     * Created on the first getData call and reused afterwards.
     */
    private IAdBean adBean;
    /**
     * Stored here and read by GdtNatExpressAd when it routes SDK events for this view; null until
     * set.
     */
    private IGdtNatExpressEventListener listener;
    @Override
    public void destroy() {
      nativeExpressADView.destroy();
    }

    @Override
    public View getAdView() {
        return nativeExpressADView;
    }

    @Override
    public IAdBean getData() {
        // The bound data is read once; later calls return the same adapter.
        if(adBean==null){
            adBean = new AdBeanAdapter(nativeExpressADView.getBoundData());
        }
        return adBean;
    }

    public IGdtNatExpressEventListener getListener() {
        return listener;
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    @Override
    public boolean isNativeVideo() {
        // Unlike getData, reads the bound data on each call, and is true only for pattern type 2.
        return nativeExpressADView.getBoundData().getAdPatternType() == 2;
    }

    @Override
    public void render() {

        nativeExpressADView.render();
    }


    @Override
    public void setMediaListener(final IGdtNatExpressMediaListener MediaListener) {
        // A null listener leaves the SDK's media listener as it was.
        if(MediaListener!=null) {
            // Each SDK video callback is forwarded without its view argument; errors pass only
            // their message, and onVideoReady passes the duration.
            nativeExpressADView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView ad) {
                    MediaListener.onVideoInit();
                }

                @Override
                public void onVideoLoading(NativeExpressADView ad) {
                    MediaListener.onVideoLoading();
                }

                @Override
                public void onVideoReady(NativeExpressADView ad, long videoDuration) {
                    MediaListener.onVideoReady(videoDuration);
                }

                @Override
                public void onVideoStart(NativeExpressADView ad) {
                    MediaListener.onVideoStart();
                }

                @Override
                public void onVideoPause(NativeExpressADView ad) {
                    MediaListener.onVideoPause();
                }

                @Override
                public void onVideoComplete(NativeExpressADView ad) {
                    MediaListener.onVideoComplete();
                }

                @Override
                public void onVideoError(NativeExpressADView ad, AdError error) {
                    MediaListener.onVideoError(error.getErrorMsg());
                }

                @Override
                public void onVideoPageOpen(NativeExpressADView ad) {
                    MediaListener.onVideoPageOpen();
                }

                @Override
                public void onVideoPageClose(NativeExpressADView ad) {
                    MediaListener.onVideoPageClose();
                }
            });
        }
    }

    @Override
    public void setNatExpressEventLinstener(IGdtNatExpressEventListener natExpressEventLinstener) {
        // Replacing the listener affects all later routed events, and passing null stops them.
        listener = natExpressEventLinstener;
    }

    /**
     * Null-tolerant view of the bound AdData: a null adData makes both getters return null.
     */
    class AdBeanAdapter implements IAdBean{
        AdData adData;

        AdBeanAdapter(AdData adData) {
            this.adData = adData;
        }

        @Override
        public String getDesc() {
            if(adData!=null){
               return adData.getDesc();
            }
            return null;
        }

        @Override
        public String getTitle() {
            if(adData!=null){
                return adData.getTitle();
            }
            return null;
        }
    }
}
