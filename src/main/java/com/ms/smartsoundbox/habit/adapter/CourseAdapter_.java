/*
 * Binds course tiles the same way as CourseAdapter and handles taps the same way, but for the
 * course-pool variant. The add button fills the shared CourseResult's passback and opens the edit
 * screen (index 1), while a card tap opens the second detail screen (index 6) instead of index 3.
 * Both listeners change the one record passed to setDataList and serialize it into a Bundle under
 * "course_record", so setDataList must be called before any tap. When isSelect is false, the
 * tile's habit settings are copied too; otherwise the record keeps its own.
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
public class CourseAdapter_ extends BaseRecyclerAdapter<Tile> {

    /**
     * Shared record owned by the caller; taps overwrite its passback fields in place and never
     * reset the ones they skip.
     */
    private CourseResult mRecord;  //传递数据

    private HabitActivity mActivity;

    private boolean isSelectFragment = true;//是否为添加课程界面(课程池)，修改时也有所不同
    private Fragment fragment;
    /**
     * Maps a weekday number to a bit: dayList[1] = 1 up to dayList[7] = 64; slot 0 is never used
     * because 0 is rewritten to 7 first.
     */
    private int[] dayList = new int[]{0, 1 << 0, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5, 1 << 6};

    public CourseAdapter_(Activity context) {
        super(context);
        // Requires a HabitActivity host, because switchFragment is called on it directly; any
        // other Activity fails this cast.
        mActivity = (HabitActivity) context;
    }

    /**
     * @param fragment fragment
     * @param isSelect 是否为课程池
     * @param record record
     * @param list    list
     */
    public void setDataList(Fragment fragment, boolean isSelect, CourseResult record, List<Tile> list) {
        this.mRecord = record;
        this.isSelectFragment = isSelect;
        this.fragment = fragment;
        super.setDataList(list);
    }

    @Override
    protected void convert(Holder holder, final Tile tile, final int position) {

        RoundedImageView image_poster = (RoundedImageView) holder.initView(R.id.image_poster);

        // A null tile only skips display; a tap on it still reaches tile.id, which throws inside
        // the try, so nothing visible happens.
        if (tile != null) {

            if (tile.showInfo != null) {
                holder.setText(R.id.tv_course_name, tile.showInfo.title);
                holder.setText(R.id.tv_course_introduce, tile.showInfo.desc);

                GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, R.drawable.pic_search_non, image_poster);
            }

            if (tile.habitInfo != null) {
                String playTime = tile.habitInfo.playTime;
                // The play-time label is written only when the value is non-empty.
                if (playTime != null && !playTime.isEmpty())
                    holder.setText(R.id.tv_course_update, "播放时间" + playTime);
            }

        }


        holder.initView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Concatenating with an empty string turns the numeric id into the string the
                    // record holds.
                    mRecord.passback.id = "" + tile.id;
                    if (tile.showInfo != null) {
                        mRecord.passback.frontPic = tile.showInfo.frontPic;
                        mRecord.passback.title = tile.showInfo.title;
                        Logger.d(TAG, "title " + tile.showInfo.title);
                    }
                    if (tile.aivbInfo != null) {
                        //厂商id
                        mRecord.passback.venderID = tile.aivbInfo.providerId;
                    }
                    mRecord.passback.mediaType = tile.typeCode;

                    // Runs only in edit mode; from the course pool the record keeps its existing
                    // habit settings and takes just the course identity.
                    if (!isSelectFragment && tile.habitInfo != null) {
                        //设置播前词
                        mRecord.passback.beginWords = tile.habitInfo.beginWords;
                        //设置播后词
                        mRecord.passback.endWords = tile.habitInfo.endWords;
                        //设置播放次数
                        mRecord.passback.playNum = tile.habitInfo.playNum;
                        //设置播放时间
                        String playTime = tile.habitInfo.playTime;
                        if (playTime != null && !playTime.isEmpty()) {
                            // For "21:05" this stores hour 21 and minute 5. Without a colon the
                            // old hour and minute stay. A non-numeric part throws
                            // NumberFormatException into the catch, which skips navigation but
                            // keeps the fields already written.
                            if (playTime.indexOf(":") != -1) {
                                String[] times = playTime.split(":");
                                mRecord.passback.hour = Integer.parseInt(times[0]);
                                mRecord.passback.minute = Integer.parseInt(times[1]);
                            }
                        }
                        //播放周期
                        int playCycle = 0;
                        String playCylce = tile.habitInfo.playCycle;
                        if (playCylce != null && !playCylce.isEmpty()) {
                            // Sum of day bits, with 0 meaning 7: "2,4,6" gives 2 + 8 + 32 = 42,
                            // and "0" alone gives 64. A number above 7 runs past dayList and
                            // throws into the catch.
                            String weeks[] = playCylce.split(",");
                            for (int i = 0; i < weeks.length; i++) {
                                int week = Integer.parseInt(weeks[i]);
                                if (week == 0) week = 7;
                                playCycle += dayList[week];
                            }
                        }
                        mRecord.passback.playCycle = playCycle;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("course_record", mRecord);

                    Logger.d(TAG, mRecord.passback.title);
                    // Navigation comes first and the back-stack pop second; the pop happens only
                    // when a fragment was given and pool mode is on.
                    mActivity.switchFragment(1, bundle);

                    //将弹窗关闭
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
                // The card tap does the same copying as the add button, but pops before switching.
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
                // The same edit-mode guard as the add button, so pool taps never touch the words,
                // count, time or cycle.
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
                    if (playCylce != null && !playCylce.isEmpty()) {
                        String weeks[] = playCylce.split(",");
                        for (int i = 0; i < weeks.length; i++) {
                            int week = Integer.parseInt(weeks[i]);
                            if (week == 0) week = 7;
                            playCycle += dayList[week];
                        }
                    }
                    mRecord.passback.playCycle = playCycle;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                Logger.d(TAG, "item click " + isSelectFragment);

                if (fragment != null && isSelectFragment) {
                    fragment.getFragmentManager().popBackStack();
                }
                // Index 6 is the CourseDetailFragment_ screen, kept separate from the index 3
                // detail screen that CourseAdapter opens.
                mActivity.switchFragment(6, bundle);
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
