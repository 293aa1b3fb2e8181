/*
 * Shows one non-paged list of recommended skills fetched from the voice-box layout service.
 * initView sets up the list and calls loadData once. loadData performs the request on an IO thread
 * and hands the returned columns to SkillAdapter on the main thread. Load-more is disabled and no
 * refresh listener is registered, so the list loads only when the view is created.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.adapter.SkillAdapter;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.RecyclerEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class RecommemendFragment extends BaseFragment {
    public static final String TAG = "RecommemendFragment";
    private SkillCustomActivity mActivity;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerEmptyView mRrecycler;
    private SkillAdapter mAdapter;

    @Override
    protected int getLayoutID() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (SkillCustomActivity) getActivity();
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more is switched off because the whole list arrives in a single request with no
        // paging cursor.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableLoadMore(false);

        mRrecycler = view.findViewById(R.id.recycler_content);
        mRrecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new SkillAdapter(mActivity);
        mRrecycler.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    /**
     * Requests activity resources with fixed typeName, targetType and resourceType values and
     * fills the adapter with the returned columns.
     */
    private void loadData() {
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                map.put("typeName", "aibox");
                map.put("targetType", "17");
                map.put("resourceType", "1");
                String resultJson = HiCloudSDKWrapper.getVoiceBoxService().activityResources(
                        HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, map);
                Logger.d(TAG, "skill custom--推荐: " + resultJson);
                ColumnResult columnResult;
                // Unparseable JSON becomes an empty ColumnResult, which the consumer treats as no
                // data and so clears the list.
                try {
                    columnResult = new Gson().fromJson(resultJson, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    columnResult = new ColumnResult();
                }
                emitter.onNext(columnResult);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    @Override
                    public void accept(ColumnResult result) throws Exception {
                        // Drops the result when the host activity is finishing or the fragment is
                        // no longer added, since the adapter would not be shown.
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }
                        // A null result, a non-zero resultCode or an empty column list all clear
                        // the adapter with null.
                        if (result == null || result.resultCode != 0 || result.columns == null || result.columns.isEmpty()) {
                            mAdapter.setDataList(null);
                        } else {
                            mAdapter.setDataList(result.columns);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged. The list keeps whatever it last showed, and no
                        // retry is scheduled.
                        Logger.d(TAG, "skill custom--推荐 load failed: " + throwable);
                    }
                });
    }
}
