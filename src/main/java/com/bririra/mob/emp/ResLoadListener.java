/*
 * Single-method callback for successful resource initialization.
 */
package com.bririra.mob.emp;

/**
 * 资源加载回调
 */
public interface ResLoadListener {

    void onInitSuccess();

}
