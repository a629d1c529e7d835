/*
 * Callbacks passed with a lock-screen registration to steer its showing.
 */
package com.bririra.mob.emp;

/**
 * 控制锁屏展示逻辑
 */
public interface IShowListener {
    boolean onShow();
    void onLockScreen(boolean show, int fromType);

}
