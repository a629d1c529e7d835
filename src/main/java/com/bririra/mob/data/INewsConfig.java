/*
 * Groups channels into feeds, image and video lists, and also exposes a handler string.
 */
package com.bririra.mob.data;

import java.util.List;

public interface INewsConfig {
    /**
     * 返回Feeds频道列表
     */
    public List<INativChannel> getFeedsChannelList();

    /**
     * 返回配图频道列表
     */
    public List<INativChannel> getImageChannelList();

    /**
     * 返回视频频道列表
     */
    public List<INativChannel> getVideosChannelList();

    public String getChannelsHandler();
}
