/*
 * Stand-in for the statistics server that com.syvitia.libs.statistics.IGGAgent and its events
 * (BaseEvent.send) post to; the app gives the agent its URL at start (SafeApplication, setting
 * "statistics.base.url"). The real server can't be had, so this small server on 127.0.0.1 takes
 * each report {app_id, user_id, ..., sign, data:[{event, ...}]}, checks it is
 * signed as BaseEvent signs it (md5 of app_id + timestamp + app key, when it knows the key), and
 * stores every item per event id with the sender's user id. Answers {"code":0,"msg":"ok"};
 * failNext(n) (a test's own call) makes the next n reports fail with HTTP 503.
 */
package com.ikeepapps.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsServer {
    public static final String PATH = "/statistics/collect";
    private final String appKey;
    private final Map<String, List<JsonObject>> events = new LinkedHashMap<>();
    private int failNext;
    private int reports;
    private HttpServer http;

    /** appKey: the key the app signs with, or null to skip the sign check. */
    public StatisticsServer(String appKey) {
        this.appKey = appKey;
    }

    public synchronized StatisticsServer start() throws IOException {
        if (http != null) return this;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PATH, this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The URL to give the agent. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public synchronized void failNext(int n) { failNext = n; }

    /** Reports received, the failed ones included. */
    public synchronized int reports() { return reports; }

    /** Items stored under an event id, e.g. "page_view"; each carries "user_id". */
    public synchronized List<JsonObject> events(String eventId) {
        return new ArrayList<>(events.getOrDefault(eventId, new ArrayList<>()));
    }

    public synchronized List<String> eventIds() { return new ArrayList<>(events.keySet()); }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reports++;
                if (failNext > 0) {
                    failNext--;
                    status = 503;
                    answer.addProperty("code", 503);
                    answer.addProperty("msg", "unavailable");
                } else {
                    String error = store(JsonParser.parseString(body).getAsJsonObject());
                    answer.addProperty("code", error == null ? 0 : 400);
                    answer.addProperty("msg", error == null ? "ok" : error);
                }
            }
        } catch (RuntimeException e) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", String.valueOf(e.getMessage()));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String store(JsonObject report) {
        if (!report.has("data") || !report.get("data").isJsonArray()) return "no data";
        if (appKey != null && !md5(report.get("app_id").getAsInt() + "" + report.get("timestamp").getAsLong() + appKey)
                .equals(report.get("sign").getAsString())) return "bad sign";
        String userId = report.has("user_id") ? report.get("user_id").getAsString() : "";
        for (JsonElement e : report.getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("user_id", userId);
            String id = item.has("event") ? item.get("event").getAsString() : "";
            events.computeIfAbsent(id, k -> new ArrayList<>()).add(item);
        }
        return null;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
