package com.bririra.mob.emp;

/**
 * 锁屏数据接口
 */
public interface LockScreenApi extends IFeatureApi {
}
