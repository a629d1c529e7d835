// Stand-in for the Baidu mob ads SDK's XNativeView: a feed ad's video view, a solid-colour placeholder that plays nothing.
package com.baidu.mobads.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

public class XNativeView extends View {
    public XNativeView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setNativeItem(NativeResponse item) {
    }

    public void handleCover() {
    }

    public void render() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }
}
