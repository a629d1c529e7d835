// Stand-in for the GDT (Tencent) ad SDK's NativeExpressADView: a solid-colour placeholder view; render() reports onRenderSuccess.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends View {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData data;

    NativeExpressADView(Context context, final String title, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        setBackgroundColor(Color.MAGENTA);
        this.listener = listener;
        this.data = new AdData() {
            public String getTitle() { return title; }
            public String getDesc() { return ""; }
            public int getAdPatternType() { return 1; }
        };
    }

    public AdData getBoundData() {
        return data;
    }

    public void render() {
        listener.onRenderSuccess(this);
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void destroy() {
    }
}
