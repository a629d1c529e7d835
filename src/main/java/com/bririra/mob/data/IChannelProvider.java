package com.bririra.mob.data;

/**
 * Block插件提供资讯频道信息能力
 */
public interface IChannelProvider {

    /**
     * 获取频道配置信息
     */
    void getAllChannels(ChannelProviderListener callback);
}
