package com.cylerix.android.safebox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Vertical list of file-type rows (icon, title, description); a tap on a row reports its item.
 */
public class FileItemLayout extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(Item item);
    }

    /** One row: icon, title string and a description line. */
    public static class Item {
        public final int iconRes;
        public final int titleRes;
        public final String desc;

        public Item(int iconRes, int titleRes, String desc) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.desc = desc;
        }
    }

    public FileItemLayout(Context context) {
        this(context, null);
    }

    public FileItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setUpData(List<Item> items, OnTabClickListener listener) {
        removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (Item item : items) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.iconRes);
            row.addView(icon, new LayoutParams(pad * 3, pad * 3));
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            TextView title = new TextView(getContext());
            title.setText(item.titleRes);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView desc = new TextView(getContext());
            desc.setText(item.desc);
            texts.addView(title);
            texts.addView(desc);
            row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTabClick(item);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
