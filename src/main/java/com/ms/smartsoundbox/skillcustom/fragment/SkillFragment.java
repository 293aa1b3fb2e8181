/*
 * Hosts two pages, recommended skills and the user's own skills, in a ViewPager with a horizontal
 * RecyclerView tab strip above it. The same tabNames list feeds both the tab adapter and
 * FragmentAdapter, so tab index i matches the fragment at index i. mSelectPosition is the shared
 * selection: tab taps move the pager, page swipes update the tab highlight, and both write the new
 * index back. The back button finishes the host activity.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.habit.data.Course;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.TabAdapter;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.widget.SearchBehaivor;

import java.util.ArrayList;
import java.util.List;

public class SkillFragment extends BaseFragment {
    private RecyclerView mRecyclerTabTitle;
    private TabAdapter mTabAdapter;
    private ViewPager mVpContent;
    /**
     * Index of the selected tab and page. Starting at 0 opens on recommended skills.
     */
    private int mSelectPosition = 0;
    private SkillCustomActivity mActivity;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (SkillCustomActivity) getActivity();
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_custom_skill);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        mRecyclerTabTitle = view.findViewById(R.id.rv_tab_title);
        mVpContent = view.findViewById(R.id.vp_search);
        mTabAdapter = new TabAdapter(mActivity);
        //数据
        final List<String> tabNames = new ArrayList<>();
        tabNames.add("推荐技能");
        tabNames.add("我的技能");
        mTabAdapter.setDataList(tabNames);
        mRecyclerTabTitle.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter.setWidth(SearchBehaivor.getScreenWidth(mActivity));
        mRecyclerTabTitle.setAdapter(mTabAdapter);
        mTabAdapter.setSelect(mSelectPosition);

        mTabAdapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, String content, int position) {
                // A tap on the tab already shown is ignored, so the pager and highlight are not
                // set again for the same page.
                if (mVpContent.getCurrentItem() != position) {
                    mVpContent.setCurrentItem(position);
                    mSelectPosition = position;
                    mTabAdapter.setSelect(position);
                }
            }
        });

        CourseResult data = new CourseResult();
        Course passback = new Course();
        data.passback = passback;
        List<Fragment> fragments = new ArrayList<>();
        // The order must match tabNames: index 0 is the recommended list and index 1 is the user's
        // skills.
        fragments.add(new RecommemendFragment());//推荐
        fragments.add(new MySkillFragment());//我的
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), tabNames, fragments);
        mVpContent.setAdapter(adapter);
        mVpContent.setCurrentItem(mSelectPosition);
        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab highlight in step when the user swipes between pages instead of
                // tapping a tab.
                mTabAdapter.setSelect(i);
                mSelectPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                // Back closes the whole host activity, not just this fragment.
                mActivity.finish();
                break;
        }
    }
}
