/*
 * Lets the user create or edit one alarm: an hour and minute from two wheels, then either a single
 * date or a set of weekdays, plus a theme label. initView seeds this state from the arguments,
 * which are either an existing record or values handed back from the theme screen. setSelect keeps
 * the weekday buttons, mapSelect, the date fields and the summary label consistent: choosing a
 * weekday clears the date, and clearing every weekday restores a date. Saving checks the speaker's
 * state, rejects a one-shot time that is not in the future, and uploads the Clock on an IO thread.
 * On the main thread it then sends a set or edit command using the program id returned by the
 * upload.
 */
package com.ms.smartsoundbox.clock.version_original;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.clock.data.Clock;
import com.ms.smartsoundbox.clock.data.ClockResult;
import com.ms.smartsoundbox.clock.data.VipClockResult;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.RemindDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.selectPopup.DateSelectPopup;
import com.ms.smartsoundbox.widget.selectPopup.WheelPicker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置闹钟
 */
public class ClockAddFragment extends BaseFragment {
    private final String TAG = "ClockAddFragment";
    private ClockActivity mActivity;

    private TextView tv_theme;
    private TextView tv_clock_selected;
    private Button cb_1,cb_2,cb_3,cb_4,cb_5,cb_6,cb_7;
    /**
     * Wheel values kept in fields only while this screen is away at the theme screen; at save time
     * the wheels themselves are read again.
     */
    private int select_hour = 0;
    private int select_minute = 0;
    private TextView mTvDate; //闹钟日期
    private WheelPicker np_hour;
    private WheelPicker np_minute;
    private ClockResult mRecord;
    /**
     * Date of a one-shot alarm, with a 1-based month. All three at 0 means no date, which is the
     * state while any weekday is selected.
     */
    private int year_select;
    private int month_select;
    private int day_select;
    /**
     * Weekday bitmask from the arguments or the stored clock; it is only used to preselect the
     * buttons in initView.
     */
    private int day;

    /**
     * Maps weekday index 1 to 7 (Monday to Sunday) to its selected button. A key that is present
     * means that day is selected.
     */
    private Map<Integer, Button> mapSelect;

