package com.cylerix.android.keepsafe.util;

import android.content.Context;

import com.android.skyunion.statistics.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The crash sender: install sets an uncaught-exception handler that writes the stack trace (with
 * the recent Crashlytics log lines) to the crash log file, then hands the crash on to the previous
 * handler. CrashEvent reads that file and sends it at the next start.
 */
public class CustomACRACrashSend {
    /** Sets the crash writer as the default handler, unless it is already the default. */
    public static synchronized void install(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashWriter) return;
        Thread.setDefaultUncaughtExceptionHandler(new CrashWriter(getCrashLogPath(context), previous));
    }

    private static final class CrashWriter implements Thread.UncaughtExceptionHandler {
        private final String path;
        private final Thread.UncaughtExceptionHandler previous;

        CrashWriter(String path, Thread.UncaughtExceptionHandler previous) {
            this.path = path;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            writeCrash(path, thread, e);
            if (previous != null) previous.uncaughtException(thread, e);
        }
    }

    static void writeCrash(String path, Thread thread, Throwable e) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("time: " + System.currentTimeMillis() + " thread: " + thread.getName());
        e.printStackTrace(out);
        for (String line : Crashlytics.recentLines()) out.println("log: " + line);
        out.flush();
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    public static String getCrashLogPath(Context context) {
        return new File(new File(context.getFilesDir(), "crash"), "crash.log").getPath();
    }

    /** The crash log's text, or null when there is none. */
    public static String getCrashLog(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
