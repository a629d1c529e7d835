// Stand-in for the Toutiao (Pangle) ad SDK's TTNativeAd: a feed ad with a title and a placeholder view; registering views reports onAdShow, and clicks.
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    private final View view;
    private final String title;

    TTNativeAd(View view, String title) {
        this.view = view;
        this.title = title;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public Bitmap getAdLogo() { return null; }
    public View getAdView() { return view; }
    public int getAppSize() { return 0; }
    public String getButtonText() { return ""; }
    public String getDescription() { return ""; }
    public List<FilterWord> getFilterWords() { return Collections.emptyList(); }
    public List<TTImage> getImageList() { return Collections.emptyList(); }
    public int getImageMode() { return 3; }
    public int getInteractionType() { return 0; }
    public String getSource() { return ""; }
    public String getTitle() { return title; }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        listener.onAdClicked(clicked, TTNativeAd.this);
                    }
                });
            }
        }
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}
