/*
 * Stand-in for the app maker's server (AppConfig.URL_SERVICE_AVAILABLE, URL_REGISTRATION,
 * URL_GET_INFO and URL_FILE, and FndConfig.ACCESS_URL at /access for the fndbas/app screens),
 * which cannot be had. It is a small working replacement on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 (port 8080 by default). It answers each request the
 * app sends (POST, form-encoded, the "tag" parameter names the request) from the data file
 * stubs/server/data.json and from the state that earlier requests built up: registered users and
 * their hashes, referrers, ad counters, feedback, translation offers, ad impressions and clicks,
 * and refused purchase registrations; for /access, the users known by their Google account's
 * email with their tokens and free premium, their feedback and its answers, and messaging tokens. It also serves the pages under /files/ and generates the PNG
 * images under /images/ that the data names.
 *
 * Licence checks stay in force: only Google Play's installer ("com.android.vending") is accepted,
 * and a purchase is never taken as verified (the server cannot ask a store), so purchase
 * registration is refused and "purchased" stays false.
 *
 * Run alone: java -cp <classes>:<org.json> server.StubServer [port] [data.json]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the app's form-encoded POSTs and its page and image GETs from one in-memory JSON data
 * object plus request-built state, all behind this object's lock; start() reads and checks the
 * data file up front, so a missing key fails there rather than mid-request. handle() routes by
 * path: each POST is parsed into a map, recorded under its tag in lastByTag and answered by
 * answer(), which dispatches on path and then tag, and any exception becomes a 500 JSON failure.
 * Content and ads are rebuilt from the data on every request with relative URLs resolved against
 * this server's base URL, and GET_ALLINFO resends them only when the client's hash differs from
 * hashOf of that rebuilt JSON. On /access, SYNC creates the user record that FEEDBACK,
 * ACK_FEEDBACK, ACTIVATE_FREE_PREMIUM and LOG_REWARD_AD require.
 */
public final class StubServer {

    /** The only installer the licence check accepts: Google Play. */
    public static final String PLAY_INSTALLER = "com.android.vending";

    /** The ad counters that GET_BASICINFO carries, added to the user's totals. */
    public static final List<String> AD_COUNTERS = Collections.unmodifiableList(java.util.Arrays.asList(
            "loadAdz", "fail0Adz", "fail1Adz", "fail2Adz", "fail3Adz", "openAdz", "closedAdz"));

    /** The arrays of data.json's "fnd" object that SYNC sends as they are. */
    private static final String[] FND_CONTENT_KEYS =
            {"xrayAppUrl", "ausculAppUrl", "styleLst", "caseLst", "librayLst", "learnLst", "learnItemLst"};
    private static final String[] CONTENT_KEYS =
            {"ecgLst", "learnTopicLibLst", "learnSubTopicLibLst", "contentLst", "translationLst"};
    private static final Pattern SRC_ATTR = Pattern.compile("src=\"([^\"]*)\"");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/([A-Za-z0-9_\\-]+)\\.png");
    private static final Pattern FILE_PATH = Pattern.compile("/files/([a-z]{2})/([A-Za-z0-9_\\-]+)\\.html");

    /**
     * A registered user as the server holds it. Instances handed out by the getters are copies
     * taken under the server's lock.
     */
    public static final class User {
        private String email;
        private String firstName;
        private String lastName;
        private String mobile;
        private String country;
        private String gender;
        private String profession;
        private String device;
        private String version;
        private String firebaseToken;
        private String referrer;
        private String hash;
        private String referralCode;
        private boolean premium;
        private boolean purchased;
        private int registrations;
        private final Map<String, Long> adTotals = new LinkedHashMap<>();

        private User() {
            for (String key : AD_COUNTERS) adTotals.put(key, 0L);
        }

        private User copy() {
            User u = new User();
            u.email = email; u.firstName = firstName; u.lastName = lastName; u.mobile = mobile;
            u.country = country; u.gender = gender; u.profession = profession; u.device = device;
            u.version = version; u.firebaseToken = firebaseToken; u.referrer = referrer;
            u.hash = hash; u.referralCode = referralCode; u.premium = premium;
            u.purchased = purchased; u.registrations = registrations;
            u.adTotals.putAll(adTotals);
            return u;
        }

