/*
 * Shows one skill's details: title, top picture, author, how to invoke it, description and a list
 * of voice examples. initView reads the arguments, wires the back button and a scroll listener
 * that restyles the title bar, then requests the detail on an IO thread. setData fills the views
 * on the main thread. A loading dialog is shown at the start and closed on each success and
 * failure path. flag records how the screen was opened and decides whether Back also closes the
 * activity.
 */
package com.ms.smartsoundbox.SkillList;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.ActivityInfo;
import com.ms.smartsoundbox.entity.TileDetail;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.MyScrollView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class SkillInfoFragment extends BaseFragment {
    private static final String TAG = "SkillInfoFragment";
    private RelativeLayout layout;

    private ImageView btn_back;
    private ImageView riv_top;
    private TextView tv_auth;
    private TextView tv_aty_method;
    private RecyclerView recyclerView;
    private TextView tv_desc;
    private SkillActivity mActivity;

    private TextView mTvTitle;
    private String mSkillId;
    private String mTypeCode;
    private RelativeLayout layout_content;
    private View view_line;
    /**
     * 0 when SkillActivity opened the details directly, 2 when they were opened from a list click.
     */
    private int flag;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The cast requires the host to be SkillActivity, and its fullScreen is applied before
        // anything is shown.
        mActivity = (SkillActivity) getActivity();
        mActivity.fullScreen(mActivity);

        LoadingDialog.show(mActivity);
        // These keys match what SkillActivity and the list click handler put into the arguments.
        // The Integer cast unboxes the flag that both of them set.
        String skillTitle = (String) savedInstanceState.getSerializable("tile.showInfo.title");
        mSkillId = (String) savedInstanceState.getSerializable("tile.id");
        mTypeCode = (String) savedInstanceState.getSerializable("productCode");
        flag = (Integer) savedInstanceState.getSerializable("flag");
        btn_back = (ImageView) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The title may carry <start> tags. Both the opening and closing tag are removed, but only
        // when the opening tag is present.
        if (skillTitle.indexOf("<start>") != -1) {
            skillTitle = skillTitle.replace("<start>", "");
            skillTitle = skillTitle.replace("</start>", "");
        }
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(skillTitle);
        layout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        riv_top = (ImageView) view.findViewById(R.id.riv_top);
        layout = (RelativeLayout) view.findViewById(R.id.layout_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        tv_auth = (TextView) view.findViewById(R.id.tv_auth);
        tv_aty_method = (TextView) view.findViewById(R.id.tv_aty_method);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        view_line = view.findViewById(R.id.view_line);
        MyScrollView myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
        myScrollView.setListener(new MyScrollView.OnScrollListener() {

            // Runs on every scroll event with y as the vertical offset, so the style is set again
            // each time. At 200 or less it goes back to a transparent bar with a white title, the
            // light arrow, the skill_info_bg status bar and a hidden divider.
            @Override
            public void onScrollChanged(ScrollView paramView, int paramInt1, int y, int paramInt3, int paramInt4) {
                // 滚动超过200时标题栏切换为白底深色样式
                if (y > 200) {
                    mTvTitle.setTextColor(Color.parseColor("#121D2B"));
                    btn_back.setImageResource(R.drawable.left_arrow_dark);
                    layout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                    StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    mTvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    btn_back.setImageResource(R.drawable.search_box_left_arrow);
                    layout.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.skill_info_bg), 0);
                    view_line.setVisibility(View.GONE);
                }
            }
        });
        // Sets the first status bar colour to match the unscrolled, transparent title bar.
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.skill_info_bg), 0);
        // Requests page 0 with page size 10, then reports this skill view with its id and product
        // code.
        getDetailInfo("0", "10");
        LogReportManager.getInstance().postSkill(mSkillId, mTypeCode);
    }

    /**
     * Builds the request from the public parameters plus id, typeCode and paging. It calls the
     * detail service on an IO thread and delivers the parsed TileResult on the main thread.
     */
    private void getDetailInfo(final String pageNum, final String pageSize) {
        Observable
                .create(new ObservableOnSubscribe<TileResult>() {
                    @Override
                    public void subscribe(final ObservableEmitter<TileResult> emitter) throws Exception {
                        HashMap<String, String> paramMap = HiCloudSDKWrapper.setPublic();
                        paramMap.put("id", mSkillId);
                        paramMap.put("typeCode", mTypeCode);
                        paramMap.put("pageNum", pageNum);
                        paramMap.put("pageSize", pageSize);
                        String result = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL,
                                false, paramMap);
                        Logger.d(TAG, result);
                        TileResult tileResult;
                        // Malformed JSON gives an empty TileResult instead of an error, and
                        // setData hides the content when its tileDetail is null. Other exceptions
                        // thrown in this block, including from the service call, reach the error
                        // consumer below.
                        try {
                            tileResult = new Gson().fromJson(result, TileResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            tileResult = new TileResult();
                        }
                        Logger.d(TAG, tileResult.toString());
                        // Exactly one value is emitted before completion, so the success consumer
                        // runs once per request.
                        emitter.onNext(tileResult);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TileResult>() {
                    @Override
                    public void accept(TileResult result) throws Exception {
                        setData(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        layout_content.setVisibility(View.GONE);
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * A null result, tileDetail, aivbInfo or activityInfo hides the content. Otherwise showInfo
     * is read without a null check.
     */
    private void setData(TileResult result) {
        if (result == null || result.tileDetail == null || result.tileDetail.aivbInfo == null
                || result.tileDetail.aivbInfo.activityInfo == null) {
            layout_content.setVisibility(View.GONE);
            LoadingDialog.dismiss();
            return;
        }
        // From here the fields are shown as delivered. A null author, method or description string
        // leaves its TextView empty.
        layout_content.setVisibility(View.VISIBLE);
        TileDetail tileDetail = result.tileDetail;
        String skill_title = tileDetail.showInfo.title;
        String skill_img = tileDetail.showInfo.frontPic;
        ActivityInfo activityInfo = tileDetail.aivbInfo.activityInfo;
        String activityAuth = activityInfo.activityAuth;
        tv_auth.setText(activityAuth);
        String skill_subtitle = activityInfo.arousalAtyMethod;
        tv_aty_method.setText(skill_subtitle);
        String skill_desc = activityInfo.activityDesc;
        tv_desc.setText(skill_desc);
        List<String> voiceExamples = activityInfo.voiceExamples;
        GlideUtils.getInstance().glideLoad(this, skill_img, riv_top);
        //recycler and  adapter
        recyclerView.setFocusable(false);
        // Vertical scrolling is disabled on the inner list, so scrolling happens in MyScrollView,
        // which also drives the title-bar listener.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        // Each voice example string becomes one row that shows that text.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<String>(mActivity, voiceExamples) {
            @Override
            protected int getLayoutID() {
                return R.layout.item_skill_info_recycler;
            }

            @Override
            protected void convert(Holder holder, String data, int position) {
                holder.setText(R.id.tv_content, data);
            }
        };
        recyclerView.setAdapter(adapter);
        LoadingDialog.dismiss();
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // 这里回退还是关闭页面
                getFragmentManager().popBackStack();
                // Back always pops the back stack. When flag is 0 no list sits behind this screen,
                // so the activity is finished as well.
                if(flag == 0){
                    mActivity.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_skill_info;
    }
}
