/*
 * Shows the baby habit-formation home screen: a header that shows the current baby or a prompt to
 * add one, above a two-page pager of recommended courses and baby habits driven by a horizontal
 * tab strip. initView wires the views, starts loadBaby, and builds the tabs and the pager. Tab
 * clicks and page swipes both update mSelectPosition and the tab highlight, and onResume applies
 * that position again. loadBaby fetches the relation list on an io thread and copies its first
 * entry into the shared BabyInfo singleton on the main thread; updataBaby then redraws the header
 * from BabyInfo. The BabyInfo change listener registered in initView is removed in onDestroyView.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.baby.BabyActivity;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Relation;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.data.Course;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.TabAdapter;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.SearchBehaivor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 宝贝习惯养成的主页面
 */
public class HabitFragment extends BaseFragment implements BabyInfo.ChangeListener {
    public static final String TAG = "HabitFragment";

    /**
     * Host activity, used for context, finishing and switching fragments; it is set in initView
     * and read by the async callbacks.
     */
    private HabitActivity mActivity;
    /**
     * 没有宝贝信息时的布局
     */
    private LinearLayout mLayoutNoBaby;
    /**
     * 有宝贝信息时的布局
     */
    private LinearLayout mLayoutBaby;
    /**
     * 宝贝头像
     */
    private RoundedImageView mRivBabyHeader;
    /**
     * 宝贝名称
     */
    private TextView mTvBabyName;
    /**
     * 宝贝年龄和性别
     */
    private TextView mTvBabyInfo;
    /**
     * 推荐课程分页适配器
     */
    private TabAdapter mTabAdapter;
    /**
     * 推荐课程分页
     */
    private RecyclerView mRvTabTitle;
    /**
     * 课程推荐和宝宝养成分页
     */
    private ViewPager mVpEssence;
    /**
     * 保存选择的指
     */
    private int mSelectPosition = 0;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // HabitActivity.
        mActivity = (HabitActivity) getActivity();
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_baby_habit_formation);
        view.findViewById(R.id.view_title_line).setVisibility(View.GONE);
        ImageView ivRight = view.findViewById(R.id.btn_right);
        ivRight.setImageResource(R.drawable.ic_more);
        ivRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);

        // The light-status-bar flag asks for dark status-bar icons, and the next call tints the
        // bar with the header background color.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.baby_info_top_bg), 0);

        mLayoutBaby = view.findViewById(R.id.layout_baby);
        mLayoutBaby.setOnClickListener(this);
        mLayoutNoBaby = view.findViewById(R.id.layout_no_baby);
        mLayoutNoBaby.setOnClickListener(this);
        mRivBabyHeader = view.findViewById(R.id.riv_baby_header);
        mTvBabyName = view.findViewById(R.id.tv_baby_name);
        mTvBabyInfo = view.findViewById(R.id.tv_baby_info);

        mRvTabTitle = view.findViewById(R.id.rv_tab_title);
        mTabAdapter = new TabAdapter(mActivity);
        mVpEssence = view.findViewById(R.id.vp_essence);

        // Started before the tabs are built. The result arrives later on the main thread, so the
        // header layouts only get their visibility once updataBaby runs.
        loadBaby();

        // A fresh creation opens the first tab (recommendations), and a recreation from saved
        // state opens the second (baby habits). Nothing is shown yet: onResume applies this value
        // to both the tab strip and the pager.
        if (savedInstanceState == null) {
            mSelectPosition = 0;
        } else {
            mSelectPosition = 1;
        }
        // The tab order must match fragmentList below, because one position indexes both: 0 is
        // recommendations and 1 is baby habits.
        final List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.tab_title_recomemend));
        titles.add(getString(R.string.tab_title_baby_habit));
        mTabAdapter.setDataList(titles);
        mRvTabTitle.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter.setWidth(SearchBehaivor.getScreenWidth(mActivity));
        mRvTabTitle.setAdapter(mTabAdapter);
        mTabAdapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, String data, int position) {
                Logger.d(TAG, "adapter ckick");
                // Clicking the tab already shown does nothing. Otherwise the pager jumps, and the
                // highlight and the stored position follow. The pager's onPageSelected then fires
                // and repeats the same two writes.
                if (mVpEssence.getCurrentItem() != position) {
                    mVpEssence.setCurrentItem(position);

                    mSelectPosition = position;
                    mTabAdapter.setSelect(position);
                }
            }
        });

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        // The recommendation page gets an empty record holding an empty Course passback, a null
        // fragment, isFragment false, and "13" and "1" as the targetType and resourceType request
        // parameters.
        CourseResult mRecord = new CourseResult();
        mRecord.passback = new Course();
        fragmentList.add(new RecomemendFragment().setLoadParameter(null, false, mRecord, "13", "1"));
        fragmentList.add(new BabyHabitFragment());
        // The pages are created through the child fragment manager, so they are tied to this
        // fragment's lifecycle rather than to the activity's.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), titles, fragmentList);
        mVpEssence.setAdapter(adapter);
        mVpEssence.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(TAG, "onPageScrolled " + position);
            }

            @Override
            public void onPageSelected(int pos) {
                Logger.d(TAG, "vp select " + pos);
                mTabAdapter.setSelect(pos);
                mSelectPosition = pos;
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(TAG, "onPageScrollStateChanged " + state);
            }

        });
        // From here on, until onDestroyView, any change to the shared BabyInfo reloads the baby
        // data through change().
        BabyInfo.getInstance().addChangeListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_habit;
    }

    @Override
    protected void onViewClick(int viewId) {
        // Both header layouts open the same BabyActivity, whether or not a baby is set. The right
        // button switches the host to fragment 5 with no arguments.
        switch (viewId) {
            case R.id.btn_back:
                mActivity.finish();
                break;
            case R.id.layout_baby:
            case R.id.layout_no_baby:
                startActivity(new Intent(mActivity, BabyActivity.class));
                break;
            case R.id.btn_right:
                mActivity.switchFragment(5, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from BabyActivity or another fragment reselects the
        // page last chosen by a tap or a swipe.
        Logger.d(TAG, "position " + mSelectPosition);
        mTabAdapter.setSelect(mSelectPosition);
        mVpEssence.setCurrentItem(mSelectPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal, the BabyInfo singleton would keep calling change() on this
        // fragment after its views are destroyed.
        BabyInfo.getInstance().removeChangeListener(this);
    }

    /**
     * 加载宝贝信息
     */
    public void loadBaby() {
        // Called from initView and from change(), so each BabyInfo change starts a new request.
        // The request and parsing run on an io thread, and the result is handled on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<Relation>() {
            // 可以发射0个或多个事件,可以正常终止或者异常终止
            @Override
            public void subscribe(ObservableEmitter<Relation> e) throws Exception {
                HashMap<String, String> mParams = HiCloudSDKWrapper.setHiVipEcifServicePublic();
                String json = HiCloudSDKWrapper.getHiVipEcifService().relationList(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, mParams);
                Logger.d(TAG, "宝贝信息: " + json);
                // A malformed body, or one that Gson maps to null, becomes an empty Relation, so
                // parsing never emits null. Exceptions thrown by relationList itself go to the
                // error consumer instead.
                Relation result = null;
                try {
                    result = new Gson().fromJson(json, Relation.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    result = new Relation();
                }
                if (result == null) {
                    result = new Relation();
                }
                e.onNext(result);
                e.onComplete();    //观察者接收事件,此事件结束，后面接受不到事件！
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Relation>() {
                    // 接收事件: 相关成功回调接口(可选) = 观察者
                    @Override
                    public void accept(Relation relation) throws Exception {
                        // BabyInfo is updated only when code is "0" and there is at least one
                        // entry, and only the first entry is used. Any other response leaves
                        // BabyInfo as it was, and the header is then redrawn from that earlier
                        // state.
                        if (relation != null && relation.code != null && relation.code.equals("0") && relation.info != null && !relation.info.isEmpty()) {
                            Relation.Info data = relation.info.get(0);
                            BabyInfo.getInstance().setInfo(data.id, data.name, data.birthday, data.sex, data.avatar);
                        }
                        // The request can finish after the user has left, so the views are touched
                        // only while the activity is alive and the fragment is attached.
                        if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {
                            updataBaby();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Logger.d(TAG, "loadBaby is error");
                    }
                });
    }

    /**
     * Picks one of the two header layouts from BabyInfo.isNull(). A sex of 1 selects the boy
     * placeholder image and label, and any other value selects the girl ones. Exceptions are
     * logged and swallowed, so a failure midway leaves the header partly updated instead of
     * crashing.
     */
    private void updataBaby() {
        try {
            if (BabyInfo.getInstance().isNull()) {
                mLayoutNoBaby.setVisibility(View.VISIBLE);
                mLayoutBaby.setVisibility(View.GONE);
            } else {
                //有宝贝信息
                mLayoutNoBaby.setVisibility(View.GONE);
                mLayoutBaby.setVisibility(View.VISIBLE);
                BabyInfo info = BabyInfo.getInstance();
                if (info.getSex() == 1) {
                    GlideUtils.getInstance().glideLoad(mActivity, BabyInfo.getInstance().getUrl(), R.drawable.boy_face, R.drawable.boy_face, mRivBabyHeader);
                } else {
                    GlideUtils.getInstance().glideLoad(mActivity, BabyInfo.getInstance().getUrl(), R.drawable.girl_face, R.drawable.girl_face, mRivBabyHeader);
                }
                mTvBabyName.setText(info.getName());
                // The line shows the age string, two spaces, then the sex label.
                mTvBabyInfo.setText(info.getAgeString() + "  " + (info.getSex() == 1 ? getString(R.string.baby_sex_boy) : getString(R.string.baby_sex_girl)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "updataBaby is error");
        }
    }

    @Override
    public void change() {
        Logger.d(TAG, "baby change");
        // Reloads only while the fragment is added, because the reload ends by touching the
        // activity and the views.
        if (isAdded() && !isDetached()) {
            loadBaby();
        }
    }
}
