package com.bririra.mob.emp;

import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * 信息流与锁屏的通用接口
 */
public interface IFeatureApi {

    /**
     * 显示 带有子渠道
     * @param parentView 父容器
     * @param channel 子渠道
     */
    void show(ViewGroup parentView, String channel);

    /**
     * 显示锁屏
     * @param parentView 父容器
     * @param channel 子渠道
     */
    void showLockScreen(ViewGroup parentView, String  channel);

    /**
     * 是否可以显示锁屏
     */
    boolean isCanShowLockScreen();

    /**
     * 显示锁屏
     */
    void showLockScreen(long showTime);


    /**
     * 销毁
     */
    void destory();

    /**
     * 响应按键
     * @param keyCode 按键码
     * @param event 按键事件
     */
    boolean onKeyUp(int keyCode, KeyEvent event);

}
