package com.cylerix.android.keepsafe.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even spacing for the game grid: {@code space} px between and around the {@code column} columns. */
public class GameItemGridDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int column;

    public GameItemGridDecoration(int space, int column) {
        this.space = space;
        this.column = Math.max(1, column);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        int col = position % column;
        outRect.left = space - col * space / column;
        outRect.right = (col + 1) * space / column;
        if (position < column) outRect.top = space;
        outRect.bottom = space;
    }
}
