/*
 * Runs the settings screen for a paired sound box. It shows the box's name, room, network state,
 * battery level and firmware version, and lets the user rename, reset or unbind the box, start a
 * firmware update or go to setup. Commands go through postCmd, which sends on an IO thread and
 * reports back on the main thread. Status arrives two ways: a 15-second battery poll, and EventBus
 * pushes handled on the main thread. Firmware state lives in shared fields: the installed version
 * and its date, the newest version and date from the upgrade server, and the last update state
 * from the box. parseSoundBoxVersion and showUpdateState read these fields to choose the update
 * row's text.
 */
package com.ms.smartsoundbox.soundbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SelfGenMsg;
import com.ms.smartsoundbox.cloud.data.content.SoundBoxDidUpdateMsg;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.DensityUtil;
import com.ms.smartsoundbox.utils.HttpServiceFactory;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoundBoxFragment extends BaseFragment {


    private static final String TAG = "SoundBoxFragment";
    private BaseLoadingView mLoadingView;
    private View mViewContent; // contentview of this fragment
    private SoundBoxActivity mActivity;
    private ImageView iv_wifi_status;

    private EditText edit_soundbox_name;
    private String name;

    private TextView tv_room;
    private String room;
    private ImageView iv_battery;
    private ImageView iv_battery_loading;
    private TextView tv_battery;
    private TextView tv_soundbox_version;
    /**
     * Installed firmware version as a six-digit number, e.g. 102015 is shown as V1.02.015. It is
     * the fallback whenever a reported version is not six digits.
     */
    private int mSounBoxVersion = 1;

    /**
     * Wi-Fi id of the paired box, used as the prefix of the preference keys that store the
     * installed version and its date.
     */
    private String mCurrentWifiId;

    /**
     * Newest version number reported by the upgrade server, with its dots removed. It stays
     * ver_blank until updateSoundBoxUpdateVersion parses a reply.
     */
    private int soundboxNewVer = VersionConstants.ver_blank;
    private TextView mUpdateStatusRemind;
    private TextView mUpdateStatusNewVer;
    /**
     * Date part of the server's latest version string, the text from index 9 on. Null until the
     * server reports one.
     */
    private String mVerNewDate = null;
    /**
     * Full latest-version string from the server, shown beside the update row when a newer version
     * is available.
     */
    private String onlineVersion = null;
    /**
     * Main-looper handler holding the 180-second timeout for a firmware burn. Its callbacks are
     * cleared before each new timeout and in onDestroyView.
     */
    private Handler mHandler;
    /**
     * Date part of the installed firmware. It is read from preferences and replaced by status
     * pushes or a finished update, then appended to the shown version and compared against
     * mVerNewDate.
     */
    private String mGetNewVerDateStr = null;
    /**
     * Timer for the 10-second factory-reset timeout. It is replaced on each reset and cancelled
     * when the reset event arrives.
     */
    private Timer mResetTimer;
    /**
     * Last update state from the box (1 downloading, 2 burning, 3 finished, 4 battery too low), or
     * -1 until a state is seen. parseSoundBoxVersion only rewrites the update row for -1, 0 or 3.
     */
    private int updateState = -1;

    /**
     * Repeating battery poll started by loadData and cancelled in onDestroyView.
     */
    private Timer timer;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_soundbox;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView normally unregisters already, so the check avoids a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // onCreate registers once, but onDestroyView unregisters, so a rebuilt view registers
        // again here. The check avoids registering twice on the first pass.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mViewContent = view;
        mActivity = (SoundBoxActivity) getActivity();

        // Pans the window instead of resizing it, so the name field stays visible above the soft
        // keyboard.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("我的音箱");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mLoadingView = (BaseLoadingView) view.findViewById(R.id.loading);
        tv_room = view.findViewById(R.id.tv_room);
        tv_room.setOnClickListener(this);
        view.findViewById(R.id.iv_room).setOnClickListener(this);
        iv_wifi_status = (ImageView) view.findViewById(R.id.iv_wifi_status);

        tv_soundbox_version = view.findViewById(R.id.tv_soundbox_version);

        edit_soundbox_name = (EditText) view.findViewById(R.id.edit_soundbox_name);

        edit_soundbox_name.setOnClickListener(this);

        // The name field starts unfocusable so a tap reaches the click listener, which turns
        // editing on. onEditorAction turns it off again.
        edit_soundbox_name.setFocusable(false);

        final TextPaint mTextPaint = edit_soundbox_name.getPaint();
        edit_soundbox_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-empty text resizes the field; with empty text the previous size is
                // kept, so the hint is never measured.
                if ((editable != null) && (editable.toString() != null) && (!editable.toString().isEmpty()) && (editable.toString().length() > 0)) {
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) edit_soundbox_name.getLayoutParams();
                    // Sets the field width to the pixel width of the text so the field hugs the
                    // name. The height is fixed at 16dp converted to pixels.
                    linearParams.width = (int) mTextPaint.measureText(editable.toString());
                    linearParams.height = DensityUtil.dip2px(getContext(),16);
                    edit_soundbox_name.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                }
            }
        });
        edit_soundbox_name.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Accepts the IME send or done action, or a hardware Enter on its down event only,
                // so one key press is handled once.
                if ((keyCode == EditorInfo.IME_ACTION_SEND) ||
                        (keyCode == EditorInfo.IME_ACTION_DONE) ||
                        ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                    // Editing ends before the save request: the field becomes unfocusable again
                    // and the keyboard is hidden, so the next tap re-enters edit mode through
                    // onViewClick.
                    edit_soundbox_name.setFocusable(false);
                    edit_soundbox_name.setFocusableInTouchMode(false);

                    edit_soundbox_name.clearFocus();

                    InputMethodManager imm = (InputMethodManager)(mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // This local shadows the name field. The field is only updated once the
                    // trimmed text is known to be non-empty.
                    final String name = v.getText().toString().trim();
                    if (name != null && !name.isEmpty()) {
                        SoundBoxFragment.this.name = name;
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) {
                                // The rename runs on an IO thread. The stored name encodes the
                                // room as room-name, e.g. room Kitchen with name Box is sent as
                                // Kitchen-Box. While the room is still the placeholder text, only
                                // the name is sent. setSoudBoxName splits the stored name back on
                                // the dash.
                                e.onNext(SmartHomeMgrJhl.getInstance(mActivity).updateSoundBoxName(room.equals("设备位置")?name:(room + "-" + name)));
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Runs on the main thread. On success the trimmed name is shown;
                                // on failure the name falls back to the hint, which onViewClick
                                // set to the name before editing.
                                if (aBoolean) {
                                    v.setText(SoundBoxFragment.this.name);
                                    ToastUtil.showToast(mActivity, "修改成功");
                                } else {
                                    ToastUtil.showToast(mActivity, "修改失败");
                                    SoundBoxFragment.this.name = v.getHint().toString();
                                    v.setText(SoundBoxFragment.this.name);
                                }
                            }
                        });
                    } else {
                        // Blank input is not sent; the previous name is restored.
                        v.setText(SoundBoxFragment.this.name);
                    }

                    // Returning true consumes the action, so the editor's default handling does
                    // not also run.
                    return true;
                }

                return false;
            }
        });

        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        iv_battery = (ImageView) view.findViewById(R.id.iv_battary);
        tv_battery = (TextView) view.findViewById(R.id.tv_battery);
        iv_battery_loading = (ImageView) view.findViewById(R.id.iv_battary_loading);

        // -1 shows the battery loading animation until the first reading arrives.
        setBattery(-1);

        view.findViewById(R.id.layout_wifi).setOnClickListener(this);

        mUpdateStatusRemind = (TextView) view.findViewById(R.id.update_status_remind);
        mUpdateStatusNewVer = (TextView) view.findViewById(R.id.update_status_ver);

        // The firmware update row is shown only for boxes at version ver_migu_baby or later; older
        // boxes never see it.
        if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion() >= VersionConstants.ver_migu_baby) {
            view.findViewById(R.id.layout_soundbox_update).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_soundbox_update).setOnClickListener(this);
            mUpdateStatusNewVer.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layout_soundbox_update).setVisibility(View.GONE);
        }
        view.findViewById(R.id.layout_wipe_data).setOnClickListener(this);
        view.findViewById(R.id.layout_use_direction).setOnClickListener(this);

        view.findViewById(R.id.btn_binding_relieve).setOnClickListener(this);
        view.findViewById(R.id.btn_binding_other).setOnClickListener(this);

        GlobalSoundBoxIDs mIDs = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
        // The Wi-Fi id is taken only when a device id is present; otherwise mCurrentWifiId stays
        // null.
        if (null != mIDs && (mIDs.getJhldeviceid() != null)) {
            mCurrentWifiId = mIDs.getWifiid();
        }
        // Reads the saved date of the installed firmware before parseSoundBoxVersion renders the
        // version with it.
        mGetNewVerDateStr = SharePreferencesUtil.getString(mCurrentWifiId + "paired_soundbox_version_date", null);
        mSounBoxVersion = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
        parseSoundBoxVersion(mSounBoxVersion);
        Logger.d(TAG, "saved version: " + mSounBoxVersion + " saved version date: " + mGetNewVerDateStr);

        setSoudBoxName();

        // loadData's observers are posted to the main thread, so they run after initView returns
        // and mHandler has been created.
        loadData();

        mHandler = new Handler(Looper.getMainLooper());

    }

    // level -1: still loading; level >= 1000: charging, percentage is level % 1000
    private void setBattery(int level) {
        // When the manager reports offline, only a placeholder is shown and the level is ignored.
        if (SmartHomeMgrJhl.getInstance(mActivity).isOnline) {

            if (level == -1) {
                iv_battery.setVisibility(View.GONE);
                tv_battery.setText("当前电量：");
                // The loading image's background is an animation drawable, started here while
                // waiting for a reading.
                iv_battery_loading.setVisibility(View.VISIBLE);
                ((AnimationDrawable) iv_battery_loading.getBackground()).start();
            } else {
                iv_battery_loading.setVisibility(View.GONE);
                // Examples: 1085 shows charging at 85% with the charging icon; 60 shows 60% with
                // the icon hidden.
                if (level < 1000) {
                    iv_battery.setVisibility(View.GONE);
                    tv_battery.setText(String.format("当前电量：%d％", level % 1000));
                } else {
                    iv_battery.setVisibility(View.VISIBLE);
                    tv_battery.setText(String.format("正在充电：%d％", level % 1000));
                }
            }
        } else {
            tv_battery.setText("当前电量: --");
        }
    }

    private void setSoudBoxName() { // room-name
        String soundBoxName = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxName();
        // A name with a dash is split into room and name, e.g. Kitchen-Box gives room Kitchen
        // (shown with the suffix 的) and name Box. Split with limit -1 keeps empty parts, so
        // Kitchen- gives an empty name.
        if (soundBoxName.indexOf("-") != -1) {
            String[] rooName = soundBoxName.split("-", -1);
            if (rooName != null) {
                room = rooName[0];
                tv_room.setText(room + "的");
                name = rooName[1];
            }
            tv_room.setTextColor(getContext().getResources().getColor(R.color.text_black));
        } else {
            // Without a dash, the room placeholder is shown in hint colour and the whole string is
            // the name. The rename code checks for this placeholder to send the name alone.
            room = "设备位置";
            tv_room.setText(room);
            name = soundBoxName;
            tv_room.setTextColor(getContext().getResources().getColor(R.color.text_hint));
        }
        edit_soundbox_name.setText(name);
    }

    /**
     * Starts every data fetch for the screen: a version-date query and online version check (newer
     * boxes only), a battery request, an online check, a cached status read, and a repeating
     * battery poll.
     */
    private void loadData() {
        if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion() >= VersionConstants.ver_migu_baby) {
            getVersionDate();
            // The online version check runs only when the manager already holds a version date for
            // the box.
            if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVerionDate() != null) {
                getSoundBoxNewVersion(SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVerionDate());
            }
        }
        // Requests the battery level with the offline toast off; postCmd sends nothing when the
        // box is offline.
        postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_BOXBATTERYLEVEL, 1), null, false);
        mSounBoxVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();

        // isSoundBoxOnline runs on an IO thread. The Wi-Fi icon is drawn at full opacity when
        // online and at 30% when not, the same rule onPushStatus uses.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                e.onNext(SmartHomeMgrJhl.getInstance(mActivity).isSoundBoxOnline());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    iv_wifi_status.setAlpha(1f);
                } else {
                    iv_wifi_status.setAlpha(0.3f);
                }
            }
        });

        loadBattery();
        // The timer is created once and reused. The first poll fires 15 s after loadData and then
        // every 15 s, each sending the same battery request through postCmd.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_BOXBATTERYLEVEL, 1), null, false);
            }
        }, 15000, 15000);
    }

    /**
     * Reads the cached status map on an IO thread. On the main thread it applies the last status
     * message's update state without the low-battery toast, re-renders the version and shows the
     * battery level. A missing battery entry is shown as 0%.
     */
    private void loadBattery() {
        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> e) {
                HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> map = SmartHomeMgrJhl.getInstance(mActivity).getSoundboxStatus();
                e.onNext(map);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> sound_box_status_idIntegerHashMap) throws Exception {

                DevStatusMsg msg = SmartHomeMgrJhl.getInstance(mActivity).getStatusLast();

                if (msg != null) {
                    int update = msg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_SOUNDBOX_UPDATE);
                    showUpdateState(update, false);
                }
                int soundBoxVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();

                parseSoundBoxVersion(soundBoxVersion);

                Integer battery = sound_box_status_idIntegerHashMap.get(SoundboxStatus.SOUNDBOX_STATUS_ID.battery_status);
                int value = battery != null ? battery : 0;

                Logger.d(TAG, "电池电量+:" + value);
                setBattery(value);
            }
        });
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // Pops the back stack and also finishes the activity, so back leaves the whole
                // settings screen.
                getFragmentManager().popBackStack();
                mActivity.finish();
                break;
            case R.id.btn_binding_other:
            case R.id.layout_wifi:
                // Both the Wi-Fi row and the bind-another button open setup without the clear-top
                // flag.
                gotoSetup(false);
                break;
            case R.id.tv_room:
            case R.id.iv_room: {
                // Passes the current room and name to fragment 3 of the activity.
                Bundle args = new Bundle();
                args.putString("room", room);
                args.putString("name", name);
                mActivity.switchFragment(3, args);
                break;
            }
            case R.id.edit_soundbox_name:
            case R.id.iv_edit:
                edit_soundbox_name.setFocusable(true);
                edit_soundbox_name.setFocusableInTouchMode(true);
                edit_soundbox_name.requestFocus();
                // Clears the text and shows the current name as the hint, so the user types a
                // fresh name. onEditorAction restores from this hint if the rename fails.
                edit_soundbox_name.setText("");
                edit_soundbox_name.setHint(name);

                InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_soundbox_name, 0);
                break;
            case R.id.layout_wipe_data:
                // Reset runs only after the user confirms in the dialog; tapping outside does not
                // dismiss it.
                new Dialog.Builder2(mActivity).setBlackText("要恢复所有默认设置吗？").setButtonRight("恢复出厂设置", new Dialog.ClickListener() {

                    @Override
                    public void onClick(View v) {
                        Reset();
                    }
                }).setCanceledOnTouchOutside(false).setSize(840, 396).show();
                break;
            case R.id.layout_use_direction:
                Bundle args = new Bundle();
                args.putSerializable("flag", 2);
                mActivity.switchFragment(2, args);
                break;
            case R.id.layout_soundbox_update:
                notifySoundBoxToUpdate();
                break;
            case R.id.btn_binding_relieve:
                // Unbinding likewise waits for confirmation in a dialog that tapping outside does
                // not close.
                new Dialog.Builder2(mActivity).setBlackText("解除绑定后，将无法对音箱进行控制，是否确认解绑？").setButtonRight("解除绑定", new Dialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindSB();
                    }
                }).setCanceledOnTouchOutside(false).setSize(840, 0).show();
                break;
            default:
                break;

        }
    }

    private void Reset() {
        Logger.d(TAG, " start reset >>>> ");

        // An offline box gets a toast and no loading view.
        if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
            ToastUtil.showToast(mActivity, R.string.offline);
            return;
        }
        mLoadingView.setText("音箱正在恢复出厂设置");
        mLoadingView.setVisibility(View.VISIBLE);
        // postCmd is called with the offline toast enabled, and its callback runs on the main
        // thread.
        postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_RESET, 0), new CmdUtil.CallBack() {
            @Override
            public void run(boolean result) {
                if (result) {
                    // Any earlier timeout is cancelled so only one is pending. The final local
                    // copy lets the task cancel its own timer even if mResetTimer has since been
                    // replaced.
                    if (mResetTimer != null) {
                        mResetTimer.cancel();
                    }
                    final Timer resetTimer = new Timer();
                    mResetTimer = resetTimer;
                    // If no reset event reaches onReset within 10 s, the loading view is hidden
                    // and a timeout hint is shown. The visibility check skips the toast when
                    // onReset has already hidden the view.
                    mResetTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            resetTimer.cancel();
                            // TimerTask runs on the timer's thread, so the view change is posted
                            // to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingView.getVisibility() == View.VISIBLE) {
                                        mLoadingView.setVisibility(View.INVISIBLE);
                                        ToastUtil.showToast(mActivity, "恢复出厂设置超时，请到音箱端查看是否成功，或同时按小聚键和音量加键3秒回复出厂设置");
                                    }
                                }
                            });
                        }
                    }, 10 * 1000);

                } else {
                    // A failed send hides the loading view and reports a network error.
                    if (mLoadingView.getVisibility() == View.VISIBLE) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        ToastUtil.showToast(mActivity, "网络出问题了，请稍后再试吧");
                    }
                }

            }
        }, true);
    }

    /**
     * Unbinds on an IO thread. On success it clears the play info, opens setup with the clear-top
     * flag and finishes this activity. On failure it shows an error toast and leaves the screen as
     * it is.
     */
    private void unbindSB() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                e.onNext(SmartHomeMgrJhl.getInstance(mActivity).unBindSoundBox());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    PlayInfoUtils.getInstance().clean();
                    Logger.d(TAG, "解除绑定成功");
                    ToastUtil.showToast(getActivity(), "解除绑定成功");
                    gotoSetup(true);
                    // The activity is finished only if it is still attached and not already
                    // finishing.
                    if (null != getActivity() && !getActivity().isFinishing())
                        getActivity().finish();
                } else {
                    ToastUtil.showToast(mActivity, "解除绑定出错了，请稍后重试");
                }
            }
        });


    }

    /**
     * Both cases mark the launch as coming from settings; only the unbind path adds
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void gotoSetup(Boolean isClear) {
        Intent localIntent = new Intent(mActivity, SetupSoundboxActivity.class);
        if (!isClear) {
            localIntent.putExtra("FROM_WHERE", "setting");
        } else {
            localIntent.putExtra("FROM_WHERE", "setting");
            localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(localIntent);
    }

    /**
     * Returns false without sending when the manager reports offline, showing the offline toast
     * only if asked and the fragment is still attached. Otherwise the send runs on an IO thread
     * and true returns at once, so true means dispatched, not succeeded. The callback, if given,
     * gets the send result on the main thread.
     */
    public boolean postCmd(final CtrCmd cmd, final CmdUtil.CallBack callBack, boolean showOfflineToast) {
        if (!SmartHomeMgrJhl.getInstance(getActivity()).isOnline) {
            if (null != getActivity() && !getActivity().isFinishing() && isAdded() && showOfflineToast)
                ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.offline));
            return false;
        }

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(SmartHomeMgrJhl.getInstance(getActivity()).sendLogicCTLCmdToSoundBox(cmd));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (callBack != null && aBoolean != null) {
                    callBack.run(aBoolean);
                }
            }
        });
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus pushes, which the three @Subscribe methods then receive on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops pushes from reaching views being torn down; initView registers
        // again if the view is rebuilt.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Cancels the battery poll, the reset timeout and the handler's pending update timeout, so
        // none of them touches views after teardown.
        if (timer != null) {
            timer.cancel();
            // Nulled so a rebuilt view's loadData creates a fresh Timer, since a cancelled
            // java.util.Timer cannot schedule again.
            timer = null;
        }
        if (mResetTimer != null) {
            mResetTimer.cancel();
            mResetTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any update loading dialog is closed when the screen is paused.
        LoadingDialog.dismiss();
    }

    private void parseSoundBoxVersion(int version) {
        Logger.d(TAG, " parseSoundBoxVersion version: " + version + "onlineVerSion: " + onlineVersion +
                " oldDate: " + mGetNewVerDateStr + " newDate: " + mVerNewDate);
        // Only six-digit versions are accepted; anything else falls back to the stored version,
        // e.g. 0 or 99999 keeps mSounBoxVersion.
        if (String.valueOf(version).length() != 6) {
            Logger.e(TAG, " get invalid version" + version);
            version = mSounBoxVersion;
        }
        if (mSounBoxVersion != version) {   //update the version which is different from local
            mSounBoxVersion = version;
        }
        // Splits the six digits 1-2-3, e.g. 102015 gives 1, 02 and 015, shown as V1.02.015.
        String mVerStr1 = "V" + String.format("%d.%02d.%03d", version / 100000, version % 100000 / 1000, version % 1000);
        tv_soundbox_version.setText(mVerStr1);

        String mVerStr = mVerStr1;
        if (updateState == -1 || updateState == 0 || updateState == 3) { // check update when powerng on or finished update
            // A higher server version wins outright once the full version string is known.
            if ((soundboxNewVer > mSounBoxVersion) && (onlineVersion != null)) {
                mUpdateStatusRemind.setText("有新版本");
                mUpdateStatusNewVer.setVisibility(View.VISIBLE);
                mUpdateStatusNewVer.setText(onlineVersion);
            } else {
                if (soundboxNewVer == mSounBoxVersion) {
                    Logger.d(TAG, " mGetNewVerDateStr: " + mGetNewVerDateStr);
                    try {
                        // With equal version numbers, a later server date (compared as integers)
                        // still counts as new. A null or non-numeric date throws, is ignored, and
                        // falls through to the current-version text.
                        if (Integer.valueOf(mVerNewDate) > Integer.valueOf(mGetNewVerDateStr)) { // compare date
                            mUpdateStatusRemind.setText("有新版本");
                            mUpdateStatusNewVer.setVisibility(View.VISIBLE);
                            mUpdateStatusNewVer.setText(onlineVersion);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

                // Otherwise the installed version is shown with its saved date appended, e.g.
                // V1.02.015 with date D gives V1.02.015.D.
                if (mGetNewVerDateStr != null) {
                    mVerStr += ("." + mGetNewVerDateStr);
                }
                mUpdateStatusRemind.setText("当前版本" + mVerStr);
                mUpdateStatusNewVer.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushStatus(PushMessage info) {
        BaseContentMessage msg = info.getContentMessage();
        // Only device status messages are handled; other content types are ignored.
        if (msg instanceof DevStatusMsg) {
            DevStatusMsg status = (DevStatusMsg)msg;
            int onlineState = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_onlinestatus);
            // Online state 1 means online; any other value dims the icon.
            if (onlineState == 1) {
                iv_wifi_status.setAlpha(1f);
            } else {
                iv_wifi_status.setAlpha(0.3f);
            }

            int battary = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.battery_status);
            // The value follows setBattery's encoding, with 1000 added while charging.
            setBattery(battary);

            int updateStatus = status.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_SOUNDBOX_UPDATE);
            // reload is true, so a low-battery state (4) shows its toast for a push but not for
            // the loadBattery read.
            showUpdateState(updateStatus, true);

            if (status.getVersionDate() != null){
                Logger.i(TAG, " version date: " + status.getVersionDate());
                // Only a date different from the saved one triggers an online check, so repeated
                // pushes with the same date do not query the server again. getSoundBoxNewVersion
                // stores the new date synchronously, before parseSoundBoxVersion renders the box's
                // reported version.
                if ((status.getVersionDate() != null) && !status.getVersionDate().equals(mGetNewVerDateStr)) { // 日期不同就更新
                    getSoundBoxNewVersion(status.getVersionDate());
                    Logger.d(TAG, " start to get online version >>>> " + status.getVersionDate());
                    int tmpVersion = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_version);
                    parseSoundBoxVersion(tmpVersion);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReset(SelfGenMsg msg) {
        Logger.d(TAG, " 恢复出厂设置：" + msg);
        // Any SelfGenMsg is treated as the end of a factory reset: it cancels the 10-second
        // timeout and hides the loading view.
        if (mResetTimer != null) {
            mResetTimer.cancel();
            mResetTimer = null;
        }
        if (mLoadingView.getVisibility() == View.VISIBLE)
            mLoadingView.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundBoxUpdate(SoundBoxDidUpdateMsg msg) {
        // Accepted only when both versions are known, the version rose, and the new one matches
        // the server's latest, e.g. old 102015 and new 102016 with soundboxNewVer 102016. Then the
        // dialog closes, the server's date is saved as the installed date and the new version is
        // rendered.
        if ((msg.oldVersion != VersionConstants.ver_blank) && (msg.newVersion != VersionConstants.ver_blank)
                && (msg.newVersion > msg.oldVersion) && (msg.newVersion == soundboxNewVer)) {
            LoadingDialog.dismiss();
            if (mVerNewDate != null) {
                Logger.d(TAG, " onSoundBoxUpdate save date: " + mVerNewDate);
                SharePreferencesUtil.putString(mCurrentWifiId + "paired_soundbox_version_date", mVerNewDate);
            }
            parseSoundBoxVersion(soundboxNewVer);
        }
    }

    private void showUpdateState(int updateStatus, boolean reload) {
        // When offline the row shows -- and updateState is left unchanged.
        if (!SmartHomeMgrJhl.getInstance(getActivity()).isOnline) {
            mUpdateStatusRemind.setText("--");
            mUpdateStatusNewVer.setVisibility(View.GONE);
            return;
        }
        // Recording the state first lets parseSoundBoxVersion and updateSoundBoxUpdateVersion see
        // whether an update is under way.
        updateState = updateStatus;
        switch (updateStatus) {
            case 1: // update of downloading
                mUpdateStatusRemind.setText("音箱正在下载升级文件，请稍后...");
                mUpdateStatusNewVer.setVisibility(View.GONE);
                break;
            case 2: // start to burn firmware, this will last long time
                LoadingDialog.show(getActivity(), "音箱系统升级中，请稍候", false);
                mUpdateStatusRemind.setText("音箱升级中...");
                mUpdateStatusNewVer.setVisibility(View.GONE);
                // Each state-2 report replaces the earlier timeout, so the 180 s count restarts
                // from the latest report.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 180 s a fresh version-date query goes out for newer boxes. If the
                        // loading dialog is still open, it is closed with a hint that the success
                        // state was not synced, but only while the fragment is attached.
                        if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion() >= VersionConstants.ver_migu_baby) {
                            getVersionDate();
                        }
                        if (null != getActivity() && !getActivity().isFinishing() && isAdded())
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (LoadingDialog.isShowing()) {
                                        LoadingDialog.dismiss();
                                        ToastUtil.showToast(getActivity(), "网络异常，未同步到升级成功状态");
                                    }
                                }
                            });
                    }
                }, 180 * 1000);
                break;
            case 3: //finished update
                LoadingDialog.dismiss();
                Logger.d(TAG, " 音箱升级完成! ");
                mUpdateStatusRemind.setText("升级完成");
                if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion() >= VersionConstants.ver_migu_baby) {
                    getVersionDate();
                }
                // Only when the server's date is known is it adopted as the installed date,
                // together with soundboxNewVer as the installed version, and both are saved under
                // the Wi-Fi-id keys. parseSoundBoxVersion then renders with updateState 3.
                if (mVerNewDate != null) {
                    Logger.d(TAG, " on update end save date: " + mVerNewDate);
                    mGetNewVerDateStr = mVerNewDate;
                    mSounBoxVersion = soundboxNewVer;
                    SharePreferencesUtil.putInt(mCurrentWifiId + "paired_soundbox_version", soundboxNewVer);
                    SharePreferencesUtil.putString(mCurrentWifiId + "paired_soundbox_version_date", mVerNewDate);
                }
                parseSoundBoxVersion(mSounBoxVersion);
                break;
            case 4: // battery too low to update
                // The low-battery toast appears only for pushes.
                if (reload) {
                    ToastUtil.showToast(getActivity(), "音箱电量不足30%，请为小聚充电后重试吧");
                }
                // A stored online version longer than 8 characters includes a date part;
                // re-parsing it puts the update row back to the new-version text.
                if (onlineVersion != null && onlineVersion.length() > 8) {
                    updateSoundBoxUpdateVersion(onlineVersion);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the upgrade server for newer firmware. On a pool thread it signs in anonymously with
     * the device's ids to get a token, then posts the current version and date. A positive reply
     * goes to updateSoundBoxUpdateVersion on the UI thread. mGetNewVerDateStr is set first, on the
     * caller's thread, so later renders use this date.
     */
    private void getSoundBoxNewVersion(final String verDate) {
        mGetNewVerDateStr = verDate;
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                GlobalSoundBoxIDs ids = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
                // Nothing is requested when the global ids are missing or not valid.
                if (null != ids && ids.isValid()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("deviceId", ids.getJhkdeviceid());
                    params.put("appKey", "YOUR_APP_KEY");
                    params.put("appSecret", "YOUR_APP_SECRET");
                    params.put("loginName", "");
                    params.put("password", "");
                    params.put("devSerial", ids.getUuid());
                    SignonReplyInfo info = HiCloudServiceFactory.getHiCloudAccountService().signIn(
                            SignonManager.mLogDomainName, true, params);
                    Logger.i(TAG, "获取匿名token: " + (info != null && info.getToken() != null));

                    // Without a token the check stops with no message to the user.
                    if ((null != info) && (info.getToken() != null)) {
                        String token = info.getToken();
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("msgVersion", "513");
                        param.put("msgType", "256");
                        param.put("msgId", "66");
                        int version = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
                        mSounBoxVersion = version;
                        // Builds currentVersion with the display's split but without the V, e.g.
                        // 102015 with date D gives 1.02.015.D.
                        String mCurrentVersion = String.format("%d.%02d.%03d", version / 100000, version % 100000 / 1000, version % 1000);
                        if (verDate != null) {
                            mCurrentVersion += ("." + verDate);
                        }
                        param.put("currentVersion", mCurrentVersion);

                        // The dvcRsv value depends on whether the box is below ver_qq_kukong.
                        if (version < VersionConstants.ver_qq_kukong) {
                            param.put("dvcRsv", "znyxD1");
                        } else {
                            param.put("dvcRsv", "D1-3308-TH");
                        }

                        param.put("accessToken", token);
                        param.put("version", "6.5");
                        param.put("format", "1");
                        param.put("sourceType", "1");
                        param.put("languageId", "0");

                        // The request is logged from a copy with the token masked, so the token is
                        // not written to the log.
                        HashMap<String, String> logParam = new HashMap<String, String>(param);
                        logParam.put("accessToken", "***");
                        Logger.i(TAG, " 获取版本信息请求数据： " + logParam);

                        // The server base address comes from the upgrade.check.server system
                        // property, with a built-in default.
                        String url = System.getProperty("upgrade.check.server", "https://api.upgrade.example") + "/upgrade/check_version";
                        final String response = HttpServiceFactory.getInstance(getActivity()).post(url, param);
                        Logger.i(TAG, " 获取版本信息： " + response);

                        // The reply is handled only if the fragment is still attached.
                        if (null != getActivity() && !getActivity().isFinishing() && isAdded())
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != response) {
                                        try {
                                            Gson gson = new Gson();
                                            updateRes updateRes = gson.fromJson(response, com.ms.smartsoundbox.soundbox.updateRes.class);
                                            // Only resultCode 0 with a nonzero updateFlag counts
                                            // as an available update. Malformed JSON is swallowed
                                            // and changes nothing.
                                            if ((updateRes != null) && (updateRes.response != null) && (updateRes.response.resultCode == 0)) {
                                                Logger.i(TAG, " 获取版本结果： " + updateRes.response.latestVersion);
                                                if (updateRes.response.updateFlag != 0) {
                                                    updateSoundBoxUpdateVersion(updateRes.response.latestVersion);
                                                }
                                            }
                                        } catch (Exception err) {
                                        }
                                    }
                                }
                            });
                    }
                }
            }
        });
    }

    /**
     * Parses a server version such as 1.02.016.D: characters from index 9 give mVerNewDate D, and
     * the first 8 characters without dots give soundboxNewVer 102016. A string shorter than 8
     * characters is stored in onlineVersion but leaves both numbers unchanged.
     */
    private void updateSoundBoxUpdateVersion(String version) {
        onlineVersion = version;
        if ((version.length() >= 8)) {
            if (version.length() > 9) {
                mVerNewDate = version.substring(9);
                Logger.i(TAG, " updateSoundBoxUpdateVersion mVerDate: " + mVerNewDate);
            }

            String versionOfSB = version.substring(0, 8);
            Logger.i(TAG, " version of sb with dot : " + versionOfSB);
            // remove dot in the version of sb
            versionOfSB = versionOfSB.replaceAll("\\.", "");
            Logger.i(TAG, " version of sb: " + versionOfSB);
            soundboxNewVer = Integer.valueOf(versionOfSB);
            version = versionOfSB;
        }

        Logger.i(TAG, " lasted version: " + version);
        // States 1 and 2 mean an update is under way, so that state is shown again instead of the
        // "new version" text.
        if ((updateState > 0) && (updateState < 3)) { // an update is in progress, keep showing its state
            showUpdateState(updateState, false);
        } else {
            mUpdateStatusRemind.setText("有新版本");
            mUpdateStatusNewVer.setVisibility(View.VISIBLE);
            mUpdateStatusNewVer.setText(onlineVersion);

        }
    }

    /**
     * Starts the box update when the server version number is higher, or when it is equal but the
     * server date is larger as an integer. It also starts when the update row currently shows
     * onlineVersion. Otherwise it reports the box is up to date. A null or non-numeric date skips
     * the date rule.
     */
    private void notifySoundBoxToUpdate() {
        int version = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
        if (soundboxNewVer > version) {
            notifySoundBoxToUpdateIntenerl();
        } else {
            if ((soundboxNewVer == version)) {   // if version of sounbox is same as the newer can be updated in our server, then check the date
                try {
                    if (Integer.valueOf(mVerNewDate) > Integer.valueOf(mGetNewVerDateStr)) { // compare date
                        notifySoundBoxToUpdateIntenerl();
                        return;
                    }
                } catch (Exception err) {
                }
            }
            if ((onlineVersion != null) && onlineVersion.equals(mUpdateStatusNewVer.getText().toString())) {
                notifySoundBoxToUpdateIntenerl();
            } else {
                ToastUtil.showToast(getActivity(), "当前已为最新版本");
            }
        }
    }

    private void notifySoundBoxToUpdateIntenerl() {
        // Without phone network no command is sent and a hint is shown instead; the update command
        // itself is sent with postCmd's own offline toast off.
        if (SmartHomeMgrJhl.getInstance(getActivity()).isNetAvaliable()) {
            // A false return means postCmd found the box offline, and the offline toast is shown
            // below.
            if (postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_SOUNDBOX_UPDATE, 1), null, false)) {
                // The toast only confirms the command was dispatched; progress arrives later as
                // update states handled by showUpdateState.
                ToastUtil.showToast(getActivity(), "正在给音箱进行升级，请稍侯");
            } else {
                if (!SmartHomeMgrJhl.getInstance(getActivity()).isOnline) {
                    ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.offline));
                    return;
                }
            }
        } else {
            ToastUtil.showToast(getActivity(), "您的网络未连接,暂时无法设置通知音箱端升级");
        }
    }

    private void getVersionDate() {
        // Asks the box for its firmware version date with no callback attached; when the box is
        // offline nothing is sent and nothing is shown.
        postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.QUERY_STATE, CtrCmd.QUERY_DETAIL.QUERY_VERSION_DATE, 1), null, false);
    }
}
