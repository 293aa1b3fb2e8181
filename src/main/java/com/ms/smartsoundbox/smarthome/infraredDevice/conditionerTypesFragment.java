/*
 * Lists the conditioner entries a user can add as infrared devices, inside an
 * AddInfraredDeviceActivity whose mDeviceList is the one list shared by the adapter, the loader
 * and the click handler. onCreateView makes sure that list exists. onResume either redraws it or
 * calls loadData. loadData builds four InfrareDevice entries on an io thread, marks which of three
 * type codes are already bound, and swaps them into the list on the main thread. A tap shows a
 * toast for an added entry, or else asks the activity to switch fragment, passing the entry only
 * when it has a device FC.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.constant.DeviceTypeCode;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class conditionerTypesFragment extends Fragment implements AdapterView
        .OnItemClickListener {
    private ListView mListView;
    private ListAdapter mAdapter;
    /**
     * Set once in onCreate by casting the host, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private AddInfraredDeviceActivity mActivity;
    private BaseLoadingView mLoadingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (AddInfraredDeviceActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_infrared_device_lists, container, false);
        TextView title = rootView.findViewById(R.id.tv_title);
        title.setText(R.string.choose_infrared_device);
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment and then finishes the activity, so back here leaves the whole
                // add flow, not just this screen.
                getFragmentManager().popBackStack();
                mActivity.finish();
            }
        });
        mListView = rootView.findViewById(R.id.device_lists);
        // Created before the adapter so getCount never reads a null list; an existing list is
        // kept, so coming back to this screen shows the entries already loaded.
        if (mActivity.mDeviceList == null) {
            mActivity.mDeviceList = new ArrayList<>();
        }
        mAdapter = new ListAdapter(inflater.getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadingView = rootView.findViewById(R.id.loading);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A filled list is only redrawn, never reloaded. loadData replaces the entries once its
        // query returns, so a load still running is not doubled.
        if(mActivity.mDeviceList!=null && mActivity.mDeviceList.size()>0){
            mAdapter.notifyDataSetChanged();
        }else {
            loadData();
        }
    }

    /**
     * Cached in each row's tag so a recycled row reuses its name view without another
     * findViewById.
     */
    private class ViewHolder {
        private TextView deviceName;
    }

    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mActivity.mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mActivity.mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so onItemClick indexes mDeviceList directly by position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final InfrareDevice device = mActivity.mDeviceList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.la_item_device, null);
                holder.deviceName = convertView.findViewById(R.id.device_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceName.setText(mActivity.mDeviceList.get(position).mName);
            // Entries already bound are drawn in the grey color_bdc6cf and the others in
            // text_black, matching onItemClick, which refuses added entries.
            if(device.mIsAdded){
                holder.deviceName.setTextColor(getResources().getColor(R.color.color_bdc6cf));
            }else{
                holder.deviceName.setTextColor(getResources().getColor(R.color.text_black));
            }
            return convertView;
        }
    }

    private void loadData(){
        // The loader is shown first and hidden at once when there is no current sound box home;
        // the list then stays empty, so the next onResume tries again.
        mLoadingView.setVisibility(View.VISIBLE);
        if (SmartHomeMgrJhl.getInstance(getContext()).getCurrentSoundBoxHome()== null) {
            mLoadingView.setVisibility(View.INVISIBLE);
            return;
        }
        // The suffix derived from this customer id is appended to each entry's two ids, so the ids
        // differ per signed-in account.
        final int homeId = SignonManager.getInstance().getSingonInfo().getCustomerId();
        final List<InfrareDevice> loaded = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                String suffix = InfrareDevice.getMacFromHomeId(homeId);
                HashMap<String,Boolean> hasAdd;
                List<String> list = new ArrayList<>();
                list.add(DeviceTypeCode.DEV_TYPE_CODE_KELONG_HAIXIN_CONDITIONER);
                list.add(DeviceTypeCode.DEV_TYPE_CODE_CENTER_KELONG_CONDITIONER);
                list.add(DeviceTypeCode.DEV_TYPE_CODE_CENTER_RILI_CONDITIONER);
                // One query covers all three type codes, and each entry below looks its own code
                // up in the returned map.
                hasAdd = SmartHomeMgrJhl.getInstance(mActivity.getApplicationContext()).hasBindDevice(list);
                InfrareDevice devFly = new InfrareDevice("海信空调/科龙空调", "infraredac"+suffix,
                        "86100c00fffeff000000fffe"+suffix, DeviceTypeCode.DEV_TYPE_CODE_KELONG_HAIXIN_CONDITIONER);
                devFly.mIsAdded = hasAdd.get(devFly.mTypeCode);
                // Entries are collected on the io thread and moved into the shared list on the
                // main thread, where the adapter is told.
                loaded.add(devFly);
                // This entry has no ids or type code and is never marked added; a tap on it takes
                // the null-FC branch in onItemClick.
                InfrareDevice devFly1 = new InfrareDevice("海信中央空调", null,
                        null, null);
                devFly1.mIsAdded = false;
                loaded.add(devFly1);
                //centerKelong Condition
                InfrareDevice devCenterKelong = new InfrareDevice("科龙中央空调", "keloncac"+suffix,
                        "86100c00fffeff800000fffe"+suffix, DeviceTypeCode.DEV_TYPE_CODE_CENTER_KELONG_CONDITIONER);
                devCenterKelong.mIsAdded = hasAdd.get(devCenterKelong.mTypeCode);
                loaded.add(devCenterKelong);
                //centerRili Condition
                InfrareDevice devCenterLingli = new InfrareDevice("日立中央空调", "infraredcac"+suffix,
                        "86100c00fffeff900000fffe"+suffix, DeviceTypeCode.DEV_TYPE_CODE_CENTER_RILI_CONDITIONER);
                devCenterLingli.mIsAdded = hasAdd.get(devCenterLingli.mTypeCode);
                loaded.add(devCenterLingli);
                // The single true value only triggers the main-thread consumer; its value is not
                // read.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Clearing before addAll makes a reload replace the entries instead of appending a
                // second copy.
                mActivity.mDeviceList.clear();
                mActivity.mDeviceList.addAll(loaded);
                mAdapter.notifyDataSetChanged();
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InfrareDevice device = mActivity.mDeviceList.get(position);
        if(device.mIsAdded){
            ToastUtil.showToast(mActivity, "已添加该类型设备");
        } else{
            // Entries without a device FC go to switchFragment(4, null); the others go to
            // switchFragment(3, entry) with the tapped entry.
            if(device.mDeviceFC == null){
                mActivity.switchFragment(4,null);
            }else {
                mActivity.switchFragment(3, mActivity.mDeviceList.get(position));
            }
        }
    }
}
