package com.skyunion.android.base.coustom.view.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Holder of a child row of an ExpandableAdapter. */
public class ChildVH extends RecyclerView.ViewHolder {
    public ChildVH(@NonNull View itemView) {
        super(itemView);
    }
}
