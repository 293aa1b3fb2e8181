package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView inside a ScrollView: measures the full height of all rows so the outer view scrolls.
 */
public class ListViewNestedInScrollView extends ListView {
    public ListViewNestedInScrollView(Context context) {
        super(context);
    }

    public ListViewNestedInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
