package com.jalriren.app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.http.HttpConfig;
import com.jalriren.app.ui.activity.LoginActivity;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.service.IMPushService;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.PrefsHelper;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import localserver.ImServer;
import localserver.LocalServer;

/** The IM channel through the app's own classes against the local server's socket side. */
@RunWith(RobolectricTestRunner.class)
public class ImSocketTest {
    private static final String ACCOUNT = "008613800000001";
    private static final String IMEI = "860000000000001";

    private Application app;
    private LocalServer server;
    private ImServer im;
    private ServiceController<IMPushService> service;
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final NetworkListener listener = new NetworkListener() {
        public void onStateChanged(boolean connected) { }
        public void onNetworkChanged(NetworkInfo networkInfo) { }
        public void onConnectionLost() { }
        public void onMessage(String message) { heard.add(message); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        im = server.im();
        System.setProperty(HttpConfig.SERVER_PROPERTY, server.baseUrl());
        AppBootstrap.init();
        // What a former login left: the IM address from gklist.php, the account, "logined".
        ImPrefs.putString(app, ImPrefs.KEY_IM_SERVER_HOST, "127.0.0.1");
        ImPrefs.putInt(app, ImPrefs.KEY_IM_SERVER_PORT, im.port());
        ImPrefs.putString(app, ImPrefs.KEY_ACCOUNT, ACCOUNT);
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.putString(ImPrefs.KEY_IM_SERVER_HOST, "127.0.0.1");
        prefs.saveInt(ImPrefs.KEY_IM_SERVER_PORT, im.port());
        prefs.putBoolean("logined", true);
        IntentFilter filter = new IntentFilter("com.jalriren.app.im.REPLY_RECEIVED");
        filter.addAction("com.jalriren.app.im.MESSAGE_RECEIVED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        ImListenerRegistry.addListener(listener, app);

        service = Robolectric.buildService(IMPushService.class).create();
        pumpUntil(() -> im.isLoggedIn(ACCOUNT) && SocketClientHandler.getInstance(app).loggedIn);
    }

    @After
    public void tearDown() throws Exception {
        ImListenerRegistry.removeListener(listener);
        ServerConnection connection = ServerConnection.getInstance(app);
        connection.setActive(false);
        connection.disconnect();
        server.stop();
        ExecutorService executor = (ExecutorService) field(ServerConnection.class, "executor").get(null);
        if (executor != null) {
            executor.shutdownNow();
        }
        // The IM singletons keep the first Application they saw: forget them for the next test.
        field(ServerConnection.class, "executor").set(null, null);
        field(ServerConnection.class, "instance").set(null, null);
        field(SocketClientHandler.class, "instance").set(null, null);
        field(NotificationHelper.class, "instance").set(null, null);
    }

    @Test
    public void logsInFromSavedPrefsThenSendsHeartbeatWhenIdle() throws Exception {
        assertTrue(im.received("login").get(0).startsWith("login$"));
        assertTrue(im.received("login").get(0).contains("$" + ACCOUNT + "$USERTYPE=0$"));
        IoSession session = (IoSession) field(ServerConnection.class, "session").get(ServerConnection.getInstance(app));
        session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 1);
        pumpUntil(() -> !im.received("heartbeat").isEmpty());
        assertTrue(im.received("heartbeat").get(0).endsWith("$" + ACCOUNT + "$android$$"));
    }

    @Test
    public void deviceCommandComesBackAsReplyReceived() {
        String frame = new MessageBuilder().buildHarass("1700000000001", ACCOUNT, IMEI, "1");
        ImPushManager.sendRequest(app, frame);
        String reply = "harass$1700000000001$" + ACCOUNT + "$ACK=200";
        pumpUntil(() -> replies().contains(reply) && heard.contains(reply));
        assertEquals("IMEI=" + IMEI + "$ONOFF=1", im.timers(IMEI, "harass").get(0)[2]);
    }

    @Test
    public void pushedVoiceIsDownloadedStoredAndAnnounced() {
        byte[] voice = "#!AMR\n".getBytes();
        String msgId = im.pushVoice(ACCOUNT, IMEI, server.putMedia(voice), 2);
        pumpUntil(() -> received() != null && im.isAcked(msgId));
        MessageEntity message = received();
        assertEquals(msgId, message.getMsgId());
        assertEquals(IMEI, message.getGroupId());
        assertEquals(voice.length, new File(message.getLocalFilepath()).length());
        assertTrue(ChatMessageDao.getInstance(app).existsMessage(msgId));
    }

    @Test
    public void droppedConnectionReconnectsAndLogsInAgain() {
        int logins = im.received("login").size();
        assertTrue(im.dropConnection(ACCOUNT));
        pumpUntil(() -> im.isLoggedIn(ACCOUNT) && im.received("login").size() > logins);
    }

    @Test
    public void pushedLogoutOpensLogin() {
        assertTrue(im.pushLogout(ACCOUNT));
        pumpUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().equals(new ComponentName(app, LoginActivity.class));
        });
    }

    private List<String> replies() {
        List<String> list = new CopyOnWriteArrayList<>();
        for (Intent i : broadcasts) {
            if ("com.jalriren.app.im.REPLY_RECEIVED".equals(i.getAction())) {
                list.add(i.getStringExtra("message"));
            }
        }
        return list;
    }

    private MessageEntity received() {
        for (Intent i : broadcasts) {
            if ("com.jalriren.app.im.MESSAGE_RECEIVED".equals(i.getAction())) {
                return (MessageEntity) i.getSerializableExtra("message");
            }
        }
        return null;
    }

    /** Runs the service's queued start commands and the main looper until cond holds (15 s at most). */
    private void pumpUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; server got " + im.received());
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(IMPushService.class.getName())) {
                    service.withIntent(next).startCommand(0, 0);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
