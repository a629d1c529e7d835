/*
 * Drives a Baidu XNativeView video player for one native response. The constructor wraps the
 * response in a NativeResponseWrapper whose click callback forwards to whatever listener is set at
 * click time; create builds the player once, the player methods each do nothing until create has
 * run, and the click listener can be set at any time.
 */
package com.bririra.mob.ads.aggregation.baidu.nativ;

import android.content.Context;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.XAdNativeResponse;
import com.baidu.mobads.component.XNativeView;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.BaiduVideoViewClickListener;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.IBaiduNativeView;

public class BaiduNativeView implements IBaiduNativeView {

    private NativeResponse source;
    private XNativeView videoView;
    private BaiduVideoViewClickListener listener;

    BaiduNativeView(NativeResponse source) {

        // The cast throws ClassCastException if the response is not an XAdNativeResponse.
        this.source = new NativeResponseWrapper((XAdNativeResponse) source,
                new BaiduVideoViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the field at click time, so the listener may be set or replaced
                        // after construction; with none set, clicks are dropped.
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                });
    }

    @Override
    public void create(Context context) {
        // Repeated calls keep the first player, so a later context is ignored.
        if (videoView == null) {
            videoView = new XNativeView(context);
        }
    }

    @Override
    public View getXNativeView(){
        // Null until create has run.
        return videoView;
    }

    @Override
    public void handleCover() {
        if (videoView != null) {
            videoView.handleCover();
        }
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void render() {
        if (videoView != null) {
            videoView.render();
        }
    }

    @Override
    public void resume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void setNativeItem() {
        if (videoView != null) {
            videoView.setNativeItem(source);
        }

    }

    @Override
    public void setVideoViewClickListener(BaiduVideoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        if (videoView != null) {
            videoView.stop();
        }
    }
}
