package com.bririra.mob.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bririra.mob.SdkTestSupport;
import com.bririra.mob.data.INewsConfig;
import com.bririra.mob.protocol.BlockManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelProviderWrapperTest {

    @Test
    public void channelsReachTheCallback() throws Exception {
        SdkTestSupport.startNewsBlock();
        List<INewsConfig> got = new ArrayList<>();
        new ChannelProviderWrapper().getAllChannels(got::add);
        assertEquals(1, got.size());
        assertEquals("Channel 1", got.get(0).getFeedsChannelList().get(0).getName());
    }

    @Test
    public void callBeforeTheBlockIsReadyRunsWhenItLoads() throws Exception {
        SdkTestSupport.startNewsBlock();
        BlockManager2.getInstance().executeExit();
        List<INewsConfig> got = new ArrayList<>();
        new ChannelProviderWrapper().getAllChannels(got::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got.size());
        BlockManager2.getInstance().tryToRecoverBlock();
        BlockManager2.getInstance().publishInitializedEvent(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(3, got.get(0).getFeedsChannelList().size());
    }

    @Test
    public void callTimesOutWhenTheBlockNeverLoads() throws Exception {
        SdkTestSupport.startNewsBlock();
        BlockManager2.getInstance().executeExit();
        try {
            List<INewsConfig> got = new ArrayList<>();
            new ChannelProviderWrapper().getAllChannels(got::add);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16000));
            assertEquals(1, got.size());
            assertNull(got.get(0));
        } finally {
            BlockManager2.getInstance().tryToRecoverBlock();
        }
    }
}
