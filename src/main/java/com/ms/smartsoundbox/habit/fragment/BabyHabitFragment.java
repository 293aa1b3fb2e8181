/*
 * Shows a Monday-to-Sunday strip of dates and the habit courses set for the selected day. loadData
 * fetches the records from the VIP favorites service on an IO thread; saveCourse, on the main
 * thread, files each course in mMapRecord under every day its playCycle bits name, keyed 1 for
 * Monday to 7 for Sunday. The date adapter's DataCheck reads that map to mark days with courses.
 * The selected day is the activity's mPosition, a 0-based index with Monday first, so its map key
 * is mPosition + 1. Course taps and the add button pass a CourseResult to the activity's fragment
 * 1.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.adapter.DateAdapter;
import com.ms.smartsoundbox.habit.adapter.HabitAdapter;
import com.ms.smartsoundbox.habit.data.Course;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.habit.data.VipCourseResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyHabitFragment extends BaseFragment {

    public static final String TAG = "BabyHabitFragment";
    private TextView mTvDate;
    private RecyclerView mRecyclerDate;
    private RecyclerView mRecyclerCourse;
    private LinearLayout mLayoutNoHabit;
    private TextView mTvToday;
    private DateAdapter mDateAdapter;
    private HabitAdapter mHabitAdapter;
    private HabitActivity mActivity;
    /**
     * Null until saveCourse first runs, then rebuilt whole on each load; a course set for several
     * days is the same object in each day's list.
     */
    private Map<Integer, List<CourseResult>> mMapRecord;  // 习惯课程列表数据
    /**
     * Today's Calendar.DAY_OF_WEEK, Sunday 1 to Saturday 7, set by initDate and 0 before that.
     */
    private int week;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_baby_habit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The host must be a HabitActivity, since the selected day and fragment switching both
        // live there.
        mActivity = (HabitActivity) getActivity();
        mTvDate = (TextView) view.findViewById(R.id.tv_date);
        mTvToday = (TextView) view.findViewById(R.id.tv_today);
        mTvToday.setOnClickListener(this);
        mRecyclerDate = (RecyclerView) view.findViewById(R.id.recycler_date);
        mRecyclerCourse = (RecyclerView) view.findViewById(R.id.recycler_course_content);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        mLayoutNoHabit = (LinearLayout) view.findViewById(R.id.layout_no_habit);
        mLayoutNoHabit.setOnClickListener(this);

        mDateAdapter = new DateAdapter(mActivity);
        mRecyclerDate.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mRecyclerDate.setAdapter(mDateAdapter);
        // initDate sets week and the header text, so it has to run here, after mTvDate is found
        // and before week is read below.
        mDateAdapter.setDataList(initDate());
        mDateAdapter.setDataCheck(new DateAdapter.DataCheck() {
            @Override
            public boolean hasCourse(Calendar calendar) {
                int mPosition = calendar.get(Calendar.DAY_OF_WEEK);
                if (mMapRecord == null || mMapRecord.isEmpty()) {
                    return false;
                }
                // Converts DAY_OF_WEEK to a map key: Sunday 1 becomes 7, Monday 2 becomes 1,
                // Wednesday 4 becomes 3.
                List<CourseResult> list = mMapRecord.get(mPosition - 1 == 0 ? 7 : mPosition - 1);
                if (list == null || list.isEmpty()) {
                    return false;
                }
                return true;
            }
        });
        // -1 means no day has been chosen yet, so today is picked: Sunday (week 1) is index 6 and
        // any other day is week - 2, e.g. Tuesday 3 gives 1. A choice already kept on the activity
        // is reused.
        if (mActivity.mPosition == -1) {
            if (week == 1) {
                mActivity.mPosition = 6;
            } else {
                mActivity.mPosition = week - 2;
            }
        }
        mDateAdapter.setSelect(mActivity.mPosition);
        mDateAdapter.setListener(new BaseRecyclerAdapter.Listener<Calendar>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, Calendar data, int mPosition) {
                mActivity.mPosition = mPosition;
                // The today shortcut shows only while a day other than today is selected.
                if (data.get(Calendar.DAY_OF_WEEK) != week) {
                    mTvToday.setVisibility(View.VISIBLE);
                } else {
                    mTvToday.setVisibility(View.GONE);
                }
                mDateAdapter.setSelect(mPosition);
                // Before the first load finishes the map is null, so the course list is cleared
                // and the header and empty-state views are left as they were.
                if (mMapRecord == null) {
                    mHabitAdapter.setDataList(null);
                    return;
                }
                int year = data.get(Calendar.YEAR);// 年
                int month = data.get(Calendar.MONTH) + 1;// 月
                mTvDate.setText(String.format("%d年%d月", year, month));
                // Date index 0 to 6 maps to key 1 to 7.
                List<CourseResult> list = mMapRecord.get(mPosition + 1);
                if (list != null && !list.isEmpty()) {
                    // Sorts the map's own list in place by hour, then minute, e.g. 07:30 before
                    // 08:05 before 08:10, so the order stays for later reads.
                    Collections.sort(list, new Comparator<CourseResult>() {
                        @Override
                        public int compare(CourseResult r1, CourseResult r2) {
                            int d = r1.passback.hour - r2.passback.hour;
                            if (d == 0) {
                                return r1.passback.minute - r2.passback.minute;
                            } else {
                                return d;
                            }
                        }
                    });

                }
                // A day with no key yields null here, and the branch below then shows the empty
                // state.
                mHabitAdapter.setDataList(list);
                if (list != null && !list.isEmpty()) {
                    mRecyclerCourse.setVisibility(View.VISIBLE);
                    mLayoutNoHabit.setVisibility(View.GONE);
                } else {
                    mRecyclerCourse.setVisibility(View.GONE);
                    mLayoutNoHabit.setVisibility(View.VISIBLE);
                }
            }
        });

        mRecyclerCourse.setLayoutManager(new LinearLayoutManager(mActivity));
        mHabitAdapter = new HabitAdapter(mActivity);
        // A row tap opens fragment 1 with this record under course_record, the same key the add
        // button uses.
        mHabitAdapter.setListener(new BaseRecyclerAdapter.Listener<CourseResult>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, CourseResult data, int mPosition) {
                Bundle args = new Bundle();
                args.putSerializable("course_record", data);
                mActivity.switchFragment(1, args);
            }
        });
        mHabitAdapter.setDelClick(new HabitAdapter.DelClick() {
            @Override
            public void del(final CourseResult record) {
                // Deleting needs the device online and not in TV companion mode; in either case
                // only a toast is shown.
                if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
                    return;
                }
                if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
                    return;
                }
                // The dialog is not dismissed on success here; the reload started by loadData
                // dismisses it when it finishes.
                LoadingDialog.show(mActivity);
                // The request runs on an IO thread and the consumers on the main thread, since
                // they touch views and dialogs.
                Observable.create(new ObservableOnSubscribe<VipCourseResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<VipCourseResult> emitter) throws Exception {
                        // The record is identified by its provider, program_id, detail_url and
                        // wxpushsrc, which CourseResult fills with defaults when the JSON lacks
                        // them.
                        RecordBody recordBody = new RecordBody()
                                .setContentType("HabitContent")
                                .setDetail_url(record.detail_url)
                                .setProductCode("HISVB")
                                .setProgram_id(record.program_id)
                                .setProvider(record.provider)
                                .setWxpushsrc("" + record.wxpushsrc);
                        String body = HiCloudSDKWrapper.setVIPPublic(recordBody);
                        String s = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(
                                HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, body);
                        Logger.d(TAG, "删除课程 >>> " + s);
                        VipCourseResult result;
                        // Unparsable JSON becomes a blank VipCourseResult, which reaches the first
                        // consumer below rather than the error consumer.
                        try {
                            Gson gson = new Gson();
                            result = gson.fromJson(s, VipCourseResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            result = new VipCourseResult();
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<VipCourseResult>() {
                            @Override
                            public void accept(VipCourseResult result) throws Exception {
                                // Success reloads everything from the server instead of removing
                                // the row locally, so the list and the day marks follow the
                                // server's data.
                                if (result == null || result.resultCode != 0) {
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(mActivity, "课程删除失败");
                                } else {
                                    ToastUtil.showToast(mActivity, "课程删除成功");
                                    loadData();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An exception in subscribe, such as one from the network call,
                                // arrives here.
                                throwable.printStackTrace();
                                LoadingDialog.dismiss();
                                ToastUtil.showToast(mActivity, "课程删除失败");
                            }
                        });
            }
        });
        mRecyclerCourse.setAdapter(mHabitAdapter);
        loadData();  // 数据加载
    }

    /**
     * Builds the seven dates shown, Monday first, with a fresh Calendar per day because the list
     * keeps each instance. As side effects it records today's weekday in week and writes the
     * current year and month into the header.
     */
    private List<Calendar> initDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);// 年
        int month = calendar.get(Calendar.MONTH) + 1;// 月
        week = calendar.get(Calendar.DAY_OF_WEEK);  // 星期
        mTvDate.setText(String.format("%d年%d月", year, month));

        List<Calendar> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            calendar = Calendar.getInstance();
            // Which Monday this is depends on Calendar's first-day-of-week setting for the default
            // locale.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // Reading DAY_OF_MONTH first applies the Monday jump, and the lenient Calendar rolls
            // any overflow over, e.g. Monday the 30th of a 31-day month plus 2 becomes the 1st of
            // the next month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + i);
            list.add(calendar);
        }
        return list;
    }

    /**
     * 接口加载数据
     */
    public void loadData() {
        // The request and parsing run on an IO thread; saveCourse runs on the main thread because
        // it updates views.
        Observable.create(new ObservableOnSubscribe<VipCourseResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipCourseResult> emitter) throws Exception {
                HashMap<String, String> map = HiCloudSDKWrapper.setVIPPublic();
                map.put("contentType", "HabitContent");
                map.put("productCode", "HISVB");
                map.put("recordVersion", "0");
                // Asks for one page of at most 100 records from row 0; records beyond that are not
                // requested.
                map.put("pageSize", "100");
                map.put("startRow", "0");
                String s = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(
                        HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.e(TAG, "habit详情: " + s);
                VipCourseResult result;
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(s, VipCourseResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new VipCourseResult();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipCourseResult>() {
                    @Override
                    public void accept(VipCourseResult result) throws Exception {
                        // Dismissed on every outcome, which also closes the dialog a delete left
                        // open.
                        LoadingDialog.dismiss();
                        // Any failure or an empty page clears the map through saveCourse(null), so
                        // old courses are not left on screen.
                        if (result == null || result.resultCode != 0 || result.records == null || result.records.isEmpty()) {
                            saveCourse(null);
                        } else {
                            saveCourse(result.records);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LoadingDialog.dismiss();
                        saveCourse(null);
                    }
                });
    }

    /**
     * 保存课程
     * playCycle 按位表示周几执行，最高位为周日
     */
    private void saveCourse(final List<CourseResult> records) {
        // Everything runs inside one try, so an exception, such as one from a record without
        // passback, stops the remaining view updates and is only logged.
        try {
            // A fresh map on each call drops courses the server no longer returns, such as one
            // just deleted.
            mMapRecord = new HashMap<>();
            if (records == null || records.isEmpty()) {
                mMapRecord = new HashMap<>();
            } else {
                for (CourseResult result : records) {
                    // Turns the bit mask into exactly seven digit characters, e.g. playCycle 5 is
                    // binary 101, parsed as the decimal number 101 and padded to 0000101.
                    String c = String.format("%07d", Integer.parseInt(Integer.toBinaryString(result.passback.playCycle)));
                    String[] split = (" " + c).split("");
                    // The leading " " gives split("") 8 entries for indexing with 8 - i: a padding
                    // one, then exactly 7 digits. So i = 1 reads the last digit (Monday, key 1)
                    // and i = 7 the first (Sunday, key 7).
                    for (int i = 1; i < split.length; i++) {
                        // For 0000101, i = 1 reads split[7], a 1, giving key 1 (Monday), and i = 3
                        // reads split[5], also a 1, giving key 3 (Wednesday).
                        if (split[8 - i].equals("1")) {
                            List<CourseResult> list = mMapRecord.get(i);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(result);
                            mMapRecord.put(i, list);
                        }
                    }
                }
            }
            // Redraws the date strip so DataCheck re-reads the new map and the day marks match it.
            mDateAdapter.notifyDataSetChanged();
            // Then shows the selected day's courses, sorted by time in the same way as in the date
            // click handler.
            final List<CourseResult> list = mMapRecord.get(mActivity.mPosition + 1);
            if (list != null && !list.isEmpty()) {
                Collections.sort(list, new Comparator<CourseResult>() {
                    @Override
                    public int compare(CourseResult r1, CourseResult r2) {
                        int d = r1.passback.hour - r2.passback.hour;
                        if (d == 0) {
                            return r1.passback.minute - r2.passback.minute;
                        } else {
                            return d;
                        }
                    }
                });
            }
            mHabitAdapter.setDataList(list);
            if (list != null && !list.isEmpty()) {
                mRecyclerCourse.setVisibility(View.VISIBLE);
                mLayoutNoHabit.setVisibility(View.GONE);
            } else {
                mRecyclerCourse.setVisibility(View.GONE);
                mLayoutNoHabit.setVisibility(View.VISIBLE);
            }
            // mPosition indexes the date list, so the header shows the selected day's year and
            // month, which can differ from today's when the week crosses a month or year boundary.
            Calendar calendar = mDateAdapter.getItemData(mActivity.mPosition);
            if (calendar.get(Calendar.DAY_OF_WEEK) != week) {
                mTvToday.setVisibility(View.VISIBLE);
            } else {
                mTvToday.setVisibility(View.GONE);
            }
            int year = calendar.get(Calendar.YEAR);// 年
            int month = calendar.get(Calendar.MONTH) + 1;// 月
            mTvDate.setText(String.format("%d年%d月", year, month));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.tv_today:
                // INVISIBLE, unlike the GONE used in the other handlers, keeps the shortcut's
                // space in the layout.
                mTvToday.setVisibility(View.INVISIBLE);
                // Same today index as in initView, e.g. Sunday (week 1) gives 6 and Monday (week
                // 2) gives 0.
                mActivity.mPosition = week - 2 < 0 ? 6 : week - 2;
                mDateAdapter.setSelect(mActivity.mPosition);
                if (mMapRecord == null) {
                    mHabitAdapter.setDataList(null);
                    return;
                }
                // This key equals the new mPosition + 1.
                List<CourseResult> list = mMapRecord.get((week - 2 >= 0 ? week - 2 : 6) + 1);
                mHabitAdapter.setDataList(list);
                if (list != null && !list.isEmpty()) {
                    mRecyclerCourse.setVisibility(View.VISIBLE);
                    mLayoutNoHabit.setVisibility(View.GONE);
                } else {
                    mRecyclerCourse.setVisibility(View.GONE);
                    mLayoutNoHabit.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout_no_habit:
                // Tapping the empty state retries the load.
                loadData();
                break;
            case R.id.btn_add:
                Bundle args = new Bundle();
                // A new record with a fresh Course, whose hour and minute start at -1, goes to
                // fragment 1 under the same key a row tap uses.
                CourseResult result = new CourseResult();
                result.passback = new Course();
                args.putSerializable("course_record", result);
                mActivity.switchFragment(1, args);
                break;
        }
    }
}
