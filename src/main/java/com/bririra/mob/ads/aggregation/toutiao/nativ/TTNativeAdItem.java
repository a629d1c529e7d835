/*
 * Wraps the SDK's TTFeedAd behind the ITTNativeAdItem interface. fromFeedAds turns the SDK's load
 * result into one wrapper per ad, and most getters forward straight to the wrapped feed ad. Image
 * and filter word lists are converted on first request and cached. Click, show and download
 * callbacks from the SDK are relayed to this module's own listener types.
 */
package com.bririra.mob.ads.aggregation.toutiao.nativ;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTImage;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeAdItem;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.TTAdDownloadListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.TTAdInteractionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告
 */
public class TTNativeAdItem implements ITTNativeAdItem {

    /**
     * The wrapped SDK ad; it is set once in the constructor and every forwarding method reads it.
     */
    private TTFeedAd feedAd;
    /**
     * Built by the first getImageList call and returned as the same list afterwards.
     */
    private List<ITTImage> images;
    /**
     * Built by the first getFilterWords call and returned as the same list afterwards.
     */
    private List<String> filterWords;

    /**
     * Private, so instances come only from fromFeedAds.
     */
    private TTNativeAdItem(TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    /**
     * Returns null for a null input and an empty list for an empty one; otherwise one wrapper per
     * ad in the same order, so three feed ads give a list of three items.
     */
    public static List<ITTNativeAdItem> fromFeedAds(List<TTFeedAd> ads) {
        if (ads == null) {
            return null;
        }

        List<ITTNativeAdItem> adItems = new ArrayList<>();
        for (TTFeedAd ad : ads) {
            adItems.add(new TTNativeAdItem(ad));
        }

        return adItems;
    }

    @Override
    public void destroy() {

    }

    @Override
    public Bitmap getAdLogo() {
        return feedAd.getAdLogo();
    }

    @Override
    public View getAdView() {
        return feedAd.getAdView();
    }

    @Override
    public int getAppSize() {
        return feedAd.getAppSize();
    }

    @Override
    public String getButtonText() {
        return feedAd.getButtonText();
    }

    @Override
    public String getDescription() {
        return feedAd.getDescription();
    }

    /**
     * The SDK's FilterWord objects are reduced to their names; a null list from the SDK leaves an
     * empty list cached, so later calls do not ask the SDK again.
     */
    @Override
    public List<String> getFilterWords() {
        if (filterWords != null) {
            return filterWords;
        }

        filterWords = new ArrayList<>();
        List<FilterWord> fws = feedAd.getFilterWords();
        if (fws != null) {
            for (FilterWord fw : fws) {
                filterWords.add(fw.getName());
            }
        }
        return filterWords;
    }

    @Override
    public List<ITTImage> getImageList() {
        if (images != null) {
            return images;
        }
        // Each TTImage is wrapped in an ImageAdapter; a null SDK list yields an empty cached list.
        images = new ArrayList<>();
        List<TTImage> imgs = feedAd.getImageList();
        if (imgs != null) {
            for (TTImage img : imgs) {
                images.add(new ImageAdapter(img));
            }
        }
        return images;
    }

    @Override
    public int getImageMode() {
        return feedAd.getImageMode();
    }

    @Override
    public int getInteractionType() {
        return feedAd.getInteractionType();
    }

    @Override
    public String getSource() {
        return feedAd.getSource();
    }

    @Override
    public String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public boolean isVideoType() {
        // 5 为视频类型的图片模式
        return feedAd.getImageMode() == 5;
    }

    /**
     * Both the SDK's plain click and creative click are reported as onAdClicked with the clicked
     * view, so callers cannot tell them apart; the TTNativeAd argument is dropped.
     */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, final TTAdInteractionListener ttAdInteractionListener) {
        feedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                Log.d("TTNativeAdItem", "onAdClicked: ");
                ttAdInteractionListener.onAdClicked(view);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                Log.d("TTNativeAdItem", "onAdCreativeClick: ");
                ttAdInteractionListener.onAdClicked(view);
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                Log.d("TTNativeAdItem", "onAdShow: ");
                ttAdInteractionListener.onAdShow();
            }
        });

    }

    /**
     * Passing null installs no SDK listener; otherwise each SDK download event is forwarded with
     * its arguments in the same order.
     */
    @Override
    public void setDownloadListener(final TTAdDownloadListener downloadListener) {
        if (downloadListener != null) {
            feedAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long l, long l1, String s, String s1) {
                    downloadListener.onDownloadActive(l, l1, s, s1);
                }

                @Override
                public void onDownloadFailed(long l, long l1, String s, String s1) {
                    downloadListener.onDownloadFailed(l, l1, s, s1);
                }

                @Override
                public void onDownloadFinished(long l, String s, String s1) {
                    downloadListener.onDownloadFinished(l, s, s1);
                }

                @Override
                public void onDownloadPaused(long l, long l1, String s, String s1) {
                    downloadListener.onDownloadPaused(l, l1, s, s1);
                }

                @Override
                public void onIdle() {
                    downloadListener.onIdle();
                }

                @Override
                public void onInstalled(String s, String s1) {
                    downloadListener.onInstalled(s, s1);
                }
            });
        }
    }

    /**
     * Exposes an SDK TTImage as ITTImage; getUrl returns the image's getImageUrl value.
     */
    private class ImageAdapter implements ITTImage {
        TTImage ttImage;

        ImageAdapter(TTImage image) {
            this.ttImage = image;
        }

        @Override
        public int getHeight() {
            return ttImage.getHeight();
        }

        @Override
        public String getUrl() {
            return ttImage.getImageUrl();
        }

        @Override
        public int getWidth() {
            return ttImage.getWidth();
        }
    }
}
