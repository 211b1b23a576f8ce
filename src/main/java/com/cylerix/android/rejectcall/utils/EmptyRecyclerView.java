package com.cylerix.android.rejectcall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that swaps visibility with an empty view whenever its adapter holds no items.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;


    /**
     * Construct a new, empty instance of {@code EmptyRecyclerView}.
     *
     * @param context a non-null {@link Context} instance
     */
    public EmptyRecyclerView(Context context) {
        super(context);
    }

    /**
     * Construct a new, empty instance of {@code EmptyRecyclerView} from an XML
     * layout.
     *
     * @param context a non-null {@link Context} instance
     * @param attrs   an XML attributes set
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Construct a new, empty instance of {@code EmptyRecyclerView} from an XML
     * layout.
     *
     * @param context a non-null {@link Context} instance
     * @param attrs   an XML attributes set
     * @param style   an optional style definition
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Does nothing until both an empty view and an adapter are set. With zero items the empty view
     * shows and this list is GONE; otherwise the reverse.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            if (getAdapter() != null) {
                final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
                emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
                EmptyRecyclerView.this.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Re-checks emptiness from the callbacks overridden here; other adapter notifications leave
     * visibility as it was.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };


    /**
     * The observer moves from the old adapter to the new one, so a replaced adapter can no longer
     * toggle visibility; passing null only unregisters.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter currentAdapter = getAdapter();
        if (currentAdapter != null) {
            currentAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // Checked directly because attaching an adapter fires none of the observer callbacks.
        updateEmptyState();
    }

    /**
     * Sets the view to show if the adapter is empty
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
