/*
 * Gives each list item a leading offset and the last item a trailing one, placed on the left and
 * right for a horizontal LinearLayoutManager and on the top and bottom otherwise.
 */
package com.ms.smartsoundbox.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing along a linear list: `start` before the first item, `space` between items, `end` after
 * the last of `count` items. A negative space makes neighbouring cards overlap (their shadows).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mStart;
    private final int mSpace;
    private final int mEnd;
    /**
     * Number of items; only the item at position mCount - 1 gets the end offset, so this must
     * match the adapter size.
     */
    private final int mCount;

    public SpaceItemDecoration(int space, int count) {
        this(0, space, 0, count);
    }

    public SpaceItemDecoration(int start, int space, int end, int count) {
        mStart = start;
        mSpace = space;
        mEnd = end;
        mCount = count;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position, such as ones being removed, get no offsets.
        if (position == RecyclerView.NO_POSITION) return;
        int before = position == 0 ? mStart : mSpace;
        // Example with start 16, space 8, end 16 and count 3 in a vertical list: item 0 gets top
        // 16, item 1 gets top 8, and item 2 gets top 8 and bottom 16.
        int after = position == mCount - 1 ? mEnd : 0;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
