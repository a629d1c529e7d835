package com.jalriren.app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.PostRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import localserver.LocalServer;

/** The app's request classes against the local server (placeholder hosts pointed at it). */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private LocalServer server;

    /** What a callback received. */
    private static class Answer extends ResponseCallback {
        volatile JSONObject json;
        volatile int code;
        volatile String msg;

        @Override
        public void onResponse(JSONObject json, int code, String msg) {
            this.code = code;
            this.msg = msg;
            this.json = json;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        System.setProperty(HttpConfig.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpConfig.SERVER_PROPERTY);
        server.stop();
    }

    private static PostRequest post(String url) {
        PostRequest request = (PostRequest) RequestFactory.createPostRequest();
        request.setUrl(url);
        return request;
    }

    /** Idles the main looper (where callbacks run) until the answer came or 10 s passed. */
    private static void await(Answer answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answer.json == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", answer.json);
    }

    @Test
    public void postWithParamsReachesServerAndAnswersSuccess() throws Exception {
        Answer answer = new Answer();
        post("http://server.example/user/register.php").addParam("user", "008613800000001")
                .addParam("upass", "secret").addParam("country", "0086").build().execute(answer);
        await(answer);
        assertEquals(0, answer.code);
        assertEquals("Registered", answer.msg);
        assertEquals(0, answer.json.getInt("status"));
        assertEquals("secret", server.accounts.get("008613800000001").password);
    }

    @Test
    public void serverErrorStatusReachesCallbackWithMessage() throws Exception {
        server.register("008613800000002", "right");
        Answer answer = new Answer();
        post("http://server.example/user/login.php").addParam("user", "008613800000002")
                .addParam("upass", "wrong").build().execute(answer);
        await(answer);
        assertEquals(1, answer.code);
        assertEquals("Wrong phone number or password", answer.msg);
    }

    @Test
    public void requestCancelledByTagCallsNothing() throws Exception {
        Object tag = new Object();
        Answer cancelled = new Answer();
        PostRequest request = post("http://server.example/api/gklist.php");
        request.setTag(tag);
        request.build().execute(cancelled);
        RequestFactory.getInstance().cancelRequests(tag);
        // a later request with another tag is answered while the cancelled one stays silent
        Answer other = new Answer();
        PostRequest second = post("http://server.example/api/gklist.php");
        second.setTag(new Object());
        second.build().execute(other);
        await(other);
        assertEquals(server.im().port(), other.json.getInt("port"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelled.json);
    }

    @Test
    public void multipartAvatarArrivesWhole() throws Exception {
        server.register("008613800000003", "pw");
        byte[] bytes = new byte[70000];
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), bytes);
        Answer answer = new Answer();
        post("http://server.example/user/upload.php").addParam("user", "008613800000003").addParam("action", "machine")
                .addFile("pic", file.getName(), file).build().execute(answer);
        await(answer);
        assertEquals(0, answer.code);
        String url = answer.json.getJSONObject("data").getString("headimag");
        assertEquals(url, server.accounts.get("008613800000003").headimag);
        assertArrayEquals(bytes, server.media.get(url.substring(url.indexOf("id=") + 3)));
        file.delete();
    }
}
