/*
 * Runs the infrared device setup flow in one container by swapping among ten fragment instances
 * that are created once and reused. Fragments move the flow forward by calling switchFragment with
 * a step number and an argument bundle, and the device type list is shown first. While the
 * activity lives, any connectivity broadcast closes the shared SocketUtils connection, and on
 * destroy it posts a command and closes it again, so the heartbeat timer stops with the screen.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.AreaSelectFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.BindSocketFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.BrandFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.DeviceTypeFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.IPTVBrandFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.MatchFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.MatchFragment_air;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.MatchLineupFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.OperatorFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.fragment.RenameFragment;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.Logger;

/**
 * 红外设备 主页面
 */

public class DeviceActivity extends BaseActivity {
    /**
     * Each fragment field is built once in onCreate and reused, so returning to a step shows the
     * same instance with whatever arguments switchFragment last gave it.
     */
    private AreaSelectFragment areaSelectFragment;
    private DeviceTypeFragment deviceTypeFragment;
    private MatchFragment matchFragment;
    private MatchFragment_air matchFragment_air;
    private BindSocketFragment bindSocketFragment;
    private OperatorFragment operatorFragment;
    private IPTVBrandFragment iptvBrandFragment;
    private BrandFragment brandFragment;
    private MatchLineupFragment matchLineupFragment;
    private RenameFragment renameFragment;
    private FragmentManager fm;
    private IntentFilter intentFilter;
    private NetworkChangeReceiver changeReceiver;


    /**
     * Every fragment must exist before switchFragment(0, null) runs, because switchFragment uses
     * them without null checks; the receiver registered here is paired with the unregister in
     * onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        fm = getSupportFragmentManager();

        deviceTypeFragment = new DeviceTypeFragment();
        operatorFragment = new OperatorFragment();
        areaSelectFragment = new AreaSelectFragment();
        iptvBrandFragment = new IPTVBrandFragment();
        brandFragment = new BrandFragment();
        matchFragment = new MatchFragment();
        matchFragment_air = new MatchFragment_air();
        bindSocketFragment = new BindSocketFragment();
        matchLineupFragment = new MatchLineupFragment();
        renameFragment = new RenameFragment();
        switchFragment(0, null);

        //注册网络改变广播 当网络改变 关闭socket 否则后台心跳一直在跑
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        changeReceiver = new NetworkChangeReceiver();
        registerReceiver(changeReceiver, intentFilter);
    }

    /**
     * While the device type list is attached and visible, every key press goes to that fragment
     * and its return value decides whether the event is consumed; otherwise normal activity
     * handling, including back, applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (deviceTypeFragment != null && deviceTypeFragment.isAdded() && deviceTypeFragment.isVisible() && !deviceTypeFragment.isDetached()) {
            return deviceTypeFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Maps a step number to its fragment, stores the bundle as that fragment's arguments and
     * passes it to IsAdd, which commits the transaction. Numbers outside 0 to 10 match no case and
     * change nothing; step 0 leaves the device type fragment's arguments untouched.
     */
    public void switchFragment(int pos, Bundle bundle) {
        FragmentTransaction ft = fm.beginTransaction();
        switch (pos) {
            case 1: //品牌列表
                brandFragment.setArguments(bundle);
                IsAdd(ft, brandFragment, "brandFragment", true);
                break;
            case 2: //外接插座绑定
                bindSocketFragment.setArguments(bundle);
                // The flag is reset on every entry to the socket binding step, so that fragment
                // treats each visit as a first send.
                bindSocketFragment.isFirstSend = true;
                IsAdd(ft, bindSocketFragment, "bindSocketFragment", true);
                break;
            case 3:
                matchFragment.setArguments(bundle);
                IsAdd(ft, matchFragment, "matchFragment", true);
                break;
            case 4: //空调匹配
                matchFragment_air.setArguments(bundle);
                IsAdd(ft, matchFragment_air, "matchFragment_air", true);
                break;
            case 6: //运营商分类
                operatorFragment.setArguments(bundle);
                IsAdd(ft, operatorFragment, "operatorFragment", false);
                break;
            case 8:
                operatorFragment.setArguments(bundle);
                break;
            case 9: //IPTV品牌列表
                iptvBrandFragment.setArguments(bundle);
                IsAdd(ft, iptvBrandFragment, "iptvBrandFragment", false);
                break;
            case 0: //首页设备类型
                IsAdd(ft, deviceTypeFragment, "deviceTypeFragment", true);
                break;
            case 7:
                areaSelectFragment.setArguments(bundle);
                IsAdd(ft, areaSelectFragment, "areaSelectFragment", false);
                break;
            case 10:
                matchLineupFragment.setArguments(bundle);
                IsAdd(ft, matchLineupFragment, "matchLineupFragment", false);
                break;
            case 5:
                renameFragment.setArguments(bundle);
                IsAdd(ft, renameFragment, "renameFragment", true);

                break;
        }
    }

    //判断是之前否已经加载过 安卓系统特性 在内存不够时会杀死activity以及所有fragment,在activity恢复时会取一次fragment
    //tagged 为 false 时替换时不设置 tag
    private void IsAdd(FragmentTransaction transaction, Fragment fragment, String tag, boolean tagged) {
        if (!fragment.isAdded() && fm.findFragmentByTag(tag) == null) {
            transaction.addToBackStack(null).replace(R.id.main_fragment, fragment, tagged ? tag : null).commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reapplied on every resume so the white status bar with dark icons comes back after another
     * screen changes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    /**
     * The receiver is removed first so no broadcast arrives during teardown; close() then also
     * cancels the heartbeat timer and drops the SocketUtils singleton.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(changeReceiver);
        super.onDestroy();
        CmdUtil.init(mcontext).postCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 4, null);
        SocketUtils.getInstance().close();
    }

    /**
     * Closes the socket on every connectivity broadcast without checking the new state; nothing
     * here reconnects.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("NETWORK", "network changed");
            SocketUtils.getInstance().close();
        }
    }
}
