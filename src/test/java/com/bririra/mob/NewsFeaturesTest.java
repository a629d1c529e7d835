package com.bririra.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririra.mob.activity.AppActivity;
import com.bririra.mob.emp.IGlobalConfig;
import com.bririra.mob.emp.ILockScreenController;
import com.bririra.mob.emp.IShowListener;
import com.bririra.mob.emp.deeplink.DeepLinkManager;
import com.bririra.mob.emp.deeplink.IDeepLinkAdItem;
import com.bririra.mob.emp.deeplink.IDeepLinkAdListener;
import com.bririra.mob.inner.GlobalConfig;
import com.bririra.mob.inner.NewsFeedManager;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.view.LockScreenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Lock screen, global config, deep-link ads and the activity bridge through the news block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsFeaturesTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void startNewsBlock() throws Exception {
        SdkTestSupport.startNewsBlock();
    }

    @Test
    public void lockScreenViewShowsInItsContainer() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        LockScreenView view = new LockScreenView();
        view.showLockScreen(container, "Channel 2");
        assertTrue(view.isCanShowLockScreen());
        LinearLayout list = (LinearLayout) container.getChildAt(0);
        assertEquals("Channel 2 item 1", ((TextView) list.getChildAt(0)).getText().toString());
        view.destory();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void lockScreenControllerShowsForItsPolicy() {
        shadowOf(Looper.getMainLooper()).idle();
        ILockScreenController controller = NewsFeedManager.getInstance().getLockScreenController();
        controller.registerLockScreen(ILockScreenController.WHEN_SCREEN_OFF, new IShowListener() {
            public boolean onShow() { events.add("onShow"); return true; }
            public void onLockScreen(boolean show, int fromType) { events.add("lockScreen " + show); }
        });
        controller.show();
        assertEquals(List.of("onShow", "lockScreen true"), events);
        assertTrue(controller.isLockScreenExisted());
    }

    @Test
    public void globalConfigReachesTheBlock() {
        shadowOf(Looper.getMainLooper()).idle();
        new GlobalConfig().setConfig(IGlobalConfig.IMEI, "860000000000001");
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> config = (Map<?, ?>) BlockManager.getInstance().getBlockProxy().command("globalConfig", null);
        assertEquals("860000000000001", config.get(IGlobalConfig.IMEI));
    }

    @Test
    public void deepLinkAdsWhileEnabled() {
        IDeepLinkAdListener listener = new IDeepLinkAdListener() {
            public void onNativeFail(String code, String msg) { events.add("failed " + code); }
            public void onNativeLoad(List<IDeepLinkAdItem> items) { events.add(items.get(0).getDeepLink()); }
        };
        DeepLinkManager.enable2("app-key", "device-1");
        DeepLinkManager.getInstance().getDeepLinkAds("app-1", "ads-1", listener);
        DeepLinkManager.disable2();
        DeepLinkManager.getInstance().getDeepLinkAds("app-1", "ads-1", listener);
        assertEquals(List.of("standin://ads-1", "failed 300"), events);
    }

    @Test
    public void hostActivityRunsTheBlocksBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("page", "block page");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        TextView content = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("block page", content.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hostActivityFinishesWithoutABridge() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
