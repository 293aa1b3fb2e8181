/*
 * Renders a row of date cells, each one seventh of the screen wide. It marks the selected position
 * with a red circle and today's date with a distinct text color, and draws a dot under days for
 * which the DataCheck callback reports a course. setSelect moves the highlight and rebinds every
 * cell.
 */
package com.ms.smartsoundbox.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.widget.SearchBehaivor;

import java.util.Calendar;

public class DateAdapter extends BaseRecyclerAdapter<Calendar> {

    private int mSelect;
    /**
     * Captured once when the adapter is built; cells compare only the day of month against it.
     */
    private int day_now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    private DataCheck dataCheck;

    public DateAdapter(Context context) {
        super(context);
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps today's weekday to a Monday-first index: Sunday (1) gives 6, Monday (2) gives 0,
        // Saturday (7) gives 5.
        if (dayOfWeek - 2 < 0) mSelect = 6;
        else
            mSelect = dayOfWeek - 2;
    }

    /**
     * The position must match the order of the data list; notifyDataSetChanged rebinds every cell,
     * so the old highlight is cleared.
     */
    public void setSelect(int position) {
        this.mSelect = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(Holder holder, Calendar calendar, int position) {
        // The width is recomputed on each bind so that seven cells fill the screen width.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(SearchBehaivor.getScreenWidth(mContext) / 7, ViewGroup.LayoutParams.WRAP_CONTENT));
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        TextView tv_date = holder.setText(R.id.tv_date, "" + day);

        if (position == mSelect)//被选中
        {
            holder.initView(R.id.layout_date).setBackgroundResource(R.drawable.bg_circle_red);
            tv_date.setTextColor(mContext.getResources().getColor(R.color.white));

            // Without a DataCheck, no cell ever shows a dot.
            if (dataCheck != null && dataCheck.hasCourse(calendar)) {
                holder.initView(R.id.view_dot).setBackgroundResource(R.drawable.dot_write);
                holder.initView(R.id.view_dot).setVisibility(View.VISIBLE);
            } else {
                holder.initView(R.id.view_dot).setVisibility(View.INVISIBLE);
            }

        } else { //未被选中
            if (day == day_now) tv_date.setTextColor(mContext.getResources().getColor(R.color.text_selected));//表示当前天
            else
                tv_date.setTextColor(mContext.getResources().getColor(R.color.text_black));

            holder.initView(R.id.layout_date).setBackground(null);

            if (dataCheck != null && dataCheck.hasCourse(calendar)) {
                holder.initView(R.id.view_dot).setBackgroundResource(R.drawable.dot_black);
                holder.initView(R.id.view_dot).setVisibility(View.VISIBLE);
            } else {
                holder.initView(R.id.view_dot).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_date;
    }

    public void setDataCheck(DataCheck dataCheck) {
        this.dataCheck = dataCheck;
    }

    //判断改天是否需要提醒
    public interface DataCheck {
        boolean hasCourse(Calendar calendar);
    }
}
