package com.bririra.mob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririra.mob.protocol.BlockManager2;
import com.bririra.mob.utils.PriInIt;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Waits for the SDK's background work while running the main looper. */
public class SdkTestSupport {

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the news block from the bundled assets (once per sandbox) and waits until it runs. */
    public static void startNewsBlock() throws Exception {
        if (!BlockManager2.getInstance().isInitSuccess()) {
            PriInIt.init(RuntimeEnvironment.getApplication(), "media", "channel", "sub", null);
        }
        await(() -> BlockManager2.getInstance().isInitSuccess());
    }
}
