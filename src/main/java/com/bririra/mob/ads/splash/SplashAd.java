package com.bririra.mob.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.bririra.mob.ads.core.BaseBlockAd;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.interfaces.splash.ISplashAd;
import com.bririra.mob.ads.interfaces.splash.SplashAdListener;

/**
 * 开屏广告: the ad block's splash ad is made (and shown in the container) as soon as the block can
 * make it; "101" when it could not within a second, "102" when the loaded block made none.
 */
public class SplashAd extends BaseBlockAd<ISplashAd> implements ISplashAd {

    private Context mContext;
    private ViewGroup mContainer;
    private SplashAdRequest mRequest;
    private volatile SplashAdListener mListener;

    public SplashAd(Context context, ViewGroup container, SplashAdRequest request, SplashAdListener listener) {
        super(context);
        mContext = context;
        mContainer = container;
        mRequest = request;
        mListener = listener;
        prepareBlockAdInstance();
        if (mBlockAdInstance == null) {
            saveAction("show", new Runnable() {
                @Override
                public void run() {
                    // Making the instance has already shown the ad.
                }
            }, new Runnable() {
                @Override
                public void run() {
                    cancel();
                    if (mListener != null) {
                        mListener.onAdFailed("101", "Create real ad instance timeout");
                    }
                }
            }, 1000L, new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onAdFailed("102", "Create real ad instance failure");
                    }
                }
            }, false);
        }
    }

    @Override
    protected ISplashAd getBlockAdInstance(IMobAdsManager manager) {
        return manager.createSplashAd(mContext, mContainer, mRequest, mListener);
    }

    @Override
    public void destroy() {
        cancel();
        if (mBlockAdInstance != null) {
            mBlockAdInstance.destroy();
            mBlockAdInstance = null;
        }
        mContext = null;
        mContainer = null;
        mListener = null;
    }
}
