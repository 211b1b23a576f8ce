package com.skyunion.android.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout factory that builds the views itself and records which of their attributes (text
 * colour, background, image) name resources, so {@link #apply()} can paint them from the active
 * skin; it paints each view once when it is built.
 */
public class SkinFactory implements LayoutInflater.Factory {
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<SkinItem> items = new ArrayList<>();

    private static final class SkinItem {
        final View view;
        final String attr;
        final int resId;
        final String type;

        SkinItem(View view, String attr, int resId, String type) {
            this.view = view;
            this.attr = attr;
            this.resId = resId;
            this.type = type;
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = createView(name, context, attrs);
        if (view == null) {
            return null;
        }
        collect(view, context, attrs, "textColor");
        collect(view, context, attrs, "background");
        collect(view, context, attrs, "src");
        return view;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            if (name.indexOf('.') >= 0) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : PREFIXES) {
                try {
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException ignored) {
                    // next prefix
                }
            }
        } catch (ClassNotFoundException | InflateException e) {
            return null;
        }
        return null;
    }

    private void collect(View view, Context context, AttributeSet attrs, String attr) {
        String value = attrs.getAttributeValue(ANDROID_NS, attr);
        if (value == null || !value.startsWith("@")) {
            return;
        }
        int resId = attrs.getAttributeResourceValue(ANDROID_NS, attr, 0);
        if (resId == 0) {
            return;
        }
        String type;
        try {
            type = context.getResources().getResourceTypeName(resId);
        } catch (RuntimeException e) {
            return;
        }
        SkinItem item = new SkinItem(view, attr, resId, type);
        items.add(item);
        paint(item);
    }

    private void paint(SkinItem item) {
        SkinManager skin = SkinManager.getInstance();
        try {
            if ("textColor".equals(item.attr) && item.view instanceof TextView && "color".equals(item.type)) {
                ColorStateList own = item.view.getResources().getColorStateList(item.resId);
                int color = skin.getColor(item.resId);
                ((TextView) item.view).setTextColor(own.getDefaultColor() == color ? own : ColorStateList.valueOf(color));
            } else if ("background".equals(item.attr)) {
                if ("color".equals(item.type)) {
                    item.view.setBackgroundColor(skin.getColor(item.resId));
                } else {
                    Drawable d = skin.getDrawable(item.resId);
                    item.view.setBackground(d);
                }
            } else if ("src".equals(item.attr) && item.view instanceof ImageView && !"color".equals(item.type)) {
                ((ImageView) item.view).setImageDrawable(skin.getDrawable(item.resId));
            }
        } catch (RuntimeException ignored) {
            // a resource the skin cannot give keeps the layout's own value
        }
    }

    /** Paints every recorded view from the active skin (after the skin changed). */
    public void apply() {
        for (SkinItem item : items) {
            paint(item);
        }
    }

    public void clear() {
        items.clear();
    }
}
