package com.bririra.mob.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The host interfaces the block answers each proxy key with.
 */
public class BridgeClassNames {
    public static final Map<String, String> classNames = new HashMap<>();

    static {
        classNames.put("MobAdsManager", "com.bririra.mob.ads.interfaces.IMobAdsManager");
        classNames.put("NewsFeedManager", "com.bririra.mob.emp.INewsFeedManager");
        classNames.put("InfoFlowApi", "com.bririra.mob.emp.InfoFlowApi");
        classNames.put("LockScreenApi", "com.bririra.mob.emp.LockScreenApi");
        classNames.put("IChannelProvider", "com.bririra.mob.data.IChannelProvider");
        classNames.put("ILinkActiveManager", "com.bririra.mob.emp.deeplink.ILinkActiveManager");
        classNames.put("activityBridgeFactory", "com.bririra.mob.activity.IBridgeFactory");
    }
}
