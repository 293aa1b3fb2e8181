/*
 * A RecyclerView subclass with no behaviour of its own; its three constructors only forward to
 * RecyclerView, so it can be used from layouts under its own name.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the list screens (alarms, memos, skills, habits).
 */
public class RecyclerEmptyView extends RecyclerView {
    public RecyclerEmptyView(Context context) {
        super(context);
    }

    public RecyclerEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerEmptyView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
