/*
 * Provisions the sound box through its own access point: with the phone joined to that hotspot,
 * ProvisioningClient fetches the networks the device can see and later sends back the chosen SSID
 * and password. onResume starts a background loop that asks for the list once a second until a
 * non-empty list arrives, then fills the drop-down popup on the main thread; onPause stops the
 * loop through mActivityStoped and the disposable. Item clicks set mWifiSSID. The action button
 * disables itself, shows the loading view and calls sendInfo, which checks the hotspot connection,
 * SSID and password, posts them on an io thread and restores the button through resetUI.
 */
package com.ms.smartsoundbox.soudboxsetup;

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
import com.ms.smartsoundbox.soudboxsetup.softap.Env;
import com.ms.smartsoundbox.soudboxsetup.softap.ProvisioningClient;
import com.ms.smartsoundbox.soudboxsetup.softap.WifiInfo;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.SearchBehaivor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class setWifiSoftapFragment extends Fragment {
    private static final String TAG = setWifiSoftapFragment.class.getSimpleName();

    /**
     * Set in onCreate; used on the main thread and from io-thread code, both for toasts and as the
     * ProvisioningClient context.
     */
    private SetupSoundboxSoftapActivity mActivity;
    private TextView mSelectedWifiView;
    private ImageView mArrowView;
    private View mListAnchor;
    private EditText mWifiPwdView;
    private Button mActionBtn;
    private View mLoadingView;

    /**
     * mWifiSSID stays null until an item is chosen; mWifiPWD is copied from the field when the
     * action button is pressed and trimmed only where it is checked and sent.
     */
    private String mWifiSSID = null,mWifiPWD;
    private Boolean mPwdShowAsCipher = false;
    private PopupWifiListRemoteGetWinD mSpinerPopWindow;
    private List<WifiInfo> mWifiList;
    /**
     * Written on the main thread in onPause and onResume and read by the polling loop on an io
     * thread, hence volatile.
     */
    private volatile Boolean mActivityStoped = false;
    /**
     * Holds only the latest scan subscription; the subscription made in sendInfo is not kept.
     */
    private Disposable mScanDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a SetupSoundboxSoftapActivity; any other host throws
        // ClassCastException here.
        mActivity = (SetupSoundboxSoftapActivity)getActivity();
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

        // Starts empty; the popup gets this list at construction and item clicks index into it.
        mWifiList = new ArrayList();
        mSpinerPopWindow = new PopupWifiListRemoteGetWinD(getContext(), mWifiList, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);

        return v;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_wifi_list:
                case R.id.wifi_arrow:
                    // Same popup sizing as the BLE flow: the SearchBehaivor.getScreenWidth value
                    // minus 108 pixels wide, a fixed 942 pixels tall, dropped 24 pixels below
                    // mListAnchor.
                    int width = SearchBehaivor.getScreenWidth(getContext()) - 108;
                    mSpinerPopWindow.setWidth(width);
                    mSpinerPopWindow.setHeight(942);
                    mSpinerPopWindow.showAsDropDown(mListAnchor, 0, 24);
                    mArrowView.setBackgroundResource(R.drawable.up_arrow);
                    break;
                case R.id.pwd_style:
                    // Each tap flips the flag: true masks the password, false shows it;
                    // setSelection puts the cursor back at the end after the transformation
                    // changes.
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
                    // The button is disabled and the loading view shown before any check runs;
                    // each failing check in sendInfo calls resetUI to undo this, except the
                    // hotspot check, which pops the fragment instead.
                    mWifiPWD = mWifiPwdView.getText().toString();
                    v.setEnabled(false);
                    mLoadingView.setVisibility(View.VISIBLE);
                    sendInfo();
                    break;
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
            // Takes getSsid from the clicked entry of mWifiList, so the popup rows must follow
            // that list's order.
            mWifiSSID = mWifiList.get(position).getSsid();
            mSelectedWifiView.setText(mWifiSSID);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The polling loop ends the next time it checks this flag or its disposal. A request
        // already in progress still finishes.
        mActivityStoped = true;
        if (mScanDisposable != null) {
            mScanDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stop flag is cleared before scanning again, or the new loop would exit at once; each
        // resume starts a new subscription and overwrites mScanDisposable.
        mActivityStoped = false;
        scanWifi();
    }

    public void scanWifi() {
        // Fetching runs on Schedulers.io and the result is delivered on the main thread, because
        // it updates the popup.
        mScanDisposable = Observable.create(new ObservableOnSubscribe<List<WifiInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WifiInfo>> e) {
                // Each pass makes one blocking request; on a JSON or IO exception it shows a toast
                // through runOnUiThread and leaves infoList as the empty list made just before.
                while (!mActivityStoped && !e.isDisposed()) {
                    List<WifiInfo> infoList = new ArrayList<>();
                    try {
                        Logger.d(TAG, "========getWifiListInfo start========");
                        infoList = ProvisioningClient.getProvisioningClient(mActivity).getWifiListInfo();
                        Logger.d(TAG, "========getWifiListInfo end " + infoList.size() + "========");
                    } catch (JSONException ex) {
                        Logger.d(TAG, "GetWifiListInfo JSONException. ", ex);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "GetWifiListInfo JSONException.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException ex) {
                        Logger.d(TAG, "GetWifiListInfo IOException. ", ex);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "GetWifiListInfo IOException.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // An empty list is treated like a failure and fetched again one second later.
                    if (infoList != null && infoList.size()>0) {
                        // The first non-empty list is emitted once and the stream completes, so
                        // the popup is filled a single time per resume.
                        e.onNext(infoList);
                        e.onComplete();
                        return;
                    }else {
                        try {
                            // An interrupted sleep is ignored; the loop condition then decides
                            // whether another pass runs.
                            Thread.sleep(1000);
                        } catch (InterruptedException exInfo) {
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<WifiInfo>>() {
                    @Override
                    public void accept(List<WifiInfo> list) throws Exception {
                        mSpinerPopWindow.updateData(list);
                    }
                });
    }

    /**
     * Hides the loading view and re-enables the action button; sendInfo calls it after every
     * finished or rejected send except the hotspot failure.
     */
    public void resetUI() {
        mLoadingView.setVisibility(View.INVISIBLE);
        mActionBtn.setEnabled(true);
    }

    private void sendInfo() {
        // The phone must have Wi-Fi enabled, be connected and be on an SSID with the fixed hotspot
        // prefix; otherwise the fragment is popped off the back stack without resetting the
        // button.
        if (!Env.isWifiEnable(mActivity)
                || !Env.isWifiConnected(mActivity)
                || !Env.getConnectingSSID(mActivity).startsWith("Rockchip-Echo-")) {
            Toast.makeText(mActivity, "手机未连接到小聚热点，无法获取wifi列表", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
            return;
        }
        if (mWifiSSID == null) {
            Toast.makeText(mActivity, "请选择Wifi", Toast.LENGTH_SHORT).show();
            resetUI();
            return;
        }
        // Passwords shorter than 8 characters (once trimmed, as sent) are rejected.
        if(mWifiPWD==null||mWifiPWD.trim().length()<8){
            Toast.makeText(mActivity, "请填写正确的密码", Toast.LENGTH_SHORT).show();
            resetUI();
            return;
        }

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                // postWifiSetupInfo blocks on the io thread; the password is trimmed here as well,
                // so the value that passed the length check is exactly what is sent.
                boolean sucess= ProvisioningClient.getProvisioningClient(mActivity).postWifiSetupInfo(mWifiSSID, mWifiPWD.trim(),true);
                e.onNext(sucess);
                e.onComplete();
            }})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean sucess) throws Exception {
                    // Either outcome only shows a toast and then restores the button, leaving the
                    // user on this screen.
                    if(sucess) {
                        Toast.makeText(mActivity, "发送密码成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "发送密码失败", Toast.LENGTH_SHORT).show();
                    }
                    resetUI();
                }
            });
    }
}
