package com.jalriren.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityCollectorTest {

    public static class First extends Activity {
    }

    public static class Second extends Activity {
    }

    @Test
    public void finishActivityFinishesEveryLiveOneOfThatClass() {
        Activity a1 = Robolectric.buildActivity(First.class).setup().get();
        Activity a2 = Robolectric.buildActivity(First.class).setup().get();
        Activity b = Robolectric.buildActivity(Second.class).setup().get();
        ActivityCollector.addActivity(a1);
        ActivityCollector.addActivity(a2);
        ActivityCollector.addActivity(b);

        ActivityCollector.finishActivity(First.class);

        assertTrue(a1.isFinishing());
        assertTrue(a2.isFinishing());
        assertFalse(b.isFinishing());
        ActivityCollector.removeActivity(a1);
        ActivityCollector.removeActivity(a2);
        ActivityCollector.removeActivity(b);
    }
}
