/*
 * Shows a pager of alarm types with a large preview image beneath it, and passes the chosen type
 * to the host ClockTypeActivity. initView wires the back and bottom buttons and attaches
 * TypeAdapter. It keeps the adapter's selection and the preview image in step with the selected
 * page through upImage. setImageSize fits the preview to the screen. The bottom button reads the
 * pager's current index and sends it as "clock-type" in a Bundle to the activity's switchFragment.
 */
package com.ms.smartsoundbox.clock.version_type.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.clock.version_type.TypeAdapter;
import com.ms.smartsoundbox.utils.Logger;

/**
 * 闹钟类型选择页面
 */

public class TypeFragment extends BaseFragment{


    public static final String TAG = "TypeFragment";
    private ViewPager vp_type;
    private ImageView iv_type;

    /**
     * Starting page, reset to 0 on every onCreate; it indexes images as well as the pager.
     */
    private int mPosition = 0;
    /**
     * Preview drawables indexed by pager position. Every position that reaches upImage needs an
     * entry here, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private int[] images = new int[]{R.drawable.clock_ordinary_900x900,R.drawable.clock_weather_900x900
            ,R.drawable.clock_news_900x900};//图片


    private TypeAdapter typeAdapter;
    private ClockTypeActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = 0;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The host must be a ClockTypeActivity or this cast throws. setImageSize and the bottom
        // button both use this field, so it is set first.
        mActivity = (ClockTypeActivity) getActivity();
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        tv.setText(R.string.title_newadd_clock);

        iv_type = (ImageView) view.findViewById(R.id.iv_type);
        view.findViewById(R.id.btn_bottom).setOnClickListener(this);
        vp_type = (ViewPager) view.findViewById(R.id.vp_type);
        typeAdapter = new TypeAdapter(getActivity());
        vp_type.setAdapter(typeAdapter);
        vp_type.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "select " + position);
                upImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // upImage runs directly so the first page's image and selection are set here, rather than
        // waiting for the listener to fire for the initial item.
        vp_type.setCurrentItem(mPosition);
        upImage(mPosition);


        setImageSize();
    }


    /***
     * 设置图片的大小，在不同尺寸的屏幕中设置不同的大小
     */
    public void setImageSize(){

        WindowManager systemService = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // 获得屏幕宽度、高度
        systemService.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams lp = iv_type.getLayoutParams();

        // Both candidates scale 900 by the ratio to a 1080x1920 screen. For 720x1280: Hinset =
        // 900*1280/1920 = 600 and Winset = 900*720/1080 = 600, so the middle branch gives 600x600.
        // For 1080x1800: Hinset = 843, which is below 1080, so the square is 843.
        int Hinset = 900 * displayMetrics.heightPixels / 1920 ;
        int Winset = 900 * displayMetrics.widthPixels / 1080 ;
        // A screen at least 1080 wide and 1920 high gets a fixed 900 px square.
        if (screenHeight >= 1920 && screenWidth >= 1080){
            lp.width = 900;
            lp.height=900;
        }else if (screenWidth >= 500 && screenHeight >= 800){
            // The height-based size is used unless it would reach or pass the screen width;
            // otherwise the width-based size is used.
            if (Hinset < screenWidth){
                lp.height=Hinset;
                lp.width = Hinset;
            }else{
                lp.width=Winset;
                lp.height = Winset;
            }
        }else {
            // Screens under 500 wide or under 800 high get a fixed 350 px square.
            lp.height=350;
            lp.width=350;
        }
        iv_type.setAdjustViewBounds(true);
        iv_type.setMinimumHeight(lp.height);
        iv_type.setMinimumWidth(lp.width);

        iv_type.setLayoutParams(lp);
    }


    /**
     * 切换图片
     * @param position
     */
    private void upImage(int position) {

        // The adapter's selection is updated first, then the preview; both use the same position.
        typeAdapter.setSelect(position);
        iv_type.setImageResource(images[position]);

    }


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_clock_add_;
    }

    @Override
    protected void onViewClick(int id) {
        switch (id){
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_bottom:
                // The pager index, in the same order as images, is what the next screen receives
                // as "clock-type".
                int item = vp_type.getCurrentItem();
                Bundle bundle = new Bundle();
                bundle.putInt("clock-type", item);
                mActivity.switchFragment(1, bundle);
                break;
        }
    }
}
