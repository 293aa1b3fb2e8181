/*
 * Binds each VoiceResult row of the voice memo list to the item_voice layout, showing the memo
 * text from its passback and a time label. transform reads the passback time as seconds and
 * compares it with local midnight today to choose a label: today, yesterday, a weekday name from
 * the weeks array, or a full date.
 */
package com.ms.smartsoundbox.voicememo;

import android.app.Activity;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.voicememo.data.Voice;
import com.ms.smartsoundbox.voicememo.data.VoiceResult;

import java.util.Calendar;

public class VoiceAdapter extends BaseRecyclerAdapter<VoiceResult> {

    /**
     * Weekday names are read once from string resources, Sunday first, so Calendar.DAY_OF_WEEK
     * minus one indexes them: 1 (Sunday) gives index 0 and 7 (Saturday) gives index 6.
     */
    private String[] weeks;

    public VoiceAdapter(Activity context) {
        super(context);
        weeks = new String[]{
                context.getResources().getString(R.string.Sundays),
                context.getResources().getString(R.string.Monday),
                context.getResources().getString(R.string.Tuesdays),
                context.getResources().getString(R.string.Wednesdays),
                context.getResources().getString(R.string.Thursdays),
                context.getResources().getString(R.string.Fridays),
                context.getResources().getString(R.string.Saturdays),};
    }

    @Override
    protected void convert(Holder holder, VoiceResult record,int position) {
        Voice passback = record.passback;
        // Rows whose record has no passback are shown empty.
        if (passback == null) {
            TextView tv_empty = holder.itemView.findViewById(R.id.iv_voice_detail);
            tv_empty.setText("");
            holder.setText(R.id.tv_time, "");
            return;
        }
        // Both branches set the same two views, because a recycled holder would otherwise still
        // show the previous row's text.
        TextView tv_content = holder.itemView.findViewById(R.id.iv_voice_detail);
        tv_content.setText(passback.getText());
        holder.setText(R.id.tv_time,transform(passback.getTime()));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_voice;
    }

    /**
     * Example with startTime at midnight today: a memo at 23:10 yesterday is 50 minutes earlier,
     * so between = 3,000,000 ms, which is at most 86,400,000, and it reads as yesterday 23:10. One
     * from three days earlier is within 7 days and gets its weekday name. Anything older gets
     * year, month and day. Any time at or after midnight, including a later day, takes the today
     * label.
     */
    private String transform(long time){
        //以下时间计算在今天和今天范围内
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        long startTime = calendar2.getTimeInMillis();

        Calendar calendar = Calendar.getInstance();
        // Turns seconds into milliseconds, and the product is computed as a long because time is a
        // long.
        calendar.setTimeInMillis(1000 * time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January becomes 1 here.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK); // 1（周日）- 7（周六）
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        long currentTime = calendar.getTimeInMillis();
        long during = currentTime - startTime;
        if (during >= 0) {
            return String.format("%s %02d:%02d", "今天", hour, minute);
        } else {
            long between = startTime - currentTime;
            long day1 = 24 * 60 * 60 * 1000;
            if (between <= day1) {
                return String.format("%s %02d:%02d", "昨天", hour, minute);
            } else if (between <= 7*day1) {
                return String.format("%s %02d:%02d", weeks[week - 1], hour, minute);
            } else {
                return String.format("%d年%02d月%02d日 %02d:%02d", year, month, day, hour, minute);
            }
        }
    }


}
