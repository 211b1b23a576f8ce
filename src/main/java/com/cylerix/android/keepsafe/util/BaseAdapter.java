package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Simple list adapter: a subclass returns the row's layout id from {@link #getItemViewType(int)}
 * and fills the row in {@link #bindView}. The list is the caller's own, so a caller that changes
 * it calls notifyDataSetChanged. One row can be marked selected with
 * {@link #setSelectedPosition(int)}.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context context;
    protected final List<T> list;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** The row layout of position; it doubles as the view type. */
    @Override
    public abstract int getItemViewType(int position);

    protected abstract void bindView(@NonNull BaseViewHolder holder, @NonNull T item, int position, boolean selected);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindView(holder, list.get(position), position, position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }
}
