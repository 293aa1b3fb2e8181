/*
 * Lists the time options from the data_array string resource. When one is picked, it forwards the
 * choice, together with the skill record, province and city it received, to switchFragment target
 * 6, then pops itself off the back stack. The record, province and city arrive in the Bundle
 * passed to initView and are held in fields that the click listener reads at tap time.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;

import java.util.Arrays;
import java.util.List;

public class TimeSelectFragment extends BaseFragment {
    public static final String TAG = "AreaSelectFragment";
    private SkillCustomActivity mActivity;
    private RecyclerView rv_list;
    private String province, city;
    private SkillResult mRecord;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Cleared first so values from an earlier view do not carry over when the Bundle lacks
        // these keys.
        province = null;
        city = null;
        mActivity = (SkillCustomActivity) getActivity();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_select_time);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mActivity));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<String>(mActivity) {
            @Override
            protected void convert(BaseRecyclerAdapter.Holder holder, String content, int position) {
                holder.setText(R.id.tv_content, content);
            }

            @Override
            protected int getLayoutID() {
                return R.layout.item_text;
            }
        };
        adapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, String time, int position) {
                // The fields are read when tapped, so the assignments made after setListener are
                // already in place.
                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", mRecord);
                bundle.putString("province", province);
                bundle.putString("city", city);
                bundle.putString("time", time);
                // Opens target 6 with everything gathered so far, then removes this list from the
                // back stack.
                mActivity.switchFragment(6, bundle);
                getFragmentManager().popBackStack();
            }
        });
        rv_list.setAdapter(adapter);
        mRecord = (SkillResult) savedInstanceState.getSerializable("skill_record");
        province = savedInstanceState.getString("province");
        city = savedInstanceState.getString("city");
        // Arrays.asList wraps the resource array as a fixed-size list in resource order.
        List<String> timeList = Arrays.asList(mActivity.getResources().getStringArray(R.array.data_array));
        adapter.setDataList(timeList);
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                // Back returns to the previous page without passing anything on.
                getFragmentManager().popBackStack();
                break;
        }
    }
}
