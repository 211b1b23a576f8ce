/*
 * Stand-in for the speed-test download host ("https://downloads.example/common/speedTestDownload.data"
 * and the remote-config URLs speedtest_1st/2nd_download_file_url that SpeedTestUtil fetches). That host
 * can't be had here, so this small server on 127.0.0.1 (JDK com.sun.net.httpserver) serves a test file of
 * a set size for any GET path, optionally paced to a set rate, and counts the downloads and bytes sent.
 * Point the app at it by storing its url() as speedtest_1st_download_file_url in the remote config.
 */
package com.ikeepapps.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedTestServer {
    private final int requestedPort;
    private final long fileSize;
    /** Bytes per second to pace the body to; 0 = as fast as possible. */
    private final long bytesPerSecond;
    private final AtomicInteger downloads = new AtomicInteger();
    private final AtomicLong bytesSent = new AtomicLong();
    private HttpServer http;
    private ExecutorService pool;

    public SpeedTestServer(int port, long fileSize, long bytesPerSecond) {
        this.requestedPort = port;
        this.fileSize = fileSize;
        this.bytesPerSecond = bytesPerSecond;
    }

    public SpeedTestServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
    }

    /** The test file's URL on this server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/common/speedTestDownload.data";
    }

    public int downloads() {
        return downloads.get();
    }

    public long bytesSent() {
        return bytesSent.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            downloads.incrementAndGet();
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, fileSize);
            byte[] chunk = new byte[16 * 1024];
            long start = System.nanoTime();
            long sent = 0;
            try (OutputStream out = ex.getResponseBody()) {
                while (sent < fileSize) {
                    int n = (int) Math.min(chunk.length, fileSize - sent);
                    out.write(chunk, 0, n);
                    sent += n;
                    bytesSent.addAndGet(n);
                    if (bytesPerSecond > 0) {
                        long dueNanos = sent * 1_000_000_000L / bytesPerSecond;
                        long wait = (dueNanos - (System.nanoTime() - start)) / 1_000_000L;
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped reading (a cancelled test)
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        SpeedTestServer server = new SpeedTestServer(port, 8L * 1024 * 1024, 0).start();
        System.out.println(server.url());
    }
}
