package com.ikeepapps.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Plain HTTP against the web API stand-in: user ids per device, and an e-mail code that verifies once. */
public class WebApiServerTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new WebApiServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sameDeviceGetsSameUserId() throws Exception {
        JsonObject first = post("/user/getUserId", "device-a", "{}");
        JsonObject again = post("/user/getUserId", "device-a", "{}");
        JsonObject other = post("/user/getUserId", "device-b", "{}");
        assertTrue(first.get("success").getAsBoolean());
        String id = first.getAsJsonObject("data").get("user_id").getAsString();
        assertEquals(id, again.getAsJsonObject("data").get("user_id").getAsString());
        assertNotEquals(id, other.getAsJsonObject("data").get("user_id").getAsString());
        assertEquals(id, server.userIdForDevice("device-a"));
        assertEquals(0, first.getAsJsonObject("data").get("user_level").getAsInt());
    }

    @Test
    public void mailCodeVerifiesOnce() throws Exception {
        post("/user/getUserId", "device-c", "{}");
        String userId = server.userIdForDevice("device-c");
        assertTrue(post("/mail/sendCode", "device-c", "{\"email\":\"a@b.example\",\"business\":\"2\"}").get("success").getAsBoolean());
        String code = server.lastMailCode("a@b.example");
        assertNotNull(code);
        String verify = "{\"email\":\"a@b.example\",\"business\":\"2\",\"verifycode\":\"" + code + "\"}";
        assertTrue(post("/mail/verify", "device-c", verify).get("success").getAsBoolean());
        assertEquals("a@b.example", server.secretEmail(userId));
        JsonObject second = post("/mail/verify", "device-c", verify);
        assertFalse(second.get("success").getAsBoolean());
        assertEquals(WebApiServer.WRONG_CODE, second.get("code").getAsInt());
    }

    private JsonObject post(String path, String deviceId, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("base", "{\"device_id\":\"" + deviceId + "\",\"os\":1}");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        return JsonParser.parseString(new String(buf.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
