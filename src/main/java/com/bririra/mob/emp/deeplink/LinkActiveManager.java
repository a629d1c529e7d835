/*
 * Fronts the deep-link ad feature with a proxy looked up by name from the block manager. Each call
 * goes straight to that proxy when mBlockInstance is set; otherwise it is stored with saveAction
 * as a Runnable to run later. Ad requests also register failure and timeout callbacks, so the
 * listener still hears back when no proxy appears.
 */
package com.bririra.mob.emp.deeplink;

import androidx.annotation.NonNull;

import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.utils.BlockHolder;

public class LinkActiveManager extends BlockHolder<ILinkActiveManager> implements ILinkActiveManager {

    public LinkActiveManager() {
        prepareBlockInstance();
    }

    @Override
    public void disable() {
        if (mBlockInstance != null) {
            mBlockInstance.disable();
        } else {
            // The Runnable reads mBlockInstance when it runs, not when it is saved, so it relies
            // on the field being set by then.
            saveAction("disable", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.disable();
                }
            }, true);
        }
    }

    @Override
    public void enable(@NonNull String appKey, @NonNull String deviceId) {
        if (mBlockInstance != null) {
            mBlockInstance.enable(appKey, deviceId);
        } else {
            saveAction("enable", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.enable(appKey, deviceId);
                }
            }, true);
        }
    }

    /**
     * Returns null when no block proxy exists or when the object found under the name
     * ILinkActiveManager is not of that type.
     */
    @Override
    protected ILinkActiveManager getBlockInstance() {
        IBlock iBlock = BlockManager.getInstance().getBlockProxy();
        if (iBlock != null) {
            Object object = iBlock.getBlockProxy("ILinkActiveManager", null);
            if (object != null && object instanceof ILinkActiveManager) {
                return (ILinkActiveManager) object;
            }
        }
        return null;
    }


    @Override
    public void getDeepLinkAds(@NonNull String appId, @NonNull String adsId, @NonNull IDeepLinkAdListener iDeepLinkAdListener) {
        // A null listener returns at once, since neither the result nor the deferred failure
        // callbacks would have anywhere to go.
        if (iDeepLinkAdListener == null) {
            return;
        }
        if (mBlockInstance != null) {
            mBlockInstance.getDeepLinkAds(appId, adsId, iDeepLinkAdListener);
        } else {
            // When deferred, code 102 reports that the instance could not be created, and code
            // 101, tied to the 10 * 1000 value, reports a timeout.
            saveAction("getDeepLinkAds", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.getDeepLinkAds(appId, adsId, iDeepLinkAdListener);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    iDeepLinkAdListener.onNativeFail("102", "create instance failure");
                }
            }, 10 * 1000, new Runnable() {
                @Override
                public void run() {
                    iDeepLinkAdListener.onNativeFail("101", "create instance timeout");
                }
            }, false);
        }
    }
}
