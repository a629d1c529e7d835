/*
 * Keeps one MINA TCP session to the server and sends the text lines built by MessageBuilder over
 * it. connect() queues a task on a single-thread executor; if no session is connected, that task
 * disposes the old connector, builds a new one with a reconnect filter, a UTF-8 line codec and a
 * keep-alive filter, and retries until a session opens, then flushes the lines queued while
 * offline. sendMessage writes directly when a session is connected, and otherwise queues the line
 * and calls connect(). After a session closes, the reconnect filter keeps retrying while active is
 * true, and it logs in again when the "logined" preference is set. setServer must come before
 * connect(), since the remote address is built from host and port.
 */
package com.jalriren.app.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoFilter;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIoException;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ServerConnection {
    private static ServerConnection instance = null;
    private Context context;
    private NioSocketConnector connector;
    /**
     * Counts login lines sent while offline; it is reset to zero on each successful connect, each
     * login write and each disconnect.
     */
    private int failCount = 0;
    private String host;
    private int port;
    /**
     * Lines waiting for a connected session, oldest first; the list is created lazily and only
     * touched while holding this object's lock.
     */
    private LinkedList<String> pendingMessages;
    /**
     * Replaced by the connect task and the reconnect filter; read by sendMessage and
     * isSessionConnected.
     */
    private IoSession session = null;
    /**
     * Used only to stamp connect log lines.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Gate for the reconnect loop: while it is false, a closed session is not reopened.
     */
    private boolean active = false;
    /**
     * Static and single-threaded, so connect tasks run one at a time in call order; a task queued
     * behind a successful one finds the session connected and returns.
     */
    private static ExecutorService executor = null;

    /**
     * Keep-alive message source for the filter. No incoming message is classed as a ping or a
     * pong, and getRequest builds a heartbeat line only to log it, then returns null as the
     * request.
     */
    private static class HeartbeatMessageFactory implements KeepAliveMessageFactory {
        private Context context;

        public HeartbeatMessageFactory(Context context) {
            this.context = context;
        }

        @Override
        public boolean isRequest(IoSession session, Object message) {
            return false;
        }

        @Override
        public boolean isResponse(IoSession session, Object message) {
            return false;
        }

        @Override
        public Object getRequest(IoSession session) {
            String account = ((BaseApplication) this.context.getApplicationContext()).userSession.getFullPhone(this.context);
            MessageBuilder messageBuilder = new MessageBuilder();
            Log.d("mina", "请求信息: " + messageBuilder.buildHeartbeat(messageBuilder.timeStamp(), account));
            return null;
        }

        @Override
        public Object getResponse(IoSession session, Object request) {
            return null;
        }
    }

    /**
     * The executor is created only if no earlier instance made one; being static, it outlives this
     * instance.
     */
    private ServerConnection(Context context) {
        this.context = context;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * The Context from the first call is kept, and later calls get the same instance with their
     * argument ignored; the executor is recreated if it is null.
     */
    public static synchronized ServerConnection getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConnection(context);
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; the result is true only
        // when an active network exists and reports CONNECTED.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at once; the work runs on the executor thread.
     */
    public void connect() {
        Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // A live session stops the task here, so repeated calls from sendMessage while
                    // a connect is pending do not build a second connector.
                    if (ServerConnection.this.connector == null || ServerConnection.this.session == null || !ServerConnection.this.session.isConnected()) {
                        Logger.log("MinaClient", "connect()", null);
                        // Closes the old session and disposes the old connector before its
                        // reference is replaced.
                        ServerConnection.this.disconnect();
                        ServerConnection.this.connector = new NioSocketConnector();
                        // Connect timeout of 90 s; the setter takes seconds.
                        ServerConnection.this.connector.setConnectTimeout(90);
                        // Added first in the chain, ahead of the codec and keep-alive filters
                        // added below.
                        ServerConnection.this.connector.getFilterChain().addFirst("reconnection", new IoFilterAdapter() {
                            // Reconnects while the connection is active, logging in again if the user was logged in
                            @Override
                            public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session) {
                                Logger2.error("已断线");
                                Logger.log("MinaClient", "已断线", null);
                                if (ServerConnection.this.session != null) {
                                    try {
                                        ServerConnection.this.session.close();
                                    } catch (Exception e) {
                                        Logger2.info("断开连接发生异常：" + e.getMessage());
                                    }
                                }
                                // Waits 30 s between attempts when there is no network and 3 s
                                // otherwise; the loop ends on a connected session or once active
                                // turns false.
                                while (ServerConnection.this.isActive()) {
                                    try {
                                        if (!ServerConnection.isNetworkAvailable(ServerConnection.this.context)) {
                                            Thread.sleep(30000L);
                                        } else {
                                            Thread.sleep(3000L);
                                        }
                                        ConnectFuture future = ServerConnection.this.connector.connect();
                                        future.awaitUninterruptibly();
                                        ServerConnection.this.session = future.getSession();
                                        // Only a connected session is handed to the handler and
                                        // used for the login, and failCount is reset.
                                        if (ServerConnection.this.session.isConnected()) {
                                            ServerConnection.this.failCount = 0;
                                            SocketClientHandler.getInstance(ServerConnection.this.context).setSession(ServerConnection.this.session);
                                            String account = ImPrefs.getString(ServerConnection.this.context, ImPrefs.KEY_ACCOUNT);
                                            // Login is re-sent only when the "logined" preference
                                            // is true, using the account stored in ImPrefs.
                                            if (PrefsHelper.getInstance(ServerConnection.this.context).getBoolean("logined")) {
                                                MessageBuilder messageBuilder = new MessageBuilder();
                                                ServerConnection.this.sendMessage(messageBuilder.buildLogin(messageBuilder.timeStamp(), account));
                                            }
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("断线重连[");
                                            sb.append(ServerConnection.this.connector.getDefaultRemoteAddress().getHostName());
                                            sb.append(":");
                                            sb.append(ServerConnection.this.connector.getDefaultRemoteAddress().getPort());
                                            sb.append("]成功:");
                                            sb.append(ServerConnection.this.session);
                                            Log.d("mina", sb.toString());
                                            Logger.log("MinaClient", "断线重连[" + ServerConnection.this.connector.getDefaultRemoteAddress().getHostName() + ":" + ServerConnection.this.connector.getDefaultRemoteAddress().getPort() + "]成功:" + ServerConnection.this.session, null);
                                            return;
                                        }
                                    } catch (IllegalStateException e) {
                                        // An IllegalStateException is handled by queueing a full
                                        // connect(), which builds a fresh connector, and then
                                        // leaving this loop.
                                        ServerConnection.this.connect();
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("mina", "重连服务器登录失败,3秒再连接一次:" + e.getMessage());
                                        Logger.log("MinaClient", "重连服务器登录失败,3秒再连接一次:", null);
                                    }
                                }
                            }
                        });
                        TextLineCodecFactory codecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"));
                        ServerConnection.this.connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
                        // All three idle kinds are given the same value.
                        ServerConnection.this.connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 80000);
                        ServerConnection.this.connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, 80000);
                        ServerConnection.this.connector.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE, 80000);
                        KeepAliveFilter keepAliveFilter = new KeepAliveFilter(new HeartbeatMessageFactory(ServerConnection.this.context));
                        // A keep-alive request interval of 30 and a timeout of 80 are set; what
                        // gets sent is decided by HeartbeatMessageFactory.
                        keepAliveFilter.setKeepAliveRequestInterval(30);
                        keepAliveFilter.setKeepAliveRequestTimeout(80);
                        ServerConnection.this.connector.getFilterChain().addLast("heartbeat", keepAliveFilter);
                        ServerConnection.this.connector.setHandler(SocketClientHandler.getInstance(ServerConnection.this.context));
                        // Host and port must already be set by setServer.
                        ServerConnection.this.connector.setDefaultRemoteAddress(new InetSocketAddress(ServerConnection.this.host, ServerConnection.this.port));
                        // Without a network it waits 3 s and still attempts; a failed connect
                        // surfaces as RuntimeIoException, is logged and is retried after another 3
                        // s, with no limit on attempts.
                        while (true) {
                            try {
                                if (!ServerConnection.isNetworkAvailable(ServerConnection.this.context)) {
                                    Thread.sleep(3000L);
                                }
                                ConnectFuture future = ServerConnection.this.connector.connect();
                                future.awaitUninterruptibly();
                                ServerConnection.this.session = future.getSession();
                                ServerConnection.this.failCount = 0;
                                SocketClientHandler.getInstance(ServerConnection.this.context).setSession(ServerConnection.this.session);
                                ImPushManager.getAccount(ServerConnection.this.context);
                                Logger.log("MinaClient", "连接服务端" + ServerConnection.this.host + ":" + ServerConnection.this.port + "[成功],,时间:" + ServerConnection.this.dateFormat.format(new Date()), null);
                            } catch (RuntimeIoException e) {
                                Logger.log("MinaClient", "连接服务端" + ServerConnection.this.host + ":" + ServerConnection.this.port + "失败,,时间:" + ServerConnection.this.dateFormat.format(new Date()) + ", 连接MSG异常,请检查MSG端口、IP是否正确,MSG服务是否启动,异常内容:" + e.getMessage(), null);
                                Thread.sleep(3000L);
                                continue;
                            }
                            // Messages queued before the connect are sent here
                            int pendingCount;
                            // The queue length is read once under the lock and only that many
                            // items are taken: if the session drops during the flush, sendMessage
                            // re-queues each item, and a loop that ran until the queue was empty
                            // would never end.
                            synchronized (ServerConnection.this) {
                                pendingCount = ServerConnection.this.pendingMessages != null ? ServerConnection.this.pendingMessages.size() : 0;
                            }
                            for (; pendingCount > 0; pendingCount--) {
                                String pending;
                                synchronized (ServerConnection.this) {
                                    pending = ServerConnection.this.pendingMessages.pollFirst();
                                }
                                // Another thread may have drained the queue in the meantime.
                                if (pending == null) {
                                    break;
                                }
                                ServerConnection.this.sendMessage(pending);
                            }
                            // Returns after the first successful connect; later drops are handled
                            // by the reconnect filter.
                            return;
                        }
                    }
                    // Reached when a session was already connected.
                    Logger.log("MinaClient", "session is Connected return", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("MinaClient", "客户端链接异常..." + e.getMessage(), e);
                }
            }
        };
        executor.execute(connectTask);
    }

    /**
     * Without a connected session, the message is queued and a connect is scheduled on every call.
     * Queued messages are flushed after a connect.
     */
    public void sendMessage(String message) {
        try {
            if (this.session == null || !this.session.isConnected()) {
                synchronized (this) {
                    if (this.pendingMessages == null) {
                        this.pendingMessages = new LinkedList<>();
                    }
                    this.pendingMessages.addLast(message);
                }
                // Login lines raise failCount; after more than 10 offline login attempts, the
                // stored session is closed before connecting again.
                if (message.contains("login")) {
                    try {
                        if (this.failCount > 10) {
                            this.session.close();
                        }
                        this.failCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                connect();
                return;
            }
            // While connected, non-login lines are dropped, not queued, until the handler reports
            // loggedIn.
            if (!message.contains("login")) {
                if (!SocketClientHandler.getInstance(this.context).loggedIn) {
                    return;
                }
                if (message.contains("groupchat")) {
                    // For groupchat lines, field 1 is the message id; a line whose id
                    // ChatMessageDao already marks as downloaded is not sent.
                    String messageId = message.split("\\$")[1];
                    if (ChatMessageDao.getInstance(this.context).isDownloaded(messageId)) {
                        return;
                    }
                    this.session.write(message);
                    StringBuilder sb = new StringBuilder();
                    sb.append("send(session:");
                    sb.append(this.session);
                    sb.append("):");
                    sb.append(message);
                    Logger.log("MinaClient", sb.toString(), null);
                } else {
                    this.session.write(message);
                    StringBuilder sb = new StringBuilder();
                    sb.append("send(session:");
                    sb.append(this.session);
                    sb.append("):");
                    sb.append(message);
                    Logger.log("MinaClient", sb.toString(), null);
                }
            } else {
                // Login lines skip the loggedIn check, and writing one resets failCount.
                this.session.write(message);
                this.failCount = 0;
                StringBuilder sb = new StringBuilder();
                sb.append("send(session:");
                sb.append(this.session);
                sb.append("):");
                sb.append(message);
                Logger.log("MinaClient", sb.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while sending closes the session immediately; the line is not re-queued.
            try {
                this.session.close(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stores the address that connect() uses the next time it builds a connector; an existing
     * session is not affected.
     */
    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * With active true, a session closed through disconnect() still triggers the reconnect loop.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSessionConnected() {
        // Reads the field once into a local, so a concurrent replacement cannot change it between
        // the null check and the call.
        IoSession ioSession = this.session;
        if (ioSession != null) {
            return ioSession.isConnected();
        }
        return false;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Closes the session and disposes the connector, after which connect() builds a new one; both
     * fields keep their old references.
     */
    public void disconnect() {
        try {
            if (this.session != null) {
                this.session.close();
            }
            if (this.connector != null) {
                this.connector.dispose();
            }
            Logger.log("MinaClient", "客户端断开...", null);
            this.failCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("MinaClient", "stop Exception ", null);
        }
    }
}