        public String getEmail() { return email; }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getMobile() { return mobile; }
        public String getCountry() { return country; }
        public String getGender() { return gender; }
        public String getProfession() { return profession; }
        public String getDevice() { return device; }
        public String getVersion() { return version; }
        public String getFirebaseToken() { return firebaseToken; }
        public String getReferrer() { return referrer; }
        public String getHash() { return hash; }
        public String getReferralCode() { return referralCode; }
        public boolean isPremium() { return premium; }
        public boolean isPurchased() { return purchased; }
        /** How many REGISTER requests this email has completed (a re-registration counts). */
        public int getRegistrations() { return registrations; }
        /** Totals of the GET_BASICINFO ad counters, keyed as in {@link #AD_COUNTERS}. */
        public Map<String, Long> getAdTotals() { return Collections.unmodifiableMap(adTotals); }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // State; every access holds the lock of this object.
    private JSONObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> translations = new ArrayList<>();
    private final List<Map<String, String>> adEvents = new ArrayList<>();
    private final List<Map<String, String>> purchaseAttempts = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private final Map<String, FndUser> fndUsers = new LinkedHashMap<>();
    private final List<Map<String, String>> fndFeedback = new ArrayList<>();
    private final List<String> messagingTokens = new ArrayList<>();

    /** A user of /access, known by the email of the Google account. */
    private static final class FndUser {
        long firstSync;
        int tokens;
        long premiumUntil;
        final List<Long> rewardAds = new ArrayList<>();
        String messagingToken;
    }
    private final Map<String, Map<String, String>> lastByTag = new LinkedHashMap<>();
    private boolean verbose;

    private StubServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------ lifecycle and public API

