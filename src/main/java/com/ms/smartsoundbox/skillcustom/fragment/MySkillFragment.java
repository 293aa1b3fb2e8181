/*
 * Shows the user's custom skills as a paged list backed by the VIP cloud favorites API, with
 * pull-to-refresh, load-more, and per-item open, edit and delete actions. All loading goes through
 * loadData, which runs the cloud call on an IO thread and applies the result on the main thread.
 * mStartRow is the shared paging cursor: it is reset to "0" for a first page and is otherwise
 * replaced by the startRow the server returns. Deletion runs its own cloud call and, on success,
 * resets the cursor and reloads, leaving the loading dialog for loadData to dismiss. The bottom
 * button and item taps hand a SkillResult to the host activity's switchFragment.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.adapter.MySkillAdapter;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
import com.ms.smartsoundbox.skillcustom.data.VipSkillResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.RecyclerEmptyView;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;
import com.ms.smartsoundbox.widget.ToastUtil;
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

public class MySkillFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    public static final String TAG = "MySkillFragment";
    private SkillCustomActivity mActivity;
    private SmartRefreshLayout mRefreshLayout;
    private LinearLayout mLayoutNoSkill;
    private RecyclerEmptyView mRecycler;
    private MySkillAdapter mAdapter;
    private Button mBtnBottom;
    /**
     * Paging cursor sent as startRow. While it is "0" the loaded page replaces the list instead of
     * being appended.
     */
    private String mStartRow = "0";
    /**
     * Offset decoration currently attached to mRecycler, kept so it can be removed before a
     * replacement is added.
     */
    private SpaceItemDecoration decoration;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_my_skill_list;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        // The host must be a SkillCustomActivity, because all navigation here goes through its
        // switchFragment.
        mActivity = (SkillCustomActivity) getActivity();
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mLayoutNoSkill = view.findViewById(R.id.layout_no_skill);
        // The empty-state layout starts hidden. loadData shows it only when a first page comes
        // back with nothing.
        mLayoutNoSkill.setVisibility(View.GONE);
        mLayoutNoSkill.setOnClickListener(this);

        mRecycler = view.findViewById(R.id.recycler_content);
        mRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new MySkillAdapter(mActivity);
        mRecycler.setAdapter(mAdapter);

        // Tapping an item opens switchFragment target 3 with the tapped record under
        // "skill_record".
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<SkillResult>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, SkillResult content, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", content);
                mActivity.switchFragment(3, bundle);
            }
        });

        mAdapter.setClickListener(new MySkillAdapter.ClickListener() {
            @Override
            public void modify(final SkillResult record) {
                // Edit opens target 4 with the record. The bottom button opens the same target,
                // but with an empty record.
                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", record);
                mActivity.switchFragment(4, bundle);
            }

            @Override
            public void delete(final SkillResult record) {
                // On success this dialog is not dismissed here. The reload started below dismisses
                // it, so it covers both the delete and the refresh.
                LoadingDialog.show(mActivity);
                Observable.create(new ObservableOnSubscribe<CollectResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                        // The delete body is built from the record's program_id and provider, and
                        // every other field is a fixed value.
                        String data = HiCloudSDKWrapper.setVIPPublic(new RecordBody()
                                .setContentType("Skill")
                                .setDetail_url("0")
                                .setProductCode("HISVB")
                                .setProgram_id(record.program_id)
                                .setProvider(record.provider)
                                .setWxpushsrc("0"));
                        String resultJson = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, data);
                        Logger.d(TAG, "删除 skill >>> " + resultJson);
                        CollectResult result;
                        // Malformed JSON becomes an empty CollectResult rather than an error. It
                        // therefore reaches the success consumer, which judges it by resultCode.
                        try {
                            result = new Gson().fromJson(resultJson, CollectResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            result = new CollectResult();
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<CollectResult>() {
                            @Override
                            public void accept(final CollectResult res) throws Exception {
                                // Gson returns null for empty input, hence the null check. Only
                                // resultCode 0 counts as success, after which the list restarts
                                // from the first page.
                                if (res != null && res.resultCode == 0) {
                                    ToastUtil.showToast(mActivity, "技能删除成功");
                                    mStartRow = "0";
                                    loadData();
                                } else {
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(mActivity, "技能删除失败");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                LoadingDialog.dismiss();
                                // The dialog is dismissed before the lifecycle check so it never
                                // lingers, but no toast is shown once the fragment or activity is
                                // gone.
                                if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                                    return;
                                }
                                ToastUtil.showToast(mActivity, "技能删除失败");
                            }
                        });
            }
        });

        mBtnBottom = view.findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);
        loadData();
    }

    /**
     * Fetches one page of up to 20 skills starting at mStartRow and applies it to the list. A
     * first page (mStartRow "0") replaces the adapter data, and later pages are appended. An empty
     * or failed first page shows the empty-state view instead. Every successful delivery ends by
     * stopping both the refresh and load-more indicators.
     */
    private void loadData() {
        Observable.create(new ObservableOnSubscribe<VipSkillResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipSkillResult> emitter) throws Exception {
                HashMap<String, String> hashMap = HiCloudSDKWrapper.setVIPPublic();
                hashMap.put("contentType", "Skill");
                hashMap.put("productCode", "HISVB");
                hashMap.put("recordVersion", "0");
                hashMap.put("pageSize", "20");
                // mStartRow is read on the IO thread when the request is built, so the request
                // uses whatever cursor the main thread last stored.
                hashMap.put("startRow", mStartRow);
                String resultJson = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, hashMap);
                Logger.e(TAG, "skill : " + resultJson);
                VipSkillResult result;
                // A parse failure yields an empty VipSkillResult, which the consumer treats like
                // an empty page.
                try {
                    result = new Gson().fromJson(resultJson, VipSkillResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new VipSkillResult();
                }

                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipSkillResult>() {
                    @Override
                    public void accept(VipSkillResult result) throws Exception {
                        // The dialog is dismissed first, so it closes even if the fragment has
                        // since been detached.
                        LoadingDialog.dismiss();
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }
                        // A null parse, a non-zero resultCode and an empty record list all take
                        // this branch.
                        if (result == null || result.resultCode != 0 || result.records == null || result.records.isEmpty()) {
                            if (mStartRow.equals("0")) {
                                mAdapter.setDataList(null);
                                mRefreshLayout.setVisibility(View.GONE);
                                mLayoutNoSkill.setVisibility(View.VISIBLE);
                                // This replaces the listener set in initView. A tap on the empty
                                // view retries with whatever mStartRow holds at tap time.
                                mLayoutNoSkill.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadData();
                                    }
                                });
                            } else {
                                // On a later page with nothing new, the existing items stay and
                                // only a redraw is requested.
                                mAdapter.notifyDataSetChanged();
                            }
                            //更新startRow
                            if (result != null && result.startRow != null && !result.startRow.isEmpty()) {
                                mStartRow = result.startRow;
                            }
                        } else {
                            if (mStartRow.equals("0")) {
                                mAdapter.setDataList(result.records);
                            } else {
                                mAdapter.addData(result.records);
                            }
                            // The decoration is rebuilt on every successful load because it takes
                            // the current item count. The old one is removed first so offsets do
                            // not stack.
                            if (decoration == null) {
                                // The offset passed is the negated result of getBottomTopspace,
                                // e.g. -76 at density 3.0.
                                decoration = new SpaceItemDecoration(-getBottomTopspace(), mAdapter.getItemCount());
                            } else {
                                mRecycler.removeItemDecoration(decoration);
                                decoration = new SpaceItemDecoration(-getBottomTopspace(), mAdapter.getItemCount());
                            }
                            mRecycler.addItemDecoration(decoration);//设置偏移
                            mLayoutNoSkill.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            //更新startRow
                            if (result.startRow != null && !result.startRow.isEmpty()) {
                                mStartRow = result.startRow;
                            }
                        }
                        //更新UI
                        mRefreshLayout.finishRefresh();
                        // finishLoadMore runs alongside finishRefresh because the same loadData
                        // serves both gestures.
                        mRefreshLayout.finishLoadMore();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LoadingDialog.dismiss();
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }
                        // On error the list is left untouched. Only the indicators are stopped,
                        // and only while the fragment is still attached.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Returns 76 times the display density divided by 3, truncated to int. For example, density
     * 3.0 gives 76 and density 2.0 gives 50 (50.67 truncated).
     */
    public int getBottomTopspace() {
        /**
         * 获取屏幕属性
         * 首先获取WindowsManager,然后通过该接口创建DisplayMetrics
         * 接着利用getDefaultDisplay()方法获取显示屏,显示屏就是屏幕的物理属性
         * 通过getMetrics（）获取屏幕的属性
         */
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;
        int densityDpi = outMetrics.densityDpi;
        int toppadding = (int) (76 * density / 3);
        return toppadding;
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            // The bottom button starts a new skill by opening target 4 with a fresh, empty
            // SkillResult.
            case R.id.btn_bottom:
                SkillResult skillResult = new SkillResult();
                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", skillResult);
                mActivity.switchFragment(4, bundle);
                break;
            // Retries from the empty-state view using the current cursor.
            case R.id.layout_no_skill:
                loadData();
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh restarts paging, so the first page replaces the list.
        mStartRow = "0";
        loadData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //加载下一页
        loadData();
    }
}
