/*
 * Extends the base ads manager with global setters for the app ID, the user ID, SDK logging, use
 * of the application context and whether landing pages may show on a locked screen.
 */
package com.bririra.mob.ads.interfaces;

public interface IMobAdsManager extends  ITYAdsManager{


    void setAppId(String appId);

    void setUserId(String userId);

    // 开启/关闭SDK日志
    void setLogSwitch(boolean allow);

    void setAllowApplicationContext(boolean allow);

    // 设置是否允许在屏幕锁定时展示落地页
    void setAllowLandingPageShowWhenScreenLock(boolean allow);

}
