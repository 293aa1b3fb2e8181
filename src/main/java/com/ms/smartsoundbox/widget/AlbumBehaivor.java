/*
 * Keeps the list child of a CoordinatorLayout directly below an AppBarLayout while the bar
 * collapses and expands. Because layoutDependsOn picks the AppBarLayout as the dependency,
 * CoordinatorLayout calls onDependentViewChanged on every bar move. That method copies the bar's
 * bottom edge into the child's top margin, with a floor of 42 pixels. The constructor converts
 * fixed dp sizes to pixels against the screen width, and two static helpers read the default
 * display's pixel size.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.utils.DensityUtil;
import com.ms.smartsoundbox.utils.Logger;

public class AlbumBehaivor extends CoordinatorLayout.Behavior {
    private String TAG = "AlbumBehaivor";

    private float mBtnStart;
    private int ScreenWidth;

    private int widthTabHostMax;
    private int widthTabhost;
    private int HeightTab;

    private int Height_show;

    private int maxX;
    private int heightWhole;

    private int factor;


    public AlbumBehaivor() {
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in XML, so
     * these pixel values are computed once per inflated child.
     */
    public AlbumBehaivor(Context context, AttributeSet attrs) {
        super(context, attrs);

        ScreenWidth = getScreenWidth(context);   //手机屏幕宽度

        heightWhole = DensityUtil.dip2px(context, 250); //收缩动画过渡的高度
        Height_show = DensityUtil.dip2px(context, 50);

        maxX = ScreenWidth - DensityUtil.dip2px(context, 50);   //收缩动画过渡的（按钮）最大左边距

        widthTabHostMax = ScreenWidth - DensityUtil.dip2px(context, 36);
        widthTabhost = ScreenWidth - DensityUtil.dip2px(context, 86);
        HeightTab = DensityUtil.dip2px(context, 40.0f);


    }

    // 重写 ①判断谁是 dependency  ②指定这两个view的关系
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        //依赖关系

        mBtnStart = child.getX();
        return dependency instanceof AppBarLayout;
    }

    /**
     * 当可以依赖的view发生滑动时这个方法会被调用
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        int id = child.getId();
        //当前AppbarLayout可见高度
        int bottom = dependency.getBottom();

        Logger.e(TAG, "*******************************************");


        // Only the child with id recycler is moved; for any other child the call changes nothing.
        // With bottom 300 the margin becomes 300, and with bottom 20 it stays at 42, a raw pixel
        // value not converted from dp.
        if (id == R.id.recycler) {
            if (bottom > 42) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.topMargin = bottom;
                child.setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.topMargin = 42;
                child.setLayoutParams(layoutParams);
            }

        }

        // Returning false reports no direct change; the new margin takes effect through the layout
        // pass that setLayoutParams requests.
        return false;
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
