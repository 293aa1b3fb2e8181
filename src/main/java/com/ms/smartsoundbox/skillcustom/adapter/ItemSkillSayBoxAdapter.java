/*
 * Binds each spoken-phrasing entry to a row that shows only its content text.
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.content.Context;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.skillcustom.data.Skill;

public class ItemSkillSayBoxAdapter extends BaseRecyclerAdapter<Skill.Input.Data> {

    public ItemSkillSayBoxAdapter(Context c) {
        super(c);
    }

    @Override
    protected void convert(Holder holder, Skill.Input.Data item, int position) {
        // Only content is shown; the entry's index and other fields are not displayed.
        holder.setText(R.id.tv_content, item.content);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_skill_say_box;
    }
}
