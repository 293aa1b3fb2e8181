/*
 * Lets the user pick one model variant for the current home and passes the choice on to the rename
 * step. onCreateView attaches a ListAdapter over mDeviceList and then calls loadData. loadData
 * builds two InfrareDevice entries on an io thread, each with identifiers suffixed by the home's
 * 8-character string. Back on the main thread, it swaps them into mDeviceList and preselects the
 * first entry. The adapter reads the outer mDeviceList field on every call, so replacing that
 * reference and notifying is what refreshes the list. Row clicks move a single radio-style
 * selection, and the add button calls switchFragment(3, mSelectedDevice).
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.R;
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
import java.util.List;

public class chooseDetailTypeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    private AddInfraredDeviceActivity mActivity;
    /**
     * The adapter has no copy of its own. getCount, getItem and getView all read this field, so it
     * must be reassigned only on the main thread and followed by a notify.
     */
    private List<InfrareDevice> mDeviceList;
    private ListAdapter mAdapter;
    private ListView mListView;
    /**
     * Null until loadData's consumer runs, or for good when there is no current home. Pressing add
     * in that state calls switchFragment(3, null), which leaves the rename fragment's arguments
     * unchanged.
     */
    private InfrareDevice mSelectedDevice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (AddInfraredDeviceActivity)getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_infrared_choose_detail_type, container, false);
        ((TextView)v.findViewById(R.id.tv_title)).setText(R.string.choose_hixin_cac_device);
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        v.findViewById(R.id.add_selected_device).setOnClickListener(this);

        /**********************UI*********************/
        mListView = (ListView) v.findViewById(R.id.device_lists);
        // Starts empty, so getCount returns 0 and the list draws nothing until loading finishes.
        mDeviceList = new ArrayList<>();
        mAdapter = new ListAdapter(inflater.getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Called after the adapter is attached, so the later notifyDataSetChanged reaches a
        // ListView that is already bound.
        loadData();
        return v;
    }


    //加载设备列表
    private void loadData() {
        // With no current sound box home the method returns early, so the list stays empty and
        // nothing is selected.
        mDeviceList = new ArrayList<>();
        if(SmartHomeMgrJhl.getInstance(getContext()).getCurrentSoundBoxHome() == null){
            return;
        }
        // The customer id is read here on the calling thread and captured as a final local for the
        // io-thread block.
        final int homeId = SignonManager.getInstance().getSingonInfo().getCustomerId();
        final List<InfrareDevice> loaded = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                // Gives the per-home suffix. For customer id 1234 it is "00001234", so d1's FC
                // becomes FC_HaiXin_ZhongYang_A followed by "00001234", and its WiFi id is built
                // the same way from WIFI_ID_HaiXin_ZhongYang_A.
                String macStr = InfrareDevice.getMacFromHomeId(homeId);
                SignonManager.getInstance().getSingonInfo().getCustomerId();

                InfrareDevice d1 = new InfrareDevice(InfrareDevice.Name__HaiXin_ZhongYang_A,
                        InfrareDevice.FC_HaiXin_ZhongYang_A + macStr, InfrareDevice.WIFI_ID_HaiXin_ZhongYang_A +macStr, DeviceTypeCode.DEV_TYPE_CODE_CENTER_HAINXI_A_CONDITIONER);
                // Entries are added to a local list on the io thread. It replaces mDeviceList and
                // the adapter is told to refresh afterwards, in the consumer on the main thread.
                loaded.add(d1);
                InfrareDevice d2 = new InfrareDevice(InfrareDevice.Name__HaiXin_ZhongYang_B,
                        InfrareDevice.FC_HaiXin_ZhongYang_B + macStr, InfrareDevice.WIFI_ID_HaiXin_ZhongYang_B+macStr, DeviceTypeCode.DEV_TYPE_CODE_CENTER_HAINXI_B_CONDITIONER);
                loaded.add(d2);
                // The single true value only signals that the list is ready; the consumer ignores
                // it and reads the captured list.
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        //显示在列表
                        mDeviceList = loaded;
                        // The first entry is preselected, so add works without a tap. get(0)
                        // depends on the two entries added in subscribe.
                        mSelectedDevice = mDeviceList.get(0);
                        mAdapter.notifyDataSetChanged();
                        // setSelection stores index 0 and notifies the adapter again, so the radio
                        // of the first row is drawn as on.
                        mAdapter.setSelection(0);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.add_selected_device:
                // Passes the current selection, which is the first entry unless a row was tapped.
                // switchFragment stores it under "PARAM" for the rename step.
                mActivity.switchFragment(3, mSelectedDevice);//修改名称设备
                break;
        }
    }




    /**
     * Tapping an already added entry only shows a toast, and the previous selection stays. Any
     * other tap moves both the radio mark and mSelectedDevice to that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InfrareDevice device = mDeviceList.get(position);
        if(device.mIsAdded){
            //已添加
            ToastUtil.showToast(mActivity, "已添加该类型设备");
        }else{
            mAdapter.setSelection(position);
            mSelectedDevice = device;
        }
    }

    /**
     * A single-choice adapter: selected holds the one checked position, and getView compares each
     * row against it.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selected = -1;    //-1表示未选中，其他整数表示已选中的单选项位置
        public ListAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the position and redraws every row, so the old row's radio turns off and the new
         * one turns on.
         */
        public void setSelection(int num){
            selected = num;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position);
        }



        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }




        /**
         * Rows are recycled through a ViewHolder kept in the view's tag. Each call sets the name,
         * colour and radio image again, because a reused row still shows another device's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            InfrareDevice device = mDeviceList.get(position);

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Only a newly inflated row gets a holder; later calls with this convertView fetch
                // it back from the tag.
                convertView = inflater.inflate(R.layout.la_haixin_cac_item_device, null);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.isSelected = (ImageView) convertView.findViewById(R.id.isSlected);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceName.setText(mDeviceList.get(position).mName);
            // The added state takes precedence. Such rows are grey with the radio off even if
            // selected equals their position.
            if(device.mIsAdded){
                holder.deviceName.setTextColor(getResources().getColor(R.color.color_bdc6cf));
                holder.isSelected.setImageResource(R.drawable.radio_off);
            }else {
                holder.deviceName.setTextColor(getResources().getColor(R.color.text_black));
                if(selected == position){
                    holder.isSelected.setImageResource(R.drawable.radio_on);
                }else {
                    holder.isSelected.setImageResource(R.drawable.radio_off);
                }

            }

            return convertView;
        }
    }

    /**
     * Holds a row's name and radio views, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder{
        private TextView deviceName;
        private ImageView isSelected;
    }



}
