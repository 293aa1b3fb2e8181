/*
 * Custom ViewGroup that turns a list of items into rounded text tags and flows them into wrapping
 * rows. setData builds one TextView child per item, taking its label from the Text callback and
 * sending clicks to the ItemClickListener. onMeasure and onLayout walk the children in the same
 * order with the same wrapping rule, so the rows that are measured are the rows that get laid out.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags laid out left to right, wrapping to a new row when a row is full. Each tag shows the text
 * given by the Text callback; a click hands its item to the ItemClickListener.
 */
public class FlowTagLayout<T> extends ViewGroup {
    /**
     * Gap between neighbouring tags and between rows, in dp; it is turned into pixels with the
     * screen density on each measure and layout.
     */
    private static final int SPACE_DP = 8;
    private ItemClickListener<T> mListener;
    private Text<T> mText;

    public interface ItemClickListener<T> {
        void search(T item);
    }

    public interface Text<T> {
        String setText(T item, int position);
    }

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout<T> setOnItemClickListener(ItemClickListener<T> listener) {
        mListener = listener;
        return this;
    }

    public FlowTagLayout<T> setText(Text<T> text) {
        mText = text;
        return this;
    }

    /** Replaces the tags of the given layout (the callers pass this one) with the items. */
    public void setData(List<T> list, FlowTagLayout<T> layout) {
        layout.removeAllViews();
        if (list == null) return;
        // Tag padding and corner radius are given in dp and scaled by density, so tags keep their
        // size across screen densities.
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density), padV = (int) (6 * density);
        for (int i = 0; i < list.size(); i++) {
            final T item = list.get(i);
            TextView tv = new TextView(getContext());
            // Without a Text callback the tag shows String.valueOf(item), which is "null" for a
            // null item.
            tv.setText(mText != null ? mText.setText(item, i) : String.valueOf(item));
            tv.setTextColor(Color.DKGRAY);
            tv.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFF0F0F0);
            bg.setCornerRadius(14 * density);
            tv.setBackground(bg);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tag is clicked, not when it is built, so a
                    // listener set after setData still receives clicks.
                    if (mListener != null) {
                        mListener.search(item);
                    }
                }
            });
            layout.addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width there is no limit, so all tags stay on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int space = (int) (SPACE_DP * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A tag wraps only when the row already holds one and the tag would pass maxWidth, so
            // a tag wider than the whole row sits alone on its row instead of leaving an empty
            // row. Example with density 1 and maxWidth 300: tags of width 100 end at 100 and 208,
            // the third would end at 316, so it starts row two at y = rowHeight + 8.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + space;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + space;
            // x carries a trailing gap after each tag, so the gap is taken off again to get the
            // true row width.
            usedWidth = Math.max(usedWidth, x - space);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int space = (int) (SPACE_DP * getResources().getDisplayMetrics().density);
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Same wrapping rule as in onMeasure, here counted from the left padding and tested
            // against the right padding edge.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + space;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + space;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
