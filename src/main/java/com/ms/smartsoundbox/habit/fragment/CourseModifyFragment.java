/*
 * Lets the user edit one habit course record for the sound box and save it to the VIP cloud.
 * initView takes the record from the arguments bundle under "course_record", and update copies its
 * passback fields into the row labels. onViewClick either hands the same record to another
 * fragment through HabitActivity.switchFragment or edits it in place through popups. Saving checks
 * the bound sound box and the fields, uploads the record on an io thread, then posts a change
 * command to the sound box. The switch record fetched by loadSwitchData decides whether the user
 * is then asked to turn the habit feature on, which uploadSwitch does.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.habit.data.Status;
import com.ms.smartsoundbox.habit.data.StatusResult;
import com.ms.smartsoundbox.habit.data.VipCourseResult;
import com.ms.smartsoundbox.habit.data.VipStatusResult;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.MultipleSelectPopup;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.selectPopup.SelectPopup;
import com.ms.smartsoundbox.widget.selectPopup.SelectTwoPopup;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The popups write straight into mRecord.passback, and save uploads whatever that object holds at
 * the time.
 */
public class CourseModifyFragment extends BaseFragment {
    public static final String TAG = "CourseModifyFragment";
    /**
     * Labels indexed like dayList: index 0 is the one-off entry and 1 to 7 are Monday to Sunday;
     * filled in getLayoutID.
     */
    private String[] cycles;
    private HabitActivity mActivity;
    /**
     * Habit on/off record from the cloud; it is null until loadSwitchData finds a record or
     * uploadSwitch succeeds, and the save flow treats null as switched off.
     */
    private StatusResult mSwitch;
    /**
     * Course being edited, taken from the arguments bundle; the cycle and time handlers assume it
     * and its passback are present.
     */
    private CourseResult mRecord;
    // Bit value of each entry of cycles in playCycle; index 0 ("once") has no bit
    private int[] dayList = {0, 1, 2, 4, 8, 16, 32, 64};

    private TextView mTvBeginWords, mTvCourseName, mTvCourseNum, mTvCourseCycle, mTvCourseTime, mTvEndWords;

