package com.bririra.mob.ads.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bririra.mob.SdkTestSupport;
import com.bririra.mob.ads.MobAdsManager;
import com.bririra.mob.ads.interfaces.splash.SplashAdListener;
import com.obrivel.mob.protocol.BlockManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdTest {

    private final List<String> events = new ArrayList<>();

    private SplashAdListener listener() {
        return new SplashAdListener() {
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdShow() { events.add("show"); }
            public void onAdFailed(String code, String message) { events.add("failed " + code); }
            public void onAdClick() { events.add("click"); }
        };
    }

    private Activity startAdBlock() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobAdsManager.getInstance(activity).setAppId("app-1").setAllowLandingPageShowWhenScreenLock(false);
        SdkTestSupport.await(() -> BlockManagerProvider.getInstance().getManager().isInitSuccess());
        return activity;
    }

    @Test
    public void showsBlockAdInContainerThenDismisses() throws Exception {
        Activity activity = startAdBlock();
        FrameLayout container = new FrameLayout(activity);
        SplashAd ad = new SplashAd(activity, container, new SplashAdRequest().setPositionId("pos-1").setDownloadConfirmPolicy(0), listener());
        SdkTestSupport.await(() -> events.contains("show"));
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("show", "dismissed"), events);
        ad.destroy();
    }

    @Test
    public void reportsNoFillWithoutPositionId() throws Exception {
        Activity activity = startAdBlock();
        FrameLayout container = new FrameLayout(activity);
        new SplashAd(activity, container, new SplashAdRequest(), listener());
        SdkTestSupport.await(() -> !events.isEmpty());
        assertEquals(List.of("failed 104"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void timesOutWith101WhenTheAdBlockNeverLoads() throws Exception {
        Activity activity = startAdBlock();
        BlockManagerProvider.getInstance().getManager().executeExit();
        try {
            new SplashAd(activity, new FrameLayout(activity), new SplashAdRequest("pos-1"), listener());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertTrue(events.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(List.of("failed 101"), events);
        } finally {
            BlockManagerProvider.getInstance().getManager().tryToRecoverBlock();
        }
    }
}
