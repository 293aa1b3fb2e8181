/*
 * Lets the user choose a Wi-Fi network and password for the sound box, then hands them to
 * SetupSoundboxActivity to start the BLE setup. The network list comes from the SBSetupHelper
 * singleton: showWifiListView shows the cached list at once and asks the box for a fresh one,
 * which comes back as an EventBus EventSBoxBleMsg handled by onWifiListMsg. The SSID is first
 * filled in from the phone's own connection, and capability flags from the box's list decide
 * whether the password row shows; a flag string of exactly "[ESS]" hides it. mWifiSSID, mFlags and
 * mWifiPWD are shared and overwritten by the click, list, event and network callbacks, and
 * getSecurity overwrites mFlags too. Passwords are kept per SSID as a JSON array in shared
 * preferences, loaded in onCreate and saved when setup starts.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.constant.LogReport;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBaseMsg;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBleMsg;
import com.ms.smartsoundbox.soudboxsetup.softap.WifiInfo;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.MultiClickUtils;
import com.ms.smartsoundbox.utils.NetworkUtils;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.NetReceiver;
import com.ms.smartsoundbox.widget.SearchBehaivor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class inputWifiBleFragment extends Fragment {
    /**
     * Selected network name: null until something fills it, and set to an empty string when the
     * system reports an unknown SSID.
     */
    String mWifiSSID = null;
    /**
     * A null value is what gets sent when the password row is hidden.
     */
    String mWifiPWD = null;
    /**
     * Capability string for the selected SSID, taken from the box's list by updateFlags, or built
     * locally by getSecurity.
     */
    String mFlags = null;
    /**
     * Cast from the host activity in onCreate, so the host must be a SetupSoundboxActivity or
     * onCreate throws.
     */
    SetupSoundboxActivity mActivity;

    /**
     * SSID to saved password, filled by getMap in onCreate before onCreateView reads it.
     */
    Map<String, String> mWifiPwdMap;
    View mPwdHolder;
    EditText mWifiPwdView;
    /**
     * Starts false, so the first click on the eye button switches the field to masked text.
     */
    Boolean mPwdShowAsCipher = false;
    ProgressBar mLoadingView;

    EditText mSelectedWifiView;
    Dialog.Builder2 wifiReachableBuilder;
    Button mActionBtn;
    private View mContent;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wifi_arrow:
                case R.id.show_wifi_list:
                    showWifiListView();
                    break;
                case R.id.pwd_style:
                    mPwdShowAsCipher = !mPwdShowAsCipher;
                    if (mPwdShowAsCipher) {
                        ((ImageButton) v).setBackgroundResource(R.drawable.ic_eye_close);
                        mWifiPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Changing the transformation method can move the caret, so it is put back
                        // at the end of the text.
                        mWifiPwdView.setSelection(mWifiPwdView.getText().length());
                    } else {
                        ((ImageButton) v).setBackgroundResource(R.drawable.ic_eye_open);
                        mWifiPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mWifiPwdView.setSelection(mWifiPwdView.getText().length());
                    }
                    break;

                case R.id.set_wifi_btn:
                    // The click goes on only when isFastClick returns true, so repeated taps do
                    // not start setup twice.
                    if (!MultiClickUtils.isFastClick()) {//处理用户快速连续点击时导致多次执行
                        return;
                    }

                    // An invisible password row marks a network that needs no password, so no
                    // password is sent.
                    if (mPwdHolder.getVisibility() == View.INVISIBLE) {
                        mWifiPWD = null;
                    } else {
                        mWifiPWD = mWifiPwdView.getText().toString();
                        // An empty password is rejected unless the flags are exactly "[ESS]". A
                        // visible row with no flags still asks for a password.
                        if (!"[ESS]".equals(mFlags) && TextUtils.isEmpty(mWifiPWD)) {
                            Toast.makeText(mActivity, "请输入WIFI密码", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if (TextUtils.isEmpty(mWifiSSID)) {
                        Toast.makeText(mActivity, "请选择Wi-Fi", Toast.LENGTH_LONG).show();
                        return;
                    }

                    LogReport.startNetWorK();
                    closeInputMethod();
                    // With BLE connected, setup starts only if the activity reports location
                    // available; otherwise the click does nothing.
                    if (mBleHelper.isBLEConnected()) {
                        if (mActivity.isLocationAvailable()) {
                            mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                            mActivity.startSetWifiProgress(mWifiSSID, mWifiPWD, mFlags);

                            // The password is saved only after setup has been started, and any
                            // failure is swallowed so storage problems never block setup.
                            try {//capture exception
                                mWifiPwdMap.put(mWifiSSID, mWifiPWD);
                                setMap(getActivity(), mWifiPwdMap);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Without BLE the progress screen is shown first, and the failure stage
                        // (0, -1) is posted 500 ms later so it lands on that screen.
                        mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                        resetUI();
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The timer cancels itself, so it runs once. It fires on a timer
                                // thread, hence the hop to the UI thread, and the null check
                                // covers a fragment detached in the meantime.
                                timer.cancel();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        Toast.makeText(mActivity, "音箱已断开连接，请打开音箱配网模式，重新搜索！", Toast.LENGTH_LONG).show();
                                        mActivity.updateSetProgress(new newBindSoundboxInProgressFragment.SetStage(0, -1));
                                    });
                                }
                            }
                        }, 500L);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    SBSetupHelper mBleHelper;
    final void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without a view tells whether any view is using the input method, so the
        // keyboard is hidden only when one may be showing.
        boolean isOpen = imm.isActive();
        if (isOpen) {//输入法打开时关闭
            imm.hideSoftInputFromWindow(mWifiPwdView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SetupSoundboxActivity)getActivity();
        // Registered here and unregistered in onDestroy, so events can arrive before the view
        // exists; onWifiListMsg checks mPwdHolder for this.
        EventBus.getDefault().register(this);
        if (mBleHelper == null) {
            mBleHelper = SBSetupHelper.getInstance(mActivity.getApplicationContext());
        }

        mWifiPwdMap = getMap(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_wifi_pwd, container, false);
        mContent = rootView.findViewById(R.id.content);
        TextView titleTV = rootView.findViewById(R.id.tv_title);
        titleTV.setText(R.string.set_wifi);
        View backBtn = rootView.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING);
            }
        });

        mPwdHolder = rootView.findViewById(R.id.pwd_holder);
        mWifiPwdView = (EditText) rootView.findViewById(R.id.wifi_pwd);
        mSelectedWifiView = (EditText) rootView.findViewById(R.id.show_wifi_list);
        mSelectedWifiView.setOnClickListener(clickListener);

        // Fills mWifiSSID and mFlags from the phone's connection. If Wi-Fi is off or the link is 5
        // GHz it returns early and leaves mWifiSSID null.
        getCurrentConnectedWiFiName();
        if (!TextUtils.isEmpty(mWifiSSID)) {
            Logger.i("currentwifi"," mFlags: " + mFlags);
            try {//capture exception
                String pwd = mWifiPwdMap.get(mWifiSSID);
                Logger.d("wifi", " stored  pwd 4 ");
                // A saved password takes priority; without one, the row is hidden if the network
                // looks open.
                if (pwd != null && !pwd.isEmpty()) {
                    Logger.d("wifi", " set pwd 44 ");
                    mWifiPwdView.setText(pwd);
                    mPwdHolder.setVisibility(View.VISIBLE);
                    Logger.d("wifi", " set pwd 4 ");
                } else if (isCurrentWifiOpen(mWifiSSID) || ("[ESS]".equals(mFlags))) {
                    mPwdHolder.setVisibility(View.INVISIBLE);
                }
            } catch(Exception e) {
            }
            mSelectedWifiView.setText(mWifiSSID);
            Logger.d("wifi", " set wifi 4 ");
        }

        mListAnchor = rootView.findViewById(R.id.list_anchor);
        mArrowView = (ImageView) rootView.findViewById(R.id.wifi_arrow);
        mArrowView.setOnClickListener(clickListener);

        mActionBtn = (Button) rootView.findViewById(R.id.set_wifi_btn);
        mActionBtn.setOnClickListener(clickListener);

        View pwdStyle = (View) rootView.findViewById(R.id.pwd_style);
        pwdStyle.setOnClickListener(clickListener);

        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);

        // The popup is built around an empty list and gets its rows later through updateData.
        mWifiList = new ArrayList<WifiInfo>();
        mSpinerPopWindow = new PopupWifiListRemoteGetWinD(getContext(), mWifiList, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding closes the list popup; showing again re-enables the action button.
            mSpinerPopWindow.dismiss();
        } else {
            mActionBtn.setEnabled(true);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private View mListAnchor;
    private ImageView mArrowView;

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Puts the arrow back to "down" however the popup was closed.
            mArrowView.setBackgroundResource(R.drawable.down_arrow);
        }
    };

    PopupWifiListRemoteGetWinD mSpinerPopWindow;
    List<WifiInfo> mWifiList;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            mSpinerPopWindow.dismiss();
            // pos indexes mWifiList, the list handed to the popup when it was built.
            WifiInfo listInfo = mWifiList.get(pos);
            mWifiSSID = listInfo.getSsid();
            mFlags = listInfo.getFlags();
            // Runs on the UI thread so the view changes below are made on the main thread.
            mActivity.runOnUiThread(() -> {
                Logger.d("wifi"," flags: " + listInfo.getFlags());
                if ("[ESS]".equals(listInfo.getFlags())) {
                    mPwdHolder.setVisibility(View.INVISIBLE);
                } else {
                    try {//capture exception
                        String pwd = mWifiPwdMap.get(mWifiSSID);
                        // With no saved password, get returns null and the field is cleared.
                        mWifiPwdView.setText(pwd);
                        mPwdHolder.setVisibility(View.VISIBLE);
                        Logger.d("wifi", " set pwd 1 ");
                    } catch(Exception e) {
                    }
                }
                Logger.d("wifi", " set wifi 1 ");
                mSelectedWifiView.setText(mWifiSSID);
            });

        }
    };

    final void showWifiListView() {
        mSpinerPopWindow.setWidth(SearchBehaivor.getScreenWidth(getContext()));
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // The extra height scales with density. For example, density 3 gives 3*118/3 = 118 px of
        // space, and the popup height is 3*52*6 + 118 = 1054 px.
        float wifilayoutSpace = metric.density * 118 / 3;
        // six list rows of 52dp plus the extra layout space
        float screenRate = metric.density;
        mSpinerPopWindow.setHeight((int) (screenRate * 52 * 6 + wifilayoutSpace));
        // The popup drops 24 px below the anchor view.
        mSpinerPopWindow.showAsDropDown(mListAnchor, 0, 24);
        mArrowView.setBackgroundResource(R.drawable.up_arrow);
        List<WifiInfo> lists = mBleHelper.getWifiLists();
        List<WifiInfo> listWithNoEmptySSID = new ArrayList<>();

        // When the cache is empty, the popup keeps whatever rows it already had. Otherwise entries
        // with null or empty SSIDs are dropped before display.
        if (lists.size() >= 1) {
            for (WifiInfo info : lists) {
                if (info.getSsid() != null && !TextUtils.isEmpty(info.getSsid()) && !"".equals(info.getSsid())) {
                    listWithNoEmptySSID.add(info);
                }
            }
            mSpinerPopWindow.updateData(listWithNoEmptySSID);
        }

        // The box's reply arrives later through onWifiListMsg, which replaces the rows shown here.
        if (mBleHelper.isBLEConnected()) {
            mBleHelper.refreshWifiList();
        } else {
            Toast.makeText(mActivity, "音箱已断开连接，请打开音箱配网模式，重新搜索！", Toast.LENGTH_LONG).show();
            resetUI();
            // The failure stage is written straight into the static field before switching, so the
            // progress screen shows it once it appears.
            newBindSoundboxInProgressFragment.mStage = new newBindSoundboxInProgressFragment.SetStage(0, -1);
            mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
            LoadingDialog.dismiss();
        }
    }

    /**
     * Used by both disconnected paths so the popup is closed and the button usable again when the
     * user returns.
     */
    public void resetUI() {
        if (mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.dismiss();
        }
        mActionBtn.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//UI 处理必须要求在主线程
    public void onWifiListMsg(EventSBoxBleMsg msg) {
        // The bus carries other BLE message types; only wifi-list results are handled here.
        if (!msg.getMsgType().equals(EventSBoxBleMsg.TYPE_WIFI_LIST)) return;

        if (msg.getResult().equals(EventSBoxBaseMsg.STATUS_SUCCESS)) {
            final SBSetupHelper bleHelper = SBSetupHelper.getInstance(mActivity.getApplicationContext());
            List<WifiInfo> lists= bleHelper.getWifiLists();

            if (lists.size() >= 1) {
                // The box's list goes to the popup unfiltered here, unlike in showWifiListView.
                mSpinerPopWindow.updateData(lists);
                // Refreshes mFlags for the current SSID against the new list, so an SSID taken
                // from the phone gets the box's flags.
                updateFlags();

                // With no SSID chosen yet, the first entry with a non-empty SSID is picked, and
                // its flags are then looked up.
                if (mWifiSSID == null || mWifiSSID.isEmpty()) {
                    List<WifiInfo> listWithNoEmptySSID = new ArrayList<>();
                    if (lists.size() >= 1) {
                        for (WifiInfo info: lists) {
                            if (info.getSsid() != null && !TextUtils.isEmpty(info.getSsid()) && !"".equals(info.getSsid())) {
                                listWithNoEmptySSID.add(info);
                            }
                        }
                    }
                    if (!listWithNoEmptySSID.isEmpty()) {
                        mWifiSSID = listWithNoEmptySSID.get(0).getSsid();
                    }
                    updateFlags();
                }

                // Guards against the event arriving before onCreateView has created the views.
                if (mPwdHolder != null) {
                    mSelectedWifiView.setText(mWifiSSID);
                    if ("[ESS]".equals(mFlags)) {
                        mPwdHolder.setVisibility(View.INVISIBLE);
                    } else {
                        try {//capture exception
                            String pwd = mWifiPwdMap.get(mWifiSSID);
                            mWifiPwdView.setText(pwd);
                            mPwdHolder.setVisibility(View.VISIBLE);
                            Logger.d("wifi", " set pwd 3 ");
                        } catch(Exception e) {
                        }
                    }
                }
            }

        } else {
            // On failure a toast appears only when the popup has no rows and the fragment is
            // visible, so a stale list is kept silently.
            if (!mSpinerPopWindow.hasList() && isVisible()) {
                Toast.makeText(mActivity, "获取Wifi列表失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
            if (mSpinerPopWindow.isShowing()) {
                mSpinerPopWindow.dismiss();
            }
        }
    }

    final String getCurrentConnectedWiFiName() {
        String wifiId = null;
        // Cleared first so flags from an earlier network cannot stick to the new SSID.
        mFlags = null;
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off: the callback is registered and Wi-Fi switched on. wifiConnected later runs
        // this method again with a real connection.
        if (!wifiManager.isWifiEnabled()) {
            SmartBoxApplication.getInstance().addNetCallback(netCallBack);
            wifiManager.setWifiEnabled(true);
            return "";
        }
        final android.net.wifi.WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int frequency = 0;

        // Above API 21 the frequency comes from the connection. Otherwise the scan results are
        // searched for the SSID without its quotes, and the frequency stays 0 if none matches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = connectionInfo.getFrequency();
        } else {
            final String ssid = connectionInfo.getSSID();
            if (ssid != null && ssid.length() > 2) {
                // For example "\"Home\"" becomes "Home".
                final String ssidWithoutQuote = ssid.substring(1, ssid.length() - 1); // connectionInfo shows ssid with quote("), remove it.
                List<ScanResult> scanResults = wifiManager.getScanResults();

                for (ScanResult r: scanResults) {
                    if (r.SSID.equals(ssidWithoutQuote)) {
                        frequency = r.frequency;
                        break;
                    }
                }
            }
        }

        // For example, 5180 lies inside the range and is skipped, while 2437 passes.
        if (frequency > 4900 && frequency < 5900) {
            // 5 GHz networks are ignored
            Logger.e("currentwifi"," current mobile wifi is 5G, ignore");
            return "";
        }

        if (connectionInfo != null) {
            wifiId = connectionInfo.getSSID();
        }
        if (wifiId != null) {
            // Only a name wrapped in quotes on both ends is stripped; other names are kept as they
            // are.
            if (wifiId.startsWith("\"") && wifiId.endsWith("\"")) {
                wifiId = wifiId.substring("\"".length(), wifiId.length() - "\"".length());
            }
        }

        mWifiSSID = wifiId;

        // A reported name such as "<unknown ssid>" contains the marker and becomes an empty
        // string, which the callers treat as no selection.
        if (mWifiSSID != null && mWifiSSID.contains("unknown ssid")) {
            mWifiSSID = "";
        }
        updateFlags();
        Log.i("currentwifi", "wifiId: " + wifiId + " flags: " + mFlags);
        // Returns the quote-stripped name even when mWifiSSID was blanked above.
        return wifiId;
    }

    /**
     * The first list entry whose SSID matches wins. With no SSID, no list or no match, mFlags
     * keeps its current value.
     */
    private void updateFlags() {
        if (mWifiSSID == null || mWifiSSID.equals("")) {
            return;
        }
        List<WifiInfo> lists = mBleHelper.getWifiLists();
        if (lists == null) {
            return;
        }
        for (WifiInfo info : lists) {
            if (mWifiSSID.equals(info.getSsid())) {
                mFlags = info.getFlags();
                Logger.i("currentwifi"," updateDetail flags: " + mFlags);
                return;
            }
        }
    }

    /**
     * True only when a saved configuration has the same unquoted SSID, the same network id as the
     * current connection, and getSecurity returns 0. Because of the && order, getSecurity, and its
     * write to mFlags, runs only for that matching configuration.
     */
    final boolean isCurrentWifiOpen(String ssid) {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfiguration = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration config : wifiConfiguration) {
            // Removes every quote character, not just the outer pair.
            String configSSID = config.SSID.replace("\"", "");
            if (ssid != null && ssid.equals(configSSID) && connectionInfo.getNetworkId() == config.networkId
                    && getSecurity(config) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param config 一个wifi信息
     * @return 0-无密码，1-有密码
     */
    private int getSecurity(WifiConfiguration config) {
        // For example, a WPA_PSK network without a WEP key builds "" + "[WPA_PSK]" = "[WPA_PSK]"
        // and returns 1. A network with none of these settings leaves mFlags as "" and returns 0.
        int security = 0;
        mFlags = null;
        if (config.wepKeys[0] != null) {
            security = 1;
            mFlags = "[WEP]";
        } else {
            mFlags = "";
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = 1;
            mFlags += "[WPA_PSK]";
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            security = 1;
            mFlags += "[WPA_EAP]";
        }

        Logger.i("currentwifi", "local judge mFlags: " + mFlags + " isOpen:" + security);

        return security;
    }

    private NetReceiver.NetCallBack netCallBack = new NetReceiver.NetCallBack() {
        @Override
        public void netDisconnected() {
        }

        @Override
        public void wifiConnected() {
            // The callback may come from a non-UI thread, so the lookup and view updates are
            // posted to the UI thread.
            mActivity.runOnUiThread(() -> {
                getCurrentConnectedWiFiName();
                if (!TextUtils.isEmpty(mWifiSSID)) {
                    Logger.i("currentwifi", " mFlags: " + mFlags);
                    // When flags are known they decide the password row. Otherwise the saved
                    // configuration is checked, which may also set mFlags through getSecurity.
                    if (mFlags != null) {
                        if ("[ESS]".equals(mFlags)) {
                            mPwdHolder.setVisibility(View.INVISIBLE);
                        } else {
                            try {//capture exception
                                String pwd = mWifiPwdMap.get(mWifiSSID);
                                mWifiPwdView.setText(pwd);
                                mPwdHolder.setVisibility(View.VISIBLE);
                                Logger.d("wifi", " set pwd 2 ");
                            } catch(Exception e) {
                            }
                        }
                    } else if (isCurrentWifiOpen(mWifiSSID)) {
                        mPwdHolder.setVisibility(View.INVISIBLE);
                    }
                    mSelectedWifiView.setText(mWifiSSID);
                    Logger.d("wifi", " set wifi 2 ");
                }
            });
        }

        @Override
        public void mobileConnected() {

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in getCurrentConnectedWiFiName, so no callback reaches a
        // fragment without views.
        SmartBoxApplication.getInstance().removeNetCallback(netCallBack);
    }

    private void isNetRecheable() {
        // compareTo acts as the callback that receives the reachability result, and the UI work is
        // posted to the UI thread once it arrives.
        NetworkUtils.isNetWorkAvailableOfGet("www.baidu.com", new Comparable<Boolean>() {

            @Override
            public int compareTo(Boolean res) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        mActionBtn.setEnabled(true);

                        if (res) {
                            mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                            mActivity.startSetWifiProgress(mWifiSSID, mWifiPWD, mFlags);
                        } else {
                            // The null check stops a second dialog from stacking up; each button
                            // clears the builder so the next failure can show a new one.
                            if (wifiReachableBuilder == null) {
                                wifiReachableBuilder = new Dialog.Builder2(getActivity());
                                wifiReachableBuilder.setBlackText("当前WLAN无法正常访问互联网，如果继续配置音箱，您的App将无法同步音箱状态！是否继续配置？")
                                        .setButtonRight("配置", new Dialog.ClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                                                mActivity.startSetWifiProgress(mWifiSSID, mWifiPWD, mFlags);
                                                wifiReachableBuilder = null;
                                            }
                                        }).setButtonLeft("检查网络", new Dialog.ClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                        wifiReachableBuilder = null;
                                    }
                                }).setCancelbal(false).setCanceledOnTouchOutside(false).setSize(840, 0)
                                        .show();
                            }
                        }
                    });
                }
                return 0;
            }
        });
    }

    /**
     * 存储wifi名称与密码的对应表
     * @param context 上下文对象
     * @param maps wifi名称与密码的合集
     */
    public void setMap(Context context, Map<String, String> maps){
        // For example, {"Home":"abc"} is stored as [{"wifi":"Home","pwd":"abc"}] under the
        // "wifi_pwd_map" key. A null map stores nothing.
        if(maps != null){
            JSONStringer stringer = new JSONStringer();
            try {
                stringer.array();
                Iterator<String> keys = maps.keySet().iterator();
                while (keys.hasNext()) {
                    stringer.object();
                    String key = keys.next();
                    stringer.key("wifi");
                    stringer.value(key);
                    stringer.key("pwd");
                    stringer.value(maps.get(key));
                    stringer.endObject();
                }
                stringer.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The string is written even if a JSONException was caught above.
            SharePreferencesUtil.putString("wifi_pwd_map", stringer.toString());
        }
    }

    /**
     * 读取已存储的wifi名称与密码的对应表
     * @param context 上下文对象
     * @return Map
     */
    public Map<String, String> getMap(Context context){
        // With nothing stored the map is empty. On a parse error, entries read before the error
        // are kept, and a repeated SSID keeps its last password.
        Map<String, String> maps = new HashMap<>();
        String mapString = SharePreferencesUtil.getString("wifi_pwd_map", "");
        if(mapString.length() > 0){
            JSONTokener jsonTokener = new JSONTokener(mapString);
            try {
                JSONArray array = (JSONArray) jsonTokener.nextValue();
                for(int i = 0; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);
                    maps.put(object.getString("wifi"), object.getString("pwd"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return maps;
    }
}
