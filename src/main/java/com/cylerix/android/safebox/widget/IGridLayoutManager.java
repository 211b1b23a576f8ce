package com.cylerix.android.safebox.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

/**
 * Grid of media cells whose footer row (past the adapter's items) spans the whole width.
 */
public class IGridLayoutManager extends GridLayoutManager {

    public IGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setAdapter(final RecyclerView.Adapter<?> adapter) {
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter instanceof BaseRecyclerAdapter && position >= ((BaseRecyclerAdapter<?, ?>) adapter).size()) {
                    return getSpanCount();
                }
                return 1;
            }
        });
    }
}
