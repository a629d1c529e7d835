// Stand-in for the app's IM socket server (frames cmd$tm$account$K=V...$$): logs in, acks, stores, pushes.
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The socket side of the local server. The app writes each frame followed by "\n"; every frame
 * written back ends in "$$" with nothing after it, one frame per write, a little apart, so that
 * the app's decoder never sees two frames in one read. It plays the watch only as far as
 * acknowledging commands; voice, photo, location and logout pushes are sent when asked.
 */
public class ImServer {
    /** Commands whose frames are kept as the device's settings (read back by timer.php). */
    private static final List<String> TIMER_COMMANDS = Arrays.asList("alarm", "setdnd", "harass", "setworkmode");
    private static final long FRAME_GAP_MS = 40;

    private final LocalServer server;
    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;

    private final Map<String, Conn> sessions = new ConcurrentHashMap<>();
    private final List<Conn> connections = new CopyOnWriteArrayList<>();
    /** Every frame received, in order (app's own acks included). */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** imei -> command -> entries {msgid, sender, msgbody}; the last entry is the current one. */
    private final Map<String, Map<String, List<String[]>>> timers = new ConcurrentHashMap<>();
    /** msgId of each push not yet acked by the app. */
    private final Map<String, String> pendingPushes = new ConcurrentHashMap<>();

    public ImServer(LocalServer server, int port) {
        this.server = server;
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        running = true;
        acceptThread = new Thread(this::acceptLoop, "im-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int port() {
        return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Conn c : connections) {
            c.close();
        }
        connections.clear();
        sessions.clear();
    }

    // ---- hooks for tests and the start command ----

