package com.bririra.mob.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bririra.mob.SdkTestSupport;
import com.bririra.mob.ads.banner.BannerAd;
import com.bririra.mob.ads.banner.BannerAdRequest;
import com.bririra.mob.ads.interfaces.banner.BannerAdListener;
import com.bririra.mob.ads.interfaces.interstitial.InterstitialAdListener;
import com.bririra.mob.ads.interfaces.nativ.AdInteractionListener;
import com.bririra.mob.ads.interfaces.nativ.INativeAdItem;
import com.bririra.mob.ads.interfaces.nativ.INativeAdListener;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardAdEventListener;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoAd;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoAdListener;
import com.bririra.mob.ads.interstitial.InterstitialAd;
import com.bririra.mob.ads.interstitial.InterstitialAdRequest;
import com.bririra.mob.ads.nativ.NativeAdManager;
import com.bririra.mob.ads.nativ.NativeAdRequest;
import com.bririra.mob.ads.rewardvideo.RewardVideoManager;
import com.bririra.mob.ads.rewardvideo.RewardVideoRequest;
import com.obrivel.mob.protocol.BlockManagerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Banner, interstitial, native and reward video ads through the ad block to the Toutiao adapters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdKindsTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void startAdBlock() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobAdsManager.getInstance(activity).setAppId("app-1");
        SdkTestSupport.await(() -> BlockManagerProvider.getInstance().getManager().isInitSuccess());
    }

    private InterstitialAdListener interstitialListener() {
        return new InterstitialAdListener() {
            public void onAdReady() { events.add("ready"); }
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdFailed(String code, String msg) { events.add("failed " + code); }
        };
    }

    @Test
    public void bannerShowsInItsContainer() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        BannerAd banner = new BannerAd(activity, container);
        banner.setListener(new BannerAdListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdFailed(String code, String msg) { events.add("failed " + code); }
            public void onADLoaded() { events.add("loaded"); }
        });
        banner.loadAd(new BannerAdRequest("banner-1"));
        SdkTestSupport.await(() -> events.contains("show"));
        assertEquals(List.of("loaded", "show"), events);
        assertEquals(container.getChildAt(0), banner.getADView().getADView());
        banner.getADView().getADView().performClick();
        assertEquals("click", events.get(2));
        banner.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setListener(interstitialListener());
        ad.loadAd(new InterstitialAdRequest("inter-1"));
        SdkTestSupport.await(ad::isAdReady);
        ad.show(activity);
        assertEquals(List.of("ready", "show", "dismissed"), events);
        ad.destroy();
    }

    @Test
    public void nativeAdsArriveAsItems() throws Exception {
        List<INativeAdItem> items = new ArrayList<>();
        NativeAdManager manager = new NativeAdManager(activity, new INativeAdListener() {
            public void onNativeLoad(List<INativeAdItem> list) { items.addAll(list); }
            public void onNativeFail(String code, String msg) { events.add("failed " + code); }
        });
        manager.loadAD(new NativeAdRequest("native-1"), 2);
        SdkTestSupport.await(() -> !items.isEmpty());
        assertEquals("ad 2", items.get(1).getTitle());
        FrameLayout container = new FrameLayout(activity);
        View button = new View(activity);
        items.get(0).registerViewForInteraction(container, Collections.singletonList(button), null, new AdInteractionListener() {
            public void onAdShow(INativeAdItem item) { events.add("show " + item.getTitle()); }
            public void onAdClicked(View view, INativeAdItem item) { events.add("click " + item.getTitle()); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        assertEquals(List.of("show ad 1", "click ad 1"), events);
        manager.destroy();
    }

    @Test
    public void rewardVideoLoadsThenShows() throws Exception {
        List<IRewardVideoAd> ads = new ArrayList<>();
        new RewardVideoManager(activity).loadRewardVideoAd(new RewardVideoRequest("reward-1").setRewardName("stars").setRewardAmount(12),
                new IRewardVideoAdListener() {
                    public void onRewardVideoAdLoad(IRewardVideoAd ad) { events.add("load"); ads.add(ad); }
                    public void onRewardVideoCached() { events.add("cached"); }
                    public void onError(String code, String msg) { events.add("failed " + code); }
                });
        SdkTestSupport.await(() -> events.contains("cached"));
        ads.get(0).setRewardAdEventListener(new IRewardAdEventListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdVideoBarClick() { events.add("bar"); }
            public void onAdClose() { events.add("close"); }
            public void onRewardVerify(boolean ok, String name, long amount) { events.add("reward " + ok + " " + amount + " " + name); }
            public void onVideoComplete() { events.add("complete"); }
        });
        ads.get(0).showRewardVideoAd();
        assertEquals(List.of("load", "cached", "show", "complete", "reward true 12 stars", "close"), events);
    }

    @Test
    public void loadTimesOutWith101WithoutTheAdBlock() throws Exception {
        BlockManagerProvider.getInstance().getManager().executeExit();
        try {
            InterstitialAd ad = new InterstitialAd(activity);
            ad.setListener(interstitialListener());
            ad.loadAd(new InterstitialAdRequest("inter-1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(List.of("failed 101"), events);
        } finally {
            BlockManagerProvider.getInstance().getManager().tryToRecoverBlock();
        }
    }

    @Test
    public void loadFailsWith102WhenTheLoadedBlockMakesNoAd() throws Exception {
        BlockManagerProvider.getInstance().getManager().executeExit();
        try {
            InterstitialAd ad = new InterstitialAd(activity);
            ad.setListener(interstitialListener());
            ad.loadAd(new InterstitialAdRequest("inter-1"));
            // the block reports loaded but, having exited, hands out nothing
            BlockManagerProvider.getInstance().getManager().publishInitializedEvent(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("failed 102"), events);
            assertTrue(!ad.isAdReady());
        } finally {
            BlockManagerProvider.getInstance().getManager().tryToRecoverBlock();
        }
    }
}
