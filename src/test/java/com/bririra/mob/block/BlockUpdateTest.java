package com.bririra.mob.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bririra.mob.SdkTestSupport;
import com.bririra.mob.log.BlockFiles;
import com.bririra.mob.log.DownloadConfig;
import com.bririra.mob.log.PrefsUtils;
import com.bririra.mob.receiver.PollingReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

import localserver.LocalServer;

/** The news block's update: block-list request to the "ipAddress" host, download with MD5 check, promotion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockUpdateTest {
    private LocalServer server;
    private byte[] block;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("feeds_resource/block.jar")) {
            block = in.readAllBytes();
        }
        server = LocalServer.start(0);
        PrefsUtils.setString(app, "ipAddress", server.baseUrl());
        PrefsUtils.setInt(app, "pollTimesToday", 0);
        SdkTestSupport.startNewsBlock();
        BlockUpdateManager.start(app, new RequestInfo("media", "channel", "sub", "2.3.2.0"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks (again while a request of the start is still running) until a request after putBlock got the offer, then awaits the download. */
    private void awaitDownload() throws Exception {
        int before = server.blockListRequests.size();
        SdkTestSupport.await(() -> {
            if (server.blockListRequests.size() == before) {
                BlockUpdateManager.requestUpdate(true);
            }
            return server.blockDownloads.get() > 0;
        });
        SdkTestSupport.await(() -> !BlockUpdateManager.isDownloading());
    }

    @Test
    public void downloadsTheOfferedBlockAndPromotesIt() throws Exception {
        server.putBlock("2", block);
        awaitDownload();
        Map<String, String> request = server.blockListRequests.get(server.blockListRequests.size() - 1);
        assertEquals("media channel sub", request.get("mediaId") + " " + request.get("pluginId") + " " + request.get("versionCode"));
        String md5 = DownloadConfig.FileHashes.hashOf(new ByteArrayInputStream(block));
        assertEquals(md5, DownloadConfig.FileHashes.hashOf(BlockFiles.getDownloadBlockFile(app)));
        assertEquals(BlockFiles.getCacheBlockFile(app).getAbsolutePath(), BlockFiles.promoteDownloadBlock(app));
        assertEquals("2", BlockInfo.loadCachedBlockInfo(app).getVersionCode());
    }

    @Test
    public void dropsADownloadWithTheWrongMd5() throws Exception {
        byte[] damaged = block.clone();
        server.putBlock("3", damaged);
        damaged[0] ^= 1; // damaged after the server announced its MD5
        awaitDownload();
        assertFalse(BlockFiles.getDownloadBlockPreFile(app).exists());
        assertFalse(BlockFiles.getDownloadBlockFile(app).exists());
    }

    @Test
    public void networkChangeTriggersTheUpdateCheck() throws Exception {
        BlockUpdateManager.requestUpdate(true);
        SdkTestSupport.await(() -> !server.blockListRequests.isEmpty());
        Thread.sleep(300);
        int before = server.blockListRequests.size();
        PollingReceiver.unregister(app);
        PollingReceiver.register3(app);
        // To the SDK's receiver only: the app's own manifest receiver of this action needs the app's BaseApplication.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            if (receiver instanceof PollingReceiver) {
                receiver.onReceive(app, change);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        SdkTestSupport.await(() -> server.blockListRequests.size() > before);
        assertEquals("media", server.blockListRequests.get(before).get("mediaId"));
    }
}
