/*
 * Turns AppBarLayout offset callbacks into states for onStateChanged. Offset 0 is EXPANDED and an
 * offset reaching the total scroll range is COLLAPSED, each firing only on entry. In between,
 * preDistance (0 after expanding, the range after collapsing) picks the direction: from expanded,
 * offset -50 reports SCROLLUP with 50 on every call, and from collapsed with range 300, offset
 * -250 reports SCROLLDOWN with 50.
 */
package com.ms.smartsoundbox.widget;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,//展开
        COLLAPSED,//折叠
        SCROLLUP,//向上滑动
        SCROLLDOWN,
        // 向下滑动
        IDLE //中间状态
    }

    //设置一个向上的滑动参考值，结合Scroll Flags
    private int preDistance;

    /**
     * Starting at IDLE makes the first offset-0 report fire EXPANDED.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                preDistance = 0;
                onStateChanged(appBarLayout, State.EXPANDED, 0);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                preDistance = appBarLayout.getTotalScrollRange();
                onStateChanged(appBarLayout, State.COLLAPSED, 0);
            }
            mCurrentState = State.COLLAPSED;
        } else if (preDistance == 0 && preDistance - i >= 1) {//向上
            onStateChanged(appBarLayout, State.SCROLLUP, (preDistance - i));
            mCurrentState = State.SCROLLUP;
        } else if (preDistance + i >= 1) {//向下
            onStateChanged(appBarLayout, State.SCROLLDOWN, preDistance + i);
            mCurrentState = State.SCROLLDOWN;
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, preDistance + i);
            }
            mCurrentState = State.IDLE;
        }
    }

    /**
     * absY is 0 for EXPANDED and COLLAPSED, otherwise the distance moved from the last end state.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int absY);
}
