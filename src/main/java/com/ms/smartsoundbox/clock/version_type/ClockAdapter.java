/*
 * Binds each ClockResult row of the alarm list. Each row shows the time, a label and a repeat
 * description decoded from the clock's weekday bitmask or date, and the switch shows off for
 * disabled or expired one-shot alarms. Tapping the switch first checks that a soundbox is bound,
 * online and not in TV companion mode. An expired one-shot alarm is moved to its next occurrence
 * and handed to the host activity's edit page instead of being toggled. Otherwise the flipped
 * enabled flag is uploaded off the main thread; success posts an EDIT_CLOCK command to the device,
 * and failure restores the flag.
 */
package com.ms.smartsoundbox.clock.version_type;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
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
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class ClockAdapter extends BaseRecyclerAdapter<ClockResult> {

    private ClockTypeActivity mActivity;
    /**
     * Repeat labels indexed by weekday: slot 0 is the one-time label and slots 1..7 run Monday to
     * Sunday, matching bit j-1 of Clock.days as decoded in convert.
     */
    private String[] cycle;

    public ClockAdapter(ClockTypeActivity activity) {
        super(activity);
        mActivity = activity;
        cycle = new String[]{activity.getString(R.string.Once), activity.getString(R.string.Monday), activity.getString(R.string.Tuesdays), activity.getString(R.string.Wednesdays), activity.getString(R.string.Thursdays), activity.getString(R.string.Fridays), activity.getString(R.string.Saturdays), activity.getString(R.string.Sundays)};
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_clock;
    }

    /**
     * Fills one row from recordResult.passback. Any exception while binding is caught and printed,
     * so one malformed clock leaves its row partly bound instead of breaking the list.
     */
    @Override
    protected void convert(final Holder holder, ClockResult recordResult, final int position) {
        try {
            final String program_id = recordResult.program_id;
            final Clock clock = recordResult.passback;


            int hour = clock.hour;
            int minute = clock.minute;
            // hour % 24 keeps an out-of-range hour displayable, e.g. 25 shows as 01.
            TextView tvTime = holder.setText(R.id.tv_clock_date, String.format("%02d:%02d", hour % 24, minute));// 时间
            String name;
            // Custom text replaces the name only for a non-zero type and only when the text is
            // neither blank nor the literal string "null"; otherwise the clock's name is shown.
            if (clock.type != 0 && clock.text != null && !clock.text.isEmpty() && !clock.text.trim().isEmpty() && !clock.text.trim().equals("null")) {
                name = clock.text;
            } else {
                name = clock.name;
            }

            String c;
            if (clock.days != 0) {
                int i = clock.days;
                // Pads the binary form of days to seven digits, e.g. 31 -> "11111" -> "0011111".
                // The leading space fills index 0 of the split, so the digits sit at indices 1..7.
                String b = Integer.toBinaryString(i);
                b = String.format("%07d", Integer.parseInt(b));
                String[] bits = (" " + b).split("");
                // 把二进制每一位拆分成字符串数组
                int baseNum = 1; // 基数
                int sum = 0; // 二进制转换为10进制后的数值
                c = "";
                // bits[8 - j] walks from the last digit (bit 0, Monday) to the first (bit 6,
                // Sunday) while baseNum doubles. Day j therefore maps to cycle[j], and sum
                // rebuilds the mask; for 0011111 this joins Monday to Friday with 、 after a
                // leading 每, and sum is 31.
                for (int j = 1; j < bits.length; j++) {
                    String aBit = bits[8 - j];
                    if (j > 1) {
                        baseNum *= 2;
                    }
                    if (aBit.equals("1")) {
                        sum = sum + baseNum;
                        if (c != null && !c.isEmpty()) {
                            c = c + "、" + cycle[j];
                        } else {
                            c = "每" + cycle[j];
                        }
                    }
                }

                if (c != null && !c.isEmpty()) {
                    // Whole-week patterns replace the joined list: 31 is Monday to Friday
                    // (workdays), 127 is every day, and 96 is Saturday plus Sunday (non-workdays).
                    // Any other sum keeps the list.
                    if (sum == 31) {//0011111
                        c = "工作日提醒";
                    } else if (sum == 127) {//1111111
                        c = "每天提醒";
                    } else if (sum == 96) {//1100000
                        c = "非工作日提醒";

                    }
                } else {
                    c = cycle[0];
                }
            } else {
                // Without repeat days, a set month and day show as a date such as 3月15日; if either
                // is zero, the one-time label is used.
                if (clock.month != 0 && clock.day != 0) {
                    c = clock.month + "月" + clock.day + "日";
                } else {
                    c = cycle[0];
                }
            }
            holder.setText(R.id.tv_remind, name + "\t" + c);


            //开关：1打开  0关闭
            int enable = clock.enabled;
            // An expired one-shot alarm shows as off whatever its enabled flag, so the row never
            // looks armed for a time that has passed.
            if (isInvalid(clock)) {//如果已经过期那么就显示为关闭
                Log.e(TAG, "convert: " + new Gson().toJson(clock));
                holder.setImage(R.id.iv_switch_clock, R.drawable.switch_off);
                tvTime.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
            } else {
                if (enable == 0) {
                    Log.e(TAG, "convert: " + new Gson().toJson(clock));
                    holder.setImage(R.id.iv_switch_clock, R.drawable.switch_off);
                    tvTime.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
                } else {
                    holder.setImage(R.id.iv_switch_clock, R.drawable.switch_on);
                    tvTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                }
            }

            // The listener reads the clock and enable values captured at bind time. The three
            // guards below return before anything is changed.
            holder.initView(R.id.iv_switch_clock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity != null && !mActivity.isFinishing() && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                    if (!SmartHomeMgrJhl.getInstance(mContext).isOnline) {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.offline));
                        return;
                    }
                    if (SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle) {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.tvcompanion_mode));
                        return;
                    }

                    // One-shot alarm: its absolute time is rebuilt from year, month, day, hour and
                    // minute (Calendar months are 0-based, hence month - 1) to check whether it
                    // already fired.
                    if (clock.repeat == 0) {
                        Calendar clockCalendar = Calendar.getInstance();
                        clockCalendar.set(Calendar.YEAR, clock.year);
                        clockCalendar.set(Calendar.MONTH, clock.month - 1);
                        clockCalendar.set(Calendar.DAY_OF_MONTH, clock.day);
                        clockCalendar.set(Calendar.HOUR_OF_DAY, clock.hour);
                        clockCalendar.set(Calendar.MINUTE, clock.minute);
                        clockCalendar.set(Calendar.SECOND, 0);
                        clockCalendar.set(Calendar.MILLISECOND, 0);
                        long clockTime = clockCalendar.getTimeInMillis();
                        long time = System.currentTimeMillis();
                        if (clockTime <= time) {//点击开启之前，如果闹钟已经过期了那么就提示重新设置时间
                            // Moves the alarm to today at the same hour and minute, or to tomorrow
                            // if that time is already past; e.g. at 09:00 an 08:30 alarm becomes
                            // tomorrow 08:30.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, clock.hour);
                            calendar.set(Calendar.MINUTE, clock.minute);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            long tempTime = calendar.getTimeInMillis();

                            if (tempTime < time) {//明天
                                // Setting DAY_OF_MONTH to day + 1 relies on the lenient Calendar
                                // rolling into the next month or year, e.g. Jan 31 becomes Feb 1.
                                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                            }
                            clock.year = calendar.get(Calendar.YEAR);
                            clock.month = calendar.get(Calendar.MONTH) + 1;
                            clock.day = calendar.get(Calendar.DAY_OF_MONTH);

                            // The rescheduled clock goes to page 1 (add/edit), so the user
                            // confirms a new time instead of enabling a past alarm.
                            recordResult.passback = clock;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", recordResult);
                            mActivity.switchFragment(1, bundle);
                            return;
                        }
                    }

                    // The flag is flipped on the shared clock before upload so the passback
                    // carries the new state. The old value in enable is passed on so setEnable can
                    // restore it on failure.
                    if (enable == 0) {
                        clock.enabled = 1;
                    } else {
                        clock.enabled = 0;
                    }
                    // The callback runs after the device command and closes the loading dialog.
                    setEnable(program_id, clock, view, enable, position, new CmdUtil.CallBack() {
                        @Override
                        public void run(boolean success) {
                            LoadingDialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a one-shot alarm whose scheduled minute is earlier than now; repeating alarms
     * (repeat != 0) never count as expired.
     */
    private boolean isInvalid(Clock clock) {
        if (clock != null && clock.repeat != 0) {
            return false;
        }
        Calendar calendar1 = Calendar.getInstance();
        long currentTimeMillis = calendar1.getTimeInMillis();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, clock.year);
        calendar2.set(Calendar.MONTH, clock.month - 1);
        calendar2.set(Calendar.DAY_OF_MONTH, clock.day);
        calendar2.set(Calendar.HOUR_OF_DAY, clock.hour);
        calendar2.set(Calendar.MINUTE, clock.minute);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        long res = calendar2.getTimeInMillis() - currentTimeMillis;
        return res < 0;
    }


    /**
     * Uploads the clock as a CLOCK record on an IO thread and handles the reply on the main
     * thread. enable is the state before the toggle; it picks the new switch image and is the
     * value calendarTemp.enabled is rolled back to.
     */
    private void setEnable(String program_id, final Clock calendarTemp, final View switchView, final int enable, final int position, CmdUtil.CallBack callBack) {//设置闹钟开关
        LoadingDialog.show((Activity) mContext, "正在设置闹钟");
        try {
            Observable.create(new ObservableOnSubscribe<VipClockResult>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<VipClockResult> emitter) throws Exception {
                    RecordBody recordBody = new RecordBody().setContentType(TypeCode.Content.CLOCK.getValue())
                            .setDetail_url("0").setPassback(calendarTemp).setProductCode("HISVB")
                            .setProgram_id(program_id).setProvider("0").setWxpushsrc("0");
                    // setVIPPublic turns the record into the command string sent by
                    // favoriteUpload, and the raw reply is logged before parsing.
                    String cmd = HiCloudSDKWrapper.setVIPPublic(recordBody);
                    String str = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, cmd);
                    Logger.d(TAG, "修改闹钟状态 >>> " + str);
                    VipClockResult result;
                    // Unparseable JSON becomes an empty VipClockResult, so the subscriber still
                    // receives one item instead of taking the error path.
                    try {
                        result = new Gson().fromJson(str, VipClockResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        result = new VipClockResult();
                    }
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipClockResult>() {
                @Override
                public void accept(VipClockResult vipClockResult) throws Exception {
                    // Success needs errorCode 0 and at least one returned record. The switch image
                    // then shows the new state (an old enable of 0 means now on), and
                    // notifyItemChanged rebinds the row from the updated clock.
                    if (vipClockResult != null && vipClockResult.errorCode == 0 && vipClockResult.records != null && !vipClockResult.records.isEmpty()) {
                        ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态成功");
                        if (enable == 0) {
                            ((ImageView) switchView).setImageResource(R.drawable.switch_on);
                        } else {
                            ((ImageView) switchView).setImageResource(R.drawable.switch_off);
                        }

                        //刷新列表项
                        notifyItemChanged(position);

                        //修改设备端的
                        String program_id = vipClockResult.records.get(0).program_id;
                        // The device command needs a numeric id from the first returned record.
                        // Ids that are empty or longer than 10 characters are reported as failure
                        // instead of being parsed.
                        if (program_id == null || program_id.isEmpty() || program_id.length() > 10) {
                            ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态失败");
                        } else {
                            CmdUtil.init(mContext).postCmd(CtrCmd.CTR_CMD_ID.EDIT_CLOCK, Integer.parseInt(program_id), callBack);
                        }
                    } else {
                        // Rolls the flag back so a later rebind shows the state that is still
                        // stored.
                        calendarTemp.enabled = enable;
                        ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态失败");
                    }
                    // The dialog is dismissed here as well as in the command callback, so it
                    // closes even when no device command is posted.
                    LoadingDialog.dismiss();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    // A thrown upload or parsing error also restores the previous flag.
                    calendarTemp.enabled = enable;
                    ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态失败");
                    LoadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
