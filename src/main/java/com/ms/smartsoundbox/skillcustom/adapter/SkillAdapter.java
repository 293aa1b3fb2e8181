/*
 * Shows one card per Column, with a title, a "more" link and an icon. Each card nests a collapsed
 * CommonAdapter, which shows at most two of the column's tiles. Tapping "more" passes the whole
 * Column to fragment 2. Tapping a tile row builds a SkillResult from that tile and passes it to
 * fragment 3. Both go through SkillCustomActivity.switchFragment under the key "skill_record".
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 技能定制(外) item布局 adapter
 */
public class SkillAdapter extends BaseRecyclerAdapter<Column> {

    private final SkillCustomActivity mActivity;

    public SkillAdapter(SkillCustomActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void convert(final Holder holder, final Column item, final int position) {
        holder.setText(R.id.tv_title, item.title);
        // The "more" icon and the "more" text both lead to the same click handling.
        holder.initView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v, item, position);
            }
        });

        holder.initView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v, item, position);
            }
        });

        final RecyclerView item_rv = holder.initView(R.id.rv_skill_external);
        item_rv.setLayoutManager(new LinearLayoutManager(mContext));
        // The false flag keeps each column to at most two tile rows, with no divider under the
        // last one.
        CommonAdapter adapter = new CommonAdapter(mActivity, false);
        item_rv.setAdapter(adapter);
        adapter.setDataList(item.tiles);

        adapter.setListener(new Listener<Tile>() {
            @Override
            public void OnClickListener(View view, Holder holder, final Tile item, int position) {
                SkillResult skillResult = new SkillResult();
                skillResult.passback = new Skill();
                skillResult.passback.header = new Skill.Header();
                skillResult.passback.payload = new Skill.Payload();
                skillResult.passback.header.skillName = item.showInfo.title;
                skillResult.passback.header.type = 1;
                skillResult.passback.header.reference = "" + item.id;

                // input
                List<Skill.Input.Data> inputs = skillResult.passback.input.data;
                if (inputs == null)
                    inputs = new ArrayList<>();
                inputs.add(new Skill.Input.Data(1, item.showInfo.title));
                skillResult.passback.input.data = inputs;

                List<Skill.Payload.Data> payloads = skillResult.passback.payload.data;
                if (payloads == null)
                    payloads = new ArrayList<>();
                payloads.add(new Skill.Payload.Data(
                        "text", 1, item.showInfo.desc));
                skillResult.passback.payload.data = payloads;

                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", skillResult);
                mActivity.switchFragment(3, bundle);
            }
        });
    }


    private void click(View v, Column item, int position) {

        // Only the two "more" views are handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.tv_more:
            case R.id.iv_more:
                Bundle bundle = new Bundle();
                // The Column goes under the same key that the tile paths use for a SkillResult, so
                // the receiving fragment gets a different type under that key.
                bundle.putSerializable("skill_record", item);
                mActivity.switchFragment(2, bundle);
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_skill_recyclerview;
    }

}
