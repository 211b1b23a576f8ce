package com.skyunion.android.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for files handed to other apps (camera output, viewers, sharing). Needs the
 * manifest provider androidx.core.content.FileProvider with authority
 * "&lt;applicationId&gt;.fileprovider".
 */
public class FileProvider7 {
    private FileProvider7() {
    }

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        }
        return Uri.fromFile(file);
    }
}
