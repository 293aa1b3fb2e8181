/*
 * Hosts the TV companion screens in one container and sends the commands they request to the sound
 * box. On create, the box status is read on an io thread. Its tvcompanion_mode picks the close
 * screen for mode 1 and the open screen otherwise, and its two ip values fill the static current
 * device ip and name that other screens read. Screens and list items post to the static mHandler,
 * whose messages become control commands sent on a pool thread. A failed send is reported back
 * through the static handlers of the device list or the open and close screens, and status pushes
 * from EventBus go to the same handlers. A Timer refreshes the search screen every five seconds
 * after a permission or settings result, until onDestroy cancels it.
 */
package com.ms.smartsoundbox.tvcompanion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.TVDevice.DeviceAdapter;
import com.ms.smartsoundbox.TVDevice.DeviceUtil;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.photo.PermissionUtils;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen host for the TV companion flow. Flags are Config's FRAGMENT_PRE (previous screen),
 * FRAGMENT_OPEN, FRAGMENT_SEARCH (device search), FRAGMENT_CLOSE and FRAGMENT_HELP (help list).
 * Screens are shown and hidden, never replaced.
 */
public class TvCompanionActivity extends BaseActivity {
    private static final String TAG = "TvCompanionActivity";
    /**
     * Static, so the name outlives this activity and is shared with any code that reads it.
     * loadBoxInfo updates it only when both ip parts are present; otherwise the previous name
     * stays.
     */
    private static String mCurrentDeviceName = "";//当前link上的设备的名称
    /**
     * An empty string means no linked device. loadBoxInfo resets it to empty when either ip part
     * is missing or not positive.
     */
    private static String mCurrentDeviceIp = "";//当前link上的设备的ip

