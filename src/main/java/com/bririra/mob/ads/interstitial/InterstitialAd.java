/*
 * Interstitial ad that stands in for a real ad object made by an IMobAdsManager through
 * getBlockAdInstance, after the constructor calls prepareBlockAdInstance. While mBlockAdInstance
 * is null, loadAd and show are handed to saveAction as deferred runnables; once it is set, calls
 * go straight through. The listener is kept here and copied onto each new instance, so setListener
 * works before or after the instance arrives.
 */
package com.bririra.mob.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bririra.mob.ads.core.BaseBlockAd;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.interfaces.interstitial.IInterstitialAd;
import com.bririra.mob.ads.interfaces.interstitial.IInterstitialAdRequest;
import com.bririra.mob.ads.interfaces.interstitial.InterstitialAdListener;

public class InterstitialAd extends BaseBlockAd<IInterstitialAd> implements IInterstitialAd {

    private Context mContext;
    /**
     * Volatile so a change made by setListener or destroy is seen by the failure runnables that
     * read it later; after destroy nulls it they report nothing.
     */
    private volatile InterstitialAdListener mInterstitialAdListener;

    public InterstitialAd(Context context) {
        super(context);
        mContext = context;
        prepareBlockAdInstance();
    }

    @Override
    public void destroy() {
        cancel();
        if (null != mBlockAdInstance) {
            mBlockAdInstance.destroy();
            mBlockAdInstance = null;
        }
        mContext = null;
        mInterstitialAdListener = null;
    }

    @Override
    protected IInterstitialAd getBlockAdInstance(IMobAdsManager manager) {
        return manager.createInterstitialAd(mContext);
    }

    @Override
    public boolean isAdReady() {
        // The field is read once so the null check and the call use the same reference; with no
        // instance yet the ad reports not ready.
        IInterstitialAd blockAdInstance = mBlockAdInstance;
        return blockAdInstance == null ? false : blockAdInstance.isAdReady();
    }

    @Override
    public void loadAd(final IInterstitialAdRequest request) {
        IInterstitialAd blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.loadAd(request);
        } else {
            // No instance yet: the call is saved as "loadAd" with the real call, a "101" timeout
            // report and a "102" failure report, with 1000L and false also passed.
            saveAction("loadAd", new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the saved action runs, not the earlier null local, so
                    // it reaches the instance that exists by then.
                    mBlockAdInstance.loadAd(request);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialAdListener) {
                        mInterstitialAdListener.onAdFailed("101",
                                "Create real ad instance timeout");
                    }
                }
            }, 1000L, new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialAdListener) {
                        mInterstitialAdListener.onAdFailed("102",
                                "Create real ad instance failure");
                    }
                }
            }, false);
        }
    }

    @Override
    protected void onNewBlockAdInstance(IInterstitialAd blockAd) {
        super.onNewBlockAdInstance(blockAd);
        // Passes on a listener set before the instance existed; without this it would never reach
        // the real ad.
        blockAd.setListener(mInterstitialAdListener);
    }

    @Override
    public void setListener(InterstitialAdListener h5guardListener) {
        this.mInterstitialAdListener = h5guardListener;
        IInterstitialAd blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.setListener(h5guardListener);
        }
    }

    @Override
    public void show(final Activity activity) {
        IInterstitialAd blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.show(activity);
        } else {
            // Saved with only the action and true, so a deferred show carries no timeout or
            // failure report.
            saveAction("show", new Runnable() {
                @Override
                public void run() {
                    mBlockAdInstance.show(activity);
                }
            }, true);
        }
    }
}
