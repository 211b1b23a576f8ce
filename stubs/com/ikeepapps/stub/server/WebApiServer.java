/*
 * Stand-in for the app's web API server ("https://webapi.example", reached through
 * com.cylerix.android.keepsafe.data.net.ApiInterface / DataManager) and for the rewards ("bonus")
 * server reached through com.android.skyunion.bonus.api.BonusApi. Neither can be had here, so this
 * small server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) does their work on what it receives:
 * it hands out and remembers user ids per device id, keeps device properties and push tokens, serves
 * the app config, version, share info, plans, game list and bonus tasks it is given at start, counts
 * run reports, stores feedback and Wi-Fi reports, issues and checks e-mail codes, creates orders and
 * verifies them against what it stored, and keeps user levels (0 unless a test raises them) and points.
 *
 * Every answer is the envelope {"success":bool,"code":int,"msg":str,"data":...} (code 0 = success).
 * The caller is known by the "token" header or by "device_id" inside the "base" header that
 * KtHttpHeaderInterceptor sends; when a "sign" header is present it is checked like the client makes it.
 * Run alone: java -cp <classes>:<gson.jar> com.ikeepapps.stub.server.WebApiServer [port] [start.json]
 */
package com.ikeepapps.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class WebApiServer {
    /** Error codes: 10003 makes KtHttpHeaderInterceptor fetch a user id again; 11006-11008 are read by DoExchangeDialog. */
    public static final int BAD_REQUEST = 400, NOT_FOUND = 404, NO_DEVICE = 10001, BAD_SIGN = 10002, UNKNOWN_USER = 10003,
            WRONG_CODE = 10010, CODE_EXPIRED = 10011, BAD_RECEIPT = 11001, TASK_LIMIT = 11002, TASK_COOLDOWN = 11003,
            NO_PAYPAL = 11005, LOW_BALANCE = 11006, DAILY_WITHDRAW_LIMIT = 11007, MONTHLY_WITHDRAW_LIMIT = 11008;
    /** The suffix KtHttpHeaderInterceptor.computeSign appends before hashing. */
    static final String SIGN_SUFFIX = "YOUR_SIGN_SECRET";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("/user/getUserId", "/device/setProperties",
            "/version/update", "/push/setToken", "/app/share", "/app/run", "/app/config", "/subscription/createOrder",
            "/subscription/verifyOrder", "/subscription/getItems", "/user/getUserLevel", "/library/gamelist",
            "/library/secretapplist", "/feedback/submit", "/report/recordWifiInfo", "/i18nText/all", "/mail/sendCode",
            "/mail/verify", "/point/user/detail", "/point/task/list", "/point/withdrawal/exchangeList",
            "/point/earning/history", "/point/withdrawal/history", "/point/withdrawal/apply", "/point/user/edit",
            "/point/task/doubleit"));

    private final Gson gson = new GsonBuilder().create();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final JsonObject start;
    private final JsonObject bonus;
    /** Checks the "sign" header when one is sent; on by default. */
    public volatile boolean checkSign = true;
    private HttpServer http;
    private ExecutorService pool;

    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    private final Set<String> paidReceipts = new HashSet<>();
    private final Map<String, MailCode> mailCodes = new HashMap<>();
    private final Map<String, String> lastMailCode = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> wifiReports = new ArrayList<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private long nextUserId = 100001, nextOrderId = 1000001, nextRecordId = 1;

    static final class User {
        String id, token, deviceId, pushToken, secretEmail, paypalEmail;
        int level, pushPlatform, runs;
        long expire, balance, obtainedTotal;
        final JsonObject props = new JsonObject();
        final Map<String, TaskState> tasks = new HashMap<>();
        final List<JsonObject> earnings = new ArrayList<>(), withdrawals = new ArrayList<>();
    }

    static final class TaskState {
        String day = "";
        int finishToday, finishTotal, streak;
        long lastFinish, earningId;
        LocalDate lastDay;
    }

    static final class MailCode {
        final String code;
        final long expires;
        int wrongTries;
        MailCode(String code, long expires) { this.code = code; this.expires = expires; }
    }

    /** One request: its route, the caller's device info, its body and the caller's record if known. */
    final class Req {
        String path, body, deviceId;
        JsonObject base = new JsonObject(), json = new JsonObject();
        User user;
    }

    /**
     * @param port  port on 127.0.0.1, 0 for a free one
     * @param start what the server serves as given: "config" (object of strings for /app/config), "version"
     *              {version, version_code, comment, force_type, update_type}, "share" {title, content, url, image},
     *              "subscription_items" [{item_id, period, days, recommend, trial, trial_days, country_price{...}}],
     *              "game_list" [package], "secret_app_list" [package], "i18n" {...}, "bonus" {tasks, new_user_tasks,
     *              exchange_list [{point, amount}], points_per_cash, withdrawal_daily_limit, withdrawal_monthly_limit}
     */
    public WebApiServer(int port, JsonObject start) {
        this.requestedPort = port;
        this.start = start == null ? new JsonObject() : start.deepCopy();
        this.bonus = this.start.has("bonus") ? this.start.getAsJsonObject("bonus") : new JsonObject();
    }

    public WebApiServer(int port) { this(port, null); }

    /** Servers running in this process by base URL: the app keeps the first URL it was given for the whole process. */
    private static final Map<String, WebApiServer> RUNNING = new java.util.concurrent.ConcurrentHashMap<>();

    /** The running server at this base URL (with or without a trailing "/"), or null. */
    public static WebApiServer at(String url) { return url == null ? null : RUNNING.get(url.replaceAll("/+$", "")); }

    public synchronized WebApiServer start() throws IOException {
        if (http != null) return this;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "web-api-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        RUNNING.put(url(), this);
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        RUNNING.remove(url());
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public synchronized int port() { return http == null ? requestedPort : http.getAddress().getPort(); }

    /** Base URL to give the app, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String url() { return "http://127.0.0.1:" + port(); }

    // ---------------------------------------------------------------- server methods for tests and runs

    public synchronized String userIdForDevice(String deviceId) { User u = usersByDevice.get(deviceId); return u == null ? null : u.id; }
    public synchronized String tokenOf(String userId) { User u = usersById.get(userId); return u == null ? null : u.token; }
    /** Raises or lowers a user's VIP level; expireTime in ms, 0 for none. */
    public synchronized void setUserLevel(String userId, int level, long expireTime) { User u = need(userId); u.level = level; u.expire = expireTime; }
    public synchronized int userLevel(String userId) { User u = need(userId); expireLevel(u); return u.level; }
    /** The last code "mailed" to this address, or null. */
    public synchronized String lastMailCode(String email) { return lastMailCode.get(email.trim().toLowerCase()); }
    public synchronized String secretEmail(String userId) { return need(userId).secretEmail; }
    public synchronized JsonObject properties(String userId) { return need(userId).props.deepCopy(); }
    public synchronized String pushToken(String userId) { return need(userId).pushToken; }
    public synchronized int runCount(String userId) { return need(userId).runs; }
    public synchronized List<JsonObject> feedback() { return new ArrayList<>(feedback); }
    public synchronized List<JsonObject> wifiReports() { return new ArrayList<>(wifiReports); }
    public synchronized JsonObject order(long orderId) { JsonObject o = orders.get(orderId); return o == null ? null : o.deepCopy(); }
    /** Marks a store purchase token as paid, so verifyOrder accepts it (only a test's own call does this). */
    public synchronized void acceptReceipt(String receipt) { paidReceipts.add(receipt); }
    public synchronized long balance(String userId) { return need(userId).balance; }
    public synchronized void addPoints(String userId, long points) { need(userId).balance += points; }
    public synchronized String paypalEmail(String userId) { return need(userId).paypalEmail; }
    /** How many requests reached a route, e.g. "/user/getUserId". */
    public synchronized int hits(String route) { return hits.getOrDefault(route, 0); }

    private User need(String userId) {
        User u = usersById.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            String route = resolve(ex.getRequestURI().getPath());
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                answer = fail(405, "POST only");
            } else if (route == null) {
                status = 404;
                answer = fail(NOT_FOUND, "no such endpoint " + ex.getRequestURI().getPath());
            } else {
                answer = serve(route, ex, read(ex.getRequestBody()));
            }
        } catch (RuntimeException e) {
            answer = fail(BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Paths without a leading "/" in ApiInterface resolve under the base URL's path, so leading segments are dropped. */
    static String resolve(String path) {
        String p = path;
        while (true) {
            if (ROUTES.contains(p) || p.startsWith("/point/task/done/")) return p;
            int next = p.indexOf('/', 1);
            if (next < 0) return null;
            p = p.substring(next);
        }
    }

    private synchronized JsonObject serve(String route, HttpExchange ex, String body) {
        Req r = new Req();
        r.path = route;
        r.body = body;
        String baseHeader = ex.getRequestHeaders().getFirst("base");
        String token = ex.getRequestHeaders().getFirst("token");
        String sign = ex.getRequestHeaders().getFirst("sign");
        hits.merge(route.startsWith("/point/task/done/") ? "/point/task/done" : route, 1, Integer::sum);
        if (checkSign && sign != null) {
            String expected = sign(baseHeader, r.body, ex.getRequestHeaders().getFirst("nonce"),
                    ex.getRequestHeaders().getFirst("timestamp"), token);
            if (!expected.equalsIgnoreCase(sign)) return fail(BAD_SIGN, "bad sign");
        }
        if (baseHeader != null && !baseHeader.isEmpty()) r.base = JsonParser.parseString(baseHeader).getAsJsonObject();
        if (!r.body.trim().isEmpty()) {
            JsonElement parsed = JsonParser.parseString(r.body);
            if (parsed.isJsonObject()) r.json = parsed.getAsJsonObject();
        }
        r.deviceId = str(r.base, "device_id");
        if (token != null) r.user = usersByToken.get(token);
        if (r.user == null && r.deviceId != null) r.user = usersByDevice.get(r.deviceId);

        switch (route) {
            case "/user/getUserId": return getUserId(r);
            case "/version/update": return version(r);
            case "/app/config": return ok(start.has("config") ? start.get("config") : new JsonObject());
            case "/app/share": return start.has("share") ? ok(start.get("share")) : fail(NOT_FOUND, "no share info");
            case "/subscription/getItems": return ok(array("subscription_items"));
            case "/library/gamelist": return ok(array("game_list"));
            case "/library/secretapplist": return ok(array("secret_app_list"));
            case "/i18nText/all": return ok(start.has("i18n") ? start.get("i18n") : new JsonObject());
            case "/point/withdrawal/exchangeList": return ok(exchangeList());
            case "/feedback/submit": return feedback(r);
            case "/report/recordWifiInfo": return record(r, wifiReports);
            case "/mail/sendCode": return sendCode(r);
            default: break;
        }
        // everything below acts for a known user
        if (r.user == null) return fail(UNKNOWN_USER, "unknown user, ask /user/getUserId first");
        User u = r.user;
        switch (route) {
            case "/device/setProperties":
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) u.props.add(e.getKey(), e.getValue());
                return ok(null);
            case "/push/setToken": {
                String pushToken = str(r.json, "token");
                if (pushToken == null || pushToken.isEmpty()) return fail(BAD_REQUEST, "token is empty");
                u.pushToken = pushToken;
                u.pushPlatform = r.json.has("platform") ? r.json.get("platform").getAsInt() : 0;
                return ok(null);
            }
            case "/app/run": {
                u.runs++;
                JsonObject d = new JsonObject();
                d.addProperty("run_count", u.runs);
                return ok(d);
            }
            case "/user/getUserLevel": {
                expireLevel(u);
                JsonObject d = new JsonObject();
                d.addProperty("user_level", u.level);
                d.addProperty("expire_time", u.expire);
                return ok(d);
            }
            case "/subscription/createOrder": return createOrder(r);
            case "/subscription/verifyOrder": return verifyOrder(r);
            case "/mail/verify": return verifyCode(r);
            case "/point/user/detail": {
                JsonObject d = new JsonObject();
                d.addProperty("user_id", u.id);
                d.addProperty("email", u.paypalEmail);
                d.addProperty("balance", u.balance);
                d.addProperty("exchange_amount", cash(u.balance));
                return ok(d);
            }
            case "/point/user/edit": {
                String email = str(r.json, "paypal_email");
                if (email == null || !EMAIL.matcher(email.trim()).matches()) return fail(BAD_REQUEST, "bad e-mail");
                u.paypalEmail = email.trim();
                return ok(userJson(u));
            }
            case "/point/task/list": return taskList(u);
            case "/point/task/doubleit": return doubleIt(r);
            case "/point/earning/history": return page(u.earnings, r.json);
            case "/point/withdrawal/history": return page(u.withdrawals, r.json);
            case "/point/withdrawal/apply": return withdraw(r);
            default: return finishTask(u, route.substring("/point/task/done/".length()));
        }
    }

    // ---------------------------------------------------------------- app API

    private JsonObject getUserId(Req r) {
        User u = r.user;
        if (u == null) {
            if (r.deviceId == null || r.deviceId.isEmpty()) return fail(NO_DEVICE, "device_id missing in base header");
            u = new User();
            u.id = String.valueOf(nextUserId++);
            u.token = new BigInteger(128, random).toString(16);
            u.deviceId = r.deviceId;
            usersByDevice.put(u.deviceId, u);
            usersByToken.put(u.token, u);
            usersById.put(u.id, u);
        }
        expireLevel(u);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", u.id);
        d.addProperty("token", u.token);
        d.addProperty("user_level", u.level);
        d.addProperty("expireTime", u.expire);
        return ok(d);
    }

    /** is_lastest compares the caller's app_version (base header) with the version_code given at start. */
    private JsonObject version(Req r) {
        JsonObject d = new JsonObject();
        JsonObject v = start.has("version") ? start.getAsJsonObject("version") : null;
        long clientCode = parseLong(str(r.base, "app_version"));
        if (v == null || !v.has("version_code")) {
            d.addProperty("is_lastest", true);
            return ok(d);
        }
        for (Map.Entry<String, JsonElement> e : v.entrySet()) d.add(e.getKey(), e.getValue());
        d.addProperty("is_lastest", clientCode >= v.get("version_code").getAsLong());
        return ok(d);
    }

    private JsonObject feedback(Req r) {
        String content = str(r.json, "content");
        if (content == null || content.trim().isEmpty()) return fail(BAD_REQUEST, "content is empty");
        return record(r, feedback);
    }

    private JsonObject record(Req r, List<JsonObject> into) {
        JsonObject rec = r.json.deepCopy();
        rec.addProperty("_id", nextRecordId++);
        rec.addProperty("_user_id", r.user == null ? null : r.user.id);
        rec.addProperty("_device_id", r.deviceId);
        rec.addProperty("_time", System.currentTimeMillis());
        into.add(rec);
        return ok(null);
    }

    private JsonObject sendCode(Req r) {
        String email = str(r.json, "email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) return fail(BAD_REQUEST, "bad e-mail");
        String key = email.trim().toLowerCase();
        String code = String.format("%06d", random.nextInt(1_000_000));
        mailCodes.put(key + "|" + str(r.json, "business"), new MailCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastMailCode.put(key, code);
        return ok(null);
    }

    /** A code verifies once, for the address and business it was sent for, within its lifetime. */
    private JsonObject verifyCode(Req r) {
        String email = str(r.json, "email"), code = str(r.json, "verifycode");
        if (email == null || code == null) return fail(BAD_REQUEST, "email and verifycode needed");
        String key = email.trim().toLowerCase() + "|" + str(r.json, "business");
        MailCode sent = mailCodes.get(key);
        if (sent == null) return fail(WRONG_CODE, "wrong code");
        if (!sent.code.equals(code.trim())) {
            if (++sent.wrongTries >= 5) mailCodes.remove(key);
            return fail(WRONG_CODE, "wrong code");
        }
        mailCodes.remove(key);
        if (sent.expires < System.currentTimeMillis()) return fail(CODE_EXPIRED, "code expired");
        r.user.secretEmail = email.trim();
        return ok(null);
    }

    private JsonObject createOrder(Req r) {
        String itemId = str(r.json, "item_id");
        if (itemId == null || item(itemId) == null) return fail(NOT_FOUND, "no such item " + itemId);
        JsonObject o = new JsonObject();
        long id = nextOrderId++;
        o.addProperty("order_id", id);
        o.addProperty("user_id", r.user.id);
        o.addProperty("item_id", itemId);
        o.addProperty("package_name", str(r.json, "package_name"));
        o.addProperty("status", "created");
        o.addProperty("created", System.currentTimeMillis());
        orders.put(id, o);
        return ok(o.deepCopy());
    }

    /** The order must be this user's, for this item, still open, and its receipt one the store marked paid. */
    private JsonObject verifyOrder(Req r) {
        long id = r.json.has("order_id") ? r.json.get("order_id").getAsLong() : -1;
        JsonObject o = orders.get(id);
        if (o == null || !o.get("user_id").getAsString().equals(r.user.id)) return fail(NOT_FOUND, "no such order");
        if (!o.get("item_id").getAsString().equals(str(r.json, "item_id"))) return fail(BAD_REQUEST, "item does not match order");
        if ("paid".equals(o.get("status").getAsString())) return fail(BAD_REQUEST, "order already verified");
        String receipt = str(r.json, "receipt_data");
        if (receipt == null || !paidReceipts.remove(receipt)) return fail(BAD_RECEIPT, "receipt not valid");
        JsonObject item = item(o.get("item_id").getAsString());
        long days = item != null && item.has("days") ? item.get("days").getAsLong() : 30;
        long now = System.currentTimeMillis();
        expireLevel(r.user);
        r.user.level = Math.max(1, r.user.level);
        r.user.expire = Math.max(now, r.user.expire) + days * 86_400_000L;
        o.addProperty("status", "paid");
        o.addProperty("receipt_data", receipt);
        JsonObject d = o.deepCopy();
        d.addProperty("user_level", r.user.level);
        d.addProperty("expire_time", r.user.expire);
        return ok(d);
    }

    private JsonObject item(String itemId) {
        for (JsonElement e : array("subscription_items")) {
            if (e.isJsonObject() && itemId.equals(str(e.getAsJsonObject(), "item_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private void expireLevel(User u) {
        if (u.level != 0 && u.expire > 0 && u.expire < System.currentTimeMillis()) u.level = 0;
    }

    // ---------------------------------------------------------------- bonus API

    private static String today() { return LocalDate.now().toString(); }

    private static long dayStart(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    /** The configured task of this type (daily list first, then new-user list), with its list's default period. */
    private JsonObject taskDef(String type) {
        for (String list : new String[]{"tasks", "new_user_tasks"}) {
            if (!bonus.has(list)) continue;
            for (JsonElement e : bonus.getAsJsonArray(list)) {
                JsonObject t = e.getAsJsonObject();
                if (type.equals(str(t, "type"))) return withPeriod(t, list);
            }
        }
        return null;
    }

    private static JsonObject withPeriod(JsonObject t, String list) {
        JsonObject copy = t.deepCopy();
        if (!copy.has("period")) copy.addProperty("period", list.equals("tasks") ? 1 : 0);
        return copy;
    }

    private TaskState state(User u, String type) {
        TaskState s = u.tasks.computeIfAbsent(type, k -> new TaskState());
        if (!s.day.equals(today())) { s.day = today(); s.finishToday = 0; }
        return s;
    }

    /** A task as the client's DailyTask reads it, with this user's progress (period 1 = per day, 0 = once ever). */
    private JsonObject taskJson(User u, JsonObject def) {
        JsonObject t = def.deepCopy();
        TaskState s = state(u, str(def, "type"));
        long cooldown = def.has("cooldown") ? def.get("cooldown").getAsLong() : 0;
        t.addProperty("finish", def.get("period").getAsInt() == 0 ? s.finishTotal : s.finishToday);
        t.addProperty("cooldown", cooldown);
        t.addProperty("next_ready_time", s.lastFinish == 0 || cooldown == 0 ? 0 : s.lastFinish + cooldown);
        t.addProperty("earning_id", s.earningId);
        boolean current = s.lastDay != null && !s.lastDay.isBefore(LocalDate.now().minusDays(1));
        t.addProperty("curr_continuous_day", current ? s.streak : 0);
        return t;
    }

    private JsonObject taskList(User u) {
        JsonObject d = new JsonObject();
        JsonObject dt = new JsonObject();
        LocalDate day = LocalDate.now();
        dt.addProperty("date", day.toString());
        dt.addProperty("curr_timestamp", System.currentTimeMillis());
        dt.addProperty("today_timestamp", dayStart(day));
        dt.addProperty("tomorrow_timestamp", dayStart(day.plusDays(1)));
        d.add("datetime", dt);
        for (String list : new String[]{"tasks", "new_user_tasks"}) {
            JsonArray out = new JsonArray();
            if (bonus.has(list)) for (JsonElement e : bonus.getAsJsonArray(list)) out.add(taskJson(u, withPeriod(e.getAsJsonObject(), list)));
            d.add(list, out);
        }
        d.add("user", userJson(u));
        d.add("point", pointJson(u));
        return ok(d);
    }

    private JsonObject finishTask(User u, String type) {
        JsonObject def = taskDef(type);
        if (def == null) return fail(NOT_FOUND, "no such task " + type);
        TaskState s = state(u, type);
        int limit = def.has("limit") ? def.get("limit").getAsInt() : 1;
        int done = def.get("period").getAsInt() == 0 ? s.finishTotal : s.finishToday;
        long cooldown = def.has("cooldown") ? def.get("cooldown").getAsLong() : 0;
        long now = System.currentTimeMillis();
        if (done >= limit) return fail(TASK_LIMIT, "reach daily limit");
        if (cooldown > 0 && s.lastFinish > 0 && now - s.lastFinish < cooldown) return fail(TASK_COOLDOWN, "task need cooldown");
        LocalDate day = LocalDate.now();
        if (s.lastDay == null || s.lastDay.isBefore(day.minusDays(1))) s.streak = 1;
        else if (s.lastDay.isBefore(day)) s.streak++;
        int maxDays = def.has("max_continuous_day") ? def.get("max_continuous_day").getAsInt() : 0;
        if (maxDays > 0 && s.streak > maxDays) s.streak = 1;
        s.lastDay = day;
        s.finishToday++;
        s.finishTotal++;
        s.lastFinish = now;
        long points = def.has("point") ? def.get("point").getAsLong() : 0;
        JsonObject earning = new JsonObject();
        s.earningId = nextRecordId++;
        earning.addProperty("id", s.earningId);
        earning.addProperty("date", day.toString());
        earning.addProperty("type", def.has("type_value") ? def.get("type_value").getAsInt() : 0);
        earning.addProperty("amount", points);
        earning.addProperty("_doubled", false);
        u.earnings.add(earning);
        u.balance += points;
        u.obtainedTotal += points;
        JsonObject d = new JsonObject();
        JsonArray tasks = new JsonArray();
        tasks.add(taskJson(u, def));
        d.add("task", tasks);
        d.add("user", userJson(u));
        d.add("point", pointJson(u));
        return ok(d);
    }

    /** Doubles one earning of this user, once. */
    private JsonObject doubleIt(Req r) {
        long id = r.json.has("earning_id") ? r.json.get("earning_id").getAsLong() : -1;
        for (JsonObject e : r.user.earnings) {
            if (e.get("id").getAsLong() != id) continue;
            if (e.get("_doubled").getAsBoolean()) return fail(BAD_REQUEST, "already doubled");
            long extra = e.get("amount").getAsLong();
            e.addProperty("_doubled", true);
            e.addProperty("amount", extra * 2);
            r.user.balance += extra;
            r.user.obtainedTotal += extra;
            return ok(userJson(r.user));
        }
        return fail(NOT_FOUND, "no such earning");
    }

    private JsonObject withdraw(Req r) {
        User u = r.user;
        long point = r.json.has("point") ? r.json.get("point").getAsLong() : 0;
        JsonObject slot = null;
        for (JsonElement e : exchangeList()) if (e.getAsJsonObject().get("point").getAsLong() == point) slot = e.getAsJsonObject();
        if (slot == null || point <= 0) return fail(BAD_REQUEST, "no such exchange");
        if (u.paypalEmail == null) return fail(NO_PAYPAL, "no PayPal e-mail bound");
        if (u.balance < point) return fail(LOW_BALANCE, "not enough points");
        int daily = intOr(bonus, "withdrawal_daily_limit", Integer.MAX_VALUE), monthly = intOr(bonus, "withdrawal_monthly_limit", Integer.MAX_VALUE);
        String day = today(), month = day.substring(0, 7);
        int today = 0, thisMonth = 0;
        for (JsonObject w : u.withdrawals) {
            String d = w.get("date").getAsString();
            if (d.equals(day)) today++;
            if (d.startsWith(month)) thisMonth++;
        }
        if (today >= daily) return fail(DAILY_WITHDRAW_LIMIT, "daily withdrawal limit reached");
        if (thisMonth >= monthly) return fail(MONTHLY_WITHDRAW_LIMIT, "monthly withdrawal limit reached");
        u.balance -= point;
        JsonObject w = new JsonObject();
        w.addProperty("id", nextRecordId++);
        w.addProperty("date", day);
        w.addProperty("deduct_point", point);
        w.addProperty("amount", slot.get("amount").getAsString());
        w.addProperty("status", 0);
        w.addProperty("paypal_email", u.paypalEmail);
        u.withdrawals.add(w);
        JsonObject bean = new JsonObject();
        bean.addProperty("date", day);
        bean.addProperty("amount", slot.get("amount").getAsString());
        bean.addProperty("limit", daily == Integer.MAX_VALUE ? -1 : daily);
        bean.addProperty("finish", today + 1);
        bean.addProperty("next_ready_time", today + 1 >= daily ? dayStart(LocalDate.now().plusDays(1)) : 0);
        JsonObject d = new JsonObject();
        d.add("withdrawal", bean);
        d.add("user", userJson(u));
        return ok(d);
    }

    /** Newest first; last_id > 0 continues after that record, otherwise page (from 1) of size. */
    private JsonObject page(List<JsonObject> records, JsonObject body) {
        int page = Math.max(1, intOr(body, "page", 1)), size = Math.max(1, intOr(body, "size", 20));
        long lastId = body.has("last_id") ? body.get("last_id").getAsLong() : 0;
        List<JsonObject> newest = new ArrayList<>(records);
        newest.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        int from = 0;
        if (lastId > 0) {
            while (from < newest.size() && newest.get(from).get("id").getAsLong() >= lastId) from++;
        } else {
            from = (page - 1) * size;
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(newest.size(), from + size); i++) {
            JsonObject rec = newest.get(i).deepCopy();
            rec.remove("_doubled");
            out.add(rec);
        }
        return ok(out);
    }

    private JsonArray exchangeList() { return bonus.has("exchange_list") ? bonus.getAsJsonArray("exchange_list") : new JsonArray(); }

    private String cash(long points) {
        long perCash = bonus.has("points_per_cash") ? bonus.get("points_per_cash").getAsLong() : 0;
        return perCash <= 0 ? "0.00" : String.format(java.util.Locale.US, "%.2f", points / (double) perCash);
    }

    private JsonObject userJson(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("balance", u.balance);
        j.addProperty("paypal_email", u.paypalEmail);
        j.addProperty("exchange_amount", cash(u.balance));
        j.addProperty("status", 0);
        return j;
    }

    /** Points obtainable today: max from the daily tasks' point x limit, obtained from today's earnings. */
    private JsonObject pointJson(User u) {
        long max = 0, obtained = 0;
        if (bonus.has("tasks")) for (JsonElement e : bonus.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            max += (t.has("point") ? t.get("point").getAsLong() : 0) * (t.has("limit") ? t.get("limit").getAsLong() : 1);
        }
        for (JsonObject e : u.earnings) if (e.get("date").getAsString().equals(today())) obtained += e.get("amount").getAsLong();
        JsonObject p = new JsonObject();
        p.addProperty("max_point", max);
        p.addProperty("obtained_point", obtained);
        p.addProperty("available_point", Math.max(0, max - obtained));
        return p;
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray array(String key) { return start.has(key) ? start.getAsJsonArray(key) : new JsonArray(); }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The sign KtHttpHeaderInterceptor makes: base, data, nonce, timestamp, token joined in that order, suffix, MD5 upper-case. */
    static String sign(String base, String data, String nonce, String timestamp, String token) {
        StringBuilder sb = new StringBuilder();
        String[][] parts = {{"base", base}, {"data", data}, {"nonce", nonce}, {"timestamp", timestamp}, {"token", token}};
        for (String[] p : parts) {
            if (p[1] == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(p[0]).append('=').append(p[1]);
        }
        sb.append(SIGN_SUFFIX);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOr(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static long parseLong(String s) {
        try { return s == null ? 0 : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** java ... WebApiServer [port] [start.json]: serves until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        JsonObject start = args.length > 1
                ? JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonObject()
                : null;
        WebApiServer server = new WebApiServer(port, start).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("web API stand-in listening on " + server.url() + " since " + Instant.now());
        Thread.currentThread().join();
    }
}
