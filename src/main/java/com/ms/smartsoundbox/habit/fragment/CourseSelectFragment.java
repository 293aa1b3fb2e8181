/*
 * Lets the user choose a course by age group. initView sets up a title bar, a horizontal tab strip
 * and a ViewPager, reads the CourseResult under "course_record" from the bundle, and then requests
 * the age tab layout through loadTabTitle. On the main thread, showData turns the first
 * page-params entry's words into tab titles. Each word is paired with a RecomemendFragment_ built
 * from this fragment, the record and the word's ageCode. Tab taps and page swipes keep the strip's
 * selection and the pager in step, and the baby's age then chooses the starting tab.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.habit.data.ViboxHabit;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.TabAdapter;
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

public class CourseSelectFragment extends BaseFragment {
    public static final String TAG = "CourseSelectFragment";
    private HabitActivity mActivity;
    /**
     * Horizontal tab strip whose positions match the pager's pages one to one.
     */
    private RecyclerView mRrecyclerTab;
    private ViewPager mVpEssence;
    private TabAdapter mTabAdapter;
    /**
     * Record read in initView and handed to every page fragment in showData.
     */
    private CourseResult mRecord;

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        mActivity = (HabitActivity) getActivity();

        /*实现沉浸式状态栏*/
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.white), 0);

        //标题和返回键
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.title_set_course);
        v.findViewById(R.id.btn_back).setOnClickListener(this);

        mRrecyclerTab = (RecyclerView) v.findViewById(R.id.recycler_tab);
        mVpEssence = (ViewPager) v.findViewById(R.id.vp_content);

        //索引
        mTabAdapter = new TabAdapter(mActivity);
        // Horizontal, non-reversed layout so that tab titles run left to right in list order.
        mRrecyclerTab.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mRrecyclerTab.setAdapter(mTabAdapter);

        // Requires a non-null bundle, and is read before the request starts so showData can pass
        // it on.
        mRecord = (CourseResult) savedInstanceState.getSerializable("course_record");

        loadTabTitle("viboxHabitAgeTitle");
    }

    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private void loadTabTitle(final String sceneCode) {
        Observable.create(new ObservableOnSubscribe<ViboxHabit>() {
            @Override
            public void subscribe(ObservableEmitter<ViboxHabit> e) throws Exception {

                // Layout request built from the public parameters, the type name "aibox" and the
                // given scene code.
                HashMap<String, String> map = HiCloudSDKWrapper.setPublic();
                map.put("typeName", "aibox");
                map.put("sceneCode", sceneCode);
                String json = HiCloudSDKWrapper.getVoiceBoxService().secondParams(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, map);
                Logger.d(TAG, "宝贝习惯养成--ageTitle: " + json);

                ViboxHabit viboxHabit;
                try {
                    viboxHabit = new Gson().fromJson(json, ViboxHabit.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    // Malformed JSON yields an empty ViboxHabit. The consumer's resultCode check
                    // then decides whether anything is shown.
                    viboxHabit = new ViboxHabit();
                }
                e.onNext(viboxHabit);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ViboxHabit>() {
                    @Override
                    public void accept(ViboxHabit viboxHabit) throws Exception {
                        // A failed, non-zero or empty response returns early and leaves the tab
                        // strip and pager untouched.
                        if (viboxHabit == null || viboxHabit.resultCode != 0 || viboxHabit.pageParams == null
                                || viboxHabit.pageParams.isEmpty()) {
                            return;
                        }
                        // Skips the update when the fragment is no longer attached or the activity
                        // is finishing.
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }
                        // Only the first page-params entry is used; its params list supplies the
                        // words for the tabs.
                        showData(viboxHabit.pageParams.get(0).params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "ageTitle load failed: " + throwable);
                    }
                });
    }

    private void showData(List<ViboxHabit.Params.Word> recordBeenList) {
        // Any exception while building tabs and pages is printed rather than thrown, for example a
        // null word list.
        try {
            List<String> titles = new ArrayList<>();
            List<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < recordBeenList.size(); i++) {
                ViboxHabit.Params.Word word = recordBeenList.get(i);
                String title = word.title;
                titles.add(title);

                // One page per word. The ageCode is turned into a string by concatenation, and
                // true and "14" are passed as fixed load parameters.
                fragments.add(new RecomemendFragment_().setLoadParameter(this, true, mRecord, "14", word.ageCode + ""));
            }
            mTabAdapter.setDataList(titles);
            // Gives the tab adapter the screen width reported by SearchBehaivor.
            mTabAdapter.setWidth(SearchBehaivor.getScreenWidth(mActivity));
            mTabAdapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
                @Override
                public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, String data, int position) {
                    // Moves only when the tapped tab is not already the current page, so repeated
                    // taps do nothing.
                    if (mVpEssence.getCurrentItem() != position) {
                        mVpEssence.setCurrentItem(position);
                        mTabAdapter.setSelect(position);
                    }
                }
            });

            // Uses the child fragment manager, so the page fragments belong to this fragment, not
            // to the activity.
            FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), titles, fragments);
            mVpEssence.setAdapter(adapter);

            // Keeps the tab selection in step when the user swipes. The scroll callbacks need no
            // action.
            mVpEssence.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    mTabAdapter.setSelect(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

            });
            //宝贝
            int age = BabyInfo.getInstance().getAge();

            // Maps age to a starting index: under 1 gives 0, 1 to 3 gives 1, 4 to 6 gives 2, 7 to
            // 9 gives 3, and 10 to 12 gives 4. For example, age 5 selects index 2. Ages above 12
            // leave the pager on its first page with no explicit tab selection.
            if (age < 1) {
                mTabAdapter.setSelect(0);
                mVpEssence.setCurrentItem(0);
            } else if (age <= 3) {
                mTabAdapter.setSelect(1);
                mVpEssence.setCurrentItem(1);
            } else if (age <= 6) {
                mTabAdapter.setSelect(2);
                mVpEssence.setCurrentItem(2);
            } else if (age <= 9) {
                mTabAdapter.setSelect(3);
                mVpEssence.setCurrentItem(3);
            } else if (age <= 12) {
                mTabAdapter.setSelect(4);
                mVpEssence.setCurrentItem(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // click
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // Back returns to the previous entry on the fragment stack.
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        // Layout with the title bar, the tab strip and the ViewPager.
        return R.layout.layout_title_tab_viewpager;
    }
}