    /**
     * Labels indexed like mapSelect keys, with index 0 meaning a one-shot alarm; setSelect builds
     * the summary text from them.
     */
    private String[] cycle;
    /**
     * Bit value per weekday index, so index k has the value 2^(k-1) and index 0 adds nothing.
     * Summing the values of the selected keys gives the days mask.
     */
    private int[] dayList = {0, 1, 2, 4, 8, 16, 32, 64};
    @Override
    protected int getLayoutID() {
        // Filled with localized strings, so the labels follow the device language except for the
        // Chinese fragments that setSelect adds.
        cycle = new String[]{getString(R.string.Once),getString(R.string.Monday),getString(R.string.Tuesdays),getString(R.string.Wednesdays),
                getString(R.string.Thursdays),getString(R.string.Fridays),getString(R.string.Saturdays),getString(R.string.Sundays)};
        return R.layout.fragment_clock_add;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void initView(View view, Bundle arguments) {

        mActivity = (ClockActivity) getActivity();
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.layout_theme).setOnClickListener(this);
        tv_theme = view.findViewById(R.id.tv_theme);
        tv_clock_selected = view.findViewById(R.id.tv_clock_selected);
        cb_1 = view.findViewById(R.id.cb_1);
        cb_2 = view.findViewById(R.id.cb_2);
        cb_3 = view.findViewById(R.id.cb_3);
        cb_4 = view.findViewById(R.id.cb_4);
        cb_5 = view.findViewById(R.id.cb_5);
        cb_6 = view.findViewById(R.id.cb_6);
        cb_7 = view.findViewById(R.id.cb_7);
        cb_1.setOnClickListener(this);
        cb_2.setOnClickListener(this);
        cb_3.setOnClickListener(this);
        cb_4.setOnClickListener(this);
        cb_5.setOnClickListener(this);
        cb_6.setOnClickListener(this);
        cb_7.setOnClickListener(this);
        //选择日期的点击事件
        view.findViewById(R.id.layout_date).setOnClickListener(this);
        mTvDate=view.findViewById(R.id.tv_date);
        //小时
        np_hour = view.findViewById(R.id.np_hour);
        // Zero-padded labels whose list index equals their numeric value, so setSelected(hour) and
        // getSelect() convert directly between a position and a time.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(String.format("%02d", i));
        }
        np_hour.setDataList(list);
        //分钟
        np_minute = view.findViewById(R.id.np_minute);
        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list1.add(String.format("%02d", i));
        }
        np_minute.setDataList(list1);

        view.findViewById(R.id.btn_save).setOnClickListener(this);

        // The record is null when creating a new alarm. When editing, or returning from the theme
        // screen in edit mode, it carries the stored alarm.
        mRecord = (ClockResult) arguments.getSerializable("record");
        try {
            // Bundle.getInt returns 0 for a missing key, so an absent value leaves no weekdays
            // selected and no date set.
            day = arguments.getInt("days");
        year_select = arguments.getInt("year");
        month_select = arguments.getInt("month");
        day_select = arguments.getInt("day_of_month");
        }catch (Exception e){
            e.printStackTrace();
            day=0;
        }

        mapSelect = new HashMap<Integer, Button>();

        String name = arguments.getString("theme");
        if (mRecord == null) {
            // A blank theme means a fresh start, so the wheels default to the current hour and
            // minute. A theme that is present means the user came back from the theme screen, and
            // the time fields keep what this reused fragment held.
            if (name == null || name.isEmpty() || name.trim().isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                select_hour = calendar.get(Calendar.HOUR_OF_DAY);
                select_minute = calendar.get(Calendar.MINUTE);
                name = "闹钟";
                tv_theme.setText(name);
            } else {
                tv_theme.setText(name);
            }
            ((TextView) view.findViewById(R.id.tv_title)).setText("新建闹钟");
        } else {
            ((TextView) view.findViewById(R.id.tv_title)).setText("编辑闹钟");
            Clock clock = mRecord.passback;
            // Mirrors how save stores the theme: type 0 keeps the label in name, and type 1 keeps
            // the user's text in text. A blank text falls back to name.
            if (name == null || name.isEmpty() || name.trim().isEmpty()) {
                String text = clock.text;
                Logger.d(TAG, "text " + text);
                if (clock.type == 0 || text == null || text.isEmpty() || text.trim().isEmpty()) {
                    tv_theme.setText(clock.name);
                }else{
                    tv_theme.setText(clock.text);
                }
            } else {
                tv_theme.setText(name);
            }
            // Back from the theme screen, the date comes in the arguments and the time is still
            // in this reused fragment's fields.
            if (!arguments.containsKey("year")) {
                year_select = clock.year;
                month_select = clock.month;
                day_select = clock.day;
				select_minute = clock.minute;
				select_hour = clock.hour;
            }

			// A days value in the arguments comes from this screen's own state passed
			// through the theme screen, so it takes priority over the stored alarm.
			if (!arguments.containsKey("days")){
				day=clock.days;
			}

            Logger.d(TAG,year_select+" "+month_select+" "+day_select);
        }

        //0=不重复，1=周一，2=周二，4=周三，8=周四，16=周五，32=周六，64=周日
        String[] strings = (" " + String.format("%07d", Integer.parseInt(Integer.toBinaryString(day)))).split("");
        for (int i = 1;i<strings.length;i++){
            // strings[8 - i] walks the digits from the right, so i=1 reads the Monday bit and i=7
            // reads the Sunday bit. The leading " " gives split("") eight entries with a
            // padding one first. With "0010001", Monday and Friday get selected.
            String bit = strings[8 - i];
            switch (i){
                case 1:
                    if (bit.equals("1")) {
                        setSelect(cb_1,1);
                    }
                    break;
                case 2:
                    if (bit.equals("1")) {
                        setSelect(cb_2,2);
                    }
                    break;
                case 3:
                    if (bit.equals("1")) {
                        setSelect(cb_3,3);
                    }
                    break;
                case 4:
                    if (bit.equals("1")) {
                        setSelect(cb_4,4);
                    }
                    break;
                case 5:
                    if (bit.equals("1")) {
                        setSelect(cb_5,5);
                    }
                    break;
                case 6:
                    if (bit.equals("1")) {
                        setSelect(cb_6,6);
                    }
                    break;
                case 7:
                    if (bit.equals("1")) {
                        setSelect(cb_7,7);
                    }
                    break;
            }
        }

        // Runs after the time has been resolved from the arguments, the record or the clock.
        np_hour.setSelected(select_hour);
        np_minute.setSelected(select_minute);

        // When no weekday bit was set, the screen falls into one-shot mode. It shows the stored
        // date, or today's date through setData if any date part is 0.
        if (mapSelect == null || mapSelect.isEmpty()) {
            setSelect(null, 0);
        }
    }

    @Override
    protected void onViewClick(int id) {

        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.layout_theme: {    //闹钟主题
                // The current wheel positions are copied into the fields because this fragment is
                // popped. initView reads them back when the theme screen returns here.
                String theme = tv_theme.getText().toString();
                select_hour = np_hour.getSelect();
                select_minute = np_minute.getSelect();



                Bundle bundle = new Bundle();
                // Rebuilds the days mask from the selected keys. For example, Monday and Wednesday
                // give dayList[1] + dayList[3] = 1 + 4 = 5.
                int day = 0;
                if (mapSelect != null && !mapSelect.isEmpty()) {
                    for (int key : mapSelect.keySet()) {
                        day = day + dayList[key];
                    }
                }

                bundle.putString("theme", theme);
                bundle.putInt("days", day);
                bundle.putSerializable("record", mRecord);

				// 补充：闹钟日期
				bundle.putInt("year", year_select);
				bundle.putInt("month", month_select);
				bundle.putInt("day_of_month", day_select);

                // Popping first and then switching means the theme screen replaces this one
                // instead of stacking on it. All state travels in the bundle.
                getFragmentManager().popBackStack();
                mActivity.switchFragment(2, bundle);
                break;
            }
            case R.id.cb_1:
                setSelect(cb_1,1);
                break;
            case R.id.cb_2:
                setSelect(cb_2,2);
                break;

            case R.id.cb_3:
                setSelect(cb_3,3);
                break;

            case R.id.cb_4:
                setSelect(cb_4,4);
                break;
            case R.id.cb_5:
                setSelect(cb_5,5);
                break;
            case R.id.cb_6:
                setSelect(cb_6,6);
                break;

            case R.id.cb_7:
                setSelect(cb_7,7);
                break;

            case R.id.btn_save: {//保存

                // The checks run in order: a bound speaker, then online, then not in the
                // isTvCompanionModle mode. The first one that fails shows its message and stops
                // the save.
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                }

                if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
                    return;
                }

                if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
                    return;
                }

                Clock clock;
                // An empty theme or the default "闹钟" is saved as type 0 with that label as its
                // name. Any other text becomes a type 1 reminder, with the text stored and the
                // fixed name "提醒".
                if (tv_theme.getText().toString() == null || tv_theme.getText().toString().isEmpty() || tv_theme.getText().toString().equals("闹钟")) {
                    clock = new Clock()
                            .setYear(year_select)
                            .setMonth(month_select)
                            .setDay(day_select)
                            .setDays(mapSelect)
                            .setMinute(np_minute.getSelect())
                            .setEnabled(1)
                            .setType(0)
                            .setHour(np_hour.getSelect())
                            .setText("")
                            .setName(tv_theme.getText().toString());

                }else {
                    clock = new Clock()
                            .setYear(year_select)
                            .setMonth(month_select)
                            .setDay(day_select)
                            .setDays(mapSelect)
                            .setMinute(np_minute.getSelect())
                            .setEnabled(1)
                            .setType(1)
                            .setHour(np_hour.getSelect())
                            .setText(tv_theme.getText().toString())
                            .setName("提醒");
                }

                // The clock is copied to a final local so the anonymous subscriber below can
                // capture it.
                final Clock finalClock = clock;
				// 输入的闹钟时间晚于当前时间时才发送请求；否则提示“设置的闹钟时间需晚于当前时间哟”
				// 获取当前时间
				if (year_select != 0 || month_select !=0 || day_select !=0) {
					long currentTime = Calendar.getInstance().getTimeInMillis();
					Calendar inputCalendar = Calendar.getInstance();
					inputCalendar.set(Calendar.YEAR, year_select);
					// Calendar months run from 0, while month_select runs from 1.
					inputCalendar.set(Calendar.MONTH, month_select - 1); //  0代表1月...11代表12月...
					inputCalendar.set(Calendar.DAY_OF_MONTH, day_select);
					inputCalendar.set(Calendar.HOUR_OF_DAY, clock.hour);
					inputCalendar.set(Calendar.MINUTE, clock.minute);
					inputCalendar.set(Calendar.SECOND, 0);
					inputCalendar.set(Calendar.MILLISECOND, 0);
					long specTime = inputCalendar.getTimeInMillis();
					// Seconds and milliseconds were zeroed above, so a time equal to the current
					// minute is also rejected. For example, 08:00 today chosen at 09:15 shows the
					// dialog and nothing is uploaded.
					if (currentTime >= specTime) {
                        new RemindDialog.Builder(mActivity)
                                .setBlackText("设置的闹钟时间需晚于当前时间哟")
                                .setButton("知道了", null)
                                .setCancelbal(true)
                                .setCanceledOnTouchOutside(true)
                                .show();
						return;
					}
				}

                // Every path below dismisses this dialog: a command result, a missing program id,
                // a failed upload result or an error.
                LoadingDialog.show(mActivity);
                Observable.create(new ObservableOnSubscribe<VipClockResult>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<VipClockResult> emitter) throws Exception {
                                String cloudBody = null;
                                // A new alarm gets a fixed body. An edit reuses the stored
                                // record's descriptors, so the upload updates that entry, and only
                                // passback changes to the new clock.
                                if (mRecord == null) {
                                    //新增且上报
                                    cloudBody = HiCloudSDKWrapper.setVIPPublic(
                                            new RecordBody()
                                                    .setContentType(TypeCode.Content.CLOCK.getValue())
                                                    .setDetail_url("0")
                                                    .setPassback(finalClock)
                                                    .setProductCode("HISVB")
                                                    .setProgram_id("0")
                                                    .setProvider("0")
                                                    .setWxpushsrc("0"));
                                } else {
                                    //修改且上报
                                    cloudBody = HiCloudSDKWrapper.setVIPPublic(
                                            new RecordBody()
                                                    .setContentType(mRecord.contentType)
                                                    .setDetail_url(mRecord.detail_url)
                                                    .setPassback(finalClock)
                                                    .setProductCode(mRecord.productCode)
                                                    .setProgram_id(mRecord.program_id)
                                                    .setProvider(mRecord.provider)
                                                    .setWxpushsrc(Integer.toString(mRecord.wxpushsrc)));
                                }
                                // 执行闹钟post接口
                                String data = HiCloudSDKWrapper.getVIPCloudService()
                                        .favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, cloudBody);
                                Logger.d(TAG, "添加闹钟 >>> " + data);
                                VipClockResult clockResult;
                                // Malformed JSON does not become an Rx error; instead an empty
                                // result is emitted, and the success check below judges it.
                                try {
                                    clockResult = new Gson().fromJson(data, VipClockResult.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    clockResult = new VipClockResult();
                                }
                                emitter.onNext(clockResult);
                                emitter.onComplete();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<VipClockResult>() {
                            @Override
                            public void accept(VipClockResult clockResult) throws Exception {
                                // Success needs error code 0 and at least one record. Only the
                                // first record's program_id is used.
                                if (clockResult != null && clockResult.errorCode == 0 && clockResult.records != null && !clockResult.records.isEmpty()) {
                                    String programID = clockResult.records.get(0).program_id;
                                    Logger.d(TAG, "programID：" + programID);
                                    if (programID != null && !programID.isEmpty()) {
                                        // 开启闹钟
                                        CmdUtil.init(mActivity).postCmd(mRecord == null ? CtrCmd.CTR_CMD_ID.SET_CLOCK : CtrCmd.CTR_CMD_ID.EDIT_CLOCK, Integer.parseInt(programID), new CmdUtil.CallBack() {
                                            @Override
                                            public void run(boolean isSuccess) {
                                                LoadingDialog.dismiss();
                                                if (isSuccess) {
                                                    if (mRecord != null) {
                                                        ToastUtil.showToast(mActivity, "修改闹钟成功");
                                                    } else {
                                                        ToastUtil.showToast(mActivity, "新增闹钟成功");
                                                    }
                                                    // The result can arrive after the user has left this
                                                    // screen, so the back-stack pop only happens while
                                                    // the fragment is still attached to a live activity.
                                                    if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {
														getFragmentManager().popBackStack();
                                                    }
                                                } else {
                                                    if (mRecord != null) {
                                                        ToastUtil.showToast(mActivity, "修改闹钟失败");
                                                    } else {
                                                        ToastUtil.showToast(mActivity, "新增闹钟失败");
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        LoadingDialog.dismiss();
                                        if (mRecord != null) {
                                            ToastUtil.showToast(mActivity, "修改闹钟失败");
                                        } else {
                                            ToastUtil.showToast(mActivity, "新增闹钟失败");
                                        }
                                    }
                                } else {
                                    LoadingDialog.dismiss();
                                    if (mRecord != null) {
                                        ToastUtil.showToast(mActivity, "修改闹钟失败");
                                    } else {
                                        ToastUtil.showToast(mActivity, "新增闹钟失败");
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // Errors thrown in the upload block on the IO thread arrive here on
                            // the main thread. They get the same failure message as a bad result.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                LoadingDialog.dismiss();
                                if (mRecord != null) {
                                    ToastUtil.showToast(mActivity, "修改闹钟失败");
                                } else {
                                    ToastUtil.showToast(mActivity, "新增闹钟失败");
                                }
                            }
                        });
                break;
            }
            case R.id.layout_date:
            // Picking a date switches the alarm to one-shot mode.
            DateSelectPopup
                    .getInstance()
                    .setListener(new DateSelectPopup.Listener() {
                        @Override
                        public void ensure(int year, int month, int day) {
                            year_select=year;
                            month_select=month;
                            day_select=day;
                            // Passing 0 clears every weekday button. Because a date is now set,
                            // the date label shows it rather than today.
                            setSelect(null,0);
                            Logger.d(TAG,year+"-"+month+"-"+day);
                        }
                    })
                    .show(mActivity,10);
                break;

        }
    }

    /**
     * Toggles one weekday (integer 1 to 7, with its button), or with integer 0 clears every
     * weekday and switches to one-shot mode. Either way it rewrites the summary label.
     */
    private void setSelect(Button button, Integer integer) {
        int day = 0;
        String select_cycle = "";
        // The loop covers all seven keys, not only the selected ones. A null entry is skipped, and
        // removing a key that is not there does nothing.
        if (integer == 0) {
            for (int key = 1; key <= 7; key++) {
                Button cb = mapSelect.get(key);
                if (cb != null) {
                    cb.setBackgroundResource(R.drawable.bg_circle_uncheck);
                    cb.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
                }
                mapSelect.remove(key);
            }
            select_cycle = cycle[0];

            // A date is kept only if all three parts are set; otherwise today's date is filled in.
            if (year_select != 0 && month_select != 0 && day_select != 0){
                mTvDate.setText(year_select+"-"+month_select+"-"+day_select);
            }else {
                setData();
            }
        } else {
            // A missing key means the day was off: it is turned on and the date is cleared. A
            // present key means the day was on: it is turned off, and the date stays at 0.
            Button cb = mapSelect.get(integer);
            if (cb == null) {
                mapSelect.put(integer, button);
                button.setBackgroundResource(R.drawable.bg_circle_checked);
                button.setTextColor(mActivity.getResources().getColor(R.color.text_selected));

                // One-shot and weekly modes exclude each other, so selecting any weekday drops the
                // date and blanks its label.
                year_select=0;
                month_select=0;
                day_select=0;
                mTvDate.setText("");
            } else {
                mapSelect.remove(integer);
                cb.setBackgroundResource(R.drawable.bg_circle_uncheck);
                cb.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
            }

            // cc doubles from i=2 on, so it matches dayList: Monday 1, Tuesday 2, and up to Sunday
            // 64. For example, Monday, Wednesday and Friday give 1 + 4 + 16 = 21, and the label
            // becomes "每" followed by the three names joined by "、".
            int cc = 1;
            for (int i = 1; i < 8; i++) {
                button = mapSelect.get(i);
                if (i > 1) cc = cc * 2;
                if (button != null) {
                    day = day + cc;

                    if (select_cycle == null || select_cycle.isEmpty()) {
                        select_cycle = "每" + cycle[i];
                    } else {
                        select_cycle = select_cycle + "、" + cycle[i];
                    }
                }
            }

            // An empty selection after a toggle-off goes back to one-shot mode with today's date.
            // Otherwise the masks 31 (Monday to Friday), 127 (every day) and 96 (Saturday and
            // Sunday) get fixed labels, and any other mask gets "提醒" appended.
            if (select_cycle == null || select_cycle.isEmpty()) {
                select_cycle = getString(R.string.Once);
                setData();
            }else if (day ==  0b11111) {    //工作日 31
                select_cycle = "工作日提醒";
            }else if (day == 0b1111111) { //每天 127
                select_cycle = "每天提醒";
            }else if (day == 0b1100000) { //非工作日 96
                select_cycle = "非工作日提醒";
            } else{
                select_cycle += "提醒";
            }
        }
        tv_clock_selected.setText(select_cycle);
    }

    /**
     * Sets the one-shot date to today, converting Calendar's 0-based month to the 1-based month
     * that the rest of the class uses.
     */
    private void setData() {
        Calendar calendar = Calendar.getInstance();

        year_select =  calendar.get(Calendar.YEAR);
        month_select =  calendar.get(Calendar.MONTH) +1;//月份是从0开始的
        day_select = calendar.get(Calendar.DATE);

        mTvDate.setText(year_select+"-"+month_select+"-"+day_select);
    }
}
