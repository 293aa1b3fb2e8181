/*
 * Shows a list of recommended course tiles fetched once from a cloud layout service.
 * `setLoadParameter` must run before the view is built, because `initView` calls `loadData`
 * straight away, and `loadData` reads `targetType` and `resourceType` and hands the stored
 * fragment, flag and record on to the adapter. `loadData` does a blocking request on the IO
 * scheduler and parses the JSON into a `ColumnResult`. It then delivers the result on the main
 * thread, where only the first column's tiles reach `CourseAdapter_`. Pull-to-refresh and
 * load-more are wired up but disabled, so the list is loaded only once per view.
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
import com.ms.smartsoundbox.habit.adapter.CourseAdapter_;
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

public class RecomemendFragment_ extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    public static final String TAG = "RecomemendFragment";
    private HabitActivity mActivity;
    private RecyclerEmptyView mRecyclerContent;
    private CourseAdapter_ mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private boolean isSelectFragment = true;
    private int[] dayList = {0, 1, 2, 4, 8, 16, 32, 64};
    private String targetType, resourceType;
    private CourseResult mRecord;
    private Fragment fragment;

    public RecomemendFragment_() {
    }

    /**
     * Stores the query and adapter inputs and returns this, so it can be chained onto the
     * constructor. Any argument left unset stays null, and is then put into the query map or
     * passed to the adapter as null.
     */
    public RecomemendFragment_ setLoadParameter(Fragment fragment, boolean isSelectFragment, CourseResult mRecord, String targetType, String resourceType) {
        this.targetType = targetType;
        this.resourceType = resourceType;
        this.mRecord = mRecord;
        this.isSelectFragment = isSelectFragment;
        this.fragment = fragment;
        return this;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The cast requires the host to be a `HabitActivity`; any other host throws
        // `ClassCastException` here.
        mActivity = (HabitActivity) getActivity();
        mRecyclerContent = view.findViewById(R.id.recycler_content);
        mRecyclerContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CourseAdapter_(mActivity);
        mRecyclerContent.setAdapter(mAdapter);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // Both gestures are turned off, so pulling does not reach the empty `onRefresh` and
        // `onLoadMore` below.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        loadData();
    }

    private void loadData() {
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                // The common parameters from `setPublic` are extended with three query keys. The
                // blocking call runs on the IO scheduler chosen after `create`.
                HashMap<String, String> qBody = HiCloudSDKWrapper.setPublic();
                qBody.put("typeName", "aibox");
                qBody.put("targetType", targetType);
                qBody.put("resourceType", resourceType);
                String info = HiCloudSDKWrapper.getVoiceBoxService().activityResources(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, qBody);
                Logger.d(TAG, "宝贝习惯养成--推荐: " + info);

                ColumnResult body;
                try {
                    // Malformed JSON falls back to an empty `ColumnResult`, which the subscriber
                    // checks like any other reply. If `info` is null, Gson returns null, and
                    // RxJava 2 turns a null `onNext` into an error that reaches the logging
                    // consumer.
                    body = new Gson().fromJson(info, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    body = new ColumnResult();
                }

                emitter.onNext(body);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    @Override
                    public void accept(ColumnResult result) throws Exception {
                        // The reply arrives asynchronously, so the fragment may already be
                        // detached or its activity finishing; in that case the adapter is left
                        // alone.
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }

                        // A failed or empty reply still calls the adapter, passing null tiles so
                        // it can show its default content.
                        if (result == null || result.resultCode != 0 || result.columns == null || result.columns.isEmpty()) {
                            //查询失败默认
                            mAdapter.setDataList(fragment,isSelectFragment,mRecord, null);
                            return;
                        }
                        // Only the first column is used; with three columns, just
                        // `columns.get(0).tiles` is shown.
                        mAdapter.setDataList(fragment,isSelectFragment,mRecord, result.columns.get(0).tiles);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the adapter is not updated in this case.
                        Logger.d(TAG, "loadData failed: " + throwable);
                    }
                });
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
}
