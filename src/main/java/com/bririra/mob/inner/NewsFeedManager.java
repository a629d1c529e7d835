/*
 * Singleton front for INewsFeedManager that resolves the real implementation from the block proxy
 * under the key "NewsFeedManager" and delegates to it. The single instance is built eagerly when
 * the class loads, and its constructor asks BlockHolder to prepare the block instance. Both
 * getters return null while no implementation has been resolved, so GlobalConfig's lookup can
 * yield null too.
 */
package com.bririra.mob.inner;

import com.bririra.mob.emp.IGlobalConfig;
import com.bririra.mob.emp.ILockScreenController;
import com.bririra.mob.emp.INewsFeedManager;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.utils.BlockHolder;

public class NewsFeedManager extends BlockHolder<INewsFeedManager> implements INewsFeedManager {

    private static INewsFeedManager sInstance = new NewsFeedManager();

    private NewsFeedManager() {
        prepareBlockInstance();
    }

    public static INewsFeedManager getInstance() {
        return sInstance;
    }

    @Override
    protected INewsFeedManager getBlockInstance() {
        IBlock blockProxy = BlockManager.getInstance().getBlockProxy();
        if (blockProxy == null) {
            return null;
        }
        // Null results arise when the block manager has no proxy, or when the proxy returns
        // nothing or an object that is not an INewsFeedManager.
        Object instance = blockProxy.getBlockProxy("NewsFeedManager", null);
        if (instance != null && instance instanceof INewsFeedManager) {
            return (INewsFeedManager) instance;
        }
        return null;
    }

    @Override
    public IGlobalConfig getGlobalConfig() {
        if (mBlockInstance == null) {
            return null;
        }
        return mBlockInstance.getGlobalConfig();
    }

    @Override
    public ILockScreenController getLockScreenController() {
        if (mBlockInstance == null) {
            return null;
        }
        return mBlockInstance.getLockScreenController();
    }
}
