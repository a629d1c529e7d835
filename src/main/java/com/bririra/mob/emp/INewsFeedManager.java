package com.bririra.mob.emp;

/**
 * 信息流管理接口
 */
public interface INewsFeedManager {

    /**
     * 全局设置
     */
    IGlobalConfig getGlobalConfig();


    /**
     * 锁屏控制
     */
    ILockScreenController getLockScreenController();

}
