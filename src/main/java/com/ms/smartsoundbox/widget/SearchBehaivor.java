/*
 * Reacts to an AppBarLayout dependency in a CoordinatorLayout and picks its action from the
 * child's view id. When the app bar has scrolled up by at least 50dp, btn_search is shown and slid
 * horizontally, while rl_search, iv_playing and layout_top_search are hidden. Scrolling back under
 * that threshold reverses these visibilities. vp_essence is pushed down by setting its top margin
 * to the app bar's bottom plus a 40dp tab height. Only the two-argument constructor computes these
 * pixel sizes; the no-argument one leaves them at 0.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.utils.DensityUtil;

public class SearchBehaivor extends CoordinatorLayout.Behavior {

    private String TAG = "SearchBehaivor";

    private int ScreenWidth;
    private int heightWhole;
    private int Height_show;

    private int widthTabHostMax;
    private int widthTabhost;

    private int HeightTab;
    private int maxX;

    private int factor;

    private float mBtnStart;

    public SearchBehaivor() {

    }

    public SearchBehaivor(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenWidth = getScreenWidth(context);
        heightWhole = DensityUtil.dip2px(context, 250);
        // Scroll threshold in pixels used for every visibility switch below.
        Height_show = DensityUtil.dip2px(context, 50);

        // Rightmost x for the floating search button.
        maxX = ScreenWidth - DensityUtil.dip2px(context, 50);


        widthTabHostMax = ScreenWidth - DensityUtil.dip2px(context, 36);
        widthTabhost = ScreenWidth - DensityUtil.dip2px(context, 86);

        // Tab height added below the app bar when placing vp_essence.
        HeightTab = DensityUtil.dip2px(context, 40);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        mBtnStart = child.getX();
        // Only AppBarLayout views count as dependencies, so onDependentViewChanged runs only for
        // app bar moves.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {


        int id = child.getId();

        int height = dependency.getBottom();

        // True once the app bar bottom reaches 50dp or more, since ScreenWidth - height <=
        // ScreenWidth - 50dp.
        boolean isRight = ScreenWidth - height <= maxX;

        if (id == R.id.btn_search) {    //浮动按钮优化

            // An app bar scrolled up has a negative top, so the absolute value measures how far it
            // has scrolled.
            if (Math.abs(dependency.getTop()) >= Height_show) {
                child.setVisibility(View.VISIBLE);
                // Effectively min(ScreenWidth - bottom, maxX): on a 1080-pixel screen at density
                // 3, maxX is 930; a bottom of 400 gives x 680, and a bottom of 100 gives 930.
                child.setX(isRight ? ScreenWidth - height : maxX);
            } else {
                child.setVisibility(View.GONE);
            }
            return true;
        } else if (id == R.id.rl_search) { //搜索栏优化

            if (Math.abs(dependency.getTop()) >= Height_show) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);

            }
            return true;
        } else if (id == R.id.iv_playing) { //浮动播放优化

            if (Math.abs(dependency.getTop()) >= Height_show) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (id == R.id.layout_top_search) {
            if (Math.abs(dependency.getTop()) >= Height_show) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);

            }
            return true;
        } else if (id == R.id.vp_essence) {

            // Skipped once the app bar bottom reaches 0, leaving the last margin in place.
            if (height > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.topMargin = height + HeightTab;
                child.setLayoutParams(layoutParams);
            }
            return false;
        }
        return false;
    }


    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics, so the result is the display width in pixels.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }


    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
