package com.bririra.mob.emp;

import android.app.Activity;

/**
 * Implementations receive the Activity in which the lock screen is to be shown.
 */
public interface InitLockScreenActivity {

    /**
     * 初始化 锁屏
     * @param activity 用于显示锁屏的 Activity
     */
    void init(Activity activity);


}
