// Stand-in for Matisse (com.zhihu.matisse, the media picker), which no registry here serves: only the
// pieces the safe box screens use.
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/** The picked media (by content Uri), kept across a configuration change through the saved state. */
public class SelectedItemCollection {
    private static final String STATE_SELECTION = "state_selection";

    private final Context context;
    private ArrayList<Uri> items = new ArrayList<>();

    public SelectedItemCollection(Context context) {
        this.context = context;
    }

    /** Restores the selection saved by onSaveInstanceState, or starts empty. */
    public void onCreate(Bundle savedInstanceState) {
        ArrayList<Uri> saved = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList(STATE_SELECTION);
        items = saved == null ? new ArrayList<>() : new ArrayList<>(saved);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
    }
}
