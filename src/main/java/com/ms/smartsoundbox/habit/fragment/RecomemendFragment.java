/*
 * Shows recommended habit courses fetched once from the layout service. setLoadParameter must be
 * called before the view is created, because loadData, started from initView, sends its targetType
 * and resourceType. The stored fragment, flag and record are then handed unchanged to the
 * CourseAdapter along with the fetched tiles. The request runs on an io thread and the adapter is
 * fed on the main thread. Pull-to-refresh and load-more are both switched off.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.adapter.CourseAdapter;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.RecyclerEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 推荐课程的fragment
 */
public class RecomemendFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    public static final String TAG = "RecomemendFragment";

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerEmptyView mRecyclerContent;
    private HabitActivity mActivity;
    private CourseAdapter mAdapter;
    /**
     * 是否是课程的fragment
     */
    private boolean isSelectFragment = true;
    /**
     * 暂存用户选择的习惯
     */
    private CourseResult mRecord;
    /**
     * Passed to the adapter unchanged; HabitFragment passes null.
     */
    private Fragment fragment;

    private int[] dayList = {0, 1, 2, 4, 8, 16, 32, 64};

    /**
     * 请求推荐数据时使用的参数
     */
    private String targetType;
    private String resourceType;

    /***
     * 设置暂存的参数
     */
    public RecomemendFragment setLoadParameter(Fragment fragment, boolean isFragment, CourseResult record, String targetType, String resourceType) {
        // Returns this, so the call can be chained after the constructor. The values are read only
        // when loadData runs.
        this.targetType = targetType;
        this.resourceType = resourceType;
        this.mRecord = record;
        this.isSelectFragment = isFragment;
        this.fragment = fragment;
        return this;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (HabitActivity) getActivity();
        mRecyclerContent = view.findViewById(R.id.recycler_content);
        mRecyclerContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CourseAdapter(mActivity);
        mRecyclerContent.setAdapter(mAdapter);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // Both gestures are disabled, so the list comes only from the single loadData call below.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        loadData();
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    /**
     * 获取推荐课程的数据
     */
    private void loadData() {

        // targetType and resourceType go into the request as given; a malformed body becomes an
        // empty ColumnResult.
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            // 可以发射0个或多个事件,可以正常终止或者异常终止
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> e) throws Exception {
                HashMap mParams = HiCloudSDKWrapper.setPublic();
                mParams.put("typeName", "aibox");
                mParams.put("targetType", targetType);
                mParams.put("resourceType", resourceType);
                String json = HiCloudSDKWrapper.getVoiceBoxService().activityResources(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, mParams);
                Logger.d(TAG, "宝贝习惯养成--推荐: " + json);
                ColumnResult result = null;
                try {
                    result = new Gson().fromJson(json, ColumnResult.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    result = new ColumnResult();
                }
                e.onNext(result);
                e.onComplete();    //观察者接收事件,此事件结束，后面接受不到事件！
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    // 接收事件: 相关成功回调接口(可选) = 观察者
                    @Override
                    public void accept(ColumnResult result) throws Exception {
                        // The attachment check runs first, so a response that arrives after the
                        // page is gone changes nothing. Only the first column's tiles are used,
                        // and a failed or empty response still reaches the adapter, with null
                        // tiles.
                        if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {

                            if (result != null && result.resultCode == 0 && result.columns != null && !result.columns.isEmpty()) {
                                mAdapter.setDataList(fragment, isSelectFragment, mRecord, result.columns.get(0).tiles);
                            } else {
                                mAdapter.setDataList(fragment, isSelectFragment, mRecord, null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors other than JsonSyntaxException end here, and the adapter is not
                        // called.
                        Logger.d(TAG, "loadData failed: " + throwable);
                    }
                });
    }
}
