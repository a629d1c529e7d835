package com.bririra.mob.emp;

/**
 * 锁屏管理接口
 */
public interface ILockScreenController {


    //在关闭屏幕时
    String WHEN_SCREEN_OFF = "1";


    //锁屏页在满足 1 的情况下并且 在充电的时候
    String WHEN_SCREEN_OFF_AND_CHARGING = "2";

    //如果使用了业务的接口 是有此校验的
    String STOP = "3";
    /**
     * 如果你不进行任何配置时 使用默认锁屏策略
     */
    String DEFAULT = "4";


    /**
     * 锁屏是否已存在
     */
    boolean isLockScreenExisted();

    /**
     * 注册 shiple
     */
    void registerLockScreen(String shiple, IShowListener showListener);

    /**
     * 显示锁屏
     * 当registerLockScreen 后 可以调用 此方法显示锁屏 锁屏显示策略是根据 registerLockScreen 进行的 库内部已经做了逻辑处理
     */
    void show();


}
