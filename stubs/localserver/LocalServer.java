// Stand-in for the app's HTTP API server (the *.php paths the app calls), in memory; starts the IM socket side too.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every path the app calls with JSON {"status": code, "content": message, ...} (status 0 = success),
 * from what it was sent before: accounts, their devices, device profiles, phone books, fences, positions,
 * uploaded media. Placeholder hosts of the app are pointed here by the system property jalriren.server.
 */
public class LocalServer {

    /** A registered account (key: the full phone number the app sends as "user"). */
    public static class Account {
        public final String account;
        public volatile String password;
        public final String userid;
        public volatile String token = "";
        public volatile String udid = "";
        public volatile String country = "";
        public volatile String nickname = "";
        public volatile String sex = "";
        public volatile String birthday = "";
        public volatile String headimag = "";
        public volatile String pushToken = "";
        /** The device the account last used (login's "imei"). */
        public volatile String currentImei = "";

        Account(String account, String password, String userid) {
            this.account = account;
            this.password = password;
            this.userid = userid;
        }
    }

    /** A watch (key: its IMEI), its administrator and members. */
    public static class Device {
        public final String imei;
        /** Account of the administrator; null while nobody has registered the device. */
        public volatile String admin;
        public final List<String> members = new CopyOnWriteArrayList<>();
        public volatile String inviteCode;
        public volatile String nickname = "";
        public volatile String sex = "";
        public volatile String mobile = "";
        public volatile String birthday = "";
        /** Avatar URL (attention_save.php's photo_path). */
        public volatile String image = "";
        /** Family phone book: {mobile, name}. */
        public final List<Map<String, Object>> family = new CopyOnWriteArrayList<>();
        /** SOS numbers: {id, user_name, mobile}. */
        public final List<Map<String, Object>> sos = new CopyOnWriteArrayList<>();
        /** Electronic fences as uploaded: "1" {x, y, status, range}, "2", "3". */
        public final Map<String, Object> fence = new ConcurrentHashMap<>();
        /** Positions {latitude, longitude, time in seconds}, oldest first. */
        public final List<double[]> positions = new CopyOnWriteArrayList<>();
        /** Settings the watch was given (free keys, e.g. VOL, DATETIME, MODE). */
        public final Map<String, String> settings = new ConcurrentHashMap<>();
        /** Messages of this device (free form, e.g. the frames of its voice chat). */
        public final List<String> messages = new CopyOnWriteArrayList<>();

        Device(String imei) {
            this.imei = imei;
        }

        public boolean isBound(String account) {
            return account.equals(admin) || members.contains(account);
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Uploaded files by id (served by /media/get.php?id=...). */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /** Feedback received: {user, contact, mode, body}. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** Download address of a newer app version offered by android_dowm.php; null: none. */
    public volatile String upgradeUrl;
    /** The SDK's news block offered by the block-list path (putBlock): version, bytes, their MD5; null: none. */
    private volatile String blockVersion;
    private volatile byte[] block;
    private volatile String blockMd5;
    /** Parameters of each block-list request, and how often the block was downloaded. */
    public final List<Map<String, String>> blockListRequests = new CopyOnWriteArrayList<>();
    public final java.util.concurrent.atomic.AtomicInteger blockDownloads = new java.util.concurrent.atomic.AtomicInteger();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String IM_HOST = "127.0.0.1";

    private HttpServer http;
    private ExecutorService executor;
    private ImServer im;

    public static LocalServer start(int httpPort) throws IOException {
        LocalServer server = new LocalServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-http");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        server.im = new ImServer(server, 0);
        server.im.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HTTP " + server.baseUrl() + "  IM " + IM_HOST + ":" + server.im.port());
        System.out.println("start the app with -Djalriren.server=" + server.baseUrl());
        Thread.currentThread().join();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + IM_HOST + ":" + httpPort();
    }

    public ImServer im() {
        return im;
    }

    public void stop() {
        if (im != null) im.stop();
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    // ---- data, for the socket side, tests and the start command ----

    /** The administrator's account of a device, or null. */
    public String deviceAdmin(String imei) {
        Device d = imei == null ? null : devices.get(imei);
        return d == null ? null : d.admin;
    }

    /** Devices the account administers or follows. */
    public List<Device> devicesOf(String account) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.isBound(account)) list.add(d);
        }
        return list;
    }

