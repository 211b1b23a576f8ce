/*
 * Stand-in for the feedback image upload services that util.gcs.* talks to: the token server
 * ("http://api.example", POST /file/token and /file/success) and the Google Cloud Storage bucket
 * ("https://storage.googleapis.com/example-bucket") the file is PUT to. Neither can be had, so this
 * small server on 127.0.0.1 (JDK com.sun.net.httpserver) plays both: /file/token issues a token and
 * the object path (under its own /bucket) for the file key it is sent; PUT /bucket/<path> takes the
 * file when it carries an issued token ("Authorization: Bearer <token>"); /file/success records the
 * reported file key and path. The app reaches it when the system properties gcs.server.url and
 * gcs.storage.url point at url() and storageUrl().
 */
package com.ikeepapps.stub.server;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUploadServer {
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> stored = new LinkedHashMap<>();
    private final List<JsonObject> successes = new ArrayList<>();
    private int nextToken = 1;
    private HttpServer http;

    public synchronized FileUploadServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/file/token", this::token);
        http.createContext("/file/success", this::success);
        http.createContext("/bucket/", this::put);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The token server's base URL (setting gcs.server.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The storage bucket's URL (setting gcs.storage.url). */
    public String storageUrl() {
        return url() + "/bucket";
    }

    /** Stored objects: path under the bucket to its bytes. */
    public synchronized Map<String, byte[]> stored() {
        return new LinkedHashMap<>(stored);
    }

    /** The /file/success reports, each {file_key, path}. */
    public synchronized List<JsonObject> successes() {
        return new ArrayList<>(successes);
    }

    private void token(HttpExchange ex) throws IOException {
        JsonObject body = json(ex);
        String fileKey = body.has("file_key") ? body.get("file_key").getAsString() : "";
        String name = body.has("name") ? body.get("name").getAsString() : "";
        if (fileKey.isEmpty()) {
            answer(ex, 200, "{\"code\":400,\"msg\":\"file_key is empty\"}");
            return;
        }
        int dot = name.lastIndexOf('.');
        String path = "feedback/" + fileKey.toUpperCase() + (dot >= 0 ? name.substring(dot) : "");
        JsonObject data = new JsonObject();
        synchronized (this) {
            String token = "token-" + nextToken++;
            tokens.add(token);
            data.addProperty("token", token);
            data.addProperty("exist", stored.containsKey(path) ? 1 : 0);
        }
        data.addProperty("domain", storageUrl());
        data.addProperty("path", path);
        data.addProperty("expire", System.currentTimeMillis() + 3600_000L);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        answer(ex, 200, reply.toString());
    }

    private void success(HttpExchange ex) throws IOException {
        JsonObject body = json(ex);
        synchronized (this) {
            if (body.has("content")) {
                for (JsonElement e : body.getAsJsonArray("content")) successes.add(e.getAsJsonObject());
            }
        }
        answer(ex, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    private void put(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        byte[] bytes = read(ex.getRequestBody());
        if (!"PUT".equals(ex.getRequestMethod())) {
            answer(ex, 405, "");
            return;
        }
        synchronized (this) {
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                answer(ex, 401, "");
                return;
            }
            stored.put(ex.getRequestURI().getPath().substring("/bucket/".length()), bytes);
        }
        answer(ex, 200, "");
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
