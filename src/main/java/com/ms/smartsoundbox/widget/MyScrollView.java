/*
 * ScrollView subclass that forwards each scroll change, with its new and old offsets, to one
 * optional listener set through setListener.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to its listener.
 */
public class MyScrollView extends ScrollView {
    private OnScrollListener mListener;

    public interface OnScrollListener {
        void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // The listener also gets this view, so one listener can serve several scroll views;
            // nothing is sent while no listener is set.
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