    public boolean isLoggedIn(String account) {
        Conn c = sessions.get(account);
        return c != null && !c.socket.isClosed();
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** Frames received whose command is cmd. */
    public List<String> received(String cmd) {
        List<String> out = new ArrayList<>();
        for (String f : received) {
            if (f.startsWith(cmd + "$")) {
                out.add(f);
            }
        }
        return out;
    }

    /** The stored settings frames of one device for one command (timer.php's content). */
    public List<String[]> timers(String imei, String cmd) {
        Map<String, List<String[]>> byCmd = timers.get(imei);
        if (byCmd == null || byCmd.get(cmd) == null) {
            return Collections.emptyList();
        }
        synchronized (byCmd) {
            return new ArrayList<>(byCmd.get(cmd));
        }
    }

    public boolean isAcked(String msgId) {
        return !pendingPushes.containsKey(msgId);
    }

    /** Closes the account's connection, as a network drop would. */
    public boolean dropConnection(String account) {
        Conn c = sessions.remove(account);
        if (c == null) {
            return false;
        }
        c.close();
        return true;
    }

    /** Sends one raw frame (must end in "$$") to a logged-in account. */
    public boolean push(String account, String frame) {
        Conn c = sessions.get(account);
        return c != null && c.send(frame);
    }

    /**
     * A voice message from the device: the app downloads url + "&format=json", so url must carry
     * exactly one query parameter (one '=') and no '$'. Returns the message id, or null when the
     * account is not logged in.
     */
    public String pushVoice(String account, String imei, String url, int seconds) {
        String msgId = newId();
        String frame = "groupchat$" + msgId + "$" + imei + "$IMEI=" + imei + "$from=" + imei
                + "$TIMELENGTH=" + seconds + "$URL=" + url + "$TIMESTAMP=" + now() + "$$";
        LocalServer.Device d = server.devices.get(imei);
        if (d != null) {
            d.messages.add(frame);
        }
        return pushTracked(account, msgId, frame);
    }

    /** A photo taken by the device (same url rules as pushVoice). */
    public String pushPhoto(String account, String imei, String url) {
        String msgId = newId();
        String frame = "photomsg$" + msgId + "$" + imei + "$IMEI=" + imei + "$from=" + imei
                + "$TIMELENGTH=0$URL=" + url + "$TIMESTAMP=" + now() + "$$";
        return pushTracked(account, msgId, frame);
    }

    /** A location report of the device; time in seconds, type 1 = GPS. */
    public String pushLocation(String account, String imei, double lon, double lat) {
        String tm = newId();
        long time = System.currentTimeMillis() / 1000;
        server.addPosition(imei, lat, lon, time);
        String frame = "addrreport$" + tm + "$" + account + "$report$imei=" + imei + "$time="
                + time + "$type=1$pos$lon=" + lon + "$lat=" + lat + "$$";
        return pushTracked(account, tm, frame);
    }

    /** Ends the account's session from the server side (the app goes back to its login screen). */
    public boolean pushLogout(String account) {
        boolean sent = push(account, "logout$" + newId() + "$" + account + "$$");
        sessions.remove(account);
        return sent;
    }

    // ---- connection handling ----

    private String pushTracked(String account, String msgId, String frame) {
        pendingPushes.put(msgId, frame);
        if (!push(account, frame)) {
            pendingPushes.remove(msgId);
            return null;
        }
        return msgId;
    }

    private static long lastId;

    /** The device's clock as the app shows a message's time (yyyy-MM-dd HH:mm:ss). */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static synchronized String newId() {
        long now = System.currentTimeMillis();
        lastId = now > lastId ? now : lastId + 1;
        return String.valueOf(lastId);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                connections.add(c);
                Thread t = new Thread(c::readLoop, "im-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Conn c, String line) {
        String frame = line.trim();
        if (frame.isEmpty()) {
            return;
        }
        received.add(frame);
        String body = frame;
        while (body.endsWith("$")) {
            body = body.substring(0, body.length() - 1);
        }
        String[] f = body.split("\\$", -1);
        String cmd = f[0];
        String tm = f.length > 1 ? f[1] : "";
        String acct = f.length > 2 ? f[2] : "";
        // The app's ack of one of our pushes: groupchat/photomsg/addrreport$msgId$x$ACK=200
        if (f.length > 3 && f[f.length - 1].startsWith("ACK=")) {
            pendingPushes.remove(tm);
            return;
        }
        // A heartbeat on a connection that sent no login yet names its account too.
        if (c.account == null && !acct.isEmpty() && cmd.equals("heartbeat")) {
            c.account = acct;
            sessions.put(acct, c);
        }
        switch (cmd) {
            case "login":
                c.account = acct;
                sessions.put(acct, c);
                c.send("login$" + tm + "$" + acct + "$ACK=200$$");
                break;
            case "heartbeat":
                c.send("heartbeat$" + tm + "$" + acct + "$ACK=200$$");
                break;
            case "logout":
                // No reply: a frame holding "logout" would start the app's forced-logout flow.
                sessions.remove(acct, c);
                c.account = null;
                break;
            case "getstate": {
                String imei = value(f, "USER");
                String admin = server.deviceAdmin(imei);
                c.send("getstate$" + tm + "$" + acct + "$USER=" + imei + "$ADMIN="
                        + (acct.equals(admin) ? "1" : "0") + "$ACK=200$$");
                break;
            }
            default:
                if (TIMER_COMMANDS.contains(cmd)) {
                    storeTimer(cmd, tm, acct, f);
                }
                storeOnDevice(cmd, frame, f);
                c.send(cmd + "$" + tm + "$" + acct + "$ACK=200$$");
                break;
        }
    }

    private void storeTimer(String cmd, String msgId, String sender, String[] f) {
        String imei = value(f, "IMEI");
        if (imei == null) {
            return;
        }
        String msgBody = String.join("$", Arrays.copyOfRange(f, 3, f.length));
        Map<String, List<String[]>> byCmd = timers.computeIfAbsent(imei, k -> new ConcurrentHashMap<>());
        synchronized (byCmd) {
            List<String[]> list = byCmd.computeIfAbsent(cmd, k -> new ArrayList<>());
            if (cmd.equals("alarm")) {
                // alarm entries are kept per msgid; ACTION=0 deletes one.
                list.removeIf(e -> e[0].equals(msgId));
                if ("0".equals(value(f, "ACTION"))) {
                    return;
                }
            }
            list.add(new String[]{msgId, sender, msgBody});
        }
    }

    /** Keeps settings (VOL, DATETIME, MODE, ONOFF...) and chat frames on the known device. */
    private void storeOnDevice(String cmd, String frame, String[] f) {
        String imei = value(f, "IMEI");
        LocalServer.Device d = imei == null ? null : server.devices.get(imei);
        if (d == null) {
            return;
        }
        if (cmd.equals("groupchat")) {
            d.messages.add(frame);
        } else if (cmd.equals("setsys") || cmd.equals("setworkmode") || cmd.equals("harass")) {
            for (int i = 4; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                if (eq > 0) {
                    d.settings.put(f[i].substring(0, eq), f[i].substring(eq + 1));
                }
            }
        }
    }

    private static String value(String[] fields, String key) {
        for (int i = 3; i < fields.length; i++) {
            if (fields[i].startsWith(key + "=")) {
                return fields[i].substring(key.length() + 1);
            }
        }
        return null;
    }

    private class Conn {
        final Socket socket;
        volatile String account;
        private long lastWrite;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    handle(this, line);
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        synchronized boolean send(String frame) {
            try {
                long wait = lastWrite + FRAME_GAP_MS - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                OutputStream out = socket.getOutputStream();
                out.write(frame.getBytes(StandardCharsets.UTF_8));
                out.flush();
                lastWrite = System.currentTimeMillis();
                return true;
            } catch (IOException | InterruptedException e) {
                close();
                return false;
            }
        }

        void close() {
            connections.remove(this);
            if (account != null) {
                sessions.remove(account, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
