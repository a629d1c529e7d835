package com.bririra.mob.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririra.mob.SdkTestSupport;
import com.bririra.mob.emp.InfoFlowApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoFlowApiImplTest {

    @Test
    public void showsItemsInItsContainer() throws Exception {
        SdkTestSupport.startNewsBlock();
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        InfoFlowApi infoFlow = new InfoFlowApiImpl();
        infoFlow.show(container, "handler", "news", "Channel 1");
        assertEquals(1, container.getChildCount());
        LinearLayout list = (LinearLayout) container.getChildAt(0);
        assertEquals("Channel 1 item 1", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(infoFlow.scrollToTop());
        assertTrue(infoFlow.executeRefresh());
        infoFlow.destory();
        assertEquals(0, container.getChildCount());
    }
}