    /**
     * Each screen is created once, on first use, and then kept, so switchFragment can show it
     * again with its state intact.
     */
    TVDeviceSearchFragment tvDeviceSearchFragment = null;
    private TVCompanionOpenFragment tvcompanionOpenFragment = null;
    private TVCompanionCloseFragment tvCompanionCloseFragment = null;
    private TvHelpSupportListFragment tvHelpFragment = null;
    /**
     * The screen that was on top before the last switch; FRAGMENT_PRE returns to it.
     */
    private Fragment mPreFragment;
    /**
     * The screen now on top. It stays null until the first switch, which is how switchFragment
     * detects its first run.
     */
    private Fragment mCurrentFragment;
    private FragmentManager fm;
    private Activity mActivity;
    /**
     * Static entry point for other screens: SENDCMDIP carries the ip string in obj,
     * SENDSET_TVCOMPNION the mode in arg1. Set to null in onDestroy, so senders must check for
     * null.
     */
    public static Handler mHandler;
    /**
     * Flag of the last requested switch. It is null before the first switch, so the first
     * automatic switch is never skipped.
     */
    private Integer currentFlag = null;
    /**
     * Created lazily in onActivityResult and cancelled only through closeTimer.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Subscription of the startup status query. It is disposed in onDestroy so its result is no
     * longer delivered to a destroyed activity.
     */
    private Disposable mLoadDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        mActivity = this;
        // The handler is set up first, then the asynchronous status query runs; its result shows
        // the first screen, and until then the container stays empty.
        initHandler();
        loadBoxInfo(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The light status bar flag gives dark icons against the white bar colour set next. Both
        // are reapplied on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    /**
     * Static accessors, so callers can read or change the linked device without an activity
     * instance.
     */
    public static void setCurrentDeviceIp(String ip) {
        mCurrentDeviceIp = ip;
    }

    public static String getCurrentDeviceIp() {
        return mCurrentDeviceIp;
    }

    public static void setCurrentDeviceName(String name) {
        mCurrentDeviceName = name;
    }

    public static String getCurrentDeviceName() {
        return mCurrentDeviceName;
    }

    public void initHandler() {
        // Created on the thread running onCreate, which is the main thread, so messages are
        // handled there and may touch views. It is replaced on each call and cleared in onDestroy.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logger.i(TAG, "msg" + msg.what);
                switch (msg.what) {
                    case Config.SENDCMDIP://发送ip相关的命令
                        // obj must not be null. Its text is the dotted ip that sendcmd splits into
                        // two commands.
                        String cmd = msg.obj.toString();
                        sendcmd(cmd);
                        break;
                    case Config.SENDSET_TVCOMPNION://发送tvcompanion模式命令
                        // arg1 is passed through as the mode value. sendTvCompnoinCmd treats 0 as
                        // close and any other value as open when it reports a failure.
                        int mode = msg.arg1;
                        sendTvCompnoinCmd(mode);
                        break;
                }
            }
        };
    }

    /**
     * 切换界面
     *
     * @param isAuto true 流程中自动改变的界面
     */
    public void switchFragment(int flag, boolean isAuto, String title) {
        Logger.d(TAG, " switchFragment: " + flag + " current: " + currentFlag + " isauto: " + isAuto);
        // 如果当前模块相同，不做任何操作
        if (currentFlag != null && currentFlag == flag && isAuto) {
            Logger.e(TAG, " is in progress, return >>> ");
            return;
        }

        // Set before the early returns below. If help or search is on top, an automatic
        // FRAGMENT_OPEN or FRAGMENT_CLOSE is still recorded here although no screen changes.
        currentFlag = flag;
        Fragment f = null;
        // Example: open was shown, then search, so mPreFragment holds open, and FRAGMENT_PRE shows
        // open again.
        if (flag == Config.FRAGMENT_PRE) {//回到上一个界面,没有则进入打开tvcompanion的界面
            if (mPreFragment != null) {
                f = mPreFragment;
            } else {
                if (tvcompanionOpenFragment == null) {
                    tvcompanionOpenFragment = new TVCompanionOpenFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("title", getString(R.string.title_open_tvcompanion));
                    tvcompanionOpenFragment.setArguments(bundle);
                }
                f = tvcompanionOpenFragment;
            }
        } else if (flag == Config.FRAGMENT_OPEN) {//打开tvcompanion的界面
            // While help or search is on top, an automatic switch only records the target as that
            // screen's previous screen. onBackPressed later reads it to choose where back goes.
            if (isAuto && mCurrentFragment != null && mCurrentFragment == tvHelpFragment) {
                tvHelpFragment.setPreFragment(flag);
                return;
            }
            if (isAuto && mCurrentFragment != null && mCurrentFragment == tvDeviceSearchFragment) {
                tvDeviceSearchFragment.setPreFragment(flag);
                return;
            }
            if (tvcompanionOpenFragment == null) {
                tvcompanionOpenFragment = new TVCompanionOpenFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("title", getString(R.string.title_open_tvcompanion));
                tvcompanionOpenFragment.setArguments(bundle);
            }
            f = tvcompanionOpenFragment;
        } else if (flag == Config.FRAGMENT_SEARCH) {//搜索设备的界面
            if (tvDeviceSearchFragment == null) {
                tvDeviceSearchFragment = new TVDeviceSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("flag", flag);
                bundle.putSerializable("title", getString(R.string.title_searchdevice_tvcompanion));
                tvDeviceSearchFragment.setArguments(bundle);
            }
            f = tvDeviceSearchFragment;
        } else if (flag == Config.FRAGMENT_CLOSE) {//关闭tvcompanion的界面
            if (isAuto && mCurrentFragment != null && mCurrentFragment == tvHelpFragment) {
                tvHelpFragment.setPreFragment(flag);
                return;
            }
            if (isAuto && mCurrentFragment != null && mCurrentFragment == tvDeviceSearchFragment) {
                tvDeviceSearchFragment.setPreFragment(flag);
                return;
            }
            // The bundle title is set only on creation. setTvName below passes the current name on
            // every switch, so a later device name still reaches the existing screen.
            if (tvCompanionCloseFragment == null) {
                tvCompanionCloseFragment = new TVCompanionCloseFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("flag", flag);
                bundle.putSerializable("title", title);
                tvCompanionCloseFragment.setArguments(bundle);
            }
            tvCompanionCloseFragment.setTvName(title);
            f = tvCompanionCloseFragment;
        } else if (flag == Config.FRAGMENT_HELP) {//帮助列表界面
            if (tvHelpFragment == null) {
                tvHelpFragment = new TvHelpSupportListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("flag", flag);
                bundle.putSerializable("title", getString(R.string.tvcompanion_help));
                tvHelpFragment.setArguments(bundle);
            }
            // flag is expected to be FRAGMENT_PRE to FRAGMENT_HELP, because f is dereferenced below.
            f = tvHelpFragment;
        }

        //获得FragmentManager
        FragmentManager fragmentManager = getSupportFragmentManager();

        //开启一个事物
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //判断是否被添加至该Activity中
        if (!f.isAdded()) {
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            } else {
                // First switch of this instance: screens restored by the system are dropped at
                // once, so their onDestroy clears the static handlers before the new screens set
                // them, and only the screens held by this activity are shown.
                FragmentTransaction restored = fragmentManager.beginTransaction();
                for (Fragment old : fragmentManager.getFragments()) {
                    if (old.getId() == R.id.main_fragment) {
                        restored.remove(old);
                    }
                }
                restored.commitNowAllowingStateLoss();
            }
            if (fragmentManager.findFragmentByTag(f.getClass().getSimpleName()) == null) {
                transaction.add(R.id.main_fragment, f, f.getClass().getSimpleName());
            }
        } else {
            // f is already in the container, so it is only shown again, keeping its view and
            // state.
            transaction.hide(mCurrentFragment).show(f);
        }
        // Recorded before the commit so FRAGMENT_PRE and the help and search checks see the new
        // order at once, even though the transaction itself runs later.
        mPreFragment = mCurrentFragment;
        mCurrentFragment = f;
        // This flushes transactions already queued. The new one is committed after it and runs
        // asynchronously on the main thread. The state-loss variant does not throw when called
        // after the activity state was saved.
        fragmentManager.executePendingTransactions();
        transaction.commitAllowingStateLoss();
        //提交事物
    }

    /**
     * 获取音箱相关支持信息
     *
     * @param context
     */
    public void loadBoxInfo(Context context) {
        Logger.i(TAG, "loadBoxInfo");
        fm = getSupportFragmentManager();
        fm.beginTransaction();
        // The status query runs on an io thread and its result is handled on the main thread,
        // where switchFragment can run. Each outcome, including an empty map and an error, ends in
        // one call to switchFragment.
        mLoadDisposable = Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> e) {
                e.onNext(SmartHomeMgrJhl.getInstance(context).getSoundboxStatus());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
                    @Override
                    public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> result) throws Exception {
                        Logger.i(TAG, "loadBoxInfo result=" + result);
                        if (result != null && !result.isEmpty()) {//防止查询不到值
                            Integer ip1 = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip1);
                            Logger.v(TAG, "ip1=" + ip1);
                            String ip = "";
                            // Both ip parts must be positive. Each is converted with
                            // DeviceUtil.intToString and the two are joined with a dot, then the
                            // name is looked up by that ip. If either part is missing or zero, the
                            // ip is cleared but the name is left as it was.
                            if (ip1 != null && ip1 > 0) {
                                ip = DeviceUtil.intToString(ip1);
                                Integer ip2 = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip2);
                                Logger.v(TAG, "ip2=" + ip2);
                                if (ip2 != null && ip2 > 0) {
                                    ip = ip + "." + DeviceUtil.intToString(ip2);
                                    setCurrentDeviceIp(ip);
                                    Logger.v(TAG, "setCurrentDeviceIp ip=" + ip);
                                    setCurrentDeviceName(DeviceUtil.getCurrentDeviceNameByIp(ip));
                                } else {
                                    setCurrentDeviceIp("");
                                }
                            } else {
                                setCurrentDeviceIp("");
                            }
                            Integer box_mde = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.tvcompanion_mode);
                            Logger.i(TAG, " loadBoxInfo result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_mode)=" + box_mde);
                            //如果tvcompanion_mode==1，那么直接进入断开连接的界面。否则进入连接相关的界面
                            if (box_mde != null && box_mde == 1) {
                                switchFragment(Config.FRAGMENT_CLOSE, true, getCurrentDeviceName());
                            } else {
                                switchFragment(Config.FRAGMENT_OPEN, true, getString(R.string.title_open_tvcompanion));
                            }
                        } else {
                            switchFragment(Config.FRAGMENT_OPEN, true, getString(R.string.title_open_tvcompanion));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "loadBoxInfo error=" + throwable);
                        // A failed query falls back to the open screen, the same as an empty
                        // result.
                        switchFragment(Config.FRAGMENT_OPEN, true, getString(R.string.title_open_tvcompanion));
                    }
                });
    }

    /**
     * 发送ip相关的命令
     *
     * @param cmd
     */
    private void sendcmd(String cmd) {
        // The no-bound-box dialog check runs only while this activity is not finishing. The online
        // check after it applies in every case.
        if (mActivity != null && !mActivity.isFinishing() &&!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
            HasNoBindSoundboxDialog.show(mActivity);
            return;
        }
        if (!SmartHomeMgrJhl.getInstance(this).isOnline) {
            ToastUtil.showToast(this, R.string.offline);
            return;
        }
        List<CtrCmd> cmds = new ArrayList<>();
        int a = cmd.indexOf(".");
        String iptemp = cmd.substring(a + 1);

        Logger.i(TAG, "iptemp=" + iptemp);
        int b = iptemp.lastIndexOf(".");
        int c = iptemp.indexOf(".");
        int ipcrementtemp = b - c;
        //ip前两段、后两段分别拼在分隔信息之后，作为两条命令的值
        String[] split = cmd.split("\\.");
        String ip_before = (a + 1) + split[0] + split[1];
        String ip_next = ipcrementtemp + split[2] + split[3];
        Logger.i(TAG, "ip_before=" + ip_before);
        Logger.i(TAG, "ip_next=" + ip_next);

        cmds.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVDEVICEIP1, Integer.valueOf(ip_before)));
        cmds.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVDEVICEIP2, Integer.valueOf(ip_next)));

        // The send runs on a pool thread. Its result is moved back to the UI thread for the toast
        // and the handler message.
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final Boolean info = SmartHomeMgrJhl.getInstance(mActivity).sendLogicCTLCmdsToSoundBox(cmds);
                Logger.i(TAG, " 发送ip命令：" + info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info) {
                            Logger.i(TAG, " 命令发送成功：" + String.valueOf(info));
                        } else {
                            Toast.makeText(TvCompanionActivity.this,
                                    TvCompanionActivity.this.getResources().getText(R.string.sendfailed), Toast.LENGTH_SHORT)
                                    .show();
                            // SENDCMDFAIL tells the device list that sending failed.
                            if (DeviceAdapter.mHandler != null) {
                                DeviceAdapter.mHandler.sendEmptyMessage(Config.SENDCMDFAIL);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送tvcompanion 相关的命令
     *
     * @param mode 1表示modeopen
     *             0表示mode close
     */
    private void sendTvCompnoinCmd(int mode) {
        // Same guards as sendcmd: no dialog while finishing, then the online check.
        if (mActivity != null && !mActivity.isFinishing() && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
            HasNoBindSoundboxDialog.show(mActivity);
            return;
        }
        //判断soundbox的在线状态
        if (!SmartHomeMgrJhl.getInstance(this).isOnline) {
            ToastUtil.showToast(this, R.string.offline);
            return;
        }
        // One command carrying mode as its value. Unlike sendcmd, the send here uses the
        // application context.
        final CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVCOMPANION_MODE, mode);
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final Boolean info = SmartHomeMgrJhl.getInstance(getApplicationContext()).sendLogicCTLCmdToSoundBox(cmd);
                Logger.i(TAG, " 发送单条命令：" + info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info) {
                            Logger.i(TAG, " 命令发送成功：" + String.valueOf(info));
                        } else {
                            Logger.i(TAG, " 命令发送失败：" + String.valueOf(info));

                            Toast.makeText(TvCompanionActivity.this,
                                    TvCompanionActivity.this.getResources().getText(R.string.sendfailed), Toast.LENGTH_SHORT)
                                    .show();
                            // A failure goes to the screen that asked: mode 0 to the close screen,
                            // any other mode to the open screen. Each handler is checked for null
                            // before use.
                            if (mode == 0) {
                                if (TVCompanionCloseFragment.mHandler != null) {
                                    TVCompanionCloseFragment.mHandler.sendEmptyMessage(Config.SENDCMDFAIL);
                                }
                            } else {
                                if (TVCompanionOpenFragment.mHandler != null) {
                                    TVCompanionOpenFragment.mHandler.sendEmptyMessage(Config.SENDCMDFAIL);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static handler stops senders that check for null from reaching this
        // instance. The timer and the pending status query are stopped so neither runs against the
        // destroyed screens.
        mHandler = null;
        closeTimer();
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
            mLoadDisposable = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on search or help returns to the stored previous screen with a manual switch, so
        // the repeat check in switchFragment never skips it. An unknown stored value uses
        // FRAGMENT_PRE. Back on any other screen goes to the superclass.
        if (mCurrentFragment == tvDeviceSearchFragment) {
            if (TVDeviceSearchFragment.getPreFragment() == Config.FRAGMENT_CLOSE) {
                switchFragment(Config.FRAGMENT_CLOSE, false, getCurrentDeviceName());
            } else if (TVDeviceSearchFragment.getPreFragment() == Config.FRAGMENT_OPEN) {
                switchFragment(Config.FRAGMENT_OPEN, false, getString(R.string.title_open_tvcompanion));
            } else if (TVDeviceSearchFragment.getPreFragment() == Config.FRAGMENT_CLOSE) {
                switchFragment(Config.FRAGMENT_CLOSE, false, getCurrentDeviceName());
            } else {
                switchFragment(Config.FRAGMENT_PRE, false, "");
            }
        } else if (mCurrentFragment == tvHelpFragment) {
            if (TvHelpSupportListFragment.getPreFragment() == Config.FRAGMENT_SEARCH) {
                switchFragment(Config.FRAGMENT_SEARCH, false, "");
            } else if (TvHelpSupportListFragment.getPreFragment() == Config.FRAGMENT_OPEN) {
                switchFragment(Config.FRAGMENT_OPEN, false, getString(R.string.title_open_tvcompanion));
            } else if (TvHelpSupportListFragment.getPreFragment() == Config.FRAGMENT_CLOSE) {
                switchFragment(Config.FRAGMENT_CLOSE, false, getCurrentDeviceName());
            } else {
                switchFragment(Config.FRAGMENT_PRE, false, "");
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 接收音箱状态推送，将tv_companion的ip和模式变化通知给相关界面
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTvCompanionStatus(PushMessage message) {
        BaseContentMessage contentMsg = message.getContentMessage();
        // Only DevStatusMsg content is handled; any other push is ignored.
        if (contentMsg instanceof DevStatusMsg) {
            DevStatusMsg CurrentStatus = (DevStatusMsg) contentMsg;
            // A zero ip2 sends nothing to the device list; any nonzero value tells the list that
            // the selection succeeded.
            int statusIp2 = CurrentStatus.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip2);
                if (statusIp2 != 0) {//当ip2相关数据为非0再进入
                    Logger.v(TAG, "onTvCompanionStatus statusIp1=" + CurrentStatus.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip1));
                    Logger.v(TAG, "onTvCompanionStatus statusIp2=" + statusIp2);
                    if (DeviceAdapter.mHandler != null) {
                        DeviceAdapter.mHandler.sendEmptyMessage(Config.SELECTDEVICESUCCESS);
                    }
                }
            int statusMode = CurrentStatus.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.tvcompanion_mode);
            Logger.v(TAG, "onTvCompanionStatus statusMode=" + statusMode);
            // Mode 1 sends STARTSUCCESS to the open screen and SENDCMDFAIL to the close screen. Any
            // other mode sends CLOSESUCCESS to the close screen and SENDCMDFAIL to the open screen.
            if (statusMode == 1) {
                    if (TVCompanionOpenFragment.mHandler != null) {
                        TVCompanionOpenFragment.mHandler.sendEmptyMessage(Config.STARTSUCCESS);
                    }
                if (TVCompanionCloseFragment.mHandler != null) {
                    TVCompanionCloseFragment.mHandler.sendEmptyMessage(Config.SENDCMDFAIL);
                }
            } else {
                if (TVCompanionCloseFragment.mHandler != null) {
                    TVCompanionCloseFragment.mHandler.sendEmptyMessage(Config.CLOSESUCCESS);
                }
                if (TVCompanionOpenFragment.mHandler != null) {
                    TVCompanionOpenFragment.mHandler.sendEmptyMessage(Config.SENDCMDFAIL);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 125 is the permission request code checked here. When PermissionUtils accepts the
        // result, the refresh timer is started by calling onActivityResult with code 100 directly.
        if (requestCode == 125) {
            if (PermissionUtils.getInstance(this).onPermissionResult(permissions, grantResults)) {
                onActivityResult(100, 0, null);
            }
        }
    }

    /**
     * 请求码为100时，定时刷新设备搜索界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 100 and 125 both start refreshing the search screen, but only if it is added and
        // not detached at that moment; otherwise nothing is scheduled.
        switch (requestCode) {
            case 125: // back from the location settings screen
            case 100:
                if (tvDeviceSearchFragment != null && tvDeviceSearchFragment.isAdded() && !tvDeviceSearchFragment.isDetached()) {
                    // The Timer is reused, but each call schedules another task, so two results
                    // give two periodic refreshes on the same timer until closeTimer cancels it.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the timer thread. The fragment is checked again on each
                            // tick, and refreshUI is posted to the UI thread.
                            if (tvDeviceSearchFragment != null && tvDeviceSearchFragment.isAdded() && !tvDeviceSearchFragment.isDetached()) {
                                runOnUiThread(() -> tvDeviceSearchFragment.refreshUI());
                            }
                        }
                    };
                    // The first refresh comes after 100 ms, then one every 5000 ms.
                    timer.schedule(timerTask, 100, 5000);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void closeTimer() {
        // Dropping timerTask alone does not stop it. Timer.cancel below cancels every task
        // scheduled on the timer, and a new Timer is created on the next result.
        if (timerTask != null) {
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
