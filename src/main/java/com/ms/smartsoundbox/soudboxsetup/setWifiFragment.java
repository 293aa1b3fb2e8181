/*
 * Lets the user pick a nearby Wi-Fi network and type its password, then passes both to the BLE
 * setup helper so the sound box can join that network. On resume a receiver for scan-result
 * broadcasts is registered and a scan is started; each batch of results becomes WifiShowInfo
 * entries that are pushed into the drop-down popup, whose item clicks set mWifiSSID. The action
 * button needs a chosen network, a password accepted by Utils.verifyWifiPwd and a live BLE link
 * before it calls startSetup. If the link is down, it moves the activity to the in-progress screen
 * instead.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;
import com.ms.smartsoundbox.soudboxsetup.ble.Utils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.SearchBehaivor;

import java.util.ArrayList;
import java.util.List;

public class setWifiFragment extends Fragment {
    private static final String TAG = setWifiFragment.class.getSimpleName();
    private SetupSoundboxActivity mActivity;
    private TextView mSelectedWifiView;
    private ImageView mArrowView;
    private View mListAnchor;
    private EditText mWifiPwdView;
    private Button mActionBtn;
    private View mLoadingView;
    private WifiManager mWifiMangaer;
    /**
     * mWifiSSID stays null until a list item is clicked, and the action button refuses to go on
     * while it is null; mWifiPWD is read from the text field on each press.
     */
    private String mWifiSSID = null,mWifiPWD;
    /**
     * Passed unchanged as the third argument of startSetup; nothing in this class assigns it
     * again.
     */
    private String mHideSSID = "0";
    /**
     * Starts false, so the first tap on the eye button switches the field to masked text.
     */
    private Boolean mPwdShowAsCipher = false;
    private PopupWifiListsWinD mSpinerPopWindow;
    /**
     * The list handed to the popup at construction; item clicks read the chosen entry from it by
     * position.
     */
    private List<WifiShowInfo> mlist;

    /**
     * Moves the activity to the in-progress screen with stage (0, -1) and closes the loading
     * dialog, the same steps the action button takes when the BLE link is down.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
        newBindSoundboxInProgressFragment.mStage = new newBindSoundboxInProgressFragment.SetStage(0, -1);
        mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
            LoadingDialog.dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a SetupSoundboxActivity; any other host throws
        // ClassCastException here.
        mActivity = (SetupSoundboxActivity)getActivity();
        mWifiMangaer = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on if it is off, so the scan started in onResume can return results.
        if (!mWifiMangaer.isWifiEnabled()) {
            mWifiMangaer.setWifiEnabled(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input_wifi_pwd, container, false);
        TextView titleView = v.findViewById(R.id.tv_title);
        titleView.setText(R.string.set_wifi);
        View backView = v.findViewById(R.id.btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns the activity to its SCANNING step instead of popping the fragment
                // back stack.
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING);
            }
        });
        mSelectedWifiView = v.findViewById(R.id.show_wifi_list);
        mSelectedWifiView.setOnClickListener(clickListener);
        mListAnchor = v.findViewById(R.id.list_anchor);
        mArrowView = v.findViewById(R.id.wifi_arrow);
        mArrowView.setOnClickListener(clickListener);
        mWifiPwdView = v.findViewById(R.id.wifi_pwd);
        mActionBtn = v.findViewById(R.id.set_wifi_btn);
        mActionBtn.setOnClickListener(clickListener);
        View modeView = v.findViewById(R.id.pwd_style);
        modeView.setOnClickListener(clickListener);
        mLoadingView = v.findViewById(R.id.loading_view);

        // Empty until scan results arrive; the popup is built once per view and reused every time
        // it opens.
        mlist = new ArrayList();
        mSpinerPopWindow = new PopupWifiListsWinD(getContext(), mlist, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);

        return v;
    }

    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_wifi_list:
                case R.id.wifi_arrow:
                    // Both the selected-network text and the arrow open the popup; its width is
                    // the value from SearchBehaivor.getScreenWidth minus 108 pixels, its height a
                    // fixed 942 pixels, and it drops 24 pixels below mListAnchor.
                    int width = SearchBehaivor.getScreenWidth(getContext())-108;
                    mSpinerPopWindow.setWidth(width);
                    mSpinerPopWindow.setHeight(942);
                    mSpinerPopWindow.showAsDropDown(mListAnchor, 0, 24);
                    // The arrow points up while the popup is open; dismissListener sets it back to
                    // the down arrow when the popup closes.
                    mArrowView.setBackgroundResource(R.drawable.up_arrow);
                    break;
                case R.id.pwd_style:
                    // Each tap flips the flag: true masks the password, false shows it as plain
                    // text; the setSelection call puts the cursor back at the end after the
                    // transformation is swapped.
                    mPwdShowAsCipher = !mPwdShowAsCipher;
                    if (mPwdShowAsCipher) {
                        ((ImageButton)v).setBackgroundResource(R.drawable.ic_eye_close);
                        mWifiPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mWifiPwdView.setSelection(mWifiPwdView.getText().length());
                    } else {
                        ((ImageButton)v).setBackgroundResource(R.drawable.ic_eye_open);
                        mWifiPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mWifiPwdView.setSelection(mWifiPwdView.getText().length());
                    }
                    break;
                case R.id.set_wifi_btn:
                    // The password is read at press time; the SSID check runs first, so with
                    // neither set only the network message appears.
                    mWifiPWD = mWifiPwdView.getText().toString();
                    if (mWifiSSID == null) {
                        mActivity.showMessage("请选择WIFI");
                        return;
                    }
                    if (!Utils.verifyWifiPwd(mWifiPWD)) {
                        mActivity.showMessage("请正确填写WIFI密码!");
                        return;
                    }
                    // startSetup runs only while the helper reports a BLE connection; the button
                    // is then disabled and the loading view shown.
                    if(SBSetupHelper.getInstance(mActivity.getApplicationContext()).isBLEConnected()){
                        SBSetupHelper.getInstance(mActivity.getApplicationContext()).startSetup(mWifiSSID,
                        mWifiPWD,mHideSSID);
                        v.setEnabled(false);
                        mLoadingView.setVisibility(View.VISIBLE);
                        break;
                    }else{
                        // With the link down, a long toast is shown and the activity moves to the
                        // in-progress screen with stage (0, -1).
                        Toast.makeText(mActivity,"音箱已断开连接，请打开音箱配网模式，重新搜索！",Toast.LENGTH_LONG).show();
                        newBindSoundboxInProgressFragment.mStage = new newBindSoundboxInProgressFragment.SetStage(0, -1);
                        mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                        LoadingDialog.dismiss();
                        break;
                    }
                default:
                    break;
            }
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mArrowView.setBackgroundResource(R.drawable.down_arrow);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            // The tapped position indexes mlist, so the row shown at that position must be the
            // entry held there.
            mWifiSSID = mlist.get(position).mWifiName;
            mSelectedWifiView.setText(mWifiSSID);
        }
    };

    /**
     * One scan result as the popup shows it: the SSID, a signal level from 0 to 2 and whether the
     * network looks open.
     */
    public class WifiShowInfo {
        public String mWifiName;
        public int signalLevel;
        public boolean isOpen ;

        public WifiShowInfo(String name, int signal,boolean isOpen){
            this.mWifiName = name;
            this.signalLevel = signal;
            this.isOpen = isOpen;
        }
    }

    private BroadcastReceiver mWifiResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only scan-result broadcasts are handled; the results are read from WifiManager
            // rather than from the intent.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                List<ScanResult> results = mWifiMangaer.getScanResults();
                Logger.i(TAG,"wifi list:"+results);
                updateWifiLists(results);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the scan starts so the first result broadcast is
        // caught; onPause unregisters it, keeping the pair balanced, because unregistering a
        // receiver that is not registered throws.
        registerReceiver();
        startScanWifi(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    private void registerReceiver() {
        // setup listeners for wifi manager
        IntentFilter filters = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mActivity.registerReceiver(mWifiResultReceiver, filters);
    }

    private void unRegisterReceiver() {
        mActivity.unregisterReceiver(mWifiResultReceiver);
    }

    public void startScanWifi(Context context) {
        // The boolean from startScan is ignored; results reach this fragment only through
        // mWifiResultReceiver.
        mWifiMangaer.startScan();
    }

    private void updateWifiLists(List<ScanResult> wifis){
        // A fresh list is built for each batch with no filtering, so several results with the same
        // SSID each get their own row.
        List<WifiShowInfo> showwifis = new ArrayList();
        for (int i =0;i< wifis.size();i++){
            WifiShowInfo info = obtainWifiInfo(wifis.get(i));
            showwifis.add(info);
        }
        mSpinerPopWindow.updateData(showwifis);
    }

    private WifiShowInfo obtainWifiInfo(ScanResult wifi) {
        // calculateSignalLevel with 3 levels maps the RSSI to 0, 1 or 2.
        int signalLevel = WifiManager.calculateSignalLevel(wifi.level, 3);
        String name = wifi.SSID;
        String capabilities = wifi.capabilities;

        boolean isOpen;
        // A network counts as secured when its capabilities mention WEP, PSK or EAP; for example
        // "[WPA2-PSK-CCMP][ESS]" contains PSK, so isOpen is false, while "[ESS]" alone gives true.
        if (capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP")) {
            isOpen = false;
        } else {
            isOpen = true;
        }
        Logger.d(TAG,"name:"+name+" level:"+signalLevel+" capabilities:"+capabilities+"isOpen:"+isOpen);
        WifiShowInfo info = new WifiShowInfo(name,signalLevel,isOpen);
        return info;
    }
}
