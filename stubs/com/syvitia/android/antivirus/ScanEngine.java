package com.syvitia.android.antivirus;

// Stand-in for the closed antivirus SDK engine com.syvitia.android.antivirus.ScanEngine (no registry serves it).
// A small working engine: it loads the signature list the app ships (assets/antivirus_signatures.txt,
// lines "id|name|kind|pattern") and scans a file: kind "md5" matches the MD5 of the whole file,
// kinds "str" and "hex" match bytes found in the file, and in every entry when the file is an APK/zip.

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ScanEngine {
    public static final String SIGNATURE_ASSET = "antivirus_signatures.txt";
    /** Scan results: 0 = clean, -1 = engine not ready or disabled, -2 = file unreadable; > 0 = virus id. */
    public static final int CLEAN = 0, NOT_READY = -1, UNREADABLE = -2;
    private static final int MAX_BYTES = 32 * 1024 * 1024;

    private final List<Signature> patterns = new ArrayList<>();
    private final Map<String, Integer> md5s = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private boolean enabled;
    private boolean ready;

    private static final class Signature {
        final int id;
        final byte[] bytes;

        Signature(int id, byte[] bytes) {
            this.id = id;
            this.bytes = bytes;
        }
    }

    /** Loads the shipped signature list; workDir is the engine's scratch folder. True when signatures are loaded. */
    public synchronized boolean init(Context context, File workDir) {
        release();
        if (workDir != null) workDir.mkdirs();
        try (InputStream in = context.getAssets().open(SIGNATURE_ASSET)) {
            load(in);
        } catch (IOException e) {
            return false;
        }
        ready = !names.isEmpty();
        return ready;
    }

    void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", 4);
            if (p.length < 4) continue;
            int id = Integer.parseInt(p[0].trim());
            names.put(id, p[1].trim());
            switch (p[2].trim()) {
                case "md5": md5s.put(p[3].trim().toLowerCase(), id); break;
                case "hex": patterns.add(new Signature(id, hex(p[3].trim()))); break;
                default: patterns.add(new Signature(id, p[3].getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    /** APK and file scanning are switched together. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Scans one file (an APK or any other file): the virus id (> 0), CLEAN, NOT_READY or UNREADABLE. */
    public synchronized int scan(File file) {
        if (!ready || !enabled) return NOT_READY;
        if (file == null || !file.isFile() || !file.canRead()) return UNREADABLE;
        try {
            byte[] data = read(new FileInputStream(file), (int) Math.min(file.length(), MAX_BYTES));
            Integer byMd5 = md5s.get(md5(data));
            if (byMd5 != null) return byMd5;
            int id = match(data);
            if (id > 0) return id;
            if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                    ZipEntry e;
                    while ((e = zip.getNextEntry()) != null) {
                        if (e.isDirectory()) continue;
                        id = match(read(zip, MAX_BYTES));
                        if (id > 0) return id;
                    }
                } catch (IOException ignored) {
                    // a damaged archive: its raw bytes were scanned above
                }
            }
            return CLEAN;
        } catch (IOException e) {
            return UNREADABLE;
        }
    }

    /** Name of a virus id that scan returned, or null for an unknown id. */
    public String getVirusName(int id) {
        return names.get(id);
    }

    public synchronized void release() {
        patterns.clear();
        md5s.clear();
        names.clear();
        ready = false;
    }

    private int match(byte[] data) {
        for (Signature s : patterns) {
            if (indexOf(data, s.bytes) >= 0) return s.id;
        }
        return 0;
    }

    private static int indexOf(byte[] data, byte[] p) {
        outer:
        for (int i = 0; i <= data.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (data[i + j] != p[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while (out.size() < limit && (n = in.read(buf, 0, Math.min(buf.length, limit - out.size()))) > 0) {
            out.write(buf, 0, n);
        }
        if (!(in instanceof ZipInputStream)) in.close();
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
