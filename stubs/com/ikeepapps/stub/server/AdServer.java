/*
 * Stand-in for the ad server of the ad library com.syvitia.android.ad (ServerApi: POST {url}/ad/config, /ad/list,
 * /ad/event), which can't be had here. A small server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson): it serves
 * the ad configuration and the self-served ads it was given at start, picks the ads of a requested type that are in
 * their time window, and keeps every ad event it receives (show, click, close, reward, request, errors, install
 * report) so runs and tests can read them back. Answers are {"code":0,"msg":"","data":...}.
 * The app reaches it through the "ad.base.url" system property (AdManager.initAds).
 */
package com.ikeepapps.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServer {
    /** The app's three units: interstitial, banner/native, rewarded video. */
    public static final int INTERSTITIAL = 100710107, BANNER = 100710113, REWARD = 100710114;

    private final int requestedPort;
    private final JsonObject config;
    private final JsonArray ads;
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> deviceHeaders = new ArrayList<>();
    private int configHits;
    private HttpServer http;
    private ExecutorService pool;

    /**
     * @param start {"config": {"ad_domain", "report_showad_rule": [ms...], "list": [{unitid, type, third_ad_info:
     *              [{key, code, sort}]}], "backup": [ad]}, "ads": [{poster_id, name, type, sub_type, title, content,
     *              button_content, and_url, imageUrl, duration, effective_start_time, effective_end_time (s)}]};
     *              null for the default: the app's three units served as self ads (key 1) with the mediation SDK
     *              (key 2) after them, and one self ad per type.
     */
    public AdServer(int port, JsonObject start) {
        this.requestedPort = port;
        JsonObject s = start == null ? defaults() : start.deepCopy();
        this.config = s.has("config") ? s.getAsJsonObject("config") : new JsonObject();
        this.ads = s.has("ads") ? s.getAsJsonArray("ads") : new JsonArray();
    }

    public static JsonObject defaults() {
        JsonObject start = new JsonObject(), config = new JsonObject();
        config.addProperty("ad_domain", "");
        config.add("report_showad_rule", new JsonArray());
        JsonArray list = new JsonArray(), ads = new JsonArray();
        int[][] units = {{INTERSTITIAL, 2}, {BANNER, 1}, {REWARD, 4}};
        for (int[] u : units) {
            JsonObject unit = new JsonObject();
            unit.addProperty("unitid", String.valueOf(u[0]));
            unit.addProperty("type", u[1]);
            JsonArray sources = new JsonArray();
            sources.add(source(1, "self_" + u[0], 1));
            sources.add(source(2, "is_" + u[0], 2));
            unit.add("third_ad_info", sources);
            list.add(unit);
        }
        config.add("list", list);
        String[] names = {"", "Banner", "Full screen", "Native", "Video", "Splash"};
        for (int type = 1; type <= 5; type++) {
            JsonObject ad = new JsonObject();
            ad.addProperty("poster_id", "self-" + type);
            ad.addProperty("name", names[type] + " ad");
            ad.addProperty("type", type);
            ad.addProperty("sub_type", 1);
            ad.addProperty("title", names[type] + " ad");
            ad.addProperty("content", "A self-served " + names[type].toLowerCase() + " ad");
            ad.addProperty("button_content", "Open");
            ad.addProperty("duration", 5);
            ads.add(ad);
        }
        start.add("config", config);
        start.add("ads", ads);
        return start;
    }

    private static JsonObject source(int key, String code, int sort) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("code", code);
        o.addProperty("sort", sort);
        return o;
    }

    public synchronized AdServer start() throws IOException {
        if (http != null) return this;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ad-server-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public synchronized int port() { return http == null ? requestedPort : http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** Every event received so far, oldest first. */
    public synchronized List<JsonObject> events() { return new ArrayList<>(events); }

    /** The events named e.g. "show", "close", "reward", "should_show" for a unit. */
    public synchronized List<JsonObject> events(String name, int unitid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) {
            if (name.equals(str(e, "event")) && String.valueOf(unitid).equals(str(e, "ad_position"))) out.add(e);
        }
        return out;
    }

    public synchronized int configHits() { return configHits; }

    /** The device headers ("base") the requests carried. */
    public synchronized List<JsonObject> deviceHeaders() { return new ArrayList<>(deviceHeaders); }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            JsonElement body = read(ex.getRequestBody());
            String base = ex.getRequestHeaders().getFirst("base");
            answer = serve(op, body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject(), base);
            if (answer == null) { status = 404; answer = reply(404, "no such endpoint " + path, null); }
        } catch (RuntimeException e) {
            status = 400;
            answer = reply(400, String.valueOf(e.getMessage()), null);
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized JsonObject serve(String op, JsonObject body, String base) {
        if (base != null && !base.isEmpty()) deviceHeaders.add(JsonParser.parseString(base).getAsJsonObject());
        switch (op) {
            case "config":
                configHits++;
                return reply(0, "", config);
            case "list":
                return reply(0, "", adsOfType(body.has("type") ? body.get("type").getAsInt() : 0,
                        body.has("count") ? Math.max(1, body.get("count").getAsInt()) : 1));
            case "event": {
                JsonArray list = body.has("events") ? body.getAsJsonArray("events") : new JsonArray();
                for (JsonElement e : list) if (e.isJsonObject()) events.add(e.getAsJsonObject());
                JsonObject data = new JsonObject();
                data.addProperty("received", list.size());
                return reply(0, "", data);
            }
            default:
                return null;
        }
    }

    private JsonArray adsOfType(int type, int count) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : ads) {
            JsonObject ad = e.getAsJsonObject();
            if (!ad.has("type") || ad.get("type").getAsInt() != type) continue;
            long from = ad.has("effective_start_time") ? ad.get("effective_start_time").getAsLong() : 0;
            long to = ad.has("effective_end_time") ? ad.get("effective_end_time").getAsLong() : 0;
            if ((from > 0 && now < from) || (to > 0 && now > to)) continue;
            out.add(ad.deepCopy());
            if (out.size() >= count) break;
        }
        return out;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonElement read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String s = buf.toString("UTF-8").trim();
        return s.isEmpty() ? null : JsonParser.parseString(s);
    }
}
