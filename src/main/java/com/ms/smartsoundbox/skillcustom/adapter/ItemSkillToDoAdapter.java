/*
 * Shows the reply entries of a skill, one row each, with an icon and text chosen by the entry's
 * type ("text", "audio" or "weather"). A flag passed with the list lets each row's text wrap
 * freely or be cut to a single line.
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.skillcustom.data.Skill;

import java.util.List;

public class ItemSkillToDoAdapter extends BaseRecyclerAdapter<Skill.Payload.Data> {

    private boolean ismoreLine;

    public ItemSkillToDoAdapter(Context context) {
        super(context);
    }

    /**
     * The flag is stored before the list is passed to the base class, so it is already in place
     * when the rows are bound. Callers that use the inherited one-argument setDataList leave it
     * false, which gives single-line rows.
     */
    public void setDataList(boolean b, List<Skill.Payload.Data> dataList) {
        ismoreLine = b;
        super.setDataList(dataList);
    }

    @Override
    protected void convert(Holder holder, Skill.Payload.Data item, int position) {
        String type = item.type;
        TextView tv_content = holder.initView(R.id.tv_content);
        if (ismoreLine) {
            tv_content.setMaxLines(Integer.MAX_VALUE);
        } else {
            tv_content.setMaxLines(1);
            tv_content.setSingleLine();
        }
        // A row whose type is null or empty gets no text or icon here, so it keeps whatever its
        // recycled view last showed.
        if (type == null || type.isEmpty())
            return;

        if (type.equals("text")) {
            tv_content.setText(item.content);
            holder.setImage(R.id.iv_type, R.drawable.ic_text_60x60);

        } else if (type.equals("audio")) {
            tv_content.setText(item.content);
            holder.setImage(R.id.iv_type, R.drawable.ic_record_60x60);

        } else if (type.equals("weather")) {
            Skill.Payload.Data.Params params = item.params;
            String text;
            // When province and city are the same, the name is printed once. For example, a
            // province and city that are both one municipality give "name-date" rather than
            // "namename-date".
            if (params.province.equals(params.city)) {
                text = String.format("播放天气：%s-%s", params.province, params.date);
            } else {
                text = String.format("播放天气：%s%s-%s", params.province, params.city, params.date);
            }
            tv_content.setText(text);
            holder.setImage(R.id.iv_type, R.drawable.ic_weather_60x60);

        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_skill_to_do;
    }
}
