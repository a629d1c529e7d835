package com.bririra.mob;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bririra.mob.emp.ResLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YLYTest {

    @Test
    public void newsBlockFromAssetsReportsLoaded() throws Exception {
        AtomicBoolean loaded = new AtomicBoolean();
        ResLoadListener listener = () -> loaded.set(true);
        YLY.addResLoadListener(listener);
        SdkTestSupport.startNewsBlock();
        SdkTestSupport.await(loaded::get);
        assertTrue(YLY.isResLoaded(RuntimeEnvironment.getApplication()));
        YLY.removeResLoadListener(listener);
    }
}
