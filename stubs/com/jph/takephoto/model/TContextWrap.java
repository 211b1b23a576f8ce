// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: picks a photo from the
// gallery or the camera through the platform intents, copies it into the app cache and compresses it.
package com.jph.takephoto.model;

import android.app.Activity;

/** The activity a take runs from. */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
