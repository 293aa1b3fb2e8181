/*
 * Shows the skills of one topic as a list and opens a skill's details when a row is tapped.
 * initView reads the topic id and title, sets up the RecyclerView with a SkillAdapter, and starts
 * loadDatas, which fetches the topic on an IO thread. initRecycleData then shows the tiles of the
 * first column of the first topic and scrolls back to the row stored in SkillActivity.mPosition. A
 * loading dialog covers the load and is closed on each outcome.
 */
package com.ms.smartsoundbox.SkillList;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SkillList.bean.Topic;
import com.ms.smartsoundbox.SkillList.bean.TopicDetail;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class SkillListFragment extends BaseFragment {
    private LinearLayoutManager linearLayoutManager;
    private static final String TAG = "SkillListFragment";
    private TextView tv_title;
    private RecyclerView recyclerView;
    private SkillAdapter mAdapter;
    private RelativeLayout layout;
    private TextView tv_auth;
    private TextView tv_aty_method;
    private SkillActivity mActivity;
    private TextView tv_desc;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Without a bundle no views are set up, no dialog is shown and no request is made.
        if (savedInstanceState == null) {
            return;
        }
        mActivity = (SkillActivity) getActivity();
        mActivity.fullScreen(mActivity);
        LoadingDialog.show(mActivity);
        // These keys match the ones SkillActivity puts into the list fragment's arguments.
        String skill_id = (String) savedInstanceState.getSerializable("tile.id");
        String skillTitle = (String) savedInstanceState.getSerializable("tile.showInfo.title");
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(skillTitle);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        layout = (RelativeLayout) view.findViewById(R.id.layout_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_skill_list);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        mAdapter = new SkillAdapter(mActivity);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<Tile>() {
            // The tile id becomes a String by concatenation. flag 2 tells the details screen not
            // to finish the activity on Back. switchFragment(2) adds a back-stack entry, so Back
            // returns to this list, and the saved position lets the list scroll back to the row.
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, Tile data, int position) {
                // 记录被点击的位置并切换到技能详情
                Bundle bundle = new Bundle();
                bundle.putSerializable("tile.showInfo.title", data.showInfo.title);
                bundle.putSerializable("tile.id", "" + data.id);
                bundle.putSerializable("productCode", data.typeCode);
                bundle.putSerializable("flag", 2);
                mActivity.setPosition(position);
                mActivity.switchFragment(2, bundle);
            }

            @Override
            public void OnLongListener(View view, BaseRecyclerAdapter.Holder holder, Tile data, int position) {
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        double im_js = Math.ceil(25 * dm.density);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 146);
        layoutParams.topMargin = (int) im_js;

        loadDatas(skill_id);
    }

    /**
     * Fetches the topic with the given id on an IO thread and passes the first topic to
     * initRecycleData on the main thread. A null or empty topic list only closes the dialog.
     */
    private void loadDatas(final String skill_id) {
        Observable
                .create(new ObservableOnSubscribe<TopicDetail>() {
                    @Override
                    public void subscribe(final ObservableEmitter<TopicDetail> emitter) throws Exception {
                        HashMap<String, String> paramMap = HiCloudSDKWrapper.setPublic();
                        paramMap.put("id", skill_id);
                        String result = HiCloudSDKWrapper.getVoiceBoxService().getTopicDetail(HiCloudSDKWrapper.DOMAIN_NAME_TOPIC,
                                false, paramMap);
                        Logger.d(TAG, result);
                        TopicDetail topicDetail;
                        try {
                            // Malformed JSON gives an empty TopicDetail, which the success
                            // consumer treats as a missing topic list when topicInfos is null.
                            // Other exceptions go to the error path.
                            topicDetail = new Gson().fromJson(result, TopicDetail.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            topicDetail = new TopicDetail();
                        }
                        Logger.d(TAG, topicDetail.toString());
                        emitter.onNext(topicDetail);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoadingDialog.dismiss();
                        Logger.e(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<TopicDetail>() {
                    @Override
                    public void accept(TopicDetail result) throws Exception {
                        if (result != null && result.topicInfos != null && !result.topicInfos.isEmpty()) {
                            Topic topic = result.topicInfos.get(0);
                            initRecycleData(topic);
                        } else {
                            LoadingDialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // An error consumer is still needed: without one, RxJava 2 reports the error
                    // to its global handler as OnErrorNotImplementedException.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The dialog and logging are handled in doOnError.
                    }
                });
    }

    /**
     * Only the first column is shown, and the topic name replaces the title from the arguments. A
     * null topic, a null or empty column list, or a null first column just closes the dialog.
     */
    private void initRecycleData(Topic topic) {
        if (topic == null || topic.columns == null || topic.columns.isEmpty()) {
            LoadingDialog.dismiss();
            return;
        }
        String title = topic.name;
        tv_title.setText(title);
        // 取第一个分组
        Column column = topic.columns.get(0);
        if (column == null) {
            LoadingDialog.dismiss();
            return;
        }
        List<Tile> skillList = column.tiles;
        // The decoration receives a negative spacing of getBottomTopspace pixels and the tile
        // count.
        recyclerView.addItemDecoration(new SpaceItemDecoration(-getBottomTopspace(), skillList.size()));
        mAdapter.setDataList(skillList);
        // Goes back to the last clicked row, which is 0 on first open because SkillActivity resets
        // it.
        linearLayoutManager.scrollToPosition(mActivity.mPosition);
        LoadingDialog.dismiss();
    }

    /**
     * 得到底部和顶部的边距 差距
     */
    public int getBottomTopspace() {
        WindowManager wm = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;// 获取宽度
        int height = dm.heightPixels;// 获取高度
        float density = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5/2）
        int densityDPI = dm.densityDpi;// 屏幕密度dpi（120 / 160 / 240/320）
        // Only the density is used. Density 3.0 gives 3*76/3 = 76 pixels, and 2.0 gives 50.67,
        // truncated to 50.
        return (int) (density * 76 / 3);
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // 这里回退还是关闭页面
                getFragmentManager().popBackStack();
                // Unlike the details screen, Back here always finishes the activity after popping
                // the back stack.
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_skill_list;
    }
}
