/*
 * Shows one music column, passed in through the launching intent, as a single-row list, with the
 * page title taken from that column. onCreate reads navigation and sidebar names and ids from the
 * intent extras, wraps the column in a one-element list and hands that list to a multi-type
 * adapter. Each of the adapter's five templates receives the same navigation context.
 * Pull-to-refresh and load-more are switched off, the title bar is sized from screen density, and
 * the back button closes the screen.
 */
package com.ms.smartsoundbox.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.music.recycler.templet.OneBigSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.OneSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.ThreeCircleTemplet;
import com.ms.smartsoundbox.music.recycler.templet.ThreeSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.TwoSquareTemplet;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicMoreActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "MusicMoreActivity";
    private RecyclerView mRecyclerView;
    private Activity mActivity;
    private TextView mTitle;
    private String navName;
    private long navID;
    private String sideBarName;
    private long sideBarID;
    private String title;

    private MultiItemTypeAdapter<Column> mAdapter;

    private Column column;
    private List data;
    private View viewContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        fullScreen(this);
        setContentView(R.layout.activity_music_more);
        TextView titleView = findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Intent intent = getIntent();
        navName = intent.getStringExtra("navName");
        // Missing id extras default to 0, while missing name extras stay null.
        navID = intent.getLongExtra("navID", 0L);
        sideBarName = intent.getStringExtra("sideBarName");
        sideBarID = intent.getLongExtra("sideBarID", 0L);
        column = (Column) intent.getSerializableExtra("data");
        // Without a column extra the list is never built and the title text is not set, so
        // mRecyclerView and mAdapter stay null.
        if (column != null) {
            titleView.setText(column.title);
            data = initData(column);
            initRecyclerView();
        }
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        RelativeLayout layout_title = findViewById(R.id.layout_title);
        // Both values are density-scaled pixels. At density 3 the top margin is ceil(3 × 25) = 75
        // px and the height is 146 × 3 / 3 = 146 px. At density 2.75 they become ceil(68.75) = 69
        // px and 133.83, truncated to 133 px.
        float blockWidth = getResources().getDisplayMetrics().density;
        double blockMargin = blockWidth * 25;
        double marginTop = Math.ceil(blockMargin);
        float blockHeight = getResources().getDisplayMetrics().density;
        double topBarCardItemHeight = 146 * blockHeight / 3.0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) topBarCardItemHeight);
        params.topMargin = (int) marginTop;
        layout_title.setLayoutParams(params);
    }

    /**
     * Returns a raw-typed list holding only the given column, so the adapter is given exactly one
     * item.
     */
    private ArrayList initData(Column pdata) {
        ArrayList dataList = new ArrayList();
        Column column = pdata;
        dataList.add(column);
        return dataList;
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.rl_music_more);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        // Every template gets the same flag and the navigation and sidebar identifiers read in
        // onCreate, so this method must run after those fields are set.
        mAdapter = new MultiItemTypeAdapter<>(mActivity);
        // 1个方块
        mAdapter.addItemViewDelegate(new OneBigSquareTemplet(mActivity, true, navID, navName, sideBarID, sideBarName));
        // 三个圆形
        mAdapter.addItemViewDelegate(new ThreeCircleTemplet(mActivity, true, navID, navName, sideBarID, sideBarName));
        // 三个方块
        mAdapter.addItemViewDelegate(new ThreeSquareTemplet(mActivity, true, navID, navName, sideBarID, sideBarName));
        // 两个方块
        mAdapter.addItemViewDelegate(new TwoSquareTemplet(mActivity, true, navID, navName, sideBarID, sideBarName));
        //一个方块
        mAdapter.addItemViewDelegate(new OneSquareTemplet(mActivity, true, navID, navName, sideBarID, sideBarName));
        mAdapter.setmDatas(data);
        mRecyclerView.setAdapter(mAdapter); //设置适配器
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
