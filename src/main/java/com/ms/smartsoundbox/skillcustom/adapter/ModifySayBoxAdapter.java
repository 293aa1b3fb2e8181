/*
 * Lists a skill's phrasings for editing. Each row's delete icon removes its entry from the backing
 * list and renumbers the rest.
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.content.Context;
import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.skillcustom.data.Skill;

import java.util.List;

/**
 * Description: 说法修改
 */
public class ModifySayBoxAdapter extends BaseRecyclerAdapter<Skill.Input.Data> {

    public ModifySayBoxAdapter(Context c) {
        super(c);
    }

    @Override
    protected void convert(Holder holder, Skill.Input.Data item, final int position) {
        holder.setText(R.id.tv_words, item.content);

        // 点击删除
        holder.initView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Skill.Input.Data> data = getData();
                // 移除 数据后需要移除数据重新排序数据
                data.remove(position);
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).idx = i + 1;
                }
                // A full refresh rebinds every row, so each delete listener captures its new
                // position and later deletes hit the right entry.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_modify_say_box;
    }
}
