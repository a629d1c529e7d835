package com.bririra.mob.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririra.mob.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Its own class, so that the news block starts only after the view is made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoFlowViewTest {

    @Test
    public void viewMadeBeforeTheBlockRunsShowsItsItems() throws Exception {
        InfoFlowView view = new InfoFlowView();
        SdkTestSupport.startNewsBlock();
        SdkTestSupport.await(view::isCanShowLockScreen);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        view.show(container, "handler", "Channel 1");
        LinearLayout list = (LinearLayout) container.getChildAt(0);
        assertEquals("Channel 1 item 1", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