    @Override
    protected int getLayoutID() {
        // update and the cycle popup index into cycles, so they rely on this having run first.
        cycles = new String[]{getString(R.string.Once), getString(R.string.Monday),
                getString(R.string.Tuesdays), getString(R.string.Wednesdays), getString(R.string.Thursdays),
                getString(R.string.Fridays), getString(R.string.Saturdays), getString(R.string.Sundays)};
        return R.layout.fragment_course_modify;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The cast assumes the host is HabitActivity, whose switchFragment drives all navigation
        // here.
        mActivity = (HabitActivity) getActivity();
        // Asks for dark status-bar icons over the white bar set on the next line.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, this.getResources().getColor(R.color.white), 0);

        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_set_course);
        // The fragment is the click listener for every row; clicks arrive in onViewClick by view
        // id.
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.layout_begin_words).setOnClickListener(this);
        view.findViewById(R.id.layout_play_course).setOnClickListener(this);
        view.findViewById(R.id.layout_course_num).setOnClickListener(this);
        view.findViewById(R.id.layout_course_cycle).setOnClickListener(this);
        view.findViewById(R.id.layout_course_time).setOnClickListener(this);
        view.findViewById(R.id.layout_end_words).setOnClickListener(this);
        mTvBeginWords = view.findViewById(R.id.tv_begin_words);
        mTvCourseName = view.findViewById(R.id.tv_play_course);
        mTvCourseNum = view.findViewById(R.id.tv_course_num);
        mTvCourseCycle = view.findViewById(R.id.tv_course_cycle);
        mTvCourseTime = view.findViewById(R.id.tv_course_time);
        mTvEndWords = view.findViewById(R.id.tv_end_words);

        view.findViewById(R.id.btn_save).setOnClickListener(this);

        // With no arguments nothing is shown and the switch state is not loaded.
        if (bundle == null) return;

        mRecord = (CourseResult) bundle.getSerializable("course_record");
        update();

        // The switch record is fetched only while mSwitch is null, so a record kept by the
        // fragment is reused when the view is rebuilt.
        if (mSwitch == null){
            loadSwitchData();
        }
    }

    /**
     * Requests up to 20 HabitStatus records from row 0 and keeps the first one in mSwitch. The
     * blocking download runs on an io thread and the result is applied on the main thread. Errors
     * are only logged, leaving mSwitch as it was.
     */
    public void loadSwitchData() {
        Observable.create(new ObservableOnSubscribe<VipStatusResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipStatusResult> emitter) throws Exception {
                HashMap<String, String> map = HiCloudSDKWrapper.setVIPPublic();
                map.put("contentType", "HabitStatus");
                map.put("productCode", "HISVB");
                map.put("recordVersion", "0");
                map.put("pageSize", "20");
                map.put("startRow", "0");
                String response = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.e(TAG, "习惯养成开关: " + response);

                // A reply that is not valid JSON becomes an empty result, so the subscriber
                // receives a value instead of an error.
                VipStatusResult status;
                try {
                    Gson gson = new Gson();
                    status = gson.fromJson(response, VipStatusResult.class);
                } catch (com.google.gson.JsonSyntaxException e) {
                    e.printStackTrace();
                    status = new VipStatusResult();
                }
                emitter.onNext(status);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipStatusResult>() {
                    @Override
                    public void accept(VipStatusResult status) throws Exception {
                        // Closes any loading dialog shown by the caller, on success and failure
                        // alike.
                        LoadingDialog.dismiss();

                        // Only a successful, non-empty reply replaces mSwitch; resultCode is
                        // checked here, while uploadSwitch checks errorCode.
                        if (status != null && status.resultCode == 0 && status.records != null && !status.records.isEmpty()) {
                            mSwitch = status.records.get(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "习惯养成开关: " + throwable);
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Copies mRecord.passback into the row labels; does nothing when either one is null.
     */
    private void update() {
        if (mRecord == null || mRecord.passback == null) return;

        mTvBeginWords.setText(mRecord.passback.beginWords);
        Logger.d(TAG, "title " + mRecord.passback.title);
        mTvCourseName.setText(mRecord.passback.title);
        // A play count of 0 means none was chosen and shows blank; otherwise, for example, 3 shows
        // "3集".
        mTvCourseNum.setText(mRecord.passback.playNum == 0 ? "" : mRecord.passback.playNum + "集");
        // An hour and minute of -1 mark an unset time; otherwise hour 7 and minute 5 display as
        // "07:05".
        if (mRecord.passback.hour == -1 && mRecord.passback.minute == -1) {
            mTvCourseTime.setText("");
        } else {
            mTvCourseTime.setText(String.format("%02d:%02d", mRecord.passback.hour, mRecord.passback.minute));
        }
        mTvEndWords.setText(mRecord.passback.endWords);
        String cycle = "";
        int repeatAlarm = mRecord.passback.playCycle;
        // Pads playCycle's binary digits to seven, so bit 0 is the last character; for example 5
        // gives "0000101". Values up to 0x7f fit in these seven digits.
        String binary = String.format("%07d", Integer.parseInt(Integer.toBinaryString(repeatAlarm)));
        // The leading space takes index 0, leaving the seven digits at indexes 1 to 7.
        String[] binarys = (" " + binary).split("");
        // Index 8 - i walks from the last digit backwards, so i = 1 reads bit 0 (Monday,
        // cycles[1]) and i = 7 reads bit 6 (Sunday); for 5 this yields Monday and Wednesday,
        // joined with "、".
        for (int i = 1; i < binarys.length; i++) {
            if (binarys[8 - i].equals("1")) {
                if (cycle != null && !cycle.isEmpty()) {
                    cycle = cycle + "、" + cycles[i];
                } else {
                    cycle = cycles[i];
                }
            }
        }
        // Whole-week patterns get one label: 0x1f is Monday to Friday (workdays), 0x7f is every
        // day, 0x60 is Saturday and Sunday; a cycle of 0 leaves the text empty.
        if (cycle != null && !cycle.isEmpty()) {
            if (repeatAlarm == 0x1f) {
                cycle = "工作日";
            } else if (repeatAlarm == 0x7f) {
                cycle = "每天";
            } else if (repeatAlarm == 0x60) {
                cycle = "非工作日";
            }
        }
        mTvCourseCycle.setText(cycle);
    }

    /**
     * Dispatches the row clicks. The text rows and the course row open other fragments with
     * mRecord, while count, cycle and time open popups that write to mRecord.passback. Back
     * switches the activity to index 0, and save validates and uploads.
     */
    @Override
    protected void onViewClick(int id) {
        Bundle bundle;

        switch (id) {
            case R.id.btn_back:
                // Switches the activity back and also pops this fragment off the back stack.
                mActivity.switchFragment(0, null);
                getFragmentManager().popBackStack();
                break;

            case R.id.btn_save:
                // Save needs a bound sound box that is online and not in TV companion mode; each
                // failed condition shows its own message and stops.
                if (mActivity != null && !mActivity.isFinishing() && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                    HasNoBindSoundboxDialog.show(mActivity);
                }else {
                    if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                        ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
                    } else {
                        if(SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
                            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
                        } else {
                            // break leaves the switch, so a missing record makes save do nothing.
                            if (mRecord == null || mRecord.passback == null) break;

                            // Required fields are checked in screen order and the first gap is
                            // reported: begin words, then course and count, cycle, time, and end
                            // words.
                            if (mRecord.passback.beginWords == null || mRecord.passback.beginWords.isEmpty()) {
                                ToastUtil.showToast(mActivity, "请输入对宝宝说的话");
                                break;
                            }

                            // Sound box versions in [ver_migu_baby, ver_qq_kukong) or from
                            // ver_qq_002 up may save without a course, but a chosen course still
                            // needs a play count; every other version needs both.
                            int version = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
                            if ((version >= VersionConstants.ver_migu_baby && version < VersionConstants.ver_qq_kukong) || version >= VersionConstants.ver_qq_002) {
                                if (mRecord.passback.title != null && !mRecord.passback.title.isEmpty() && mRecord.passback.playNum < 1) {
                                    ToastUtil.showToast(mActivity, "请选择播放集数");
                                    break;
                                }
                            }else {
                                if (mRecord.passback.title == null || mRecord.passback.title.isEmpty()) {
                                    ToastUtil.showToast(mActivity, "请选择播放课程");
                                    break;
                                }
                                if (mRecord.passback.playNum < 1) {
                                    ToastUtil.showToast(mActivity, "请选择播放集数");
                                    break;
                                }
                            }
                            // A cycle of 0 means no weekday was chosen.
                            if (mRecord.passback.playCycle < 1) {
                                ToastUtil.showToast(mActivity, "请选择播放周期");
                                break;
                            }
                            // The -1 of an unset time fails this check.
                            if (mRecord.passback.hour < 0 || mRecord.passback.minute < 0) {
                                ToastUtil.showToast(mActivity, "请选择播放时间");
                                break;
                            }
                            if (mRecord.passback.endWords == null || mRecord.passback.endWords.isEmpty()) {
                                ToastUtil.showToast(mActivity, "请输入鼓励语");
                                break;
                            }

                            // The dialog stays up until one of the result callbacks dismisses it.
                            LoadingDialog.show(mActivity);
                            Observable.create(new ObservableOnSubscribe<VipCourseResult>() {
                                @Override
                                public void subscribe(@NonNull ObservableEmitter<VipCourseResult> emitter) throws Exception {
                                    String program_id = mRecord.program_id;
                                    // The upload carries the record's own identifiers with
                                    // contentType HabitContent and the edited passback; wxpushsrc
                                    // is sent in string form.
                                    String requestBody = HiCloudSDKWrapper.setVIPPublic(
                                            new RecordBody()
                                                    .setContentType("HabitContent")
                                                    .setDetail_url(mRecord.detail_url)
                                                    .setPassback(mRecord.passback)
                                                    .setProductCode("HISVB")
                                                    .setProgram_id(program_id)
                                                    .setProvider(mRecord.provider)
                                                    .setWxpushsrc(mRecord.wxpushsrc + ""));

                                    Logger.d(TAG, "课程设置 >>> " + requestBody);
                                    // A blocking call, which is why the chain subscribes on
                                    // Schedulers.io().
                                    String response = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, requestBody);
                                    Logger.d(TAG, "课程设置 >>> " + response);

                                    // As in loadSwitchData, an unparsable reply becomes an empty
                                    // result instead of an error.
                                    VipCourseResult status;
                                    try {
                                        Gson gson = new Gson();
                                        status = gson.fromJson(response, VipCourseResult.class);
                                    } catch (com.google.gson.JsonSyntaxException e) {
                                        e.printStackTrace();
                                        status = new VipCourseResult();
                                    }
                                    emitter.onNext(status);
                                    emitter.onComplete();
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<VipCourseResult>() {
                                        @Override
                                        public void accept(VipCourseResult vipCourseBean) throws Exception {
                                            // The UI is touched only while the activity is alive
                                            // and the fragment is attached.
                                            if (mActivity != null && !mActivity.isFinishing())
                                                if (isAdded() && !isDetached()) {
                                                    // A zero resultCode means the record was stored; a
                                                    // NOTIF_CHANGE command is then posted so the sound
                                                    // box learns of the habit change.
                                                    if(vipCourseBean != null && vipCourseBean.resultCode == 0) {
                                                        CmdUtil.init(mActivity).postCmd(
                                                                new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE,CtrCmd.CONTENT_DETAIL.NOTIFY_BABY_HABIT_CHANGE,3),
                                                                new CmdUtil.CallBack() {
                                                                    @Override
                                                                    public void run(boolean success) {
                                                                        // The command callback closes the dialog first on
                                                                        // every outcome.
                                                                        LoadingDialog.dismiss();
                                                                        if (success) {
                                                                            // A non-zero enable on the loaded switch means the
                                                                            // habit feature is on, so the user goes straight
                                                                            // back; a missing or disabled switch leads to the
                                                                            // prompt below.
                                                                            if(mSwitch != null && mSwitch.passback != null && mSwitch.passback.enable != 0){
                                                                                LoadingDialog.dismiss();
                                                                                ToastUtil.showToast(mActivity, "课程设置成功");
                                                                                mActivity.switchFragment(0, new Bundle());
                                                                                getFragmentManager().popBackStack();
                                                                            } else {
                                                                                LoadingDialog.dismiss();
                                                                                // The prompt asks whether to turn habit building on:
                                                                                // confirming calls uploadSwitch, and cancelling
                                                                                // still reports the course as saved and goes back.
                                                                                new Dialog.Builder2(mActivity)
                                                                                        .setBlackText("是否开启宝宝习惯养成？")
                                                                                        .setButtonRight("开启", new Dialog.ClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View view) {
                                                                                                uploadSwitch();
                                                                                            }
                                                                                        })
                                                                                        .setButtonLeft(getString(R.string.cancel), new Dialog.ClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View view) {
                                                                                                ToastUtil.showToast(mActivity, "课程设置成功");
                                                                                                mActivity.switchFragment(0, new Bundle());
                                                                                                getFragmentManager().popBackStack();
                                                                                            }
                                                                                        })
                                                                                        .setCanceledOnTouchOutside(false)
                                                                                        .setSize(840, 396)
                                                                                        .show();
                                                                            }
                                                                        } else {
                                                                            // A failed command is reported with the save-failed
                                                                            // message.
                                                                            ToastUtil.showToast(mActivity, "课程设置失败");
                                                                            LoadingDialog.dismiss();
                                                                        }
                                                            }
                                                        });
                                                    } else {
                                                        // Reached for a non-zero resultCode or a null
                                                        // result.
                                                        LoadingDialog.dismiss();
                                                        ToastUtil.showToast(mActivity, "课程设置失败");
                                                    }
                                                }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // Errors from the request or from parsing end here;
                                            // the toast needs the same alive-and-attached checks
                                            // as the success path.
                                            Logger.e(TAG, "课程设置 >>> " + throwable);
                                            LoadingDialog.dismiss();
                                            if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached())
                                                ToastUtil.showToast(mActivity, "课程设置失败");
                                        }
                                    });
                        }
                    }
                }
                break;

            // Begin and end words share one target fragment (index 4), and isBeginWords tells it
            // which field to edit.
            case R.id.layout_begin_words:
                bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                bundle.putBoolean("isBeginWords", true);
                mActivity.switchFragment(4, bundle);
                break;

            // The course is chosen in another fragment, which receives the record.
            case R.id.layout_play_course:
                bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                mActivity.switchFragment(2, bundle);
                break;

            case R.id.layout_course_num:
                // A count can only be chosen once a course is chosen.
                if (mRecord == null || mRecord.passback == null || mRecord.passback.title == null || mRecord.passback.title.isEmpty()) {
                    ToastUtil.showToast(mActivity, "请选择播放课程");
                    break;
                }

                // Ten choices, "1集" to "10集"; position p maps to playNum p + 1, so position 2
                // saves 3.
                List<String> selected = new ArrayList<>();
                for (int i = 1; i <= 10; i++) {
                    selected.add(i + "集");
                }
                // The popup opens at playNum - 1, the inverse of the mapping in ensure.
                SelectPopup.getInstance().setListener(new SelectPopup.Listener() {
                    @Override
                    public void ensure(int postion, String s) {
                        mRecord.passback.playNum = postion + 1;
                        mTvCourseNum.setText(s);
                    }
                }).setCanCycle(false).setSelect(mRecord.passback.playNum - 1).show(mActivity, selected);
                break;

            case R.id.layout_course_cycle:
                // Turns playCycle into the popup's checked map using the same seven-digit reading
                // as update, but keyed 0 for Monday to 6 for Sunday; for example 0x60 checks keys
                // 5 and 6.
                int repeatAlarm = mRecord.passback.playCycle;
                HashMap<Integer, Boolean> selectedItems = new HashMap<>();
                String binary = String.format("%07d", Integer.parseInt(Integer.toBinaryString(repeatAlarm)));
                String[] binarys = (" " + binary).split("");
                for (int i = 1; i < binarys.length; i++) {
                    if (binarys[8 - i].equals("1")) {
                        selectedItems.put(i - 1, true);
                    }
                }
                // The list order matches those keys, so position 0 is Monday.
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.Monday));
                list.add(getString(R.string.Tuesdays));
                list.add(getString(R.string.Wednesdays));
                list.add(getString(R.string.Thursdays));
                list.add(getString(R.string.Fridays));
                list.add(getString(R.string.Saturdays));
                list.add(getString(R.string.Sundays));
                    // Rebuilds playCycle from the checked keys: key k adds dayList[k + 1], which
                    // is 1 << k, so Monday and Friday (keys 0 and 4) give 1 + 16 = 17.
                    MultipleSelectPopup.getInstance().setResultListener(new MultipleSelectPopup.ResultListener() {
                        @Override
                        public void ensure(Map<Integer, Boolean> map) {
                            Logger.d(TAG, map.toString());
                            String cycleString = "";
                            int days = 0x00;
                            if (map != null && !map.isEmpty()) {
                                Set<Integer> set = map.keySet();
                                Iterator<Integer> iter = set.iterator();
                                while (iter.hasNext()) {
                                    int index = iter.next();
                                    Boolean check = map.get(index);
                                    // Entries mapped to false or null are skipped.
                                    if(check != null && check) {
                                        days += dayList[index + 1];
                                        if (cycleString != null && !cycleString.isEmpty()) {
                                            // The label follows the map's iteration order.
                                            cycleString = cycleString + "、" + cycles[index + 1];
                                        } else {
                                            cycleString = cycles[index + 1];
                                        }
                                    }
                                }
                            }
                            Logger.d(TAG, "cycle " + days);
                            // The same whole-week labels as in update.
                            if (cycleString != null && !cycleString.isEmpty()) {
                                if (days == 0x1f) {
                                    cycleString = "工作日";
                                } else if (days == 0x7f) {
                                    cycleString = "每天";
                                } else if (days == 0x60) {
                                    cycleString = "非工作日";
                                }
                            }
                            // An empty choice stores 0, which save then rejects.
                            mRecord.passback.playCycle = days;
                            mTvCourseCycle.setText(cycleString);
                        }
                    }).show(mActivity, "选择周期", list, selectedItems);
                break;

            case R.id.layout_course_time:
                // Hours 0 to 23 and minutes 0 to 59, zero-padded, so each list position equals its
                // value.
                List<String> listHour = new ArrayList<>();
                for (int i = 0; i < 24; i++) {
                    listHour.add(String.format("%02d", i));
                }
                List<String> listMinute = new ArrayList<>();
                for (int i = 0; i < 60; i++) {
                    listMinute.add(String.format("%02d", i));
                }
                // The popup starts at the stored hour and minute; an unset time holds -1 for both.
                SelectTwoPopup.getInstance().setListener(new SelectTwoPopup.Listener() {
                    @Override
                    public void ensure(int position1, String item1, int position2, String item2) {
                        // Positions are stored directly as hour and minute; for example positions
                        // 7 and 30 show "07:30".
                        mRecord.passback.hour = position1;
                        mRecord.passback.minute = position2;
                        mTvCourseTime.setText(item1 + ":" + item2);
                    }
                }).setSelect(mRecord.passback.hour, mRecord.passback.minute).setCanCycle(false).show(mActivity, listHour, listMinute);
                break;

            case R.id.layout_end_words:
                bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                bundle.putBoolean("isBeginWords", false);
                mActivity.switchFragment(4, bundle);
                break;
        }
    }

    /**
     * Turns the habit switch on in the cloud by uploading a HabitStatus record with enable set to
     * 1. On success it notifies the sound box and switches the activity to index 0. It is called
     * from the prompt shown after a successful course save.
     */
    private void uploadSwitch() {
        LoadingDialog.show(mActivity);
        final StatusResult current = mSwitch;
        // A copy is changed and uploaded; mSwitch is only replaced once the upload succeeds.
        final StatusResult updated = current == null ? new StatusResult()
                : new Gson().fromJson(new Gson().toJson(current), StatusResult.class);
        Observable.create(new ObservableOnSubscribe<VipStatusResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipStatusResult> emitter) throws Exception {
                RecordBody body;
                // With no known switch record, a new one is created with "0" for its identifiers.
                if (current == null) {
                    // An enable of 1 is the non-zero value the save flow reads as switched on.
                    Status status = new Status();
                    status.enable = 1;
                    updated.passback = status;

                    body = new RecordBody<>()
                            .setContentType("HabitStatus")
                            .setDetail_url("0")
                            .setPassback(status)
                            .setProductCode("HISVB")
                            .setProgram_id("0")
                            .setProvider("0")
                            .setWxpushsrc("0");
                } else {
                    // The existing record's identifiers are reused, and only enable is changed.
                    // The copied status object is changed.
                    Status status = updated.passback;
                    status.enable = 1;
                    updated.passback = status;

                    body = new RecordBody()
                            .setContentType(updated.contentType)
                            .setDetail_url(updated.detail_url)
                            .setPassback(status)
                            .setProductCode(updated.productCode)
                            .setProgram_id(updated.program_id)
                            .setProvider(updated.provider)
                            .setWxpushsrc(Integer.toString(updated.wxpushsrc));
                }
                // Turns the body into the request string passed to favoriteUpload.
                String requestBody = HiCloudSDKWrapper.setVIPPublic(body);

                // A blocking upload, run on the io thread chosen below.
                String response = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, requestBody);
                Logger.d(TAG, "习惯养成开关 >>> " + response);

                VipStatusResult status;
                try {
                    Gson gson = new Gson();
                    status = gson.fromJson(response, VipStatusResult.class);
                } catch (com.google.gson.JsonSyntaxException e) {
                    e.printStackTrace();
                    status = new VipStatusResult();
                }
                emitter.onNext(status);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipStatusResult>() {
                    @Override
                    public void accept(VipStatusResult bean) throws Exception {
                        if (mActivity != null && !mActivity.isFinishing())
                            if (isAdded() && !isDetached()) {
                                // Success is judged by errorCode here; the copy then becomes
                                // mSwitch, so a later save skips the prompt.
                                if (bean != null && bean.errorCode == 0) {
                                    mSwitch = updated;
                                    // Posts the same change notification as a course save, but
                                    // with value 1 where the course save uses 3.
                                    CmdUtil.init(mActivity).postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE,CtrCmd.CONTENT_DETAIL.NOTIFY_BABY_HABIT_CHANGE,1), new CmdUtil.CallBack() {
                                        @Override
                                        public void run(boolean success) {
                                            LoadingDialog.dismiss();
                                            // If the command fails, mSwitch already holds the
                                            // enabled copy, yet the user is told to enable the
                                            // feature from settings.
                                            if (success) {
                                                ToastUtil.showToast(mActivity, "习惯养成开启成功");
                                                mActivity.switchFragment(0, new Bundle());
                                                getFragmentManager().popBackStack();
                                            } else
                                                ToastUtil.showToast(mActivity, "宝宝习惯养成开启失败，请到设置页面进行开启");
                                        }
                                    });
                                } else {
                                    // A failed upload keeps the old mSwitch.
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(mActivity, "宝宝习惯养成开启失败，请到设置页面进行开启");
                                }
                            }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request or parsing errors close the dialog and, while the fragment is
                        // attached, show the failure message.
                        Logger.e(TAG, "习惯养成开关 >>> " + throwable);
                        LoadingDialog.dismiss();
                        if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached())
                            ToastUtil.showToast(mActivity, "宝宝习惯养成开启失败，请到设置页面进行开启");
                    }
                });
    }
}
