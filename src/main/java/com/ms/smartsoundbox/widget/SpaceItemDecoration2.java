/*
 * Adds gaps only to the left and top of grid items, so the first column and the first row stay
 * flush with the edges.
 */
package com.ms.smartsoundbox.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing in a grid of `count` items: `horizontal` between columns, `vertical` between rows.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;
    private final int mCount;

    public SpaceItemDecoration2(int horizontal, int vertical, int count) {
        mHorizontal = horizontal;
        mVertical = vertical;
        mCount = count;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= mCount) return;
        // Any other layout manager counts as one column, so each item except the first gets only
        // the vertical gap.
        int span = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // Example with 3 spans: position 4 is in column 1 and row 1, so it gets left mHorizontal
        // and top mVertical; position 2 gets the left gap only.
        outRect.set(position % span == 0 ? 0 : mHorizontal, position < span ? 0 : mVertical, 0, 0);
    }
}
