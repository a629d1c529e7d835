package com.bririra.mob.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bririra.mob.SdkTestSupport;
import com.bririra.mob.log.BlockFiles;
import com.bririra.mob.log.DownloadConfig;
import com.bririra.mob.log.PrefsUtils;
import com.bririra.mob.log.StreamUtils;
import com.bririra.mob.receiver.PollingReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The news block's update: block-list request to the "ipAddress" host, download with MD5 check, promotion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockUpdateTest {
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private byte[] block;
    private volatile String offeredMd5;
    private volatile String offeredVersion;
    /** Set by a test: the next block-list answer offers the block (once). */
    private volatile boolean offer;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("feeds_resource/block.jar")) {
            block = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pluginweb/", ex -> {
            byte[] out;
            if (ex.getRequestURI().getPath().endsWith("getPluginList.action")) {
                requests.add(StreamUtils.readStreamToString(ex.getRequestBody()));
                String offered = !offer ? "" : ",\"block\":{\"pluginId\":\"channel\",\"versionCode\":\"" + offeredVersion
                        + "\",\"url\":\"http://localhost:" + server.getAddress().getPort() + "/pluginweb/block.jar\",\"md5\":\""
                        + offeredMd5 + "\",\"onlyWifi\":false}";
                offer = false;
                out = ("{\"pollTimeInterval\":\"3600000\",\"pollTimesPerDayLimit\":\"5\"" + offered + "}").getBytes();
            } else {
                requests.add("GET block");
                out = block;
            }
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        PrefsUtils.setString(app, "ipAddress", "localhost:" + server.getAddress().getPort());
        PrefsUtils.setInt(app, "pollTimesToday", 0);
        SdkTestSupport.startNewsBlock();
        BlockUpdateManager.start(app, new RequestInfo("media", "channel", "sub", "2.3.2.0"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Offers the block and asks (again while a request of the start is still running) until it is fetched. */
    private void offerAndAwaitDownload(String version, String md5) throws Exception {
        offeredVersion = version;
        offeredMd5 = md5;
        offer = true;
        SdkTestSupport.await(() -> {
            if (offer) {
                BlockUpdateManager.requestUpdate(true);
            }
            return requests.contains("GET block");
        });
        SdkTestSupport.await(() -> !BlockUpdateManager.isDownloading());
    }

    @Test
    public void downloadsTheOfferedBlockAndPromotesIt() throws Exception {
        offerAndAwaitDownload("2", DownloadConfig.FileHashes.hashOf(new ByteArrayInputStream(block)));
        assertTrue(requests.get(0).contains("mediaId=media&pluginId=channel&versionCode=sub"));
        assertEquals(offeredMd5, DownloadConfig.FileHashes.hashOf(BlockFiles.getDownloadBlockFile(app)));
        assertEquals(BlockFiles.getCacheBlockFile(app).getAbsolutePath(), BlockFiles.promoteDownloadBlock(app));
        assertEquals("2", BlockInfo.loadCachedBlockInfo(app).getVersionCode());
    }

    @Test
    public void dropsADownloadWithTheWrongMd5() throws Exception {
        offerAndAwaitDownload("3", "0123456789abcdef0123456789abcdef");
        assertFalse(BlockFiles.getDownloadBlockPreFile(app).exists());
        assertFalse(BlockFiles.getDownloadBlockFile(app).exists());
    }

    @Test
    public void networkChangeTriggersTheUpdateCheck() throws Exception {
        BlockUpdateManager.requestUpdate(true);
        SdkTestSupport.await(() -> !requests.isEmpty());
        Thread.sleep(300);
        requests.clear();
        PollingReceiver.unregister(app);
        PollingReceiver.register3(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        SdkTestSupport.await(() -> !requests.isEmpty());
        assertTrue(requests.get(0).startsWith("mediaId=media"));
    }
}
