package com.skyunion.android.base.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Jumps to system screens. */
public class SystemActionUtil {
    /** Extensions (with the dot) of audio files. */
    public static final String[] AUDIO_SUFFIXES = {
            ".mp3", ".wav", ".aac", ".m4a", ".amr", ".ogg", ".flac", ".wma", ".mid", ".midi",
            ".3gpp", ".opus", ".ape"
    };

    private SystemActionUtil() {
    }

    /** Opens the system page of an installed app. */
    public static void openAppDetails(Context context, String packageName) {
        if (context == null || packageName == null) return;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent all = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            if (!(context instanceof android.app.Activity)) all.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(all);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
