/*
 * Stands in for a banner ad whose real implementation comes from an IMobAdsManager through
 * BaseBlockAd. The listener and refresh settings are kept locally. Each setter call pushes them to
 * the real instance if one exists, and onNewBlockAdInstance pushes them again when a new instance
 * arrives. loadAd runs at once when the instance exists and is otherwise deferred through
 * saveAction. After destroy, loadAd and both setters return without doing anything.
 */
package com.bririra.mob.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.bririra.mob.ads.core.BaseBlockAd;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.interfaces.banner.BannerAdListener;
import com.bririra.mob.ads.interfaces.banner.IBannerAd;
import com.bririra.mob.ads.interfaces.banner.IBannerAdRequest;
import com.bririra.mob.ads.interfaces.base.IADView;

public class BannerAd extends BaseBlockAd<IBannerAd> implements IBannerAd {

    private Context mContext;
    private ViewGroup mViewGroup;
    private BannerAdListener mBannerAdListener;
    private long mRefreshTimeSeconds;
    /**
     * Volatile, so a destroy on one thread is seen by the checks in loadAd and the setters on
     * another.
     */
    private volatile boolean mIsDestroy;

    public BannerAd(Context context) {
        super(context);
        mContext = context;
        // The fields are assigned before this call because getBlockAdInstance reads mContext and
        // mViewGroup.
        prepareBlockAdInstance();
    }

    public BannerAd(Context context, ViewGroup viewGroup) {
        super(context);
        mContext = context;
        mViewGroup = viewGroup;
        prepareBlockAdInstance();
    }

    @Override
    public void destroy() {
        mIsDestroy = true;
        cancel();
        // The instance is destroyed and then nulled, so later reads of mBlockAdInstance find
        // nothing to call.
        if (mBlockAdInstance != null) {
            mBlockAdInstance.destroy();
            mBlockAdInstance = null;
        }

        mContext = null;
        mViewGroup = null;
        mBannerAdListener = null;
    }

    @Override
    public IADView getADView() {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if destroy clears the field in between.
        IBannerAd blockAdInstance = mBlockAdInstance;
        if(blockAdInstance == null){
            return null;
        }
        return blockAdInstance.getADView();
    }

    @Override
    protected IBannerAd getBlockAdInstance(IMobAdsManager mobAdsManager) {
        return mobAdsManager.createBannerAd(mContext, mViewGroup);
    }

    @Override
    public void loadAd(final IBannerAdRequest request) {
        if (mIsDestroy) {
            return;
        }
        IBannerAd blockAdInstance = mBlockAdInstance;
        if (blockAdInstance != null) {
            blockAdInstance.loadAd(request);
        } else {
            // On the deferred path the first runnable performs the load, the second reports code
            // 101 on timeout and the third reports code 102 on failure; the values 1000 and false
            // are passed on to saveAction.
            saveAction("loadAd", new Runnable() {
                @Override
                public void run() {
                    mBlockAdInstance.loadAd(request);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (mBannerAdListener != null) {
                        mBannerAdListener.onAdFailed("101", "Create real ad instance timeout");
                    }
                }
            }, 1000, new Runnable() {
                @Override
                public void run() {
                    if (mBannerAdListener != null) {
                        mBannerAdListener.onAdFailed("102", "Create real ad instance failure");
                    }
                }
            }, false);
        }
    }

    @Override
    protected void onNewBlockAdInstance(IBannerAd ad) {
        // Replays the stored settings so that values set before the instance existed are not lost;
        // refresh is 0 if setRefresh was never called.
        super.onNewBlockAdInstance(ad);
        ad.setListener(mBannerAdListener);
        ad.setRefresh(mRefreshTimeSeconds);
    }

    @Override
    public void setListener(BannerAdListener bannerAdListener) {
        if (mIsDestroy) {
            return;
        }
        mBannerAdListener = bannerAdListener;
        IBannerAd blockAdInstance = mBlockAdInstance;
        if (blockAdInstance != null) {
            blockAdInstance.setListener(bannerAdListener);
        }
    }

    @Override
    public void setRefresh(long refreshTimeSeconds) {
        if (mIsDestroy) {
            return;
        }
        mRefreshTimeSeconds = refreshTimeSeconds;
        IBannerAd blockAdInstance = mBlockAdInstance;
        if (blockAdInstance != null) {
            blockAdInstance.setRefresh(mRefreshTimeSeconds);
        }
    }
}
