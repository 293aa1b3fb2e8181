/*
 * Shows one skill record: the phrases a user says in one list and the actions performed in the
 * other, both taken from the record's passback Skill. The record comes under skill_record in the
 * bundle given to initView. The bottom button passes it on unchanged to the activity's fragment
 * index 4, and is labelled modify for a stored record and add otherwise.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.adapter.ItemSkillSayBoxAdapter;
import com.ms.smartsoundbox.skillcustom.adapter.ItemSkillToDoAdapter;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;

public class DetailFragment extends BaseFragment {

    private SkillCustomActivity mActivity;
    private RecyclerView mRecycleSayBox;
    private ItemSkillSayBoxAdapter mAdapterSayBox;
    private RecyclerView mRecyclerToDo;
    private ItemSkillToDoAdapter mAdapterToDo;
    private Button mBtnBottom;
    private SkillResult mRecord;
    /**
     * True when the record already has a program_id; set in initView.
     */
    private boolean isModify;
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_skill_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (SkillCustomActivity) getActivity();
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.title_skill_detail);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        mRecycleSayBox = (RecyclerView) view.findViewById(R.id.recycler_say_box);
        mRecyclerToDo = (RecyclerView) view.findViewById(R.id.recycler_to_do);
        mBtnBottom = (Button) view.findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);

        
        mRecycleSayBox.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerToDo.setLayoutManager(new LinearLayoutManager(mActivity));

        mRecord = (SkillResult) savedInstanceState.getSerializable("skill_record");

        // A program_id that is null, empty or "0" means the record is not yet stored. For example,
        // a record from the skill chooser keeps "0" and gets the add label, while one with
        // program_id "15" gets modify.
        if(mRecord.program_id != null && !mRecord.program_id.isEmpty() && !mRecord.program_id.equals("0")) {
            mBtnBottom.setText(R.string.modify);
            isModify = true;
        } else {
            mBtnBottom.setText(R.string.add_skill);
            isModify = false;
        }

        mAdapterSayBox = new ItemSkillSayBoxAdapter(mActivity);
        mRecycleSayBox.setAdapter(mAdapterSayBox);
        mAdapterSayBox.setDataList(mRecord.passback.input.data);

        mAdapterToDo = new ItemSkillToDoAdapter(mActivity);
        mRecyclerToDo.setAdapter(mAdapterToDo);
        mAdapterToDo.setDataList(true, mRecord.passback.payload.data);
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_bottom:
                // If no record is present, an empty SkillResult is forwarded instead.
                if(mRecord == null) {
                    mRecord = new SkillResult();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", mRecord);
                // isModify is not sent; the next screen receives only the record.
                mActivity.switchFragment(4, bundle);
                break;
        }
    }
}
