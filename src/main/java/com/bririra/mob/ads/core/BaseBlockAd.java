package com.bririra.mob.ads.core;

import android.content.Context;

import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.protocol.InitializeListener;
import com.bririra.mob.utils.BlockHolder;
import com.obrivel.mob.protocol.BlockManagerProvider;

/**
 * Base of the ad facades: the ad object comes from the ad block's IMobAdsManager, now or once the
 * ad block has loaded; calls made before that are queued.
 */
public abstract class BaseBlockAd<T> {

    protected volatile T mBlockAdInstance;
    private final BlockHolder.ActionQueue mActions = new BlockHolder.ActionQueue();
    private InitializeListener mInitListener;

    public BaseBlockAd(Context context) {
        AdSdk.getInstance().initIfNeeded(context);
    }

    protected abstract T getBlockAdInstance(IMobAdsManager manager);

    private T createBlockAdInstance() {
        IMobAdsManager manager = AdSdk.getInstance().createManager();
        return manager == null ? null : getBlockAdInstance(manager);
    }

    protected void prepareBlockAdInstance() {
        T instance = createBlockAdInstance();
        if (instance != null) {
            onNewBlockAdInstance(instance);
            return;
        }
        mInitListener = new InitializeListener() {
            @Override
            public void onInitSuccess(IBlock block) {
                BlockHolder.ActionQueue.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBlockAdInstance != null || mInitListener == null) {
                            return;
                        }
                        T instance = createBlockAdInstance();
                        if (instance != null) {
                            onNewBlockAdInstance(instance);
                        } else {
                            mActions.fail();
                        }
                    }
                });
            }
        };
        BlockManagerProvider.getInstance().getManager().addInitializeListener(mInitListener, true);
    }

    protected void onNewBlockAdInstance(T blockAd) {
        mBlockAdInstance = blockAd;
        removeInitListener();
        mActions.runAll();
    }

    protected void saveAction(String key, Runnable action, boolean replace) {
        mActions.add(key, action, null, 0, null, replace);
    }

    /**
     * timeoutAction runs when no ad object came within timeoutMs; failAction when the ad block has
     * loaded but made none.
     */
    protected void saveAction(String key, Runnable action, Runnable timeoutAction, long timeoutMs,
                              Runnable failAction, boolean replace) {
        mActions.add(key, action, failAction, timeoutMs, timeoutAction, replace);
    }

    protected void cancel() {
        removeInitListener();
        mActions.clear();
    }

    private void removeInitListener() {
        if (mInitListener != null) {
            BlockManagerProvider.getInstance().getManager().removeInitializeListener(mInitListener);
            mInitListener = null;
        }
    }
}
