/*
 * Shows one row per Tile with its title and description, and caps the list at two rows unless it
 * was built with the show-all flag. Tapping a row's add button turns that tile into a new
 * SkillResult. The hosting SkillCustomActivity then switches to fragment 4 and receives the
 * SkillResult under the key "skill_record".
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 技能定制(外) item布局 adapter
 */
public class CommonAdapter extends BaseRecyclerAdapter<Tile> {

    private SkillCustomActivity mActivity;
    private boolean isShowAll;

    public CommonAdapter(Activity activity,boolean isAll) {
        super(activity);
        isShowAll = isAll;
        // The cast throws ClassCastException unless the activity passed in is a
        // SkillCustomActivity, so only that activity can host this adapter.
        mActivity = (SkillCustomActivity) activity;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // Collapsed mode caps the count at two. For example, 5 tiles give 2 rows, while 1 tile
        // still gives 1 row; with show-all set, all 5 appear.
        return itemCount > 2 && !isShowAll ? 2 : itemCount;
    }


    @Override
    protected void convert(Holder holder, final Tile tile, int position) {
        // 标题
        holder.setText(R.id.tv_name, tile.showInfo.title);
        // 内容
        holder.setText(R.id.tv_content, tile.showInfo.desc);
        // In collapsed mode the divider is hidden only under the last visible row. With 5 tiles
        // the count is 2, so the row at position 1 loses its line; in show-all mode every row
        // keeps it.
        if (position + 1 == getItemCount() && !isShowAll) {
            holder.setVisibility(R.id.view_line, View.GONE);
        } else {
            holder.setVisibility(R.id.view_line, View.VISIBLE);
        }
        // 点击添加按钮
        holder.initView(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkillResult skillResult = new SkillResult();
                skillResult.passback = new Skill();
                skillResult.passback.header = new Skill.Header();
                skillResult.passback.payload = new Skill.Payload();
                skillResult.passback.header.skillName = tile.showInfo.title;
                skillResult.passback.header.type = 1;
                // The tile's numeric id is stored as a string reference to the skill it came from.
                skillResult.passback.header.reference = "" + tile.id;

                // input
                List<Skill.Input.Data> inputs = skillResult.passback.input.data;
                if (inputs == null)
                    inputs = new ArrayList<>();
                // The tile title becomes the only phrasing, at index 1, and the description
                // becomes a single text reply, also at index 1.
                inputs.add(new Skill.Input.Data(1, tile.showInfo.title));
                skillResult.passback.input.data = inputs;

                List<Skill.Payload.Data> payloads = skillResult.passback.payload.data;
                if (payloads == null)
                    payloads = new ArrayList<>();
                payloads.add(new Skill.Payload.Data(
                        "text", 1, tile.showInfo.desc));
                skillResult.passback.payload.data = payloads;

                Bundle bundle = new Bundle();
                bundle.putSerializable("skill_record", skillResult);
                mActivity.switchFragment(4, bundle);
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_skill__item;
    }
}
