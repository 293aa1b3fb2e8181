/*
 * RecyclerView adapter for the conversation log. Whenever data is set or appended, it first walks
 * the batch to mark which entries start a new time group, keyed by dialid. Binding then shows or
 * hides the time header from those marks and fills the user utterance, the reply text and a nested
 * song list capped at five rows. Time labels are relative to the device's current midnight: today,
 * yesterday, a weekday name, or a full date.
 */
package com.ms.smartsoundbox.sessionlog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionAdapter extends BaseRecyclerAdapter<Session.Dial> {


    private static final String TAG = "SessionAdapter";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which is 1, maps to index 0.
     */
    private String[] weeks;
    /**
     * Holds only true values, for dialids whose entry shows a time header; a missing key means the
     * header is hidden.
     */
    private Map<String, Boolean> mMapShowTime;
    private String mIconUser;


    public SessionAdapter(Activity context) {
        super(context);

        weeks = new String[7];
        weeks[0] = context.getResources().getString(R.string.Sundays);
        weeks[1] = context.getResources().getString(R.string.Monday);
        weeks[2] = context.getResources().getString(R.string.Tuesdays);
        weeks[3] = context.getResources().getString(R.string.Wednesdays);
        weeks[4] = context.getResources().getString(R.string.Thursdays);
        weeks[5] = context.getResources().getString(R.string.Fridays);
        weeks[6] = context.getResources().getString(R.string.Saturdays);
    }


    @Override
    public void setDataList(List<Session.Dial> data) {
        // Replacing the data starts a fresh map, so marks from earlier lists do not carry over.
        mMapShowTime = new HashMap<>();
        getLastTime(data);
        super.setDataList(data);
    }

    @Override
    public void addData(List<Session.Dial> data) {
        // Appending keeps the existing marks and adds those of the new batch on top.
        if (mMapShowTime == null) mMapShowTime = new HashMap<>();
        getLastTime(data);
        super.addData(data);
    }

    /**
     * Walks the batch from its last element to its first. The last element is always marked and
     * sets the reference time; an earlier element is marked only when its time exceeds the last
     * marked time by more than 600000 ms, and it then becomes the new reference. Example: times,
     * read from the end, 0, 300000 and 700000 mark the first and third only. An appended batch
     * starts its own reference, ignoring earlier batches.
     */
    private void getLastTime(List<Session.Dial> data) {
        if (data == null || data.isEmpty()) return;
        long prevTime = 0;

        for (int i = data.size() - 1; i >= 0; i--) {
            Session.Dial dial = data.get(i);
            String dialid = dial.dialid;
            if (i == data.size() - 1) {
                mMapShowTime.put(dialid, true);
                prevTime = dial.time;
            } else {
                // 10 * 60 * 1000 = 600000 ms, ten minutes; a gap of exactly ten minutes does not
                // start a new group.
                if (dial.time - prevTime > 10 * 60 * 1000) {
                    mMapShowTime.put(dialid, true);
                    prevTime = dial.time;
                }
            }
        }
    }


    public void setUserIcon(String iconUser) {
        mIconUser = iconUser;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_session_list;
    }

    @Override
    protected void convert(Holder holder, Session.Dial dial, int position) {

        // The header shows only for a dialid stored as true; null, empty or unmarked means it is
        // hidden.
        if (mMapShowTime == null || mMapShowTime.isEmpty() || mMapShowTime.get(dial.dialid) == null || !mMapShowTime.get(dial.dialid)) {
            holder.setVisibility(R.id.tv_time, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_time, View.VISIBLE);
        }

        // The label text is set even when the header is hidden, so a recycled view that is shown
        // later already has current text.
        holder.setText(R.id.tv_time, transform(dial.time));

        TextView tvBox = (TextView) holder.initView(R.id.tv_session_box);
        TextView tvUser = (TextView) holder.initView(R.id.tv_session_user);
        ImageView ivUser = (ImageView) holder.initView(R.id.iv_header);
        RecyclerView recyclerView = (RecyclerView) holder.initView(R.id.lv_session_music);


        GlideUtils.getInstance().glideLoad(mContext, mIconUser, ivUser, new CircleCrop());
        String uttrance = dial.uttrance;
        if (uttrance == null || uttrance.isEmpty()) {
            tvUser.setVisibility(View.GONE);
        } else {
            tvUser.setText(uttrance);
            tvUser.setVisibility(View.VISIBLE);
        }

        String response = dial.response;
        if (response == null || response.isEmpty()) {
            tvBox.setVisibility(View.GONE);
        } else {
            tvBox.setText(response);
            tvBox.setVisibility(View.VISIBLE);
        }
        final List<Session.Dial.Song> list = dial.list;
        // INVISIBLE keeps the view's space, but the enclosing layout_list is set to GONE just
        // below whenever the list is empty.
        if (list == null || list.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        if (list == null || list.isEmpty()) {
            Logger.d(TAG, "播放列表为空");
            holder.setVisibility(R.id.layout_list, View.GONE);
        } else {
            holder.setVisibility(R.id.layout_list, View.VISIBLE);
        }

        // The reply box shows when the response is non-empty, or when it is non-null but empty and
        // songs exist; a null response hides the box even when songs are present.
        if (response != null && (!response.isEmpty() || (list != null && !list.isEmpty()))) {
            holder.setVisibility(R.id.layout_box, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.layout_box, View.GONE);
        }
        // A new nested adapter is built on every bind, so a recycled row never keeps the previous
        // entry's songs.
        recyclerView.setAdapter(new BaseRecyclerAdapter<Session.Dial.Song>(mContext, list) {
            @Override
            public int getItemCount() {
                List<Session.Dial.Song> data = getData();
                int itemCount = 0;
                if (data != null && !data.isEmpty()) {
                    // at most 5 songs are shown
                    itemCount = data.size() > 5 ? 5 : data.size();
                }
                return itemCount;
            }

            @Override
            protected int getLayoutID() {
                return R.layout.item_session_list_item_music;
            }

            @Override
            protected void convert(Holder holder, Session.Dial.Song item, int position) {
                holder.setText(R.id.tv_music_name, item.title);
                holder.setText(R.id.tv_name, item.singer);

                // The divider is hidden on the last shown row; with eight songs, the row at
                // position 4 hides its line because only five rows are counted.
                if (getItemCount()==1){
                    holder.initView(R.id.view_line).setVisibility(View.GONE);
                }else{
                    if (position+1 == getItemCount()){
                        holder.initView(R.id.view_line).setVisibility(View.GONE);
                    }else {
                        holder.initView(R.id.view_line).setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Computes the current device midnight, then measures how far createTime lies from it.
     * Anything at or after midnight, including future times, reads as today. Up to 86400000 ms
     * before midnight reads as yesterday, and up to 604800000 ms as a weekday name. Example: 30
     * hours before midnight gives 108000000, which is past the yesterday limit but within the week
     * limit, so the label is weeks[week - 1] with the time. Anything older gets year, month and
     * day.
     */
    private String transform(long createTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dateTime = calendar.getTimeInMillis();
        // Reusing the same Calendar for createTime keeps the default time zone identical for both
        // values being compared.
        calendar.setTimeInMillis(createTime);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        long diff = createTime - dateTime;
        if (diff >= 0) {
            String todayStr = "今天";
            return String.format("%s %02d:%02d", todayStr, hour_of_day, minute);
        }

        diff = dateTime - createTime;

        String stringBuilder = "%s %02d:%02d";
        //昨天
        if (diff <= 24 * 3600 * 1000) {
            String yesterDayStr = "昨天";
            return String.format(stringBuilder, yesterDayStr, hour_of_day, minute);
        }
        //星期
        if (diff <= 7 * 24 * 3600 * 1000) {
            return String.format(stringBuilder, weeks[week - 1], hour_of_day, minute);
        }
        //月日
        else {
            // Month comes from Calendar.MONTH plus one, because that field counts January as 0.
            stringBuilder = "%d年%02d月%02d日 %02d:%02d";
            return String.format(stringBuilder, year, month, day, hour_of_day, minute);
        }
    }
}
