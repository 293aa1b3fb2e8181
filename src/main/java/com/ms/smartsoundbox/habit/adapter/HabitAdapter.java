/*
 * Binds each CourseResult to an item_habit row, showing the time and name from its passback Course
 * and hiding the connector views at the ends of the list. Row taps go through the base adapter's
 * listener; the delete icon reports its record through DelClick, which is set with setDelClick.
 */
package com.ms.smartsoundbox.habit.adapter;

import android.content.Context;
import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.habit.data.Course;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.utils.Logger;

public class HabitAdapter extends BaseRecyclerAdapter<CourseResult> {
    private DelClick delClick;

    public HabitAdapter(Context mContext) {
        super(mContext);
    }

    public void setDelClick(DelClick delClick) {
        this.delClick = delClick;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_habit;
    }


    @Override
    // 重写convert () , 将数据设置到视图 = Holder
    protected void convert(BaseRecyclerAdapter.Holder holder, final CourseResult result, int mPosition) {
        // A single row hides both connectors; otherwise the first row hides the top one and the
        // last row the bottom one, so the connectors appear only between rows.
        if (mPosition == 0 && mPosition == getItemCount() - 1) {
            holder.initView(R.id.view_top).setVisibility(View.INVISIBLE);
            holder.initView(R.id.view_bottom).setVisibility(View.INVISIBLE);
        } else if (mPosition == 0) {
            holder.initView(R.id.view_top).setVisibility(View.INVISIBLE);
            holder.initView(R.id.view_bottom).setVisibility(View.VISIBLE);
        } else if (mPosition == getItemCount() - 1) {
            holder.initView(R.id.view_top).setVisibility(View.VISIBLE);
            holder.initView(R.id.view_bottom).setVisibility(View.INVISIBLE);
        } else {
            holder.initView(R.id.view_top).setVisibility(View.VISIBLE);
            holder.initView(R.id.view_bottom).setVisibility(View.VISIBLE);
        }

        Course course = result.passback;
        Logger.d(TAG, course.hour + " : " + course.minute);
        // Zero-padded to two digits, so hour 7 and minute 5 show as 07:05.
        holder.setText(R.id.tv_time, String.format("%02d:%02d", course.hour, course.minute));
        // An untitled course shows its beginWords instead; a titled one shows the title, three
        // spaces, then playNum followed by 集, e.g. 3集.
        if (course.title == null || course.title.isEmpty()) {
            holder.setText(R.id.tv_name, course.beginWords);
        } else {
            holder.setText(R.id.tv_name, String.format("%s   %d集", course.title, course.playNum));
        }
        // A new listener is set on each bind, so the icon deletes the record bound to this row
        // now, not one from an earlier binding of a recycled row.
        holder.initView(R.id.iv_dele).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delClick != null) {
                    delClick.del(result);
                }
            }
        });

    }

    public interface DelClick {
        void del(CourseResult result);
    }
}
