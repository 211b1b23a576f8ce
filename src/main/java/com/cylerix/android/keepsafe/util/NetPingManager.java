package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Measures network latency for the game booster: every {@link #INTERVAL_MS} it times a TCP
 * connect to a public DNS server (or the settings {@code ping.host}, {@code ping.port}) and reports
 * the round trip in ms, or a failure when there is no network or the connect fails. Results arrive
 * on a background thread.
 */
public class NetPingManager {
    public interface IOnNetPingListener {
        void onPingResult(long time);

        void onPingFail();
    }

    private static final String HOST = "8.8.8.8";
    private static final int PORT = 53;
    private static final int TIMEOUT_MS = 3000;
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final IOnNetPingListener listener;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;

    public NetPingManager(Context context, IOnNetPingListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public synchronized void startPing() {
        if (task != null && !task.isDone()) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        task = executor.scheduleWithFixedDelay(this::pingOnce, 0, INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopPing() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void pingOnce() {
        if (!isConnected()) {
            listener.onPingFail();
            return;
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(System.getProperty("ping.host", HOST), Integer.getInteger("ping.port", PORT)), TIMEOUT_MS);
            long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            listener.onPingResult(Math.max(1, ms));
        } catch (IOException e) {
            listener.onPingFail();
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
