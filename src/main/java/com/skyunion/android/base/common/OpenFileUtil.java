package com.skyunion.android.base.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.skyunion.android.base.utils.FileProvider7;

import java.io.File;
import java.util.Locale;

/** Opens a file in an app that can show it. */
public class OpenFileUtil {
    private OpenFileUtil() {
    }

    /**
     * Opens the file with a viewer chosen by its extension (with or without the dot).
     * Returns false when the file is missing or no app can open it.
     */
    public static boolean openFile(Context context, File file, String ext) {
        if (context == null || file == null || !file.exists()) return false;
        String e = ext == null ? "" : ext.trim().toLowerCase(Locale.US);
        if (e.startsWith(".")) e = e.substring(1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        if (mime == null) mime = "*/*";
        Uri uri = FileProvider7.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException ex) {
            return false;
        }
    }
}
