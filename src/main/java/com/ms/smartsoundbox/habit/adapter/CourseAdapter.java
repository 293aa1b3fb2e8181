/*
 * Binds course tiles into the card layout and turns a tap into navigation. Both the add button and
 * the whole card copy the tile's fields into the passback of one shared CourseResult and put that
 * record in a Bundle under "course_record". They then ask the hosting HabitActivity to open the
 * edit screen (index 1) or the detail screen (index 3). setDataList must run before any tap,
 * because mRecord is dereferenced in both listeners. isSelectFragment decides whether habit
 * settings are copied as well or left as they are in the record.
 */
package com.ms.smartsoundbox.habit.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

/**************************************************
 * Describe:  用于习惯课程选择
 *
 *
 *************************************************/
public class CourseAdapter extends BaseRecyclerAdapter<Tile> {

    /**
     * Shared record handed in by setDataList; every tap writes into this same object, so fields a
     * tap does not set keep the values from earlier taps or from the caller.
     */
    private CourseResult mRecord;  //传递数据

    private HabitActivity mActivity;
    private boolean isSelectFragment = true;//是否为添加课程界面，修改时也有所不同
    private Fragment fragment;
    /**
     * Weekday bit table: indexes 1 to 7 give bits 0 to 6, so day n sets bit n-1; index 0 is never
     * read because 0 is remapped to 7 before lookup.
     */
    private int[] dayList = new int[]{0, 1 << 0, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5, 1 << 6};

    public CourseAdapter(Activity context) {
        super(context);
        // This cast restricts the adapter to a HabitActivity host; any other Activity throws
        // ClassCastException here.
        mActivity = (HabitActivity) context;
    }

    public void setDataList(Fragment fragment, boolean isSelectFragment, CourseResult record, List<Tile> list) {
        this.mRecord = record;
        this.isSelectFragment = isSelectFragment;
        this.fragment = fragment;
        super.setDataList(list);
    }

    @Override
    protected void convert(Holder holder, final Tile tile, final int position) {

        RoundedImageView image_poster = (RoundedImageView) holder.initView(R.id.image_poster);

        // Only display is guarded against a null tile; the listeners below still read tile.id,
        // which throws inside their try block and aborts the tap.
        if (tile != null) {

            if (tile.showInfo != null) {
                holder.setText(R.id.tv_course_name, tile.showInfo.title);
                holder.setText(R.id.tv_course_introduce, tile.showInfo.desc);

                GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, R.drawable.pic_search_non, image_poster);
            }

            if(tile.habitInfo!=null){
                String playTime = tile.habitInfo.playTime;
                // The update label is set only for a non-empty play time.
                if(playTime!=null&&!playTime.isEmpty())
                    holder.setText(R.id.tv_course_update, "播放时间" + playTime);
            }

        }

        holder.initView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Concatenating with an empty string stores the numeric id as text.
                    mRecord.passback.id = "" + tile.id;
                    if (tile.showInfo != null) {
                        mRecord.passback.frontPic = tile.showInfo.frontPic;
                        mRecord.passback.title = tile.showInfo.title;
                        Logger.d(TAG, "title " + tile.showInfo.title);
                    }
                    if (tile.aivbInfo != null) {
                        mRecord.passback.venderID = tile.aivbInfo.providerId;
                    }
                    mRecord.passback.mediaType = tile.typeCode;

                    // In selection mode only the course identity is copied; the tile's habit
                    // settings (words, count, time, cycle) are taken only when editing.
                    if (!isSelectFragment && tile.habitInfo != null) {
                        mRecord.passback.beginWords = tile.habitInfo.beginWords;
                        mRecord.passback.endWords = tile.habitInfo.endWords;
                        mRecord.passback.playNum = tile.habitInfo.playNum;

                        String playTime = tile.habitInfo.playTime;
                        if (playTime != null && !playTime.isEmpty()) {
                            // A play time of "07:30" gives hour 7 and minute 30. A value without a
                            // colon leaves hour and minute unchanged. A non-numeric part throws
                            // NumberFormatException into the catch below, which skips navigation
                            // while fields already written stay changed.
                            if (playTime.indexOf(":") != -1) {
                                String[] times = playTime.split(":");
                                mRecord.passback.hour = Integer.parseInt(times[0]);
                                mRecord.passback.minute = Integer.parseInt(times[1]);
                            }
                        }

                        int playCycle = 0;
                        String playCylce = tile.habitInfo.playCycle;
                        if(playCylce!=null&&!playCylce.isEmpty()){
                            // Each comma-separated day adds its bit, with 0 treated as 7: "1,3,0"
                            // gives 1 + 4 + 64 = 69. A value above 7 indexes past dayList and
                            // throws, ending the tap in the catch.
                            String weeks[] = playCylce.split(",");
                            for(int i = 0;i<weeks.length;i++){
                                int week=Integer.parseInt(weeks[i]);
                                if(week==0)week=7;
                                playCycle+=dayList[week];
                            }
                        }

                        mRecord.passback.playCycle = playCycle;

                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("course_record", mRecord);

                    Logger.d(TAG, mRecord.passback.title);
                    // The edit screen is opened first, and in selection mode the hosting
                    // fragment's manager then pops its back stack.
                    mActivity.switchFragment(1, bundle);

                    if (fragment != null && isSelectFragment) {
                        fragment.getFragmentManager().popBackStack();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "itemView click");
                try {
                mRecord.passback.id = "" + tile.id;
                if (tile.showInfo != null) {
                    mRecord.passback.frontPic = tile.showInfo.frontPic;
                    mRecord.passback.title = tile.showInfo.title;
                    Logger.d(TAG, "title " + tile.showInfo.title);
                }
                if (tile.aivbInfo != null) {
                    mRecord.passback.venderID = tile.aivbInfo.providerId;
                }
                mRecord.passback.mediaType = tile.typeCode;
                if (!isSelectFragment && tile.habitInfo != null) {
                    mRecord.passback.beginWords = tile.habitInfo.beginWords;
                    mRecord.passback.endWords = tile.habitInfo.endWords;
                    mRecord.passback.playNum = tile.habitInfo.playNum;

                    String playTime = tile.habitInfo.playTime;
                    if (playTime != null && !playTime.isEmpty()) {
                        if (playTime.indexOf(":") != -1) {
                            String[] times = playTime.split(":");
                            mRecord.passback.hour = Integer.parseInt(times[0]);
                            mRecord.passback.minute = Integer.parseInt(times[1]);
                        }
                    }

                    int playCycle = 0;
                    String playCylce = tile.habitInfo.playCycle;
                    if(playCylce!=null&&!playCylce.isEmpty()){
                        String weeks[] = playCylce.split(",");
                        for(int i = 0;i<weeks.length;i++){
                            int week=Integer.parseInt(weeks[i]);
                            if(week==0)week=7;
                            playCycle+=dayList[week];
                        }
                    }

                    mRecord.passback.playCycle = playCycle;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                Logger.d(TAG, "item click " + isSelectFragment);

                // Unlike the add button, the card pops the back stack before opening the detail
                // screen at index 3.
                if (fragment != null && isSelectFragment) {
                    fragment.getFragmentManager().popBackStack();
                }
                mActivity.switchFragment(3, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_course;
    }


}
