/*
 * Shows the smart-home platforms a user can add devices from, with a fixed, locally built entry at
 * position 0 and the entries fetched through AiotMgr after it. onLazyLoad shows a loading dialog
 * and requests the list. This fragment is the AiotCallback, so onSuccess or onFailure rebuilds the
 * shared mLists and dismisses the dialog. onResume separately refreshes the fixed entry's
 * authorization status off the main thread and puts it back at position 0. Taps on the fixed entry
 * open ApplianceSmartCtrollActivity, and every other entry is handed to the hosting
 * IOTMainActivity.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotCallback;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.smarthome.ApplianceSmartCtrollActivity;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformTypeItem;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PlatformTypeFragment extends BaseLasyLoadFragment implements View.OnClickListener, AiotCallback<List<AiotPlatform>> {

    private static final String TAG = "PlatformTypeFragment";

    /**
     * Display name of the fixed entry. Both click handlers compare item names against it to tell
     * that entry apart, so a fetched platform with the same name would be routed the same way.
     */
    public static final String HXJ_STATIC_NAMW="海信慧享家支持设备";
    private RecyclerView mRecyclerView;
    private PlatformTypeAdapter mAdapter;
    /**
     * Backing list shared by reference with mAdapter, so the screen updates by changing this list
     * and calling notifyDataSetChanged. It is also the lock for those changes.
     */
    private List<AiotPlatform> mLists;
    /**
     * Assigned by a cast in onCreate, so this fragment must be hosted by IOTMainActivity or
     * onCreate throws ClassCastException.
     */
    private IOTMainActivity mainActivity;
    /**
     * Built once and kept across reloads. onSuccess re-inserts this same object, so an
     * authorization status set by getJHLGrantStatus survives a list refresh.
     */
    private AiotPlatform itemHis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (IOTMainActivity)getActivity();
    }

    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.rv_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DataPlatformTypeItem item = new DataPlatformTypeItem();
        item.platformname = HXJ_STATIC_NAMW;
        // Starts as "1". getJHLGrantStatus later sets it to "0" when the status query returns
        // true.
        item.authorizationstatus="1";
        item.synopsisinfo="科龙、日立、容声等各类海信子品牌家电设备，可点击此处添加。";
        itemHis = new AiotPlatform(item);
        mLists = new ArrayList<>();
        mAdapter = new PlatformTypeAdapter(getActivity(), mLists);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<AiotPlatform>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder h, AiotPlatform t, int position) {
                // Reads the item from the adapter by position, so it reflects what mLists holds at
                // tap time.
                AiotPlatform net = mAdapter.getItemData(position);
                if(HXJ_STATIC_NAMW.equals(net.getPlatformname())){
                    Intent intent = new Intent(getActivity(), ApplianceSmartCtrollActivity.class);
                    startActivity(intent);
                }else
                    mainActivity.switchFragment(1,net);
            }
        });
        // The action button routes exactly like a tap on the row.
        mAdapter.setActionBtnListener(new BaseRecyclerAdapter.Listener<Integer>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder h, Integer actionType, int position) {
                AiotPlatform net = mAdapter.getItemData(position);
                if(HXJ_STATIC_NAMW.equals(net.getPlatformname())){
                    Intent intent = new Intent(getActivity(), ApplianceSmartCtrollActivity.class);
                    startActivity(intent);
                }else
                    mainActivity.switchFragment(1,net);

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        TextView mTvTitle = view.findViewById(R.id.tv_title);
        mTvTitle.setText("添加设备");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        View cv = view.findViewById(R.id.layout_add_hisensetv);
        cv.setOnClickListener(this);

        cv = view.findViewById(R.id.platform_tv_auth_state);
        cv.setOnClickListener(this);
    }

    @Override
    protected void onLazyLoad() {

        Logger.d(TAG, " load data >>>> ");
        // When the network check fails, no dialog is shown and nothing is requested, so mLists
        // keeps whatever it already holds.
        if(SmartHomeMgrJhl.getInstance(getContext()).isNetAvaliable()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.show(getActivity());
                    }
                });

            }
            // Only onSuccess or onFailure dismisses the dialog, and only when an activity is still
            // attached.
            getPlatformTypeList();
        }
    }

    @Override
    public void onResume() {
        // Styling is reapplied on every resume, before super.onResume, so returning from another
        // screen restores dark status-bar icons on a white bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);
        super.onResume();
        // The grant-status refresh runs only when this application flag is set. Otherwise the
        // fixed entry keeps its last status.
        if(SmartBoxApplication.AIOT_2_2_AVAL){
            getJHLGrantStatus();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platfrom_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.layout_add_hisensetv:
                // The add layout and the auth-state view both call switchFragment with 2 and no
                // platform.
                mainActivity.switchFragment(2,null);
                break;
            case R.id.platform_tv_auth_state:
                mainActivity.switchFragment(2,null);
                break;
        }
    }


    private void getPlatformTypeList(){
        // Passes this fragment as the callback, so the result arrives in onSuccess or onFailure.
        AiotMgr.getInstance(getActivity()).getPlatfromList(this);
    }


    /**
     * getAuthStatusJHL is called synchronously inside subscribe, so it runs on an io thread, and
     * the result is applied to the list on the main thread.
     */
    private void getJHLGrantStatus() {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        emitter.onNext(SmartHomeMgrJhk.getInstance(getActivity()).getAuthStatusJHL());
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean status) throws Exception {
                        // A true status becomes "0" and a false one becomes "1", the same value
                        // the entry was created with.
                        if(status){
                            itemHis.setAuthorizationStatus("0");
                        }else{
                            itemHis.setAuthorizationStatus("1");
                        }

                        // the local platform entry always occupies the first position
                        synchronized (mLists){
                            // If the status arrives before any platform list, mLists is empty and
                            // the entry is just added. Otherwise index 0, which always holds
                            // itemHis, is replaced by it.
                            if(mLists.size()>=1)
                                mLists.remove(0);
                            mLists.add(0,itemHis);
                            if (getActivity() != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onSuccess(List<AiotPlatform> netWorkPlatformBeans) {
        // Locks mLists because the main-thread subscriber in getJHLGrantStatus also rewrites it.
        // The UI work below is posted with runOnUiThread rather than assuming this callback runs
        // on the main thread.
        synchronized (mLists){
            mLists.clear();
            // The fixed entry is always first, so fetched platforms start at index 1. For example,
            // three fetched platforms give a list of four rows.
            mLists.add(itemHis);
            if(netWorkPlatformBeans!=null) {
                mLists.addAll(netWorkPlatformBeans);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            else{
                // With a null result the list is left holding only itemHis, and the adapter is not
                // notified here.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            Logger.e(TAG, " get null platform list");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFailure(int i) {
        // On failure the list is left unchanged, and the error code is not used.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();
                    Logger.e(TAG, " get platform list error");
                }
            });
        }
    }
}
