/*
 * Runs the sound-box setup flow in one activity: it swaps one fragment per step and tracks the
 * step in mState, asks for location permission and Bluetooth, and sends Wi-Fi credentials over
 * BLE. It then binds the box to a home in the cloud and waits for the box to report online before
 * opening the home page. Input arrives through EventBus subscribers for BLE events, bind errors
 * and cloud push messages, and progress goes out to the in-progress fragment. Binding runs on pool
 * and Timer threads that share bindSuccess, createSignFlag and mSmartMgrErrorCode with the event
 * handlers. The order is: Wi-Fi setup success, checkBind, an optional unbind, timed bind retries,
 * didBindSuccess, an online check, then goToHome.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.zalmevik.smarthome.sdk.bean.wgapi.WGCustomer;
import com.hmct.cloud.sdk.bean.global.ReplyInfo;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.TestCloudActivity;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.constant.LogReport;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.network.msg.BaseErrorMsg;
import com.ms.smartsoundbox.network.msg.ErrorAuthMsg;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBaseMsg;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBleMsg;
import com.ms.smartsoundbox.soudboxsetup.newBindSoundboxInProgressFragment.SetStage;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.web.WebViewActivity;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetupSoundboxActivity extends BaseActivity {

    public static final String TAG_FROM = "FROM_WHERE";
    static final String TAG = SetupSoundboxActivity.class.getSimpleName();
    /**
     * Caps both the unbind loop in checkBind and the bind attempts in
     * bindCurrentSoundboxToSmartHome at 5.
     */
    private final int MAX_RETRY_TIME = 5;
    /**
     * Counts bind attempts made by the current bind timer; bindCurrentSoundboxToSmartHome resets
     * it to 0.
     */
    private int BIND_RETRY_TIME = 0;
    /**
     * Written by event handlers, pool threads and the bind Timer thread; true makes later calls to
     * bindCurrentSoundboxToSmartHome return at once.
     */
    private boolean bindSuccess = false;
    /**
     * Set once the sign-on flag has been created, either early on TYPE_IDS_READY or inside a bind
     * attempt, so later attempts skip that call.
     */
    private boolean createSignFlag = false;
    private enterParingModelFragment mEnterParingModelFragment;
    private chooseHomeFragment mChooseHomeFragment;
    private scanSoundboxFragment mScanSoundboxFragment;
    private newBindSoundboxInProgressFragment mBindSoundboxInProgressFragment;
    private inputWifiBleFragment mSetWifiFragment;
    private alreadyBindFragment mAlreadyBindFragment;
    /**
     * Counts failed unbind tries in checkBind before the new bind starts.
     */
    private int UNBIND_RETRY_TIME = 0;
    private boolean unbindPreSuccess = false;
    private final int REQUEST_CODE_ACCESS_COARSE_FINE_LOCATION = 2;
    private final int REQUEST_ENABLE_BT = 3;
    /**
     * Both permission flags are set only by the permission, Bluetooth and result callbacks below.
     */
    public boolean mLocationPermEnable = false;
    public boolean mBLEPermEnable = false;
    /**
     * Account that already owns the box, stored by hasBindByOther for the ALREADY_BIND step; it
     * may be null.
     */
    public WGCustomer mPreUser;
    private FragmentManager mFragmentManager;
    /**
     * mPreFragment is whichever fragment was current before the last switch, and it is what the
     * PRE state shows again.
     */
    private Fragment mPreFragment, mCurrentFragment;
    private String mWifiId;
    private String mPwd;
    private String mFlags;
    /**
     * -1 means no bind error recorded; onBindErrorEvent sets it, and the bind timer stops early
     * when it equals the already-bound code.
     */
    private int mSmartMgrErrorCode = -1;
    /**
     * Null until setSelectedHome; a bind attempt then falls back to the manager's current home.
     */
    private Home mHomeSelected = null;
    /**
     * WAIT_FOR_ONLINE_STATUS is set only by didBindSuccess, not through switchFragment.
     */
    public SETUP_SB_STATUS mState = SETUP_SB_STATUS.START;
    /**
     * Timer for the delayed online check started by didBindSuccess; goToHome cancels it.
     */
    private Timer mTimer;
    /**
     * Makes goToHome open the home page at most once, because both the push message path and the
     * online check can reach it.
     */
    private Boolean homeDidStated = false;
    /**
     * Box uuid attached to every network-match log report.
     */
    private String uuid;

    /**
     * Records the new state first, then shows its fragment, creating each page lazily and reusing
     * that instance afterwards.
     */
    public void switchFragment(SETUP_SB_STATUS state) {
        mState = state;
        Fragment targetFragment = null;
        switch (state) {
            case PRE:
                targetFragment = mPreFragment;
                break;
            case START:
                if (mEnterParingModelFragment == null) {
                    mEnterParingModelFragment = new enterParingModelFragment();
                }
                targetFragment = mEnterParingModelFragment;
                break;
            case SCANNING:
                if (mScanSoundboxFragment == null) {
                    mScanSoundboxFragment = new scanSoundboxFragment();
                }
                targetFragment = mScanSoundboxFragment;
                break;
            case SELECT_ROOM:
                if (mChooseHomeFragment == null) {
                    mChooseHomeFragment = new chooseHomeFragment();
                }
                targetFragment = mChooseHomeFragment;
                break;
            case SET_INPROGRESS:
                if (mBindSoundboxInProgressFragment == null) {
                    mBindSoundboxInProgressFragment = new newBindSoundboxInProgressFragment();
                }
                targetFragment = mBindSoundboxInProgressFragment;
                break;
            case INPUT_WIFI:
                if (mSetWifiFragment == null) {
                    mSetWifiFragment = new inputWifiBleFragment();
                }
                targetFragment = mSetWifiFragment;
                break;
            case ALREADY_BIND:
                if (mAlreadyBindFragment == null) {
                    mAlreadyBindFragment = new alreadyBindFragment();
                }
                targetFragment = mAlreadyBindFragment;
                break;
            case HELP:
                // HELP only opens a web page and returns, so the fragments stay as they are while
                // mState has already become HELP.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "帮助");
                intent.putExtra("Url", "http://download.example/e-spec/voice-box-intro.html");
                intent.putExtra("useBaseUrl", false);
                intent.putExtra("gone back", false);
                startActivity(intent);
                return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Fragments are tagged with their simple class name. An instance restored under the same
        // tag is removed before the new one is added.
        if (!targetFragment.isAdded()) {

            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            // After the activity is recreated, the fragment manager can still hold an old instance
            // under the same tag, and adding a second one would stack two copies in the container.
            Fragment restored = mFragmentManager.findFragmentByTag(targetFragment.getClass().getSimpleName());
            if (restored != null) {
                transaction.remove(restored);
            }
            transaction.add(R.id.main_fragment, targetFragment, targetFragment.getClass().getSimpleName());
        } else {
            // An already added page is only hidden or shown, so its view and state are kept
            // between steps.
            transaction.hide(mCurrentFragment).show(targetFragment);
        }
        mPreFragment = mCurrentFragment;

        mCurrentFragment = targetFragment;
        // Runs transactions queued earlier before this one is committed; commitAllowingStateLoss
        // lets the switch happen even after the state has been saved.
        mFragmentManager.executePendingTransactions();
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        // The uuid read here, if present, tags log reports sent before the BLE step has provided
        // new ids.
        GlobalSoundBoxIDs globalSoundBoxIDs = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
        if (globalSoundBoxIDs != null) {
            uuid = globalSoundBoxIDs.getUuid();
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        mFragmentManager = getSupportFragmentManager();
        switchFragment(SETUP_SB_STATUS.START);
        String from = getIntent().getStringExtra(TAG_FROM);
        Logger.i(TAG, " TAG_FROM:" + from);
        // The back button is only offered when entered from settings or for a rebind
        if ("setting".equals(from) || "REBIND".equals(from)) {
            enterParingModelFragment.hideBackBtn = false;
        } else {
            enterParingModelFragment.hideBackBtn = true;
        }
        // Runs after the first page is shown, so the permission dialog appears over the START
        // page.
        checkPermissions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Logger.d(TAG, "onKeyDown: " + mCurrentFragment.getClass().getSimpleName());
        // Back on the Wi-Fi page goes to the scanning step instead of leaving the activity; other
        // keys and pages use the default handling.
        if (mCurrentFragment == mSetWifiFragment) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                switchFragment(SETUP_SB_STATUS.SCANNING);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the BLE link to the box when the activity goes away, whatever step it was in.
        SBSetupHelper.getInstance(this).disconnectBLE();
        super.onDestroy();
    }

    @Override
    public void finish() {
        Logger.i(TAG, " finish >>>> ");
        // Guards against a second super.finish(), for example after showHome has already finished
        // the activity.
        if (!isFinishing()) {
            super.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page during bind or wait while the progress page shows a failure (result -1)
        // unbinds the box and broadcasts "exitaction".
        if (SmartHomeMgrJhl.getInstance(mcontext).getWifiID() != null
                && (mState == SETUP_SB_STATUS.SET_INPROGRESS || mState == SETUP_SB_STATUS.WAIT_FOR_ONLINE_STATUS)) {
            if (newBindSoundboxInProgressFragment.mStage.mResult == -1) {
                unBindSoundBoxWhenFailre();
                ToastUtil.showToast(getApplicationContext(), "未同步到音箱状态，请稍后再试吧");
                sendBroadcast(new Intent("exitaction"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked, which is fine location, the first permission
        // requested.
        if (requestCode == REQUEST_CODE_ACCESS_COARSE_FINE_LOCATION) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "位置权限开启");
                mLocationPermEnable = true;
                // Bluetooth is checked only after location is granted, which keeps the order
                // location, then Bluetooth, then scan.
                if (!mBLEPermEnable) {
                    checkBLEFeature();
                }
            } else {
                Logger.i(TAG, "位置权限被拒绝");
                showMessage(getResources().getString(R.string.permission_readlocation_denied));
                mLocationPermEnable = false;
                if (mScanSoundboxFragment != null) {
                    mScanSoundboxFragment.setUserPermResult(false);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the system enable-Bluetooth request started in checkBLEFeature.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.d(TAG, "蓝牙已经开启完毕");
                mBLEPermEnable = true;
                if (mScanSoundboxFragment != null) {
                    mScanSoundboxFragment.startScanSoundBox();
                }

            } else {
                Logger.d(TAG, "蓝牙开启失败");
                mBLEPermEnable = false;
                if (mScanSoundboxFragment != null) {
                    mScanSoundboxFragment.setUserPermResult(false);
                }
                showMessage(getResources().getString(R.string.please_open_ble));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When permission is already granted, requestLocationPermission sets the flag at once and
     * Bluetooth is checked here; otherwise the check happens later in onRequestPermissionsResult.
     */
    public void checkPermissions() {
        Logger.i(TAG, "checkPermissions");
        requestLocationPermission();
        if (mLocationPermEnable) {
            Logger.i(TAG, "checkBLEFeature");
            checkBLEFeature();
        }
    }

    /**
     * checkSelfPermission returns only granted or denied, so the dialog branch runs only when
     * exactly one of the two is granted, and the last branch runs when both are denied.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int ret2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (ret1 == PackageManager.PERMISSION_GRANTED && ret2 == PackageManager.PERMISSION_GRANTED) {
                mLocationPermEnable = true;
            } else if (ret1 != PackageManager.PERMISSION_DENIED || ret2 != PackageManager.PERMISSION_DENIED) {

                // Explains why location is needed; "设置" asks for permission and the other button
                // only shows the denial message.
                new Dialog.Builder2(this)
                        .setBlackText("配网，天气，购物等服务需要查询当前位置")
                        .setButtonRight("设置", new Dialog.ClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions();
                            }
                        })
                        .setButtonLeft("暂不", new Dialog.ClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMessage(getResources().getString(R.string.permission_readlocation_denied));
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setSize(840, 0)
                        .show();
            } else {
                requestPermissions();
            }
        } else {
            // Before runtime permissions, the permission was granted at install, so the flag is
            // set directly.
            mLocationPermEnable = true;
        }
    }

    /**
     * Asks for fine and coarse location together; the answer arrives in onRequestPermissionsResult
     * with this request code.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Toast.makeText(this, R.string.permission_for_user_read, Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_FINE_LOCATION);
    }

    /**
     * Clears mBLEPermEnable and sets it again only when the adapter is already on or the user
     * turns it on.
     */
    private void checkBLEFeature() {
        mBLEPermEnable = false;
        // Missing BLE support only shows a toast, and the adapter checks below still run.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "当前设备不支持低功耗蓝牙!", Toast.LENGTH_SHORT).show();
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
            return;
        }
        // An adapter that is off starts the system enable request; the scan starts later in
        // onActivityResult if the user agrees.
        if (!bluetoothAdapter.isEnabled()) {
            Logger.i(TAG, "申请打开蓝牙");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            mBLEPermEnable = true;
            if (mScanSoundboxFragment != null) {
                mScanSoundboxFragment.startScanSoundBox();
            }
        }

    }

    public void showMessage(String msg) {
        Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Delivered on the main thread, so fragments can be updated here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(EventSBoxBleMsg event) {

        if (event.getMsgType().equals(EventSBoxBleMsg.TYPE_BLE_WIFI_SET_UP)) {
            if (event.getResult().equals(EventSBoxBaseMsg.STATUS_SUCCESS)) {
                // Test-only mode stops after Wi-Fi setup and never binds.
                if (SmartBoxApplication.ONLY_TEST_WIFI_SETUP) {
                    goToHome();
                    return;
                }
                // Cleared before checkBind so the bind timer does not skip a fresh bind because of
                // an earlier success.
                bindSuccess = false;
                // Stage values used here: 0 while sending Wi-Fi, 1 while binding, 2 while waiting
                // for online; the second value is 0 in progress, -1 on the failure paths and 1 on
                // success.
                mBindSoundboxInProgressFragment.upateProgress(new SetStage(1, 0));
                checkBind();
            } else {
                LogReportManager.getInstance().postMatchNetwork(0, LogReport.getNetWorkTime(), mWifiId, uuid);
                mBindSoundboxInProgressFragment.upateProgress(new SetStage(0, -1));
            }
        } else if (event.getMsgType().equals(EventSBoxBleMsg.TYPE_BLE_CONNECT)) {
            if (event.getResult().equals(EventSBoxBaseMsg.STATUS_FAILED)) {
                // A lost BLE link counts as a failure only during the setup step; in other steps
                // it is ignored.
                if (mState == SETUP_SB_STATUS.SET_INPROGRESS) {
                    LogReportManager.getInstance().postMatchNetwork(0, LogReport.getNetWorkTime(), mWifiId, uuid);
                    mBindSoundboxInProgressFragment.upateProgress(new SetStage(0, -1));
                }
            } else if (event.getResult().equals(EventSBoxBaseMsg.STATUS_TIMEOUT)) {
                new Dialog.Builder2(this)
                        .setBlackText("音箱配网服务已超时退出，请长按禁麦键3秒进配网模式后再试")
                        .setButtonRight("知道了", null)
                        .hideBtnLeft()
                        .setCanceledOnTouchOutside(false)
                        .setSize(840, 0)
                        .show();
                // A timeout goes back to the first step and unbinds the box in the cloud.
                switchFragment(SETUP_SB_STATUS.START);
                unBindSoundBoxWhenFailre();
            } else if (event.getResult().equals(EventSBoxBaseMsg.STATUS_NOTAVALIABLE)) {
                new Dialog.Builder2(this)
                        .setBlackText("音箱配网服务出现异常，请先重启音箱然后进配网模式再试")
                        .setButtonRight("确定", new Dialog.ClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchFragment(SETUP_SB_STATUS.START);
                                unBindSoundBoxWhenFailre();
                            }
                        })
                        .hideBtnLeft()
                        .setCanceledOnTouchOutside(false)
                        .setSize(840, 0)
                        .show();
            }
        } else if (event.getMsgType().equals(EventSBoxBleMsg.TYPE_IDS_READY)) {
            // Creates the sign-on flag early on a pool thread so the later bind attempts can skip
            // it; a failed reply leaves it for them to retry.
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalSoundBoxIDs ids = SBSetupHelper.getInstance(mcontext).getSBIds();
                    if (ids != null) {
                        ReplyInfo replyInfo = SignonManager.getInstance().createSignOnFlag(ids.getJhkdeviceid(), ids.getUuid());
                        if (replyInfo != null && replyInfo.getReply() == 0) {
                            createSignFlag = true;
                        } else {
                            createSignFlag = false;
                        }
                        if (replyInfo != null) {
                            Logger.d(TAG, " create sign on flag: "+ replyInfo.getReply()+ " error:"+ replyInfo.getError()+"  jhkId:"+ ids.getJhkdeviceid()+" uuid:"+ ids.getUuid());
                        }
                    }
                }
            });
        }
    }

    /**
     * Delivered on a background thread; the stored code is read by the bind timer on its next run.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBindErrorEvent(BaseErrorMsg msg) {
        mSmartMgrErrorCode = msg.errorCode;
        if (msg.errorCode == ErrorAuthMsg.TYPE_BIND_ERROR_ALREADY_BIND) {
            Logger.e(TAG, "该设备已经被绑定到其它帐户，无法绑定到当前帐户！");
        } else if (msg.errorCode == 1004) {
            Logger.e(TAG, "音箱已经解绑，需重新绑定");
            // Error code 1004 starts a new bind, but only while this activity is in the bind or
            // wait step.
            rebindCurrent();
        }
    }

    /**
     * Pass-through used by fragments to show a stage on the progress page.
     */
    public void updateSetProgress(SetStage stage) {
        mBindSoundboxInProgressFragment.upateProgress(stage);
    }

    /**
     * The credentials are kept for sendWifiAndPWD and the wifi id for log reports.
     */
    public void startSetWifiProgress(String wifiId, String pwd, String flags) {
        mWifiId = wifiId;
        mPwd = pwd;
        mFlags = flags;
        if (SmartBoxApplication.ONLY_TEST_WIFI_SETUP) {
            sendWifiAndPWD();
            return;
        }
        mBindSoundboxInProgressFragment.upateProgress(new SetStage(0, 0));
        sendWifiAndPWD();
    }

    /**
     * Decides whether to bind at once, report success at once, or unbind the previous binding
     * first, based on the wifi id the manager already holds.
     */
    private void checkBind() {

        Logger.d(TAG, " check bind....");
        final SmartHomeMgrJhl mSmartHomeMgrJhl = SmartHomeMgrJhl.getInstance(getApplicationContext());
        final GlobalSoundBoxIDs ids = SBSetupHelper.getInstance(mcontext).getSBIds();
        // Without the box ids there is nothing to bind, so the BLE link is closed and the bind
        // stage fails.
        if (ids == null) {
            Logger.e(TAG, " null GlobalSoundBoxIDs....");
            new Dialog.Builder2(this)
                    .setBlackText("音箱配网服务出现异常，请先重启音箱然后进配网模式再试")
                    .setButtonRight("确定", null)
                    .hideBtnLeft()
                    .setCanceledOnTouchOutside(false)
                    .setSize(840, 0)
                    .show();
            SBSetupHelper.getInstance(mcontext).disconnectBLE();
            didBindFailure();
            return;
        }
        String oldWifiID = mSmartHomeMgrJhl.getWifiID();
        Logger.d(TAG, " old wifiId :" + oldWifiID + " new wifiId :" + ids.getWifiid());
        // A null wifi id means nothing is bound yet, so the binding goes straight to the pool
        // thread in the else branch.
        if (oldWifiID != null) {
            if (ids.getWifiid().equals(oldWifiID)) {
                // Same box already in the selected home: the bind is skipped and the online wait
                // starts.
                if (mSmartHomeMgrJhl.soundboxIsInHome(mHomeSelected)) {
                    didBindSuccess();
                    return;
                } else {
                    Logger.d(TAG, " soundbox need rebind to new home!");
                }
            }

            // A different box, or the same box in another home, is unbound before the new bind.
            Logger.d(TAG, " unbind pre first!");
            unbindPreSuccess = false;
            UNBIND_RETRY_TIME = 0;
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Up to 5 unbind tries with a 2000 ms sleep after each failure; five failures
                    // take about 10 s of sleeping before didBindFailure.
                    while (UNBIND_RETRY_TIME < MAX_RETRY_TIME) {
                        unbindPreSuccess = mSmartHomeMgrJhl.unBindSoundBox();
                        if (!unbindPreSuccess) {
                            UNBIND_RETRY_TIME++;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            unbindPreSuccess = true;
                            break;
                        }

                    }
                    if (!unbindPreSuccess) {
                        Logger.e(TAG, " unbind pre failed!");
                        didBindFailure();
                    } else {
                        bindCurrentSoundboxToSmartHome(ids);
                    }
                }
            });
        } else {
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    bindCurrentSoundboxToSmartHome(ids);
                }
            });
        }
    }

    /**
     * Only in the foreground, not finishing, and in the bind or wait step; bindSuccess is cleared
     * so the bind below is not skipped.
     */
    public void rebindCurrent() {
        Logger.d(TAG, " received  unbind msg , current state : " + mState);
        if (isFront && !isFinishing() && (mState == SETUP_SB_STATUS.SET_INPROGRESS || mState == SETUP_SB_STATUS.WAIT_FOR_ONLINE_STATUS)) {
            bindSuccess = false;
            final GlobalSoundBoxIDs ids = SBSetupHelper.getInstance(mcontext).getSBIds();
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    bindCurrentSoundboxToSmartHome(ids);
                }
            });
        }
    }

    /**
     * Marks the version as blank and then unbinds on a pool thread; the unbind result is not
     * checked.
     */
    private void unBindSoundBoxWhenFailre() {
        bindSuccess = false;
        // Runs before the unbind task is queued, so the blank version is already set when the
        // cloud unbind starts.
        SmartHomeMgrJhl.getInstance(mcontext).updateVersion(VersionConstants.ver_blank);
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                SmartHomeMgrJhl.getInstance(SetupSoundboxActivity.this).unBindSoundBox();
            }
        });
    }

    /**
     * synchronized covers only the check and the timer set-up; the attempts themselves run later
     * on the Timer thread.
     */
    private synchronized void bindCurrentSoundboxToSmartHome(final GlobalSoundBoxIDs ids) {
        Logger.d(TAG, ">>>>>>>>> bindCurrentSoundboxToSmartHome >>>>>>>>>> ");
        if (bindSuccess) {
            Logger.d(TAG, " >>>>>  already bind !  no need to bind, return <<<<<");
            return;
        }
        // Clears any old error so a stale already-bound code does not end the new attempts.
        mSmartMgrErrorCode = -1;
        bindSuccess = false;
        BIND_RETRY_TIME = 0;
        Logger.i(TAG, "start bind >>>>>>>>>>");
        // Keep trying to bind and create the sign-on flag until both succeed,
        // the box turns out to be bound by another account, or the retries run out
        final Timer timer = new Timer();
        // First run after 2000 ms, then every 2000 ms, or as soon as the previous run ends if
        // it took longer, because one Timer thread runs them all. Runs 1 to 5 each try once. Run 6
        // only reports the result.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task stops once the activity is finishing or no longer in front (isFront),
                // so no result reaches a hidden page.
                if (isFinishing() || !isFront) {
                    Logger.e(TAG, " activity is finishing ");
                    timer.cancel();
                    return;
                }
                if (BIND_RETRY_TIME < MAX_RETRY_TIME) {
                    BIND_RETRY_TIME++;
                    if (!bindSuccess) {
                        // Another account owns the box: its owner is looked up and the
                        // ALREADY_BIND page is shown instead of more retries.
                        if (mSmartMgrErrorCode == ErrorAuthMsg.TYPE_BIND_ERROR_ALREADY_BIND) {
                            Logger.e(TAG, " already bind by other.... ");
                            SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(getApplicationContext());
                            WGCustomer user = mgr.getbindedCustomeInfo(ids.getWifiid(), ids.getJhldeviceid());
                            Logger.e(TAG, " user info >>>> " + (user != null ? user.getNickName() : null));
                            hasBindByOther(user);
                            timer.cancel();
                            return;
                        }
                        Logger.d(TAG, " retry time: " + BIND_RETRY_TIME + " result:" + bindSuccess);
                        // A bind with no chosen room uses the manager's current home, and that
                        // home is kept for later attempts.
                        if (mHomeSelected == null) {
                            mHomeSelected = SmartHomeMgrJhl.getInstance(getApplicationContext()).getCurrentHome();
                        }
                        Boolean ret = SmartHomeMgrJhl.getInstance(getApplicationContext()).bindSoundbox(ids, mHomeSelected);
                        Logger.d(TAG," bind to smarthome: "+ ret);
                        // The sign-on flag is retried only while it has not succeeded, and the
                        // binding counts as done only when both calls succeed.
                        if (!createSignFlag){
                            ReplyInfo replyInfo = SignonManager.getInstance().createSignOnFlag(ids.getJhkdeviceid(), ids.getUuid());
                            if (replyInfo != null) {
                                Logger.d(TAG, " create sign on flag: "+ replyInfo.getReply()+ " error:"+ replyInfo.getError()+"  jhkId:"+ ids.getJhkdeviceid()+" uuid:"+ ids.getUuid());
                            }
                            if (replyInfo != null && replyInfo.getReply() == 0) {
                                createSignFlag = true;
                            } else {
                                createSignFlag = false;
                            }
                        }
                        // If either call fails, the timer keeps running; with five failed runs,
                        // the sixth run at about 12 s reports the failure.
                        if(ret && createSignFlag){
                            bindSuccess = true;
                            Logger.d(TAG, " both success！");
                            timer.cancel();
                            didBindSuccess();
                        }

                    } else {
                        Logger.d(TAG, "already success！");
                        timer.cancel();
                        didBindSuccess();
                    }
                } else {
                    timer.cancel();
                    Logger.i(TAG, " bind end >>>>>>>  result ：" + bindSuccess);
                    // Bound by another account after the last check: show the ALREADY_BIND page
                    // instead of a failure.
                    if (mSmartMgrErrorCode == ErrorAuthMsg.TYPE_BIND_ERROR_ALREADY_BIND) {
                        SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(getApplicationContext());
                        hasBindByOther(mgr.getbindedCustomeInfo(ids.getWifiid(), ids.getJhldeviceid()));
                        return;
                    }
                    // bindSuccess is true only if an earlier run succeeded, so this branch mostly
                    // reports failure.
                    if (bindSuccess) {
                        didBindSuccess();
                    } else {
                        didBindFailure();
                    }
                }
            }
        }, 2000, 2000);
    }

    /**
     * Called from the Timer thread, so the page change is posted to the UI thread.
     */
    private void hasBindByOther(WGCustomer user) {
        if (user != null) {
            Logger.d(TAG, " hasBindByOther: " + user.getNickName());
        }
        mPreUser = user;
        runOnUiThread(() -> switchFragment(SETUP_SB_STATUS.ALREADY_BIND));
    }

    /**
     * Records a failed network match (first value 0) and marks the bind stage as failed on the UI
     * thread.
     */
    private void didBindFailure() {
        runOnUiThread(() -> {
            Logger.i(TAG, " didBindFailure called:" + "  " + failureFragment.failed_stage);
            LogReportManager.getInstance().postMatchNetwork(0, LogReport.getNetWorkTime(), mWifiId, uuid);
            mBindSoundboxInProgressFragment.upateProgress(new SetStage(1, -1));
        });
    }

    /**
     * Starts the online wait: the progress page moves to stage 2, and a single delayed check is
     * scheduled.
     */
    private void didBindSuccess() {
        Logger.d(TAG, " 绑定成功 , wait for the online status>>>>>>>>> ");
        runOnUiThread(() -> mBindSoundboxInProgressFragment.upateProgress(new SetStage(2, 0)));
        mState = SETUP_SB_STATUS.WAIT_FOR_ONLINE_STATUS;
        // Any earlier pending check is cancelled, so only one delayed check is ever waiting.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // After 20000 ms the check runs if the activity is in front; a cloud push can reach
        // goToHome first, and that cancels this timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isFront) {
                    checkOnlineStatus(false);
                    mTimer = null;
                }
            }
        }, 20000);
    }


    /**
     * isNotify true adds CheckOnlineStatusSubscriber's 2 s wait and network check; the result is
     * handled on the main thread.
     */
    public void checkOnlineStatus(boolean isNotify) {
        runOnUiThread(() -> mBindSoundboxInProgressFragment.upateProgress(new SetStage(2, 0)));
        Observable.create(new CheckOnlineStatusSubscriber(this, isNotify))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isOnline) throws Exception {
                        if (isOnline) {
                            Logger.i(TAG, " check online true, mState" + mState
                                    + " fragment: " + String.valueOf(mCurrentFragment));
                            // Goes home only if still waiting and the progress page is showing.
                            if ((mState == SETUP_SB_STATUS.WAIT_FOR_ONLINE_STATUS
                                    || (mState == SETUP_SB_STATUS.SET_INPROGRESS && bindSuccess))
                                    && mCurrentFragment == mBindSoundboxInProgressFragment) {
                                goToHome();
                            }
                        } else {
                            // An offline result does not retry; it reports a failed match and
                            // marks stage 2 as failed.
                            ToastUtil.showToastLong(
                                    mcontext,
                                    "网络似乎出了点小问题，请稍后再试吧");
                            LogReportManager.getInstance().postMatchNetwork(0, LogReport.getNetWorkTime(), mWifiId, uuid);
                            mBindSoundboxInProgressFragment.upateProgress(new SetStage(2, -1));
                        }
                    }
                });

    }


    /**
     * Without a connected BLE link the credentials cannot be sent, and stage 0 fails at once.
     */
    private void sendWifiAndPWD() {
        if (SBSetupHelper.getInstance(mcontext).isBLEConnected()) {
            SBSetupHelper.getInstance(mcontext).startSetup(mWifiId, mPwd, mFlags);
        } else {
            runOnUiThread(() -> {
                LogReportManager.getInstance().postMatchNetwork(0, LogReport.getNetWorkTime(), mWifiId, uuid);
                mBindSoundboxInProgressFragment.upateProgress(new SetStage(0, -1));
            });
        }
    }

    /**
     * from_pre true stores that the user skipped setup; clearing the task makes the home page the
     * only activity left.
     */
    public void showHome(boolean from_pre) {
        if (from_pre) {
            SharePreferencesUtil.putBoolean("user_skip_setup", true);
        }
        if (SmartBoxApplication.DEBUG_HCLOUD) {
            startActivity(new Intent(this, TestCloudActivity.class));
        } else {
            Intent intent = new Intent(this, HomaPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("TAB_INDEX", 0);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Called from both the online check and the push path; homeDidStated keeps the home page from
     * starting twice.
     */
    private void goToHome() {
        // Boxes at or above the ver_qq_kukong version get the music login synced on a pool thread.
        if (SmartHomeMgrJhl.getInstance(mcontext).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    QQAccountManager.getInstance(mcontext).syndQQMusicLoginInfo();
                }
            });
        }
        mBindSoundboxInProgressFragment.upateProgress(new SetStage(2, 1));
        // Test mode shows a dialog that restarts the search instead of leaving the activity.
        if (SmartBoxApplication.ONLY_TEST_WIFI_SETUP) {
            new AlertDialog.Builder(this).setMessage("联网成功").setPositiveButton("重新搜索", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switchFragment(SETUP_SB_STATUS.START);
                }
            }).show();
            return;
        }
        // Cancels the pending delayed online check, since the box is already known to be online.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (homeDidStated) {
            return;
        }
        homeDidStated = true;
        Toast.makeText(getApplicationContext(), R.string.set_soundbox_success, Toast.LENGTH_SHORT).show();
        showHome(false);
    }

    public void setSelectedHome(Home home) {
        Logger.d(TAG, " selected home: " + home.getHomeName());
        mHomeSelected = home;
    }

    /**
     * Cloud push messages arrive on the main thread; Wi-Fi state messages are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(PushMessage pushMessage) {
        BaseContentMessage baseContentMessage = pushMessage.getContentMessage();
        if (baseContentMessage instanceof WifiStateMsg) {
            WifiStateMsg msg = (WifiStateMsg) baseContentMessage;
            if ("1".equals(msg.getOnlineStats())) {
                Logger.d(TAG, "cloud push msg online :" + msg.getWifiId());
            } else {
                Logger.d(TAG, "cloud push msg offline: " + msg.getWifiId());
            }
        } else if (baseContentMessage instanceof DevStatusMsg) {
            DevStatusMsg msg = (DevStatusMsg) baseContentMessage;
            String id = msg.getWifiid();
            GlobalSoundBoxIDs ids = SBSetupHelper.getInstance(mcontext).getSBIds();
            String wifiId = ids != null ? ids.getWifiid() : null;
            // Status from any other box is ignored, and so is all status when no box ids are
            // known.
            if (id == null || !id.equals(wifiId)) {
                return;
            }
            // Only an online value of 1 counts; every other value is logged as offline.
            int online = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_onlinestatus);
            if (online == 1) {
                Logger.i(TAG, "soundbox msg 设备上线 state:" + mState
                        + " fragment: " + String.valueOf(mCurrentFragment));
                if ((mState == SETUP_SB_STATUS.WAIT_FOR_ONLINE_STATUS
                        || (mState == SETUP_SB_STATUS.SET_INPROGRESS && bindSuccess))
                        && mCurrentFragment == mBindSoundboxInProgressFragment) {
                    goToHome();
                }
            } else {
                Logger.d(TAG, "soundbox msg 设备离线");
            }
        }
    }

    /**
     * During bind or wait, the user may go back only after the progress page shows a failure
     * (result -1); in any other step going back is always allowed.
     */
    public boolean canReturn() {
        boolean canReturn = true;
        if (mState == SETUP_SB_STATUS.SET_INPROGRESS || mState == SETUP_SB_STATUS.WAIT_FOR_ONLINE_STATUS) {
            canReturn = newBindSoundboxInProgressFragment.mStage.mResult == -1;
        }
        return canReturn;

    }




    public enum SETUP_SB_STATUS {
        PRE,
        START,
        SCANNING,
        SELECT_ROOM,
        INPUT_WIFI,
        SET_INPROGRESS,
        /**
         * Not a page; it marks that binding is done and the online check is pending.
         */
        WAIT_FOR_ONLINE_STATUS,
        ALREADY_BIND,
        /**
         * Opens the help web page instead of a fragment.
         */
        HELP,
    }
}
