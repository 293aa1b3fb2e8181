/*
 * Shows a single shared date-picker dialog with linked year, month and day wheels, and reports the
 * chosen date to a Listener when the confirm button is pressed. The constructor records today's
 * date and init builds the dialog and fills the wheels. When a higher wheel moves, its listener
 * rebuilds the lists below it, so the month and day choices always fit the chosen year and month.
 * With showBeforeTime false the wheels offer only today and later dates; with it true, only today
 * and earlier. Every way of closing goes through dismiss, which drops the views and the instance,
 * so the next getInstance starts again from the current date.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSelectPopup implements View.OnClickListener {
    private static final String TAG = "DateSelectPopup";
    private static DateSelectPopup mInstance;
    private Dialog mDialog;
    private WheelPicker pickerYear, pickerMonth, pickerDay;
    /**
     * Today's date, recorded once per instance; the month is 1-based, unlike Calendar.MONTH.
     */
    private final int year_now, month_now, day_now;
    /**
     * The current selection, month 1-based, kept in step by the wheel listeners and passed
     * unchanged to Listener.ensure.
     */
    private int yearSelect, monthSelect, daySelect;
    private Listener listener;
    private String mStrRemind;
    private TextView tv_remind;
    private boolean showBeforeTime;//是否可以选择之前的时间，默认是false

    public interface Listener {
        /**
         * Receives the confirmed date with a 1-based month, so January arrives as 1.
         */
        void ensure(int yearSelect, int monthSelect, int daySelect);
    }

    private DateSelectPopup() {
        Calendar calendar = Calendar.getInstance();
        year_now = calendar.get(Calendar.YEAR);
        month_now = calendar.get(Calendar.MONTH) + 1;
        day_now = calendar.get(Calendar.DAY_OF_MONTH);
        yearSelect = year_now;
        monthSelect = month_now;
        daySelect = day_now;
    }

    /**
     * After dismiss clears mInstance, the next call builds a new instance with a freshly read
     * today's date.
     */
    public static DateSelectPopup getInstance() {
        if (mInstance == null) {
            mInstance = new DateSelectPopup();
        }
        return mInstance;
    }

    /**
     * Takes a 0-based month. The day is set to 1 first so that changing the month cannot roll
     * over: left on day 31, setting February would carry the date into March and give 31 instead
     * of 28 or 29.
     */
    private int getDaysCount(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * Reads mStrRemind and showBeforeTime only here, so both must be set beforehand. Builds
     * nothing for a null or finishing activity.
     */
    private void init(Activity activity, int yearRange) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_date_select);
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_ensure).setOnClickListener(this);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        tv_remind = mDialog.findViewById(R.id.tv_remind);
        tv_remind.setText(mStrRemind);
        pickerYear = mDialog.findViewById(R.id.pick_year);
        pickerMonth = mDialog.findViewById(R.id.pick_month);
        pickerDay = mDialog.findViewById(R.id.pick_day);

        List<String> listYear = new ArrayList<>();
        //是否过滤之前的时间
        if (showBeforeTime) {//显示之前的时间
            // Past mode lists yearRange + 1 years ending at this year, inserted at the front so
            // they run ascending; with yearRange 2 and this year Y it gives Y-2, Y-1, Y.
            for (int i = 0; i <= yearRange; i++) {
                listYear.add(0, Integer.toString(year_now - i));
            }
        } else {//隐藏之前的时间
            // Future mode lists yearRange years starting at this year, so a yearRange of 0 leaves
            // the wheel empty.
            for (int i = 0; i < yearRange; i++) {
                listYear.add(Integer.toString(year_now + i));
            }
        }
        pickerYear.setDataList(listYear);
        pickerYear.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                // Reads the lower wheels before rebuilding them so their current choices carry
                // into the new lists; setDayList takes a 0-based month, hence monthSelect - 1.
                yearSelect = Integer.parseInt(item);
                if (pickerMonth != null) {
                    monthSelect = Integer.parseInt(pickerMonth.getSelectString());
                }
                if (pickerDay != null) {
                    daySelect = Integer.parseInt(pickerDay.getSelectString());
                }
                setMonthList(yearSelect);
                setDayList(yearSelect, monthSelect - 1);
            }
        });

        // Fills the month and day wheels for today's year and month, matching the initial
        // selection set by the constructor.
        List<String> listMonth = setMonthList(year_now);
        pickerMonth.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                Logger.d(TAG, "onSelect() " + item);
                monthSelect = Integer.parseInt(item);
                if (pickerDay != null) {
                    daySelect = Integer.parseInt(pickerDay.getSelectString());
                }
                setDayList(yearSelect, monthSelect - 1);
            }
        });

        List<String> listDay = setDayList(year_now, month_now - 1);
        pickerDay.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                daySelect = Integer.parseInt(item);
            }
        });
        //显示当前时间设置默认选择时间
        if (showBeforeTime) {
            // In past mode today is the last entry of each list, so selecting the last positions
            // shows today's date.
            pickerDay.setSelected(listDay.size() - 1);
        }
        if (showBeforeTime) {
            pickerYear.setSelected(listYear.size() - 1);
        }
        if (showBeforeTime) {
            pickerMonth.setSelected(listMonth.size() - 1);
        }
    }

    private List<String> setMonthList(int selectYear) {
        List<String> listMonth = new ArrayList<>();
        // The current year starts at this month in future mode and stops at it in past mode; other
        // years keep all twelve months.
        int start = 0;
        if (selectYear == year_now) {//是当前年，从当前月开始
            start = month_now - 1;
        } else if (showBeforeTime) {//包含以前的月
            start = 11;
        }

        // Past mode builds 1..start+1 ascending by inserting at the front; future mode builds
        // start+1..12.
        if (showBeforeTime) {//显示以前的月
            for (int i = start; i >= 0; i--) {
                listMonth.add(0, Integer.toString(i + 1));
            }
        } else {
            for (int i = start; i < 12; i++) {
                listMonth.add(Integer.toString(i + 1));
            }
        }
        Logger.d(TAG, "monthSelect "+monthSelect);
        pickerMonth.setDataList(listMonth);
        if (showBeforeTime) {
            // In past mode the current year's list ends at month_now, so a later month clamps to
            // the last position, month_now - 1.
            if (selectYear == year_now && monthSelect >= month_now) {
                if(monthSelect >= month_now){
                    pickerMonth.setSelected(month_now - 1);
                }else{
                    pickerMonth.setSelected(monthSelect - 1);
                }
            } else {
                pickerMonth.setSelected(monthSelect - 1);
            }
        } else {
            if (selectYear != year_now) {
                pickerMonth.setSelected(monthSelect - 1);
            } else {
                // This list starts at month_now, so the position is monthSelect - month_now: with
                // month_now 5 and monthSelect 8 that is position 3, entry 8. Earlier months fall
                // back to position 0.
                if (monthSelect >= month_now) {
                    pickerMonth.setSelected(monthSelect - month_now);
                } else {
                    pickerMonth.setSelected(0);
                }
            }
        }
        return listMonth;
    }

    /**
     * Rebuilds the day wheel for a 0-based month and maps daySelect onto it.
     */
    private List<String> setDayList(int selectYear, int selectMonth) {
        List<String> listDay = new ArrayList<>();
        int daysCount = getDaysCount(selectYear, selectMonth);

        int start = 1;
        // In the current month, future mode starts at today and past mode stops at today; other
        // months cover all daysCount days.
        if (selectYear == year_now && (selectMonth + 1) == month_now) {//当前月，从当前日期开始
            start = day_now;
        } else if (showBeforeTime) {
            start = daysCount;
        }

        if (showBeforeTime) {//显示之前的天数
            for (int i = start; i > 0; i--) {
                listDay.add(0, Integer.toString(i));
            }
        } else {
            for (int i = start; i <= daysCount; i++) {
                listDay.add(Integer.toString(i));
            }
        }

        pickerDay.setDataList(listDay);
        if (showBeforeTime) {
            // The past-mode list is 1..size, so a day beyond it clamps to the last position.
            if (daySelect >= listDay.size()) {
                pickerDay.setSelected(listDay.size() - 1);
            } else {
                pickerDay.setSelected(daySelect - 1);
            }
        } else {
            // A day at or past the month's end clamps to the last entry, for example day 31 kept
            // after switching to a 30-day month.
            if (daySelect >= daysCount) {
                pickerDay.setSelected(listDay.size() - 1);
            } else if (selectYear == year_now && (selectMonth + 1) == month_now) {//当前月
                if (daySelect <= day_now) {
                    pickerDay.setSelected(0);
                } else {
                    pickerDay.setSelected(daySelect - day_now);
                }
            } else {
                pickerDay.setSelected(daySelect - 1);
            }
        }
        return listDay;
    }

    /**
     * Sets the mode before init reads it. An existing dialog is reused unchanged, so
     * showBeforeTime and yearRange only matter when the dialog is built. If init built nothing,
     * the next call throws, and the catch resets the popup through dismiss.
     */
    public void show(Activity activity, boolean showBeforeTime, int yearRange) {
        try {
            this.showBeforeTime = showBeforeTime;
            if (mDialog == null) {
                init(activity, yearRange);
            }
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public void show(Activity activity, int yearRange) {
        this.show(activity, false, yearRange);
    }

    /**
     * Both setters return mInstance for chaining, as in
     * getInstance().setRemind(text).setListener(l).show(activity, 1).
     */
    public DateSelectPopup setListener(Listener listener) {
        this.listener = listener;
        return mInstance;
    }

    public DateSelectPopup setRemind(String mStrRemind) {
        this.mStrRemind = mStrRemind;
        return mInstance;
    }

    /**
     * Releases the dialog, views and listener, then clears the singleton. The dialog's dismiss
     * listener also routes here; when mDialog is already null, only mInstance is cleared.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            pickerMonth = null;
            pickerYear = null;
            pickerDay = null;
            listener = null;
            tv_remind = null;
        }
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.layout_blank:
                dismiss();
                break;
            // Reports the stored selection with a 1-based month, then closes; dismiss clears the
            // listener, so it fires at most once per dialog.
            case R.id.btn_ensure:
                if (listener != null) {
                    listener.ensure(yearSelect, monthSelect, daySelect);
                }
                dismiss();
                break;
        }
    }
}
