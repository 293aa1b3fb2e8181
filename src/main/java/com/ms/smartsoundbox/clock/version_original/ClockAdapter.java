/*
 * Binds each cloud alarm record to a list row and lets the row's switch turn the alarm on or off.
 * convert builds the time text, a description line from the alarm's text or name plus its repeat
 * days or date, and the switch image; one-shot alarms already in the past are drawn as off. A tap
 * first checks that the speaker is bound, online and not in TV companion mode. It then either
 * sends a past one-shot alarm to the edit page with a moved-forward date, or flips enabled and
 * hands it to setEnable. setEnable uploads the changed alarm on an IO thread, updates the row on
 * the main thread, asks the device to reload the alarm on success and restores the previous
 * enabled value on failure.
 */
package com.ms.smartsoundbox.clock.version_original;

import android.app.Activity;
import android.os.Bundle;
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

    /**
     * Labels indexed by weekday bit: index 0 is the once label and 1 to 7 the weekdays, so bit k-1
     * of Clock.days is named by index k.
     */
    private String[] cycle;
    private ClockActivity mActivity;

    public ClockAdapter(ClockActivity context) {
        super(context);
        mActivity = context;
        cycle = new String[]{context.getString(R.string.Once), context.getString(R.string.Monday),
                context.getString(R.string.Tuesdays), context.getString(R.string.Wednesdays),
                context.getString(R.string.Thursdays), context.getString(R.string.Fridays),
                context.getString(R.string.Saturdays), context.getString(R.string.Sundays)};
    }

    @Override
    protected void convert(BaseRecyclerAdapter.Holder holder, ClockResult s, final int position) {

        // Any exception while binding is caught and printed, which can leave that row only partly
        // filled.
        try {
            final String programId = s.program_id;
            final Clock clock = s.passback;
            int hour = clock.hour;
            int minute = clock.minute;
            // hour % 24 keeps a stored 24 from showing as 24:00; both parts are padded to two
            // digits, so 7 and 5 give 07:05.
            TextView tvTime = holder.setText(R.id.tv_clock_date, String.format("%02d:%02d", hour % 24, minute));

            // Records whether a repeat or date label was written; if none was, the once label is
            // used below.
            boolean intervals = false;

            String detail = "";

            // Type 0 always shows the name; other types prefer the text message and fall back to
            // the name when the text is null or only whitespace.
            if (clock.type == 0) {
                detail = clock.name;
            } else {
                if (clock.text == null || clock.text.isEmpty() || clock.text.trim().isEmpty()) {
                    detail = clock.name;

                } else {
                    detail = clock.text;
                }
            }

            if (clock.days != 0) {
                // 按二进制位从低到高对应周一到周日
                int k = 1;
                int sum = 0;
                String day = "";
                intervals = true;
                String lday;
                StringBuilder sb = new StringBuilder();
                sb.append(detail).append("\t");
                // The binary digits of days are read as a decimal number and zero-padded to seven
                // places, so 5 becomes 0000101. With the leading space, the loop reads split[8 -
                // i], so i = 1 takes the last, lowest digit and i = 7 the first.
                String days = String.format("%07d", Integer.parseInt(Integer.toBinaryString(clock.days)));
                String[] split = (" " + days).split("");
                for (int i = 1; i < split.length; i++) {

                    // k equals 2^(i-1) at step i, so sum rebuilds the bitmask while cycle[i] names
                    // that bit's weekday. Example: days 5 matches i = 1 and i = 3, giving sum 5
                    // and 每 followed by the Monday and Wednesday labels joined by 、.
                    String aBit = split[8 - i];
                    if (i > 1) {
                        k *= 2;
                    }
                    if (aBit.equals("1")) {
                        sum += k;
                        if (day == null || day.isEmpty()) {
                            day = "每" + cycle[i];
                        } else {
                            day += "、" + cycle[i];
                        }
                    }

                }
                if ((day != null && (!day.isEmpty()))) {
                    lday = day;
                    // Special sums replace the day list: 31 is bits 0 to 4, the first five
                    // weekdays; 127 is all seven; 96 is bits 5 and 6, the last two.
                    if (sum == 31) {
                        lday = "工作日提醒";
                    } else if (sum == 127) {
                        lday = "每天提醒";
                    } else if (sum == 96) {
                        lday = "非工作日提醒";
                    }
                } else {
                    lday = cycle[0];
                }

                holder.setText(R.id.tv_remind, sb.append(lday).toString());

            } else {
                // With no repeat days, a date is shown only when both month and day are non-zero.
                if (clock.month != 0 && clock.day != 0) {
                    intervals = true;
                    holder.setText(R.id.tv_remind, detail + "\t" + clock.month + "月" + clock.day + "日");
                }

            }

            if (!intervals) {
                holder.setText(R.id.tv_remind, detail + "\t" + cycle[0]);
            }
            final int enabled = clock.enabled;
            // The row looks off when the alarm is disabled, or when it is a one-shot alarm already
            // in the past even though enabled is still 1.
            if (enabled == 0 || isInvalid(clock)) {
                holder.setImage(R.id.iv_switch_clock, R.drawable.switch_off);
                tvTime.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
            } else {
                holder.setImage(R.id.iv_switch_clock, R.drawable.switch_on);
                tvTime.setTextColor(mActivity.getResources().getColor(R.color.text_black));
            }

            View initView = holder.initView(R.id.iv_switch_clock);
            initView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each guard shows a message and returns, so nothing is sent while the speaker
                    // is unbound, offline or in TV companion mode.
                    if (mActivity != null && !mActivity.isFinishing()
                            && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                    boolean isOnline = SmartHomeMgrJhl.getInstance(mContext).isOnline;
                    if (!isOnline) {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.offline));
                        return;
                    }
                    if (SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle) {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.tvcompanion_mode));
                        return;
                    }
                    // 不重复的闹钟已过期时，顺延日期后进入编辑页面
                    if (clock.repeat == 0) {
                        // Builds the one-shot alarm's full date and time to test whether it has
                        // already passed.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, clock.year);
                        c.set(Calendar.MONTH, clock.month - 1);
                        c.set(Calendar.DAY_OF_MONTH, clock.day);
                        c.set(Calendar.HOUR_OF_DAY, clock.hour);
                        c.set(Calendar.MINUTE, clock.minute);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                            // A passed one-shot alarm moves to today at its hour and minute, or to
                            // tomorrow if that time is gone too. Calendar's lenient fields roll
                            // the day over, so the 31st becomes the 1st of the next month.
                            // Example: at 10:00 an 08:00 alarm moves to tomorrow, while a 12:00
                            // alarm stays today.
                            Calendar n = Calendar.getInstance();
                            n.set(Calendar.HOUR_OF_DAY, clock.hour);
                            n.set(Calendar.MINUTE, clock.minute);
                            n.set(Calendar.SECOND, 0);
                            n.set(Calendar.MILLISECOND, 0);
                            if (n.getTimeInMillis() < System.currentTimeMillis()) {
                                // 如果此闹钟设定时间已经过了，顺延至下一天
                                n.set(Calendar.DAY_OF_MONTH, n.get(Calendar.DAY_OF_MONTH) + 1);
                            }
                            // The new date is written into the row's own item before it goes to
                            // the edit page under the key record; the switch state is not changed
                            // on this path.
                            clock.year = n.get(Calendar.YEAR);
                            clock.month = n.get(Calendar.MONTH) + 1;
                            clock.day = n.get(Calendar.DAY_OF_MONTH);
                            s.passback = clock;
                            Bundle args = new Bundle();
                            args.putSerializable("record", s);
                            mActivity.switchFragment(1, args);
                            return;
                        }
                    }
                    //执行 更新
                    if (enabled == 0) {
                        // enabled is flipped before the request, while the captured old value is
                        // passed on so setEnable can restore it on failure.
                        clock.enabled = 1;
                    } else {
                        clock.enabled = 0;
                    }
                    // The callback dismisses the loading dialog once the device command reports
                    // back.
                    setEnable(programId, clock, v, enabled, position, new CmdUtil.CallBack() {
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
     * True only for a non-repeating alarm whose scheduled minute lies before now; repeating alarms
     * are never invalid. month - 1 converts to Calendar's 0-based month.
     */
    private boolean isInvalid(Clock clock) {
        if (clock != null && clock.repeat != 0) {
            return false;
        }
        Calendar n = Calendar.getInstance();
        long currentTimeMillis = n.getTimeInMillis();
        n.set(Calendar.YEAR, clock.year);
        n.set(Calendar.MONTH, clock.month - 1);
        n.set(Calendar.DAY_OF_MONTH, clock.day);
        n.set(Calendar.HOUR_OF_DAY, clock.hour);
        n.set(Calendar.MINUTE, clock.minute);
        n.set(Calendar.SECOND, 0);
        n.set(Calendar.MILLISECOND, 0);
        long res = (n.getTimeInMillis() - currentTimeMillis);
        return res < 0;
    }


    private void setEnable(final String programId, final Clock clock, final View v, final int enable, final int position, final CmdUtil.CallBack callBack) {
        // The dialog stays up until a result handler or the device command callback dismisses it.
        LoadingDialog.show((Activity) mContext, "正在设置闹钟");

        try {
            // The upload runs on an IO thread and the result is handled on the main thread, where
            // views may be touched.
            Observable.create(new ObservableOnSubscribe<VipClockResult>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<VipClockResult> e) throws Exception {
                    // The record is identified by programId and carries the edited Clock, with its
                    // new enabled value, as passback.
                    RecordBody bean = new RecordBody()
                            .setContentType(TypeCode.Content.CLOCK.getValue())
                            .setDetail_url("0")
                            .setPassback(clock)
                            .setProductCode("HISVB")
                            .setProgram_id(programId)
                            .setProvider("0")
                            .setWxpushsrc("0");
                    String json = HiCloudSDKWrapper.setVIPPublic(bean);
                    String result = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload
                            (HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, json);
                    Logger.d(TAG, "修改闹钟状态 >>> " + result);
                    VipClockResult vipClockResult;
                    // Unparseable JSON becomes an empty result whose records list is null, so the
                    // handler below treats it as a failure.
                    try {
                        vipClockResult = new Gson().fromJson(result, VipClockResult.class);
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        vipClockResult = new VipClockResult();
                    }
                    e.onNext(vipClockResult);
                    e.onComplete();
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<VipClockResult>() {
                        @Override
                        public void accept(VipClockResult vipClockResult) throws Exception {
                            // Success needs errorCode 0 and at least one returned record.
                            if (vipClockResult != null && vipClockResult.errorCode == 0 && vipClockResult.records != null &&
                                    !vipClockResult.records.isEmpty()) {
                                ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态成功");
                                // enable is the value from before the flip, so 0 means the alarm
                                // was just turned on.
                                if (enable == 0) {
                                    ((ImageView) v).setImageResource(R.drawable.switch_on);
                                } else {
                                    ((ImageView) v).setImageResource(R.drawable.switch_off);
                                }
                                // Rebinding the row makes convert redraw it from the
                                // already-flipped clock.enabled.
                                notifyItemChanged(position);

                                ClockResult clockResult = vipClockResult.records.get(0);
                                String program_id = clockResult.program_id;
                                // The returned program_id must be non-empty and at most 10
                                // characters, the digit count of the largest int, before it is
                                // parsed and sent with the EDIT_CLOCK command.
                                if (program_id != null && !program_id.isEmpty() && program_id.length() <= 10) {
                                    CmdUtil.init(mContext).postCmd(CtrCmd.CTR_CMD_ID.EDIT_CLOCK, Integer.parseInt(program_id), callBack);
                                } else {
                                    ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态失败");
                                }
                            } else {
                                // Restores the enabled value from before the tap, so the item
                                // matches its state before the switch was pressed.
                                clock.enabled = enable;
                                ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态失败");
                            }
                            LoadingDialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // An error in the upload or parsing also restores the previous enabled
                            // value.
                            clock.enabled = enable;
                            ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), "修改闹钟状态失败");
                            LoadingDialog.dismiss();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_clock;
    }

}
