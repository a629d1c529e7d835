/*
 * Extends the shared feature contract with feed controls: pull-to-refresh, theming, scroll-to-top
 * and manual refresh, plus two more show overloads.
 */
package com.bririra.mob.emp;

import android.view.ViewGroup;

/**
 * 信息流内容接口
 */
public interface InfoFlowApi extends IFeatureApi {

    /**
     * 是否启用下拉刷新
     * @param enable 是否启用
     */
    void setPullToRefreshEnabled(boolean enable);


    /**
     * 设置主题色
     * @param iThemeConfig 主题配置
     */
    void setThemeConfig(IThemeConfig iThemeConfig);

    /**
     * 滚动到顶部
     */
    boolean scrollToTop();


    /**
     * 执行刷新
     */
    boolean executeRefresh();

    /**
     * Adds a from argument to the two-argument show.
     */
    void show(ViewGroup parent, String channel, String from);

    /**
     * Same as the overload above, with a further slot ID.
     */
    void show(ViewGroup parent, String channel, String from, String slotID);
}
