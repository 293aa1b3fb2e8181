/*
 * Shows the collection screen, with a horizontal tab strip of titles above a ViewPager that has
 * one CollectFragment per content type. showResult builds the pages once the views are found. The
 * song page is added only for a suitable sound box version and, on newer versions, only when QQ
 * music is logged in. The program and radio pages are always added. Tapping a tab and swiping a
 * page both end with the same position selected in the tab strip and the pager.
 */
package com.ms.smartsoundbox.collect;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.TabAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mVpSearchResult;
    private RecyclerView mRvTabTitle;
    private CollectContract.Presenter mPresenter;
    private TextView tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的收藏");
        findViewById(R.id.btn_back).setOnClickListener(this);
        mRvTabTitle = (RecyclerView) findViewById(R.id.rv_tab_title);
        mVpSearchResult = (ViewPager) findViewById(R.id.vp_search);

        // showResult uses the pager and tab strip found above, so it must run after these lookups.
        showResult();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; the back button in the layout also leads here through
        // onClick.
        finish();
    }


    /**
     * titleList and fragmentList are built in step, so entry i of each belongs to the same tab.
     * The pager and the tab strip both address pages by that position.
     */
    public void showResult() {
        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        int version = SmartHomeMgrJhl.getInstance(this).getSoundBoxVersion();
        // && binds tighter than ||, so the test reads as (older version and not ver_blank) or
        // (newer version and QQ music logged in). For example, on ver_blank there is no song tab,
        // so program and radio sit at positions 0 and 1.
        if (version < VersionConstants.ver_qq_kukong && version != VersionConstants.ver_blank ||
                (version >= VersionConstants.ver_qq_kukong && QQAccountManager.getInstance(this).getIsQQMusicLogined())) {//版本判断
            titleList.add("单曲");
            CollectFragment collectFragment = new CollectFragment();
            Bundle bundle = new Bundle();
            // Each fragment reads the content type it should load from its arguments under the key
            // "contentType".
            bundle.putSerializable("contentType", TypeCode.Content.MUSIC.getValue());
            collectFragment.setArguments(bundle);
            fragmentList.add(collectFragment);
        }
        titleList.add("节目");
        CollectFragment collectFragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentType", TypeCode.Content.READING.getValue());
        collectFragment.setArguments(bundle);
        fragmentList.add(collectFragment);
        titleList.add("电台");
        collectFragment = new CollectFragment();
        bundle = new Bundle();
        bundle.putSerializable("contentType", TypeCode.Content.REDIO.getValue());
        collectFragment.setArguments(bundle);
        fragmentList.add(collectFragment);

        FragmentAdapter pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
        mVpSearchResult.setAdapter(pagerAdapter);
        mRvTabTitle.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));
        TabAdapter tabAdapter = new TabAdapter(this);
        tabAdapter.setDataList(titleList);
        // The tab adapter gets the full screen width in pixels.
        tabAdapter.setWidth(getAndroiodScreenProperty());
        tabAdapter.setListener(new BaseRecyclerAdapter.Listener() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder mholder, Object data, int position) {
                // Tapping the tab that is already shown does nothing; any other tab moves the
                // pager and highlights that tab.
                if (mVpSearchResult.getCurrentItem() != position) {
                    mVpSearchResult.setCurrentItem(position);
                    tabAdapter.setSelect(position);
                }
            }

            @Override
            public void OnLongListener(View v, BaseRecyclerAdapter.Holder mholder, Object data, int position) {

            }
        });
        mVpSearchResult.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping also moves the tab highlight, so the strip stays in line with the pager.
                tabAdapter.setSelect(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });
        mRvTabTitle.setAdapter(tabAdapter);
    }


    /**
     * Reads the default display's metrics and returns its width in pixels.
     */
    public int getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        return width;
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; other views are ignored.
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
