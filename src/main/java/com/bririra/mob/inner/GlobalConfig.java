/*
 * Holds configuration pairs until the real IGlobalConfig, fetched from NewsFeedManager, is
 * available, then replays them into it. setConfig forwards straight to mBlockInstance when that is
 * set and otherwise stores the pair in mConfigMap. onNewBlockInstance flushes that map and drops
 * it, and both paths lock on this object.
 */
package com.bririra.mob.inner;

import com.bririra.mob.emp.IGlobalConfig;
import com.bririra.mob.utils.BlockHolder;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfig extends BlockHolder<IGlobalConfig> implements IGlobalConfig {

    /**
     * Pending pairs, null while nothing is held; a later setConfig with the same key overwrites
     * the earlier value. Replay follows HashMap iteration order, which is unspecified.
     */
    private Map<String, Object> mConfigMap;

    public GlobalConfig() {
        prepareBlockInstance();
    }

    @Override
    protected IGlobalConfig getBlockInstance() {
        return NewsFeedManager.getInstance().getGlobalConfig();
    }

    @Override
    protected void onNewBlockInstance(IGlobalConfig instance) {
        super.onNewBlockInstance(instance);
        synchronized (this) {
            if (mConfigMap != null) {
                for (Map.Entry<String, Object> entry : mConfigMap.entrySet()) {
                    instance.setConfig(entry.getKey(), entry.getValue());
                }
                mConfigMap.clear();
                mConfigMap = null;
            }
        }
    }

    @Override
    public synchronized void setConfig(String key, Object value) {
        if (mBlockInstance != null) {
            mBlockInstance.setConfig(key, value);
            return;
        }
        if (mConfigMap == null) {
            mConfigMap = new HashMap<>();
        }
        mConfigMap.put(key, value);
    }
}
