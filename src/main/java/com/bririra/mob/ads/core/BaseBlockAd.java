package com.bririra.mob.ads.core;

import android.content.Context;

import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.protocol.IBlockManager;
import com.bririra.mob.utils.BlockHolder;
import com.obrivel.mob.protocol.BlockManagerProvider;

/**
 * Base of the ad facades: the ad object comes from the ad block's IMobAdsManager, now or once the
 * ad block has loaded; calls made before that are queued (BlockHolder, over the ad block's manager).
 */
public abstract class BaseBlockAd<T> extends BlockHolder<T> {

    protected volatile T mBlockAdInstance;

    public BaseBlockAd(Context context) {
        AdSdk.getInstance().initIfNeeded(context);
    }

    protected abstract T getBlockAdInstance(IMobAdsManager manager);

    @Override
    protected T getBlockInstance() {
        IMobAdsManager manager = AdSdk.getInstance().createManager();
        return manager == null ? null : getBlockAdInstance(manager);
    }

    @Override
    protected IBlockManager getBlockManager() {
        return BlockManagerProvider.getInstance().getManager();
    }

    protected void prepareBlockAdInstance() {
        prepareBlockInstance();
    }

    @Override
    protected final void onNewBlockInstance(T instance) {
        onNewBlockAdInstance(instance);
    }

    protected void onNewBlockAdInstance(T blockAd) {
        mBlockAdInstance = blockAd;
        super.onNewBlockInstance(blockAd);
    }

    /**
     * The ad facades give the timeout action first: timeoutAction runs when no ad object came within
     * timeoutMs; failAction when the ad block has loaded but made none.
     */
    @Override
    protected void saveAction(String key, Runnable action, Runnable timeoutAction, long timeoutMs,
                              Runnable failAction, boolean replace) {
        super.saveAction(key, action, failAction, timeoutMs, timeoutAction, replace);
    }
}
