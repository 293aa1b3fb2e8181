package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 按下时停止appbarlayout正在进行的惯性滚动
 */

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    private static final String TAG = "AppBarLayoutBehavior";

    public AppBarLayoutBehavior() {
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout appBarLayout, MotionEvent ev) {
        // On touch down, stop any fling the app bar is still running, so the new touch takes hold
        // of it at once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object field = getSuperSuperField(this, "scroller");
            if (field != null && (field instanceof OverScroller)) {
                OverScroller mScroller = (OverScroller) field;
                mScroller.abortAnimation();
            }
        }

        return super.onInterceptTouchEvent(parent, appBarLayout, ev);
    }

    /**
     * Reads a field declared exactly three classes above the runtime class. Any failure, such as a
     * missing field or a different class depth, is printed and yields null, and the caller then
     * skips the abort.
     */
    private Object getSuperSuperField(Object instance, String name) {
        Object out = null;
        try {
            Field field = instance.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField(name);
            field.setAccessible(true);
            out = field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }
}
