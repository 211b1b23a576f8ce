package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The relock-mode choices: one row per {@link Tab}, exactly one selected. Tapping a row selects
 * it and tells the listener.
 */
public class LockSettingLayout extends LinearLayout {

    public static class Tab {
        public final int titleRes;

        public Tab(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(Tab tab);
    }

    private final List<Tab> tabs = new ArrayList<>();
    private OnTabClickListener listener;
    private int current = -1;

    public LockSettingLayout(Context context) {
        this(context, null);
    }

    public LockSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setUpData(ArrayList<Tab> data, OnTabClickListener listener) {
        this.listener = listener;
        tabs.clear();
        removeAllViews();
        if (data == null) return;
        tabs.addAll(data);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            RadioButton row = new RadioButton(getContext());
            row.setText(tabs.get(i).titleRes);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(v -> {
                setCurrentTab(index);
                if (this.listener != null) this.listener.onTabClick(tabs.get(index));
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setCurrentTab(current);
    }

    /** Selects the row at index; an index outside the rows selects none. */
    public void setCurrentTab(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setChecked(i == index);
        }
    }
}