    public synchronized Account register(String account, String password) {
        Account a = new Account(account, password, String.valueOf(10001 + accounts.size()));
        accounts.put(account, a);
        return a;
    }

    /** A device already registered by its administrator (as attention_save.php leaves it). */
    public synchronized Device addDevice(String imei, String admin) {
        Device d = devices.computeIfAbsent(imei, Device::new);
        d.admin = admin;
        return d;
    }

    /** A position reported by the device (read back by xylog.php). */
    public void addPosition(String imei, double latitude, double longitude, long timeSeconds) {
        devices.computeIfAbsent(imei, Device::new).positions.add(new double[]{latitude, longitude, timeSeconds});
    }

    /** Stores bytes and returns their URL (one query parameter, as the app's socket frames need). */
    public String putMedia(byte[] data) {
        String id = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        media.put(id, data);
        return baseUrl() + "/media/get.php?id=" + id;
    }

    /** The block offered to a device whose block version differs (served at /pluginweb/block.jar). */
    public synchronized void putBlock(String version, byte[] data) throws java.security.NoSuchAlgorithmException {
        blockMd5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
        blockVersion = version;
        block = data;
    }

    // ---- HTTP ----

    private static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String method;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = read(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/pluginweb/block.jar")) {
                byte[] data = block;
                if (data != null) blockDownloads.incrementAndGet();
                reply(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            if (path.equals("/media/get.php")) {
                byte[] data = media.get(req.p("id"));
                reply(ex, data == null ? 404 : 200, "application/octet-stream",
                        data == null ? "no such file".getBytes(StandardCharsets.UTF_8) : data);
                return;
            }
            String page = page(path, req);
            if (page != null) {
                reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> out;
            synchronized (this) {
                out = answer(path, req);
            }
            if (out == null) {
                reply(ex, 404, "application/json; charset=utf-8",
                        Json.write(result(404, "no such path: " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, "application/json; charset=utf-8",
                    Json.write(result(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> result(int status, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("content", content);
        return m;
    }

    private static Map<String, Object> ok() {
        return result(0, "");
    }

    private static Map<String, Object> fail(String content) {
        return result(1, content);
    }

    /** Help/about/declare/third-party pages that the app opens in a web view (GET). */
    private static String page(String path, Req req) {
        if (!req.method.equals("GET")) return null;
        String title;
        switch (path) {
            case "/api/about.php": title = "About"; break;
            case "/api/help.php": title = "Help"; break;
            case "/api/declare.php": title = "Declaration"; break;
            case "/api/thirdpart.php": title = "Third-party services"; break;
            default: return null;
        }
        return "<html><body><h1>" + title + "</h1><p>Local test server, language " + req.p("lang").replaceAll("[^a-zA-Z]", "")
                + ".</p></body></html>";
    }

    private Map<String, Object> answer(String path, Req req) {
        switch (path) {
            case "/user/register.php": return register(req);
            case "/user/login.php": return login(req);
            case "/api/gklist.php": return gklist();
            case "/api/android_dowm.php": return upgrade();
            case "/maps/api/geocode/json": return geocode(req);
            case "/user/findpasswd.php":
                return accounts.containsKey(req.p("mobile")) ? result(0, "The password was sent by SMS")
                        : fail("This number is not registered");
            case "/user/modifpass.php": return modifpass(req);
            case "/user/feedback.php": return feedback(req);
            case "/api/about.php": return about();
            case "/api/help.php": return help();
            case "/user/switch.php": return switchDevice(req);
            case "/user/admingroup.php": return admingroup(req);
            case "/user/attention.php": return attention(req);
            case "/user/attention_save.php": return attentionSave(req);
            case "/user/setinfo.php": return setinfo(req);
            case "/user/upload.php": return upload(req);
            case "/user/getimeiinfo.php": return getimeiinfo(req);
            case "/user/SOS.php": return sos(req);
            case "/user/getuserinfo.php": return getuserinfo(req);
            case "/user/upload_ios.php": return uploadIos(req);
            case "/user/xylog.php": return xylog(req);
            case "/api/timer.php": return timer(req);
            case "/media/upload.php": return mediaUpload(req);
            case "/pluginweb/facademanage/getPluginList.action": return blockList(req);
            default: return null;
        }
    }

    private Map<String, Object> register(Req req) {
        String user = req.p("user");
        if (user.isEmpty() || req.p("upass").isEmpty()) return fail("Phone number and password are required");
        if (accounts.containsKey(user)) return fail("This number is already registered");
        Account a = register(user, req.p("upass"));
        a.udid = req.p("udid");
        a.country = req.p("country");
        return result(0, "Registered");
    }

    private Map<String, Object> login(Req req) {
        Account a = accounts.get(req.p("user"));
        if (a == null || !a.password.equals(req.p("upass"))) return fail("Wrong phone number or password");
        a.udid = req.p("udid");
        a.token = newToken();
        Device current = devices.get(a.currentImei);
        if (current == null || !current.isBound(a.account)) {
            List<Device> mine = devicesOf(a.account);
            a.currentImei = mine.isEmpty() ? "" : mine.get(0).imei;
        }
        Map<String, Object> m = ok();
        m.put("userid", a.userid);
        m.put("token", a.token);
        m.put("imei", a.currentImei);
        return m;
    }

    private Map<String, Object> gklist() {
        Map<String, Object> servers = new LinkedHashMap<>();
        servers.put("ip", IM_HOST);
        servers.put("port", im.port());
        Map<String, Object> m = ok();
        m.put("servers", servers);
        m.put("ip", IM_HOST);
        m.put("port", im.port());
        return m;
    }

    private Map<String, Object> upgrade() {
        Map<String, Object> m = ok();
        if (upgradeUrl != null) m.put("upgrate", item("downloadurl", upgradeUrl));
        return m;
    }

    /** Google's reverse geocoding (MapUtils): the address text is made from the coordinates, as the map stand-ins do. */
    private static Map<String, Object> geocode(Req req) {
        String[] latlng = req.p("latlng").split(",");
        Map<String, Object> m = new LinkedHashMap<>();
        if (latlng.length != 2) {
            m.put("status", "INVALID_REQUEST");
            return m;
        }
        String address = String.format(java.util.Locale.US, "%.5f,%.5f", Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
        List<Object> results = new ArrayList<>();
        results.add(item("formatted_address", address));
        m.put("status", "OK");
        m.put("results", results);
        return m;
    }

    private Map<String, Object> modifpass(Req req) {
        Account a = null;
        for (Account x : accounts.values()) {
            if (x.userid.equals(req.headers.get("api-userid"))) a = x;
        }
        if (a == null || a.token.isEmpty() || !a.token.equals(req.headers.get("api-token"))) {
            return fail("Please log in again");
        }
        if (!a.password.equals(password(req.p("oldpwd")))) return fail("The old password is wrong");
        String newPassword = password(req.p("newpwd"));
        if (newPassword.isEmpty()) return fail("The new password is empty");
        a.password = newPassword;
        a.token = newToken();
        Map<String, Object> m = ok();
        m.put("token", a.token);
        return m;
    }

    /** The app sends passwords here URL-encoded Base64. */
    private static String password(String value) {
        try {
            String base64 = URLDecoder.decode(value, "UTF-8");
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }

    private Map<String, Object> feedback(Req req) {
        if (req.p("body").isEmpty()) return fail("The feedback is empty");
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"user", "contact", "mode", "body"}) f.put(k, req.p(k));
        feedback.add(f);
        return result(0, "Thank you for your feedback");
    }

    private static Map<String, Object> about() {
        Map<String, Object> m = ok();
        m.put("content", "Local test server");
        m.put("contact", "127.0.0.1");
        m.put("company", "Local");
        m.put("version", "1.0");
        return m;
    }

    private static Map<String, Object> help() {
        List<Object> list = new ArrayList<>();
        list.add(item("question", "How do I add a watch?", "answer", "Scan or type its IMEI on the add-device screen."));
        list.add(item("question", "How do I follow a watch that has an administrator?", "answer",
                "Ask the administrator for an invitation code and type it."));
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    private static Map<String, Object> item(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> switchDevice(Req req) {
        Account a = accounts.get(req.p("user"));
        if (a == null) return fail("No such account");
        if (req.p("action").equals("list")) {
            List<Object> list = new ArrayList<>();
            for (Device d : devicesOf(a.account)) list.add(item("mobile", d.imei, "names", d.nickname, "image", d.image));
            Map<String, Object> m = ok();
            m.put("list", list);
            return m;
        }
        if (req.p("action").equals("switch")) {
            Device d = devices.get(req.p("mobile"));
            if (d == null || !d.isBound(a.account)) return fail("No such device");
            a.currentImei = d.imei;
            return ok();
        }
        return fail("Unknown action");
    }

    private Map<String, Object> admingroup(Req req) {
        String user = req.p("user");
        Device d = devices.get(req.p("imei"));
        switch (req.p("action")) {
            case "exists":
                if (req.p("imei").isEmpty()) return fail("The IMEI is empty");
                return d != null && d.admin != null ? result(200, "The device has an administrator")
                        : result(300, "The device is not registered");
            case "list": {
                if (d == null) return fail("No such device");
                List<Object> list = new ArrayList<>();
                List<String> all = new ArrayList<>();
                if (d.admin != null) all.add(d.admin);
                all.addAll(d.members);
                for (String u : all) {
                    Account a = accounts.get(u);
                    String name = a == null || a.nickname.isEmpty() ? u : a.nickname;
                    list.add(item("username", u, "name", name, "headimag", a == null ? "" : a.headimag));
                }
                Map<String, Object> m = ok();
                m.put("list", list);
                return m;
            }
            case "move": {
                String to = req.p("moveuser");
                if (d == null || !user.equals(d.admin)) return fail("Only the administrator can transfer");
                if (!d.members.contains(to)) return fail("This user does not follow the device");
                d.members.remove(to);
                d.members.add(user);
                d.admin = to;
                return result(166, "The administrator was transferred");
            }
            case "deladmin":
                if (d == null || !user.equals(d.admin)) return fail("Only the administrator can unbind the device");
                devices.remove(d.imei);
                for (Account a : accounts.values()) {
                    if (d.imei.equals(a.currentImei)) a.currentImei = "";
                }
                return ok();
            default:
                return fail("Unknown action");
        }
    }

    private Map<String, Object> attention(Req req) {
        String user = req.p("user");
        Device d = devices.get(req.p("imei"));
        if (d == null || d.admin == null) return fail("No such device");
        switch (req.p("action")) {
            case "sendcode":
                if (!d.isBound(user)) return fail("You do not follow this device");
                if (d.inviteCode == null) d.inviteCode = String.format("%06d", RANDOM.nextInt(1000000));
                return result(0, "Follow my watch " + d.imei + " in the app with the invitation code " + d.inviteCode);
            case "adduser": {
                Account a = accounts.get(user);
                if (a == null) return fail("No such account");
                if (d.inviteCode == null || !d.inviteCode.equals(req.p("code"))) return fail("Wrong invitation code");
                if (!d.isBound(user)) d.members.add(user);
                a.currentImei = d.imei;
                Map<String, Object> m = result(0, "The device was added");
                m.put("imei", d.imei);
                return m;
            }
            case "canceluser":
                if (user.equals(d.admin)) return fail("The administrator has to unbind the device");
                if (!d.members.remove(user)) return fail("You do not follow this device");
                Account a = accounts.get(user);
                if (a != null && d.imei.equals(a.currentImei)) a.currentImei = "";
                return ok();
            default:
                return fail("Unknown action");
        }
    }

    private Map<String, Object> attentionSave(Req req) {
        String user = req.p("user");
        String imei = req.p("imei");
        Account a = accounts.get(user);
        if (a == null) return fail("No such account");
        if (imei.isEmpty()) return fail("The IMEI is empty");
        Device d = devices.computeIfAbsent(imei, Device::new);
        if (d.admin == null) {
            d.admin = user;
            d.members.remove(user);
        } else if (!d.isBound(user)) {
            return fail("The device belongs to another account");
        }
        saveProfile(d, req);
        a.currentImei = imei;
        Map<String, Object> m = result(0, "Saved");
        m.put("photo_path", d.image);
        return m;
    }

    private void saveProfile(Device d, Req req) {
        if (req.params.containsKey("nickname")) d.nickname = req.p("nickname");
        if (req.params.containsKey("sex")) d.sex = req.p("sex");
        if (req.params.containsKey("mobile")) d.mobile = req.p("mobile");
        if (req.params.containsKey("birthday")) d.birthday = req.p("birthday");
        byte[] pic = req.files.get("pic");
        if (pic != null) d.image = putMedia(pic);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> entries(String json) {
        List<Map<String, Object>> list = new ArrayList<>();
        Object parsed = Json.parse(json);
        if (!(parsed instanceof List)) throw new IllegalArgumentException("not a list");
        for (Object o : (List<Object>) parsed) {
            if (o instanceof Map) list.add((Map<String, Object>) o);
        }
        return list;
    }

    private Map<String, Object> setinfo(Req req) {
        String action = req.p("action");
        if (action.equals("machine")) {
            Account a = accounts.get(req.p("user"));
            if (a == null) return fail("No such account");
            if (req.params.containsKey("nickname")) a.nickname = req.p("nickname");
            if (req.params.containsKey("sex")) a.sex = req.p("sex");
            if (req.params.containsKey("birthday")) a.birthday = req.p("birthday");
            return ok();
        }
        Device d = devices.get(req.p("imei"));
        if (d == null) return fail("No such device");
        switch (action) {
            case "cdma":
                if (!d.isBound(req.p("user"))) return fail("You do not follow this device");
                saveProfile(d, req);
                return ok();
            case "family":
            case "delmobile": {
                List<Map<String, Object>> data;
                try {
                    data = entries(req.p("data"));
                } catch (IllegalArgumentException e) {
                    return fail("Wrong phone book data");
                }
                for (Map<String, Object> e : data) {
                    String mobile = String.valueOf(e.get("mobile"));
                    d.family.removeIf(x -> mobile.equals(x.get("mobile")));
                    if (action.equals("family")) d.family.add(item("mobile", mobile, "name", String.valueOf(e.get("name"))));
                }
                Map<String, Object> m = ok();
                m.put("data", new ArrayList<>(d.family));
                return m;
            }
            default:
                return fail("Unknown action");
        }
    }

    private Map<String, Object> upload(Req req) {
        Account a = accounts.get(req.p("user"));
        if (a == null) return fail("No such account");
        byte[] pic = req.files.get("pic");
        if (pic == null) return fail("No picture");
        a.headimag = putMedia(pic);
        Map<String, Object> m = ok();
        m.put("data", item("headimag", a.headimag));
        return m;
    }

    private Map<String, Object> getimeiinfo(Req req) {
        Device d = devices.get(req.p("imei"));
        if (d == null) return fail("No such device");
        Map<String, Object> m = ok();
        m.put("data", new ArrayList<>(d.family));
        return m;
    }

    private Map<String, Object> sos(Req req) {
        if (req.p("action").equals("search")) {
            Device d = devices.get(req.p("imei"));
            if (d == null) return fail("No such device");
            Map<String, Object> m = result(200, "");
            m.put("data", new ArrayList<>(d.sos));
            return m;
        }
        if (req.p("action").equals("add")) {
            List<Map<String, Object>> data;
            try {
                data = entries(req.p("content"));
            } catch (IllegalArgumentException e) {
                return fail("Wrong SOS data");
            }
            String imei = req.p("imei");
            if (imei.isEmpty() && !data.isEmpty()) imei = String.valueOf(data.get(0).get("imei"));
            Device d = devices.get(imei);
            if (d == null) return fail("No such device");
            if (data.size() > 3) return fail("At most 3 SOS numbers");
            d.sos.clear();
            for (Map<String, Object> e : data) {
                d.sos.add(item("id", e.get("id") == null ? d.sos.size() + 1 : e.get("id"),
                        "user_name", String.valueOf(e.get("user_name")), "mobile", String.valueOf(e.get("mobile"))));
            }
            return ok();
        }
        return fail("Unknown action");
    }

    private Map<String, Object> getuserinfo(Req req) {
        Device d = devices.get(req.p("imei"));
        if (d == null) return fail("No such device");
        Map<String, Object> m = ok();
        m.putAll(d.fence);
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> uploadIos(Req req) {
        if (req.params.containsKey("devicetoken")) {
            Account a = accounts.get(req.p("user"));
            if (a == null) return fail("No such account");
            a.pushToken = req.p("devicetoken");
            return ok();
        }
        if (req.params.containsKey("option")) {
            Device d = devices.get(req.p("imei"));
            if (d == null) return fail("No such device");
            Object option;
            try {
                option = Json.parse(req.p("option"));
            } catch (IllegalArgumentException e) {
                return fail("Wrong fence data");
            }
            if (!(option instanceof Map)) return fail("Wrong fence data");
            d.fence.clear();
            d.fence.putAll((Map<String, Object>) option);
            return ok();
        }
        return fail("Nothing to save");
    }

    private Map<String, Object> xylog(Req req) {
        Device d = devices.get(req.p("imei"));
        if (d == null) return fail("No such device");
        List<Object> list = new ArrayList<>();
        for (double[] p : d.positions) {
            list.add(item("x", String.valueOf(p[0]), "y", String.valueOf(p[1]), "time", (long) p[2]));
        }
        Map<String, Object> m = ok();
        m.put("xylist", list);
        return m;
    }

    private Map<String, Object> timer(Req req) {
        if (req.p("imei").isEmpty() || req.p("msgtype").isEmpty()) return fail("IMEI and message type are required");
        List<Object> list = new ArrayList<>();
        for (String[] t : im.timers(req.p("imei"), req.p("msgtype"))) {
            list.add(item("msgid", t[0], "sender", t[1], "msgbody", t[2]));
        }
        Map<String, Object> m = ok();
        m.put("content", list);
        return m;
    }

    /** The SDK's block list: poll settings, and the held block when the posted blockVersion differs. */
    private Map<String, Object> blockList(Req req) {
        blockListRequests.add(new HashMap<>(req.params));
        Map<String, Object> m = item("pollTimeInterval", "3600000", "pollTimesPerDayLimit", "5");
        if (block != null && !blockVersion.equals(req.p("blockVersion"))) {
            m.put("block", item("pluginId", req.p("pluginId"), "versionCode", blockVersion,
                    "url", baseUrl() + "/pluginweb/block.jar", "md5", blockMd5, "onlyWifi", false));
        }
        return m;
    }

    private Map<String, Object> mediaUpload(Req req) {
        byte[] data = req.files.get("attachment");
        if (data == null) return fail("No file");
        Map<String, Object> m = ok();
        m.put("url", putMedia(data));
        return m;
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    // ---- request parsing: query string, form body, multipart body ----

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) return;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) return;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                if (PART_FILE.matcher(headers).find()) {
                    req.files.put(name.group(1), content);
                } else {
                    req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