    /** Starts on 127.0.0.1:port (0 = any free port) with the default data file. */
    public static StubServer start(int port) {
        return start(port, defaultDataPath());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given data file. */
    public static StubServer start(int port, Path dataFile) {
        try {
            StubServer s = new StubServer(port, readData(dataFile));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Replaces the data with another data file (state built by requests is kept). */
    public void loadData(Path dataFile) {
        JSONObject d = readData(dataFile);
        synchronized (this) {
            data = d;
        }
    }

    /** Sets the latest app version the server offers, and whether updating to it is mandatory. */
    public synchronized void setVersion(String version, int mandatory) {
        try {
            data.put("version", version);
            data.put("mandatory", mandatory);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches the promotion (sripromo) that lets SET_PREMIUM grant premium. */
    public synchronized void setPromotion(boolean on) {
        try {
            data.getJSONObject("flags").put("sripromo", on);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies of the registered users, in registration order. */
    public synchronized List<User> users() {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) out.add(u.copy());
        return Collections.unmodifiableList(out);
    }

    /** A copy of the user registered with this email, or null. */
    public synchronized User user(String email) {
        User u = users.get(key(email));
        return u == null ? null : u.copy();
    }

    /** Stored FEEDBACK requests (their parameters). */
    public synchronized List<Map<String, String>> feedback() {
        return Collections.unmodifiableList(new ArrayList<>(feedback));
    }

    /** Stored TRANSLATION offers (their parameters). */
    public synchronized List<Map<String, String>> translations() {
        return Collections.unmodifiableList(new ArrayList<>(translations));
    }

    /** ADVERTISEMENT_IMPRESSION and ADVERTISEMENT_CLICK requests (their parameters, with "tag"). */
    public synchronized List<Map<String, String>> adEvents() {
        return Collections.unmodifiableList(new ArrayList<>(adEvents));
    }

    /**
     * Purchases the server was asked to accept: every REGISTER_PURCHASE, and each GET_ALLINFO that
     * carried a purchase token (their parameters, with "tag"). None was accepted.
     */
    public synchronized List<Map<String, String>> purchaseAttempts() {
        return Collections.unmodifiableList(new ArrayList<>(purchaseAttempts));
    }

    /** One line per request: "POST /get_info GET_BASICINFO" or "GET /files/en/lock.html 200". */
    public synchronized List<String> requestLog() {
        return Collections.unmodifiableList(new ArrayList<>(requestLog));
    }

    /** The parameters of the latest POST with this tag, or null when none came. */
    public synchronized Map<String, String> lastRequest(String tag) {
        return lastByTag.get(tag);
    }

    /** The content hash the server currently sends as server_hash. */
    public synchronized int contentHash() {
        return hashOf(contentPart());
    }

    /** Messages sent to /access with FEEDBACK (their parameters, with "id"; "resolution" once answered). */
    public synchronized List<Map<String, String>> fndFeedback() {
        return Collections.unmodifiableList(new ArrayList<>(fndFeedback));
    }

    /**
     * The maker answers an /access FEEDBACK: the writer's next SYNC carries the answer as its
     * "resolution" until ACK_FEEDBACK acknowledges it.
     */
    public synchronized void resolveFeedback(int id, String resolution, boolean resolved) {
        Map<String, String> f = new LinkedHashMap<>(fndFeedback.get(id - 1));
        f.put("resolution", resolution);
        f.put("resolved", resolved ? "1" : "0");
        fndFeedback.set(id - 1, Collections.unmodifiableMap(f));
    }

    /** Firebase messaging tokens sent with UPDATE_TOKEN, in order. */
    public synchronized List<String> messagingTokens() {
        return Collections.unmodifiableList(new ArrayList<>(messagingTokens));
    }

    /** The ads hash the server currently sends as server_adz_hash. */
    public synchronized int adzHash() {
        return hashOf(adzPart(true));
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : defaultDataPath();
        StubServer s = start(port, dataFile);
        synchronized (s) {
            s.verbose = true;
        }
        System.out.println("Server stand-in on " + s.baseUrl() + " with data " + dataFile.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ data file

    /** The system property stubserver.data, else stubs/server/data.json from the working directory up. */
    private static Path defaultDataPath() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Paths.get(prop);
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/server/data.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("stubs/server/data.json not found from " + dir
                + " (set -Dstubserver.data=<path>)");
    }

    /** Reads the data file and checks that every key the answers use is there with its type. */
    private static JSONObject readData(Path file) {
        try {
            JSONObject d = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            d.getString("version");
            d.getInt("mandatory");
            JSONObject flags = d.getJSONObject("flags");
            for (String b : new String[]{"admobfull", "sripromo", "admobInterstitial", "admobBanner",
                    "bottomBar", "screenshot", "ack", "referral_program"}) {
                flags.getBoolean(b);
            }
            flags.getString("sripromodate");
            d.getString("purchase_iap");
            d.getInt("discount");
            d.getJSONArray("iapLst");
            d.getJSONArray("suspended");
            d.getJSONArray("notificationLst");
            d.getJSONArray("adzLst");
            d.getJSONObject("lockPage").getJSONObject("en");
            JSONObject content = d.getJSONObject("content");
            for (String k : CONTENT_KEYS) content.getJSONArray(k);
            JSONObject fnd = d.getJSONObject("fnd");
            JSONObject cfg = fnd.getJSONObject("config");
            for (String k : new String[]{"subscription_monthly_sku", "subscription_yearly_sku", "inapp_lifetime_sku",
                    "inapp_lifetime_gift_sku", "inapp_lifetime_seasonal_sku", "subscription_msg", "website_url",
                    "whatsapp_url", "youtube_url", "offer_iap", "offer_topic", "offer_subtopic", "share_base"}) {
                cfg.getString(k);
            }
            for (String k : new String[]{"show_monthly_subscription", "show_yearly_subscription", "chat_enabled",
                    "admob_rewards", "referral_program"}) {
                cfg.getBoolean(k);
            }
            for (String k : new String[]{"offer_hours", "free_premium_tokens", "free_premium_days", "reward_ad_tokens",
                    "reward_ads_per_day", "reward_referrer_tokens", "logins_for_rate_app"}) {
                cfg.getInt(k);
            }
            fnd.get("custom_message");
            fnd.getString("xrayAppUrl");
            fnd.getString("ausculAppUrl");
            for (String k : new String[]{"styleLst", "caseLst", "librayLst", "learnLst", "learnItemLst"}) fnd.getJSONArray(k);
            return d;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data file " + file + ": " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/service_available") || path.equals("/registration") || path.equals("/get_info")
                    || path.equals("/access")) {
                if (!method.equals("POST")) {
                    log(method + " " + path + " 405");
                    send(ex, 405, "text/plain; charset=utf-8", "POST only\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> p = parseForm(readBody(ex.getRequestBody()));
                String tag = p.get("tag");
                log("POST " + path + " " + (tag == null ? "-" : tag));
                JSONObject answer;
                synchronized (this) {
                    lastByTag.put(tag, Collections.unmodifiableMap(p));
                    answer = answer(path, tag, p);
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] page;
                synchronized (this) {
                    page = filePage(path);
                }
                log("GET " + path + " " + (page == null ? 404 : 200));
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page);
            } else if (method.equals("GET") && IMAGE_PATH.matcher(path).matches()) {
                Matcher m = IMAGE_PATH.matcher(path);
                m.matches();
                log("GET " + path + " 200");
                send(ex, 200, "image/png", png(m.group(1)));
            } else {
                log(method + " " + path + " 404");
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            byte[] body = ("{\"success\":false,\"error_msg\":" + JSONObject.quote("server error: " + e) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", body);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private void log(String line) {
        synchronized (this) {
            requestLog.add(line);
            if (verbose) System.out.println(line);
        }
    }

    // ------------------------------------------------------------------ POST answers

    private JSONObject answer(String path, String tag, Map<String, String> p) throws JSONException {
        if (path.equals("/service_available")) {
            return new JSONObject().put("success", true);
        }
        String t = tag == null ? "" : tag;
        if (path.equals("/access")) {
            return access(t, p);
        }
        if (path.equals("/registration")) {
            switch (t) {
                case "REGISTER": return register(p);
                case "GET_ADVERTISEMENTS": return new JSONObject().put("success", true).put("adzLst", adzPart(false));
                case "SET_PREMIUM": return setPremium(p);
                default: return unknownTag(path, tag);
            }
        }
        switch (t) {
            case "GET_BASICINFO": return basicInfo(p);
            case "GET_ALLINFO": return allInfo(p);
            case "ADVERTISEMENT_IMPRESSION":
            case "ADVERTISEMENT_CLICK": return adEvent(t, p);
            case "REGISTER_PURCHASE": return registerPurchase(p);
            case "FEEDBACK": return feedback(p);
            case "TRANSLATION": return translation(p);
            default: return unknownTag(path, tag);
        }
    }

    private static JSONObject unknownTag(String path, String tag) throws JSONException {
        return failure(tag == null ? "Missing tag" : "Unknown tag '" + tag + "' for " + path);
    }

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("success", false).put("error_msg", msg);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        List<String> wrong = new ArrayList<>();
        for (String k : new String[]{"firstname", "lastname", "email", "country", "gender", "profession", "device", "version"}) {
            if (blank(p.get(k))) wrong.add(k);
        }
        String email = p.get("email");
        if (!blank(email) && !validEmail(email.trim())) wrong.add("email (not an email address)");
        if (p.get("firebase_token") == null) wrong.add("firebase_token");
        if (p.get("referrer") == null) wrong.add("referrer");
        if (!wrong.isEmpty()) {
            return new JSONObject().put("success", false).put("info", "Registration failed, missing or invalid: " + String.join(", ", wrong));
        }
        String k = key(email);
        User u = users.get(k);
        if (u == null) {
            u = new User();
            u.email = email.trim();
            u.referralCode = referralCode(k);
            users.put(k, u);
        }
        u.firstName = p.get("firstname").trim();
        u.lastName = p.get("lastname").trim();
        u.mobile = p.getOrDefault("mobile", "NA");
        u.country = p.get("country");
        u.gender = p.get("gender");
        u.profession = p.get("profession");
        u.device = p.get("device");
        u.version = p.get("version");
        u.firebaseToken = p.get("firebase_token");
        u.referrer = p.get("referrer");
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        u.hash = sha256Hex(k + ":" + hex(salt));
        u.registrations++;
        return new JSONObject().put("success", true).put("hash", u.hash);
    }

    private JSONObject setPremium(Map<String, String> p) throws JSONException {
        User u = users.get(key(p.get("email")));
        if (u == null) return failure("Unknown user");
        if (!data.getJSONObject("flags").getBoolean("sripromo")) return failure("No promotion is running");
        u.premium = true;
        return new JSONObject().put("success", true);
    }

    /** The user whose email and hash match, or null. */
    private User authenticate(Map<String, String> p) {
        User u = users.get(key(p.get("email")));
        String hash = p.get("hash");
        if (u == null || hash == null) return null;
        return MessageDigest.isEqual(u.hash.getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8)) ? u : null;
    }

    private JSONObject notAuthenticated(Map<String, String> p) throws JSONException {
        boolean known = users.containsKey(key(p.get("email")));
        return failure(known ? "User not authenticated: wrong hash" : "User not authenticated: unknown email");
    }

    private boolean suspended(User u) throws JSONException {
        return suspendedEmail(key(u.email));
    }

    /** The data's version is newer than the client's, and the client may not skip it. */
    private boolean updateDue(Map<String, String> p) throws JSONException {
        boolean newer = compareVersions(data.getString("version"), p.getOrDefault("version", "")) > 0;
        boolean mandatory = data.getInt("mandatory") > 0;
        boolean skip = "1".equals(p.get("skip_update"));
        return newer && !(skip && !mandatory);
    }

    private JSONObject basicInfo(Map<String, String> p) throws JSONException {
        User u = authenticate(p);
        if (u == null) return notAuthenticated(p);
        for (String c : AD_COUNTERS) {
            long n = parseCount(p.get(c));
            u.adTotals.put(c, u.adTotals.get(c) + n);
        }
        JSONArray iap = new JSONArray();
        JSONArray src = data.getJSONArray("iapLst");
        for (int i = 0; i < src.length(); i++) {
            iap.put(new JSONObject().put("name", src.getJSONObject(i).getString("name")));
        }
        return new JSONObject()
                .put("success", true)
                .put("valid", !suspended(u))
                .put("valid_installer", PLAY_INSTALLER.equals(p.get("installer")))
                .put("ack", data.getJSONObject("flags").getBoolean("ack"))
                .put("update", updateDue(p))
                .put("version", data.getString("version"))
                .put("mandatory", data.getInt("mandatory"))
                .put("iapLst", iap);
    }

    private JSONObject allInfo(Map<String, String> p) throws JSONException {
        User u = authenticate(p);
        if (u == null) return notAuthenticated(p);
        if (!blank(p.get("token")) || !blank(p.get("order_id"))) {
            recordParams(purchaseAttempts, "GET_ALLINFO", p);
        }
        if (suspended(u)) return new JSONObject().put("success", true).put("valid", false);
        JSONObject flags = data.getJSONObject("flags");
        JSONObject a = new JSONObject()
                .put("success", true)
                .put("valid", true)
                .put("admobfull", flags.getBoolean("admobfull"))
                .put("sripromo", flags.getBoolean("sripromo"))
                .put("sripromodate", flags.getString("sripromodate"))
                .put("admobInterstitial", flags.getBoolean("admobInterstitial"))
                .put("admobBanner", flags.getBoolean("admobBanner"))
                .put("bottomBar", flags.getBoolean("bottomBar"))
                .put("screenshot", flags.getBoolean("screenshot"))
                .put("update", updateDue(p))
                // No purchase can be verified here, so this is only ever the stored flag.
                .put("purchased", u.purchased)
                .put("premium", u.premium)
                .put("notificationLst", notifications())
                .put("referral_program", flags.getBoolean("referral_program"))
                .put("referral_code", u.referralCode)
                .put("referrer_count", referrerCount(u.referralCode, u))
                .put("purchase_iap", data.getString("purchase_iap"))
                .put("discount", data.getInt("discount"))
                .put("version", data.getString("version"))
                .put("mandatory", data.getInt("mandatory"));

        JSONObject content = contentPart();
        int serverHash = hashOf(content);
        boolean sync = parseHash(p.get("client_hash")) != serverHash;
        a.put("sync", sync);
        if (sync) {
            for (String k : CONTENT_KEYS) a.put(k, content.getJSONArray(k));
            a.put("server_hash", serverHash);
        }
        JSONArray adz = adzPart(true);
        int adzHash = hashOf(adz);
        boolean adzSync = parseHash(p.get("client_adz_hash")) != adzHash;
        a.put("adz_sync", adzSync);
        if (adzSync) {
            a.put("adzLst", adz);
            a.put("server_adz_hash", adzHash);
        }
        return a;
    }

    /** How many users other than self registered with this referral code. */
    private int referrerCount(String code, User self) {
        int n = 0;
        for (User other : users.values()) {
            if (other != self && code.equals(other.referrer)) n++;
        }
        return n;
    }

    private JSONObject adEvent(String tag, Map<String, String> p) throws JSONException {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("tag", tag);
        for (String k : new String[]{"email", "ad_unit", "imageURL", "navURL"}) r.put(k, p.getOrDefault(k, ""));
        adEvents.add(Collections.unmodifiableMap(r));
        return new JSONObject().put("success", true);
    }

    private JSONObject registerPurchase(Map<String, String> p) throws JSONException {
        recordParams(purchaseAttempts, "REGISTER_PURCHASE", p);
        return failure("Purchase not registered: it cannot be verified with the store");
    }

    private JSONObject feedback(Map<String, String> p) throws JSONException {
        User u = authenticate(p);
        if (u == null) return notAuthenticated(p);
        if (blank(p.get("feedback"))) return failure("Empty feedback");
        recordParams(feedback, "FEEDBACK", p);
        return new JSONObject().put("success", true);
    }

    private JSONObject translation(Map<String, String> p) throws JSONException {
        User u = authenticate(p);
        if (u == null) return notAuthenticated(p);
        List<String> missing = new ArrayList<>();
        for (String k : new String[]{"name", "contact", "language", "profession"}) {
            if (blank(p.get(k))) missing.add(k);
        }
        if (!missing.isEmpty()) return failure("Missing: " + String.join(", ", missing));
        recordParams(translations, "TRANSLATION", p);
        return new JSONObject().put("success", true);
    }

    // ------------------------------------------------------------------ /access (FndConfig.ACCESS_URL)

    private JSONObject access(String tag, Map<String, String> p) throws JSONException {
        switch (tag) {
            case "REGISTER_PURCHASE": return registerPurchase(p);
            case "UPDATE_TOKEN": return updateToken(p);
            default: break;
        }
        String email = p.get("email");
        if (blank(email) || !validEmail(email.trim())) return failure("User not authenticated: no Google account");
        String k = key(email);
        JSONObject cfg = data.getJSONObject("fnd").getJSONObject("config");
        switch (tag) {
            case "VALIDATE":
                return new JSONObject().put("success", true)
                        .put("valid_installer", PLAY_INSTALLER.equals(p.get("installer")))
                        .put("valid", !suspendedEmail(k));
            case "SYNC": return sync(k, p);
            default: break;
        }
        FndUser u = fndUsers.get(k);
        if (u == null) return failure("User not authenticated: not synced yet");
        long now = System.currentTimeMillis();
        switch (tag) {
            case "FEEDBACK": {
                if (blank(p.get("message"))) return failure("Empty feedback");
                Map<String, String> f = new LinkedHashMap<>();
                f.put("id", String.valueOf(fndFeedback.size() + 1));
                f.put("email", k);
                for (String x : new String[]{"subject", "message", "version"}) f.put(x, p.getOrDefault(x, ""));
                fndFeedback.add(Collections.unmodifiableMap(f));
                return new JSONObject().put("success", true).put("id", fndFeedback.size());
            }
            case "ACK_FEEDBACK": {
                int i = (int) parseCount(p.get("id")) - 1;
                if (i < 0 || i >= fndFeedback.size() || !fndFeedback.get(i).get("email").equals(k)) return failure("Unknown feedback");
                Map<String, String> f = new LinkedHashMap<>(fndFeedback.get(i));
                f.put("acknowledged", "1");
                fndFeedback.set(i, Collections.unmodifiableMap(f));
                return new JSONObject().put("success", true);
            }
            case "ACTIVATE_FREE_PREMIUM": {
                int need = cfg.getInt("free_premium_tokens");
                if (u.tokens < need) return failure("Not enough tokens: " + u.tokens + " of " + need);
                u.tokens -= need;
                u.premiumUntil = Math.max(now, u.premiumUntil) + cfg.getInt("free_premium_days") * 86_400_000L;
                return new JSONObject().put("success", true).put("current_tokens", u.tokens);
            }
            case "LOG_REWARD_AD": {
                if (rewardAdsToday(u, now) >= cfg.getInt("reward_ads_per_day")) return failure("No more rewarded ads today");
                u.rewardAds.add(now);
                u.tokens += cfg.getInt("reward_ad_tokens");
                return new JSONObject().put("success", true).put("current_tokens", u.tokens);
            }
            default: return failure("Unknown tag '" + tag + "' for /access");
        }
    }

    /** The settings, the user's state and the content, for FndSecuredActivity's sync. */
    private JSONObject sync(String k, Map<String, String> p) throws JSONException {
        long now = System.currentTimeMillis();
        FndUser u = fndUsers.get(k);
        if (u == null) {
            u = new FndUser();
            u.firstSync = now;
            fndUsers.put(k, u);
        }
        if (!blank(p.get("firebase_token"))) u.messagingToken = p.get("firebase_token");
        JSONObject fnd = data.getJSONObject("fnd");
        JSONObject cfg = fnd.getJSONObject("config");
        JSONObject a = new JSONObject().put("success", true);
        for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("share_base") && !key.equals("offer_hours") && !key.equals("reward_ads_per_day")) a.put(key, cfg.get(key));
        }
        String code = referralCode(k);
        // The offer runs for offer_hours from the user's first sync.
        long offerEnds = u.firstSync + cfg.getInt("offer_hours") * 3_600_000L;
        a.put("offer_expires_in", Math.max(0, (offerEnds - now) / 1000))
                .put("share_link", cfg.getString("share_base") + "?ref=" + code)
                .put("referrer_count", referrerCount(code, null))
                .put("current_tokens", u.tokens)
                .put("load_reward_ad", cfg.getBoolean("admob_rewards") && rewardAdsToday(u, now) < cfg.getInt("reward_ads_per_day"))
                .put("premium", u.premiumUntil > now)
                // No purchase can be verified here (REGISTER_PURCHASE is refused).
                .put("purchased", false)
                .put("resolution", openResolution(k))
                .put("custom_message", fnd.get("custom_message"));
        for (String key : FND_CONTENT_KEYS) a.put(key, fnd.get(key));
        return a;
    }

    /** The first answered feedback of this user that is not acknowledged yet, or JSON null. */
    private Object openResolution(String k) throws JSONException {
        for (Map<String, String> f : fndFeedback) {
            if (f.get("email").equals(k) && f.containsKey("resolution") && !f.containsKey("acknowledged")) {
                return new JSONObject().put("id", Integer.parseInt(f.get("id"))).put("subject", f.get("subject"))
                        .put("message", f.get("message")).put("resolution", f.get("resolution"))
                        .put("resolved", Integer.parseInt(f.get("resolved")));
            }
        }
        return JSONObject.NULL;
    }

    private static int rewardAdsToday(FndUser u, long now) {
        int n = 0;
        for (long t : u.rewardAds) if (now - t < 86_400_000L) n++;
        return n;
    }

    private JSONObject updateToken(Map<String, String> p) throws JSONException {
        String token = p.get("firebase_token");
        if (blank(token)) return failure("Missing firebase_token");
        messagingTokens.add(token);
        FndUser u = fndUsers.get(key(p.get("email")));
        if (u != null) u.messagingToken = token;
        return new JSONObject().put("success", true);
    }

    private boolean suspendedEmail(String k) throws JSONException {
        JSONArray s = data.getJSONArray("suspended");
        for (int i = 0; i < s.length(); i++) {
            if (key(s.getString(i)).equals(k)) return true;
        }
        return false;
    }

    private static void recordParams(List<Map<String, String>> list, String tag, Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>(p);
        r.put("tag", tag);
        list.add(Collections.unmodifiableMap(r));
    }

    // ------------------------------------------------------------------ data as sent

    /** The content arrays with the CASES image paths and HTML image sources made absolute. */
    private JSONObject contentPart() {
        try {
            JSONObject src = data.getJSONObject("content");
            JSONObject out = new JSONObject();
            for (String k : CONTENT_KEYS) {
                JSONArray in = src.getJSONArray(k);
                JSONArray arr = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject e = copy(in.getJSONObject(i));
                    if (k.equals("ecgLst") && "CASES".equals(e.getString("category"))) {
                        e.put("path", absolute(e.getString("path")));
                    }
                    if (k.equals("contentLst")) e.put("en", absoluteSources(e.getString("en")));
                    arr.put(e);
                }
                out.put(k, arr);
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ads with absolute image (and relative nav) URLs; with or without their timeout. */
    private JSONArray adzPart(boolean withTimeout) {
        try {
            JSONArray in = data.getJSONArray("adzLst");
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject s = in.getJSONObject(i);
                JSONObject e = new JSONObject()
                        .put("page_id", s.getInt("page_id"))
                        .put("lang_code", s.getString("lang_code"))
                        .put("imageurl", absolute(s.getString("imageurl")))
                        .put("navurl", absolute(s.getString("navurl")))
                        .put("action_type", s.getString("action_type"));
                if (withTimeout) e.put("timeout", s.getInt("timeout"));
                out.put(e);
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray notifications() throws JSONException {
        JSONArray in = data.getJSONArray("notificationLst");
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject s = in.getJSONObject(i);
            out.put(new JSONObject()
                    .put("noti_id", s.getInt("noti_id"))
                    .put("title", s.getString("title"))
                    .put("description", s.getString("description"))
                    .put("link", absolute(s.getString("link"))));
        }
        return out;
    }

    /** A relative URL ("images/x.png") resolved against the base URL; "NA", "" and absolute URLs unchanged. */
    private String absolute(String url) {
        if (url.isEmpty() || url.equals("NA") || url.matches("^[A-Za-z][A-Za-z0-9+.\\-]*:.*")) return url;
        return baseUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    private String absoluteSources(String html) {
        Matcher m = SRC_ATTR.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("src=\"" + absolute(m.group(1)) + "\""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            c.put(k, o.get(k));
        }
        return c;
    }

    // ------------------------------------------------------------------ GET pages and images

    /** /files/&lt;lang&gt;/lock.html or /files/&lt;lang&gt;/&lt;sub_topic_key&gt;.html; null when unknown. */
    private byte[] filePage(String path) throws JSONException {
        Matcher m = FILE_PATH.matcher(path);
        if (!m.matches()) return null;
        String lang = m.group(1);
        String name = m.group(2);
        String head = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
        if (name.equals("lock")) {
            JSONObject pages = data.getJSONObject("lockPage");
            JSONObject lock = pages.has(lang) ? pages.getJSONObject(lang) : pages.getJSONObject("en");
            String html = head + "<title>" + escape(lock.getString("title")) + "</title></head>\n<body>"
                    + "<h2>" + escape(lock.getString("title")) + "</h2><p>" + escape(lock.getString("text"))
                    + "</p></body></html>\n";
            return html.getBytes(StandardCharsets.UTF_8);
        }
        JSONObject content = contentPart();
        String title = null;
        JSONArray subs = content.getJSONArray("learnSubTopicLibLst");
        for (int i = 0; i < subs.length(); i++) {
            if (subs.getJSONObject(i).getString("sub_topic_key").equals(name)) title = subs.getJSONObject(i).getString("sub_topic");
        }
        JSONArray pages = content.getJSONArray("contentLst");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject c = pages.getJSONObject(i);
            if (c.getString("sub_topic_key").equals(name)) {
                String html = head + "<title>" + escape(title == null ? name : title) + "</title></head>\n"
                        + c.getString("en") + "\n";
                return html.getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A 160x90 PNG of one colour computed from the name. */
    static byte[] png(String name) throws IOException {
        byte[] h = sha256(name);
        // Keep the colour mid-bright so it reads as a placeholder.
        int rgb = (64 + (h[0] & 0x7f)) << 16 | (64 + (h[1] & 0x7f)) << 8 | (64 + (h[2] & 0x7f));
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean validEmail(String e) {
        int at = e.indexOf('@');
        return at > 0 && at == e.lastIndexOf('@') && at < e.length() - 1 && !e.contains(" ");
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /** Stable per user: derived from the email only. */
    private static String referralCode(String emailKey) {
        return "ECG" + sha256Hex("referral:" + emailKey).substring(0, 8).toUpperCase(java.util.Locale.ROOT);
    }

    /** A positive, non-zero int from SHA-256 of the JSON text (0 is the client's "never synced"). */
    private static int hashOf(Object json) {
        byte[] h = sha256(json.toString());
        int v = ByteBuffer.wrap(h).getInt() & 0x7fffffff;
        return v == 0 ? 1 : v;
    }

    /** The client's hash, or -1 (matches no server hash) when it is missing or not a number. */
    private static int parseHash(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long parseCount(String s) {
        try {
            return s == null ? 0 : Math.max(0, Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Compares dotted versions numerically part by part ("1.10" &gt; "1.9"; "1.0" == "1"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && i < 18 && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? 0 : Long.parseLong(s.substring(0, i));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256Hex(String s) {
        return hex(sha256(s));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
