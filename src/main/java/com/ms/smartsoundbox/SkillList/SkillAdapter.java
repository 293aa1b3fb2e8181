/*
 * Binds each Tile to a skill list row: its title, its front picture loaded through GlideUtils, and
 * up to two of its voice examples.
 */
package com.ms.smartsoundbox.SkillList;

import android.content.Context;
import android.widget.ImageView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.util.List;

public class SkillAdapter extends BaseRecyclerAdapter<Tile> {
    public SkillAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_skill_recycle_skill;
    }

    @Override
    protected void convert(Holder holder, Tile tile, int position) {
        holder.setText(R.id.tv_skill_title, tile.showInfo.title);
        ImageView iv_skill = (ImageView) holder.initView(R.id.templete_img);
        GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, iv_skill);
        // Both example fields are written on every bind, with empty text where there is no
        // example, so a recycled row keeps no text from an earlier tile. For example, one example
        // "a" fills the first field and clears the second, and a missing aivbInfo, activityInfo or
        // list clears both.
        if (tile.aivbInfo != null && tile.aivbInfo.activityInfo != null && tile.aivbInfo.activityInfo.voiceExamples != null) {
            List<String> voiceExamples = tile.aivbInfo.activityInfo.voiceExamples;
            // 最多显示两条语音指令
            if (voiceExamples.size() > 1) {
                holder.setText(R.id.tv_skill_constant1, voiceExamples.get(0));
                holder.setText(R.id.tv_skill_constant2, voiceExamples.get(1));
            } else if (voiceExamples.size() == 1) {
                holder.setText(R.id.tv_skill_constant1, voiceExamples.get(0));
                holder.setText(R.id.tv_skill_constant2, "");
            } else {
                holder.setText(R.id.tv_skill_constant1, "");
                holder.setText(R.id.tv_skill_constant2, "");
            }
        } else {
            holder.setText(R.id.tv_skill_constant1, "");
            holder.setText(R.id.tv_skill_constant2, "");
        }
    }
}
