/*
 * Stand-in for the app's backend server, which can't be had here (not the real server): a small HTTP
 * server on this machine that answers the app's form POSTs with JSON as ../shared/api.md describes,
 * keeping its data in memory. Mail it would send (sign-up codes) is kept in an outbox instead.
 * Its address is the app's setting "prilaza.server" (see com.prilaza.api.Const).
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final String APP_KEY = "prilaza-android";

    /** One endpoint: the form fields in, the JSON reply out. */
    interface Endpoint {
        JsonObject answer(Map<String, String> form);
    }

    /** One account, user or host. */
    static final class User {
        String id, email, passwordHash = "", loginType, fbLoginId = "", imei = "", otp = "", roomId;
        boolean otpVerified, profileCompleted;
        String userType = "", isVerified = "false";
        String gender = "", name = "", dob = "", country = "", mobile = "", aboutMe = "", image = "";
        String onlineStatus = "Offline", deviceToken = "", coinRate = "10";
        int coins, diamonds;
        /** The album: pictures the account added, oldest first. */
        final List<Picture> pictures = new ArrayList<>();
    }

    static final class Picture {
        String id, url;
    }

    /** A video call from a user to a host, from dialling to its end. */
    static final class Call {
        String id, callerId, hostId, sessionId, callerToken, hostToken;
        String status = "ringing";   // ringing, answered, declined, cancelled, completed
        String date;                 // "yyyy-MM-dd HH:mm:ss", when it was dialled
        int seconds, coins;          // how long it lasted and what the user paid (the host earns it)
    }

    /** Coins given as a gift during a call. */
    static final class GiftTx {
        String fromId, toId, giftId, image, date;
        int coins;
    }

    /** A report of one account about another. */
    static final class Complaint {
        String fromId, toId, message, date;
    }

    /** A payout the admin made to a host. */
    static final class Payout {
        String id, hostId, amount, date;
    }

    /** A push the server sent (to whom, with what data), as the push service would deliver it. */
    public static final class Push {
        public final String toUserId, token;
        public final Map<String, String> data;
        Push(String toUserId, String token, Map<String, String> data) {
            this.toUserId = toUserId; this.token = token; this.data = data;
        }
    }

    /** A mail the server would send: to whom and what. */
    public static final class Mail {
        public final String to, text;
        Mail(String to, String text) { this.to = to; this.text = text; }
    }

    private static BackendServer running;

    private final HttpServer http;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Who follows whom: follower id to the ids they follow. */
    final Map<String, java.util.Set<String>> following = new HashMap<>();
    final List<Call> calls = new ArrayList<>();
    final List<GiftTx> gifts = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Payout> payouts = new ArrayList<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final List<Push> pushes = new ArrayList<>();
    /** Uploaded pictures by file name, served at /uploads/<name>. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Plain HTML pages by path (e.g. "terms"), answered to GET. */
    final Map<String, String> pages = new HashMap<>();
    private final String baseUrl;
    private final Random random = new Random();
    private int nextId = 1;

    /** Starts the server at the address of the setting "prilaza.server", once per process. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            URI uri = URI.create(System.getProperty("prilaza.server", "http://127.0.0.1:8089/"));
            running = new BackendServer(new InetSocketAddress(uri.getHost(), uri.getPort()), uri.toString());
        }
        return running;
    }

    private BackendServer(InetSocketAddress address, String baseUrl) throws IOException {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        endpoints.put("signup_login", this::signupLogin);
        new Onboarding(this);
        new People(this);
        new OwnProfile(this);
        new HostSide(this);
        new Purchases(this);
        new Calls(this);
        new Chat(this);
        http = HttpServer.create(address, 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** The mails sent so far, oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The admin's approval of a host who sent her documents: she is verified from now on. */
    public synchronized void approveHost(String id) {
        users.get(id).isVerified = "true";
    }

    /** The admin's record of a payout of [amount] to the host [hostId], made now. */
    public synchronized void recordPayout(String hostId, String amount) {
        Payout p = new Payout();
        p.id = String.valueOf(payouts.size() + 1);
        p.hostId = hostId;
        p.amount = amount;
        p.date = now();
        payouts.add(p);
    }

    /** The pushes sent so far, oldest first. */
    public synchronized List<Push> pushes() {
        return new ArrayList<>(pushes);
    }

    /** Sends a data push to the device [to] registered, recording it. */
    synchronized void push(User to, Map<String, String> data) {
        pushes.add(new Push(to.id, to.deviceToken, new LinkedHashMap<>(data)));
    }

    /** Sends a mail to [to], keeping it in the outbox. */
    synchronized void mail(String to, String text) {
        outbox.add(new Mail(to, text));
    }

    /** Keeps a Base64 picture (the app's "image" field) and gives its absolute URL on this server. */
    synchronized String saveImage(String base64) {
        String clean = base64.replaceAll("^data:[^,]*,", "").replaceAll("\\s", "");
        String name = "img" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, java.util.Base64.getDecoder().decode(clean));
        return baseUrl + "uploads/" + name;
    }

    /** An absolute URL on this server for [path]. */
    String url(String path) {
        return baseUrl + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        if (name.startsWith("uploads/")) {
            byte[] file;
            synchronized (this) { file = uploads.get(name.substring("uploads/".length())); }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(file); }
            }
            exchange.close();
            return;
        }
        String page = pages.get(name);
        if (page != null && "GET".equals(exchange.getRequestMethod())) {
            byte[] html = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(html); }
            exchange.close();
            return;
        }
        Endpoint endpoint = endpoints.get(name);
        JsonObject reply;
        if (endpoint == null) {
            reply = failure("Unknown endpoint " + name);
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = endpoint.answer(form);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** A success reply carrying [list] under [key]. */
    static JsonObject listReply(String message, String key, com.google.gson.JsonArray list) {
        JsonObject o = status("success", message);
        o.add(key, list);
        return o;
    }

    static JsonObject failure(String message) {
        return status("failure", message);
    }

    static String field(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    /** The time now as the app shows it, "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Age in whole years from a date of birth "dd-MM-yyyy"; 0 if there is none. */
    static int age(String dob) {
        if (dob == null || dob.isEmpty()) return 0;
        java.time.LocalDate born = java.time.LocalDate.parse(dob, java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : d) s.append(String.format("%02x", b));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account the form's field [key] names, or null. */
    User user(Map<String, String> form, String key) {
        return users.get(field(form, key));
    }

    User findBy(String what, String value) {
        for (User u : users.values()) {
            if (value.equalsIgnoreCase("email".equals(what) ? u.email : u.fbLoginId)) return u;
        }
        return null;
    }

    User newUser(String loginType, String imei) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.loginType = loginType;
        u.imei = imei;
        u.roomId = "room_" + u.id;
        users.put(u.id, u);
        return u;
    }

    void sendOtp(User u) {
        u.otp = String.format("%04d", random.nextInt(10000));
        outbox.add(new Mail(u.email, "Your Prilaza verification code is " + u.otp));
    }

    /** E01: an unknown email signs up (a code is mailed), a known one logs in; Facebook ids need no code. */
    private JsonObject signupLogin(Map<String, String> form) {
        if (!APP_KEY.equals(form.get("app_key"))) return failure("Invalid app key");
        String loginType = field(form, "login_type");
        User u;
        String message;
        if ("fb".equals(loginType)) {
            String fbId = field(form, "fb_login_id");
            if (fbId.isEmpty()) return failure("Facebook login failed");
            u = findBy("fb", fbId);
            if (u == null) {
                u = newUser("fb", field(form, "imei"));
                u.fbLoginId = fbId;
                u.email = field(form, "email");
                u.otpVerified = true;
            }
            message = "Logged in";
        } else {
            String email = field(form, "email");
            String password = field(form, "password");
            if (email.isEmpty() || password.isEmpty()) return failure("Please enter email and password");
            u = findBy("email", email);
            if (u == null) {
                u = newUser("email", field(form, "imei"));
                u.email = email;
                u.passwordHash = hash(password);
                sendOtp(u);
                message = "A verification code has been sent to " + email;
            } else if (!u.passwordHash.equals(hash(password))) {
                return failure("Invalid password");
            } else if (!u.otpVerified) {
                sendOtp(u);
                message = "A verification code has been sent to " + email;
            } else {
                message = "Logged in";
            }
        }
        if (!field(form, "imei").isEmpty()) u.imei = field(form, "imei");
        JsonObject reply = status("success", message);
        reply.addProperty("is_profile_completed",
                !u.otpVerified ? "pending" : u.profileCompleted ? "completed" : "notcompleted");
        reply.addProperty("is_verified", u.isVerified);
        JsonObject data = new JsonObject();
        data.addProperty("id", u.id);
        data.addProperty("email", u.email == null ? "" : u.email);
        data.addProperty("imei", u.imei);
        data.addProperty("room_id", u.roomId);
        data.addProperty("user_type", u.userType);
        reply.add("data", data);
        return reply;
    }
}
