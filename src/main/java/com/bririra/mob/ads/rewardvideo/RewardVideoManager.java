/*
 * Reward video manager that forwards loadRewardVideoAd to a real IRewardVideoManager once
 * getBlockAdInstance has supplied one. Until then the load is saved through saveAction with a
 * deferred call plus "101" timeout and "102" failure reports. The listener is not stored; it
 * travels with each request and is captured by the saved runnables. After destroy, loads are
 * ignored.
 */
package com.bririra.mob.ads.rewardvideo;

import android.content.Context;

import com.bririra.mob.ads.core.BaseBlockAd;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoAdListener;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoManager;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoRequest;

public class RewardVideoManager extends BaseBlockAd<IRewardVideoManager> implements IRewardVideoManager {

    private Context mContext;
    private volatile boolean mIsDestroy;

    public RewardVideoManager(Context context) {
        // The base class gets the application context, while mContext keeps the given context for
        // creating the real manager.
        super(context.getApplicationContext());
        mContext = context;
        prepareBlockAdInstance();
    }

    @Override
    public void destroy() {
        mIsDestroy = true;
        cancel();
        if (null != mBlockAdInstance) {
            mBlockAdInstance.destroy();
            mBlockAdInstance = null;
        }
        // No listener field to clear here, since each listener lives only in the runnables of its
        // own request.
        mContext = null;
    }

    @Override
    protected IRewardVideoManager getBlockAdInstance(IMobAdsManager manager) {
       return manager.createRewardVideoManager(mContext) ;
    }

    @Override
    public void loadRewardVideoAd(final IRewardVideoRequest request, final IRewardVideoAdListener adListener) {
        if (mIsDestroy) {
            return;
        }
        IRewardVideoManager blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.loadRewardVideoAd(request, adListener);
        } else {
            // Saved as "loadRewardVideoAd", with 1000L passed between the timeout and failure
            // reports and false last.
            saveAction("loadRewardVideoAd", new Runnable() {
                @Override
                public void run() {
                    mBlockAdInstance.loadRewardVideoAd(request, adListener);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The per-call listener may be null, so both reports check it before calling
                    // onError.
                    if (null != adListener) {
                        adListener.onError("101","Create real ad instance timeout");
                    }
                }
            }, 1000L, new Runnable() {
                @Override
                public void run() {
                    if (null != adListener) {
                        adListener.onError("102","Create real ad instance failure");
                    }
                }
            }, false);
        }
    }

}
