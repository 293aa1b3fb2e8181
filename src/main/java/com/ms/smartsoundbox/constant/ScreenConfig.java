/*
 * Measures the display once and caches pixel sizes for full-width, two-per-row and three-per-row
 * cards, plus a 246 dp card height and a width derived from it. getInstance builds the singleton
 * and runs init on the first call. init reads the screen width, height and status bar height, then
 * for each card subtracts a dp margin converted by DensityUtil, divides by the cards per row, and
 * applies a fixed ratio. The getters only return cached values, so a later rotation or another
 * Context does not change them.
 */
package com.ms.smartsoundbox.constant;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ms.smartsoundbox.utils.DensityUtil;

import java.lang.reflect.Field;

/**
 * 全局单例 获取屏幕的信息
 */

public class ScreenConfig {
    private static ScreenConfig mInstance;
    private Context mContext;

    /**
     * Both ratios are used as height over width: height = (int)(width × ratio).
     */
    private double scale_2 = 0.6234;   // 宽度：高度 = 0.6234   圆角280宽高比
    private double scale_1 = 0.463;  // 宽度：高度 = 0.463    圆角640宽高比

    private int Width_One_Big;     // 宽度占一行  的宽度
    private int Height_One_Big;    //  宽度占一行  的高度

    private int Width_Two;      // 一行2个  的宽度
    private int Height_Two;


    private int Width_Three;  // 一行3个  的宽度
    private int Height_Three;

    private int Width_five;


    private int Height_150;

    private int Width_Album_Big;
    private int Width_Album_Small;

    private int Width_Screen;  //  屏幕的宽度
    private int Height_Screen; //  屏幕的高度

    private int Height_Status_Bar;  //  状态栏的高度



    /**
     * Only the first caller's Context is kept and measured; later arguments are ignored.
     */
    public static ScreenConfig getInstance(Context mContext){
        if (mInstance == null) {
            mInstance =  new ScreenConfig();
            mInstance.init(mContext);
        }
        return mInstance;
    }

    private void init(Context mContext) {
        this.mContext = mContext;

        Width_Screen = getScreenWidth(mContext);
        Height_Screen = getScreenHeight(mContext);
        Height_Status_Bar = getStatusBarHeight(mContext);

        // Example: with a 1080 px screen and 40 dp converting to 120 px, Width_One_Big is 960 and
        // Height_One_Big is (int)(960 × 0.463) = 444.
        Width_One_Big = Width_Screen - DensityUtil.dip2px(this.mContext, 40.0F);
        Height_One_Big = (int)(Width_One_Big * scale_1);


        // If 60 dp converts to 180 px, each card is (1080 − 180) / 2 = 450 wide and (int)(450 ×
        // 0.6234) = 280 high; integer division drops an odd leftover pixel.
        Width_Two =  (Width_Screen - DensityUtil.dip2px(this.mContext, 60.0F)) / 2;
        Height_Two = (int) (Width_Two * scale_2);

        Width_Three = (Width_Screen - DensityUtil.dip2px(this.mContext, 80.0F)) / 3;
        // Three-per-row cards are square, so the height copies the width.
        Height_Three = Width_Three;

        Height_150 = DensityUtil.dip2px(this.mContext, 246.0F);

        // Runs the ratio backwards to get a width from a height: for example, 738 px / 0.6234
        // gives 1183.
        Width_Album_Small = (int) (Height_150 / scale_2);
    }




    /*
    *  一行占满的中卡片 的宽度和高度
    * */
    public int getWidth_One_Big() {
        return Width_One_Big;
    }

    public int getHeight_One_Big() {
        return Height_One_Big;
    }


    /*
    *  两个一行的中卡片 的宽度和高度
    * */
    public int getWidth_Two() {
        return Width_Two;
    }

    public int getHeight_Two() {
        return Height_Two;
    }


    /*
    *  3个宫格的 正方形 的宽度和高度
    * */
    public int getWidth_Three() {
        return Width_Three;
    }

    public int getHeight_Three() {
        return Height_Three;
    }

    /**
     * 获取屏幕的宽度（像素点）
     */
    public int getScreenWidth() {
        return Width_Screen;
    }


    /**
     * 获取屏幕的高度（像素点）
     */
    public int getScreenHeight() {
        return Height_Screen;
    }


    /**
     * 获取状态栏的高度（像素点）
     */
    public int getStatusBar() {
        return Height_Status_Bar;
    }

    /**
     * 屏幕宽度的 1/4
     */
    public int getWidth_five() {
        // getWidth_five and getWidth both overwrite Width_five, one with a quarter and one with a
        // fifth of the screen width.
        Width_five = Width_Screen / 4;
        return Width_five;
    }

    /**
     * 屏幕宽度的 1/5
     */
    public int getWidth() {
        Width_five = Width_Screen / 5;
        return Width_five;
    }

    /**
     * 高度为246dp 的卡片
     */
    public int getHeight_150() {
        return Height_150;
    }


    /**
     * 底部浮出的 卡片 的宽度
     **/
    public int getWidth_Album_Small() {
        return Width_Album_Small;
    }



    // 获取屏幕的宽度（像素点）
    private int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    //  获取屏幕的高度（像素点）
    private int getScreenHeight(Context mContext) {
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    //  获取状态栏的高度（像素点）
    private int getStatusBarHeight(Context mContext) {
        int sysId = 0;
        try {
            // Reads the status bar dimension ID from an internal resource class by reflection; any
            // failure is printed and 0 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(field.get(obj).toString());
            sysId = mContext.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sysId;
    }
}
