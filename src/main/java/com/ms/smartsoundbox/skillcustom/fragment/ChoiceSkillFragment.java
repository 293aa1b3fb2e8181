/*
 * Lists skill tiles from a Column and turns a tapped tile into a new, unsaved skill record for the
 * next screen. The Column arrives under skill_record in the bundle given to initView. Its tiles
 * fill a list with no paging or refresh, and its title replaces the screen title. A tap builds a
 * SkillResult whose passback Skill is named after the tile, with the tile title as the first
 * spoken phrase and the tile description as the first text action. It then asks the activity for
 * fragment index 3.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.adapter.CommonAdapter;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
import com.ms.smartsoundbox.widget.RecyclerEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSkillFragment extends BaseFragment {


    private SkillCustomActivity mActivity;
    private CommonAdapter mAdapter;
    private RecyclerEmptyView mRecycler;

    @Override
    protected int getLayoutID() {
        return R.layout.layout_title_recycler;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (SkillCustomActivity) getActivity();
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.title_choice_skill);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        // Hides the add button and the bottom button area; the list below also has loading more
        // and pull-to-refresh turned off.
        view.findViewById(R.id.btn_add).setVisibility(View.GONE);
        view.findViewById(R.id.layout_btn).setVisibility(View.GONE);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        mRecycler = (RecyclerEmptyView) view.findViewById(R.id.recycler_content);
        mRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CommonAdapter(mActivity, true);
        mRecycler.setAdapter(mAdapter);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<Tile>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, Tile info, int pos) {
                // program_id keeps its default "0", so the detail screen offers adding rather than
                // modifying this record.
                SkillResult record = new SkillResult();
                Skill skill = new Skill();
                record.passback = skill;
                record.passback.header = new Skill.Header();
                record.passback.payload = new Skill.Payload();
                record.passback.header.skillName = info.showInfo.title;
                record.passback.header.type = 1;
                // The tile id becomes the reference as a string; for example, id 42 gives "42".
                record.passback.header.reference = ""+info.id;

                // Makes sure an input list exists before appending the phrase with idx 1.
                List<Skill.Input.Data> inputList = record.passback.input.data;
                if(inputList == null) {
                    inputList = new ArrayList<>();
                }
                record.passback.input.data= inputList;
                record.passback.input.data.add(new Skill.Input.Data(1, info.showInfo.title));

                // The payload gets the same treatment: one text action with idx 1, whose content
                // is the tile description and whose cmd is the Payload.Data default.
                List<Skill.Payload.Data> payloadList = record.passback.payload.data;
                if(payloadList == null) {
                    payloadList = new ArrayList<>();
                }
                record.passback.payload.data= payloadList;
                record.passback.payload.data.add(new Skill.Payload.Data("text", 1, info.showInfo.desc));

                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", record);
                mActivity.switchFragment(3, bundle);
            }
        });

        // Without a Column, the list stays empty and the default title remains.
        Column column = (Column) savedInstanceState.getSerializable("skill_record");
        if(column!= null) {
            mAdapter.setDataList(column.tiles);
            ((TextView) view.findViewById(R.id.tv_title)).setText(column.title);
        } else {
            ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_choice_skill);
        }
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // Back pops this screen without building a record.
                getFragmentManager().popBackStack();
                break;
        }
    }
}
