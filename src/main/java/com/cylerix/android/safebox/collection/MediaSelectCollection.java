package com.cylerix.android.safebox.collection;

import android.content.Context;
import android.os.Bundle;

import com.cylerix.android.safebox.data.model.Media;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The media the user has ticked on a selector screen, in the order they were ticked; kept across
 * re-creation through saveState/restoreState.
 */
public class MediaSelectCollection {
    private static final String STATE_SELECTION = "state_selection";
    private final Context context;
    private final Set<Media> items = new LinkedHashSet<>();

    public MediaSelectCollection(Context context) {
        this.context = context;
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
    }

    public void restoreState(Bundle savedState) {
        items.clear();
        if (savedState == null) {
            return;
        }
        ArrayList<Media> saved = savedState.getParcelableArrayList(STATE_SELECTION);
        if (saved != null) {
            items.addAll(saved);
        }
    }

    public List<Media> getSelectedItems() {
        return new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isSelected(Media media) {
        return items.contains(media);
    }

    public boolean addSelection(Media media) {
        return items.add(media);
    }

    public boolean removeSelection(Media media) {
        return items.remove(media);
    }

    public void addMedia(List<Media> media) {
        items.addAll(media);
    }

    public void removeMedia(List<Media> media) {
        items.removeAll(media);
    }

    public void clear() {
        items.clear();
    }
}
