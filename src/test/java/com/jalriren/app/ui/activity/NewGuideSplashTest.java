package com.jalriren.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.bririra.mob.ads.core.AdSdk;
import com.bririra.mob.protocol.BlockManager2;
import com.jalriren.app.AppDriver;
import com.jalriren.app.R;
import com.obrivel.mob.protocol.BlockManagerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A later start: the splash ad from the ad block in NewGuideActivity's ad place, then Main. */
@RunWith(RobolectricTestRunner.class)
public class NewGuideSplashTest {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "secret_1";

    private AppDriver d;
    private final BlockManager2 adBlock = BlockManagerProvider.getInstance().getManager();

    /**
     * A first run that logs in (the login screen remembers the account), then the app ends. The ad
     * block is loaded before the later start: the splash gives it one second, but here the screen's
     * animations play out at once and move the looper's clock on by seconds, while its first load
     * (the JVM loading its classes) takes longer.
     */
    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        d.server.register("0086" + PHONE, PASSWORD);
        d.logIn(PHONE, PASSWORD);
        d.closeApp();
        AdSdk.getInstance().initIfNeeded(d.app);
        d.waitFor("the ad block", adBlock::isInitSuccess);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void splashAdShowsInItsPlaceAndItsEndLeadsToMain() {
        Activity splash = d.launch(NewGuideActivity.class);
        ViewGroup flAd = (ViewGroup) d.view(R.id.flAd);
        assertEquals(1, flAd.getChildCount());   // the ad network stand-in's placeholder ad
        assertTrue(flAd.getChildAt(0).isShown());
        assertNull(shadowOf(d.app).peekNextStartedActivity());   // the ad is on, the app waits for it
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the ad's time runs out
        assertTrue(d.next() instanceof MainActivity);
        assertTrue(splash.isDestroyed());
    }

    @Test
    public void failedSplashAdStillLeadsToMain() {
        adBlock.executeExit();   // the ad block has exited: no ad comes, the splash ad fails with "101"
        try {
            Activity splash = d.launch(NewGuideActivity.class);
            ViewGroup flAd = (ViewGroup) d.view(R.id.flAd);
            assertTrue(flAd.isShown());
            assertTrue(d.next() instanceof MainActivity);
            assertTrue(splash.isDestroyed());
            assertEquals(0, flAd.getChildCount());
        } finally {
            adBlock.tryToRecoverBlock();
        }
    }
}
