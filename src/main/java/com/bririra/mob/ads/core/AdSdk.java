/*
 * Singleton holding ad configuration that initialization and manager creation both read. init
 * registers options with BlockChecker and recovers a block using the current appId, so setAppId
 * must come before init for the id to be passed. createManager then looks up a proxy by name and
 * copies the stored settings onto it.
 */
package com.bririra.mob.ads.core;

import android.content.Context;

import com.bririra.mob.ads.aggregation.AdAggregation;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.provider.MobProvider;
import com.obrivel.mob.BlockChecker;
import com.obrivel.mob.protocol.BlockManagerProvider;

public class AdSdk {
    private static AdSdk instance = new AdSdk();
    private final AdAggregation aggregation = new AdAggregation();
    /**
     * Boxed Boolean settings stay null until set; null means createManager leaves the manager's
     * own value untouched.
     */
    private Boolean allowApplicationContext;
    private String appId;
    private Boolean logSwitch;
    private Boolean allowLandingPageShowWhenScreenLock;
    /**
     * Volatile so initIfNeeded sees a flag set by init on another thread; it is set before the
     * BlockChecker calls run.
     */
    private volatile boolean initialized;
    private String userId;

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        initialized = true;
        BlockChecker.setUpdateKey("yly01");
        BlockChecker.putOption("__mob_ads_file_provider_path__", MobProvider.class.getName());
        BlockChecker.recoverBlock(context, "ylyad_resource", "YLY_AD_SDK",appId,null,null,"2.3.2.0");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAllowLandingPageShowWhenScreenLock(boolean allowLandingPageShowWhenScreenLock) {
        this.allowLandingPageShowWhenScreenLock = allowLandingPageShowWhenScreenLock;
    }

    public String getAppId() {
        return appId;
    }

    public void initIfNeeded(Context context) {
        if (initialized) {
            return;
        }
        init(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    IMobAdsManager createManager() {
        final Object blockProxy = BlockManagerProvider.getInstance().getBlockManager().getBlockProxy("MobAdsManager", null, aggregation);
        // Returns null when no proxy is available or when it does not implement IMobAdsManager, so
        // callers must handle a null manager.
        if (blockProxy == null || !(blockProxy instanceof IMobAdsManager)) {
            return null;
        }
        final IMobAdsManager manager = (IMobAdsManager) blockProxy;
        manager.setAppId(appId);
        manager.setUserId(userId);
        if (allowLandingPageShowWhenScreenLock != null) {
            manager.setAllowLandingPageShowWhenScreenLock(allowLandingPageShowWhenScreenLock);
        }
        if (allowApplicationContext != null) {
            manager.setAllowApplicationContext(allowApplicationContext);
        }
        if (logSwitch != null) {
            manager.setLogSwitch(logSwitch);
        }
        return manager;
    }

}
