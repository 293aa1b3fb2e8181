/*
 * Shows the TVs bound to the signed-in account and lets the user either add an unadded TV or open
 * the details of any other. getTvList asks SmartHomeMgrJhk for the list on an IO thread, then on
 * the main thread stores it in mTvList, hands it to SimpleAdapter and switches between the list
 * and the empty-state view. A tap on an "unadded" row first checks for a clash with an added TV's
 * user-defined name, asks for a new name through RenameSoundBoxDialog if needed, then calls
 * addDevice, which reloads the list on success. Each async result touches the UI only while the
 * activity is alive and the fragment is still added.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotCallback;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.smarthome.ResourceUtil;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.soudboxsetup.OnItemClickLitener;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.RenameSoundBoxDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视设备列表
 */
public class AiotTvListFragment extends BaseLasyLoadFragment implements OnItemClickLitener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TextView mTips;
    private SimpleAdapter mAdapter;
    private View mNoTvView;
    /**
     * Replaced, not mutated, by each fetch. When a fetch returns an empty list, this becomes that
     * empty list while the adapter keeps its previous rows, which are then just hidden.
     */
    private List<Devices> mTvList;
    private ResourceUtil mResourceUtil;

    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitle.setText("电视设备");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // The account nickname from SignonManager fills the format argument of the string
        // resource.
        mTips = view.findViewById(R.id.nickname_tv_login);
        String tips = String.format(getString(R.string.nickname_account_login_tv),
                SignonManager.getInstance().getCustomInfo().getNickName());
        mTips.setText(tips);
        mNoTvView = view.findViewById(R.id.layout_no_tv);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
        // INVISIBLE rather than GONE, so the empty-state view keeps its layout space until a fetch
        // decides which view to show.
        mNoTvView.setVisibility(View.INVISIBLE);
        mRecyclerView = view.findViewById(R.id.rv_list);
        // The adapter starts out holding this same empty list object, so nothing is drawn before
        // the first fetch.
        mTvList = new ArrayList<>();
        mAdapter = new SimpleAdapter(mTvList);
        mAdapter.setOnItemClickLitener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mResourceUtil = new ResourceUtil(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume as well as from onLazyLoad, so statuses are fetched again whenever
        // the fragment returns to the foreground.
        getTvList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_tv_aiot;
    }

    @Override
    protected void onLazyLoad() {
        getTvList();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only positions inside the current list are handled. For example, a tap reported at
        // position 3 after a refresh left 2 TVs is ignored.
        if (mTvList != null && mTvList.size() > position) {
            Devices tv = mTvList.get(position);
            // Only the exact status "unadded" starts the add flow. Any other value, including
            // "added" or null, opens the detail screen.
            if ("unadded".equals(tv.status)) {
                boolean nameDulplicate = false;
                // Looks for an added TV whose user-defined name equals this one's. A null name or
                // userDefName on either side never counts as a clash.
                for (Devices item : mTvList) {
                    if ("added".equals(item.status)) {
                        if (item.name != null && item.name.userDefName != null && tv.name != null
                                && item.name.userDefName.equals(tv.name.userDefName)) {
                            // 重复昵称需提示用户修改，然后添加
                            nameDulplicate = true;
                            // On success the TV is added under the name the user typed. The
                            // failure callback is empty, so the TV simply stays unadded.
                            RenameSoundBoxDialog.show(tv.name.userDefName, getActivity(), new AiotCallback<String>() {
                                @Override
                                public void onSuccess(String name) {
                                    addDevice(tv, name);
                                }

                                @Override
                                public void onFailure(int error) {

                                }
                            });
                            // Stops at the first clash so that only one rename dialog is shown.
                            break;
                        }
                    }
                }
                // With no clash, a null nickname is passed, so the add call gets no replacement
                // name.
                if (!nameDulplicate) {
                    LoadingDialog.show(getActivity());
                    addDevice(tv, null);
                }
            } else {
                gotoDetail(new AiotDevice(tv));
            }
        }
    }

    /**
     * Packs the device's origin, nickname, Wi-Fi id, type code and the AiotDevice itself into the
     * intent. It also adds an icon resource id that ResourceUtil resolves from the type code,
     * subtype code and device id.
     */
    private void gotoDetail(AiotDevice aiotDevice) {
        Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
        intent.putExtra("DEVICE_FROM", aiotDevice.where);
        intent.putExtra("DEVICENAME", aiotDevice.getDeviceNickName());
        intent.putExtra("WIFIID", aiotDevice.getWifiId());
        intent.putExtra("TYPE_CODE", aiotDevice.getDeviceTypeCode());
        intent.putExtra("AIOTDEVICE", aiotDevice);
        intent.putExtra("RESCIC", mResourceUtil.getResIdByDevTypCode(aiotDevice.getDeviceTypeCode(),
                aiotDevice.getDeviceSubTypeCode(), aiotDevice.getDeviceId()));
        this.getActivity().startActivity(intent);
    }

    /**
     * A null TV is ignored. The loading dialog is posted to the UI thread because this may be
     * reached from a dialog callback.
     */
    private void addDevice(Devices tv, String nickname) {
        if (tv == null) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.show(getActivity());
                }
            });
        }
        // The device is built here and captured by the anonymous subscriber below, so it is fixed
        // before the background call starts.
        AiotDevice aiotDevice = new AiotDevice(tv);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Adds the device to the default room that SmartHomeMgrJhk reports. Any exception
                // thrown here reaches the error consumer, which shows the same failure toast as a
                // false result.
                e.onNext(SmartHomeMgrJhk.getInstance(getContext()).addHisenseDevice(aiotDevice, nickname,
                        SmartHomeMgrJhk.getInstance(getContext()).getDefaultAddRoom()));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (getActivity() != null && !getActivity().isFinishing() && AiotTvListFragment.this.isAdded()) {
                            LoadingDialog.dismiss();
                            // A true result reloads the list, so the new row switches to the added
                            // state.
                            if (aBoolean) {
                                ToastUtil.showToast(getActivity(), "添加电视成功");
                                getTvList();
                            } else {
                                ToastUtil.showToast(getActivity(), "添加电视失败");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getActivity() != null && !getActivity().isFinishing() && AiotTvListFragment.this.isAdded()) {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(getActivity(), "添加电视失败");
                        }
                    }
                });

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (getActivity() != null) {
                    ((IOTMainActivity) getActivity()).switchFragment(0, null);
                }
                break;
            case R.id.btn_refresh:
                // getTvList shows the loading dialog itself too.
                LoadingDialog.show(getActivity());
                getTvList();
                break;
            default:
                break;
        }
    }

    /**
     * Async fetch whose subscriber runs on the main thread. A failure only dismisses the dialog,
     * so whatever was shown before stays on screen.
     */
    private void getTvList() {
        Logger.i("", "获取账号下绑定的电视设备>>>>> ");
        LoadingDialog.show(getActivity());
        Observable.create(new ObservableOnSubscribe<List<Devices>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Devices>> e) throws Exception {
                List<Devices> list = SmartHomeMgrJhk.getInstance(getActivity()).getTvList();
                // RxJava 2 rejects null items, so a null result becomes an empty list, which then
                // shows the no-TV view.
                if (list == null) {
                    list = new ArrayList<>();
                }
                e.onNext(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Devices>>() {
                    @Override
                    public void accept(List<Devices> list) throws Exception {
                        if (getActivity() != null && !getActivity().isFinishing() && AiotTvListFragment.this.isAdded()) {
                            LoadingDialog.dismiss();
                            mTvList = list;
                            if (list != null && list.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mNoTvView.setVisibility(View.INVISIBLE);
                                // The adapter gets the same list object that mTvList now refers
                                // to, so tap positions and rows match.
                                mAdapter.updateData(list);
                            } else {
                                mRecyclerView.setVisibility(View.INVISIBLE);
                                mNoTvView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getActivity() != null && !getActivity().isFinishing() && AiotTvListFragment.this.isAdded()) {
                            LoadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Renders each Devices entry as one row. It keeps a reference to the list it is given and does
     * not copy it.
     */
    private class SimpleAdapter extends RecyclerView.Adapter {

        private List<Devices> datas;
        private OnItemClickLitener mOnItemClickLitener;

        public SimpleAdapter(List<Devices> datas) {
            this.datas = datas;
        }

        /**
         * Swaps the list reference and redraws every row. No item diffing is done.
         */
        public void updateData(List<Devices> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        /**
         * No bounds check: a position outside the list throws IndexOutOfBoundsException.
         */
        public Devices getItem(int position) {
            return datas.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_recyclerview_aiot_tv, parent,
                    false);
            return new SingleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SingleViewHolder) {
                final SingleViewHolder viewHolder = (SingleViewHolder) holder;
                Devices tv = datas.get(position);
                if (tv != null) {
                    if (tv.name != null) {
                        // Prefers a non-empty user-defined name, otherwise shows the default name.
                        // For example, userDefName "" with defaultName "TV" displays "TV".
                        if (tv.name.userDefName != null && !tv.name.userDefName.isEmpty()) {
                            viewHolder.mTvName.setText(tv.name.userDefName);
                        } else {
                            viewHolder.mTvName.setText(tv.name.defaultName);
                        }
                    }
                    // An "added" row shows the already-added label and hides the add action, and
                    // an "unadded" row shows the reverse.
                    if ("added".equals(tv.status)) {
                        viewHolder.mAlreadyAdd.setVisibility(View.VISIBLE);
                        viewHolder.mActionAdd.setVisibility(View.GONE);
                    } else if ("unadded".equals(tv.status)) {
                        viewHolder.mAlreadyAdd.setVisibility(View.GONE);
                        viewHolder.mActionAdd.setVisibility(View.VISIBLE);
                    }
                    if (mOnItemClickLitener != null) {
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read at click time, not at bind time, so the
                                // click follows the row even after items shift.
                                mOnItemClickLitener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }


        /**
         * Caches the name text, the already-added label and the add-action view for each row.
         */
        private class SingleViewHolder extends RecyclerView.ViewHolder {
            TextView mAlreadyAdd;
            TextView mTvName;
            View mActionAdd;

            public SingleViewHolder(@NonNull View itemView) {
                super(itemView);
                mTvName = itemView.findViewById(R.id.tv_content);
                mAlreadyAdd = itemView.findViewById(R.id.tv_already_added);
                mActionAdd = itemView.findViewById(R.id.tv_action_add);
            }
        }
    }
}
