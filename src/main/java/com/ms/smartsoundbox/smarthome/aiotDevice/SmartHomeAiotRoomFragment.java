/*
 * Shows the bound AIoT devices of one room and opens DeviceDetailActivity when one is tapped. The
 * room name from setRoomName selects which cached devices AiotMgr returns, and refreshData
 * supplies the home id and ability data. Every list update goes through showData or
 * showDeviceList, which store the list and post a debounced MSG_REFRESH_UI message. The handler
 * then runs updateDeviceList on the thread that created it. Ability data is merged into a static
 * map shared by all instances. The adapter renders with it, and the click handler uses it to build
 * voice examples for the detail screen.
 */
package com.ms.smartsoundbox.smarthome.aiotDevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ability.Ability;
import com.ms.smartsoundbox.entity.ability.AbilityResp;
import com.ms.smartsoundbox.entity.ability.ShDeviceAbility;
import com.ms.smartsoundbox.smarthome.BindedDeviceListAdapterRecy;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.smarthome.ResourceUtil;
import com.ms.smartsoundbox.smarthome.SmartHomeFragment;
import com.ms.smartsoundbox.smarthome.SmartHomeFragmentContract;
import com.ms.smartsoundbox.utils.DensityUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartHomeAiotRoomFragment extends BaseLasyLoadFragment implements SmartHomeFragmentContract.View {
    private BindedDeviceListAdapterRecy mAdapter;
    private static final int MSG_REFRESH_UI = 1;// 刷新设备列表
    private RecyclerView mListView;
    /**
     * Replaced wholesale by showData and showDeviceList rather than edited in place, so the
     * adapter receives whichever list was stored last.
     */
    private List<AiotDevice> mBindedDeviceList= new ArrayList<>();// 绑定成功的设备
    private View mInProgressView;
    private View mNodevice;
    private String TAG = SmartHomeAiotRoomFragment.class.getSimpleName();
    /**
     * Created in onCreate with Handler's no-argument constructor, so it is bound to the main
     * looper, where fragment lifecycle calls run.
     */
    private MessageHander mHandler;
    private ResourceUtil mResourceUtil;
    /**
     * Static, so abilities saved by any instance are visible to all instances and survive this
     * fragment. Entries are only added or overwritten, never removed.
     */
    private static HashMap<String, List<ShDeviceAbility>> mAbilityMap = null;

    private String mRoomName;

    /**
     * Stays 0 until refreshData sets it, and it is forwarded as the HOMEID extra on each click.
     */
    private long mHomeId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MessageHander();
    }


    /**
     * Call this before onResume or refreshData, since both load the cached device list by this
     * name.
     */
    public void setRoomName(String roomName) {
        mRoomName = roomName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smarthome_aiot_room;
    }

    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {

        mListView = (RecyclerView) view.findViewById(R.id.infrared_devices);
        mInProgressView = view.findViewById(R.id.in_progress);
        mNodevice = view.findViewById(R.id.layout_nodevice);

        mResourceUtil = new ResourceUtil(getActivity());
        mAdapter = new BindedDeviceListAdapterRecy(getContext(), mBindedDeviceList);
        //RecyclerView设置布局  垂直
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.addItemDecoration(new SpaceItemDecoration(-DensityUtil.dip2px(getContext(), 30.0F), 0));
        mListView.setAdapter(mAdapter);
        //点击设备进入详情
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<AiotDevice>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, AiotDevice data, int position) {
                Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
                intent.putExtra("DEVICE_FROM",data.where);
                intent.putExtra("HOMEID", mHomeId);
                intent.putExtra("DEVICENAME", data.getDeviceNickName());
                intent.putExtra("WIFIID", data.getWifiId());
                intent.putExtra("TYPE_CODE", data.getDeviceTypeCode());
                intent.putExtra("AIOTDEVICE", data);
                //传递设备图标RESCIC
                int rescid = mResourceUtil.getResIdByDevTypCode(data.getDeviceTypeCode(),data.getDeviceSubTypeCode(), data.getDeviceId());
                intent.putExtra("RESCIC", rescid);

                if (mAbilityMap != null) {

                    // The key is the type code, plus "|subtype" when a subtype exists, as the
                    // list adapter looks it up. For example, type A1 with subtype 02 gives "A1|02".
                    String key = data.getDeviceTypeCode();
                    if (data.getDeviceSubTypeCode() != null && !"".equals(data.getDeviceSubTypeCode())) {
                        key += "|";
                        key += data.getDeviceSubTypeCode();
                    }
                    List<ShDeviceAbility> list = mAbilityMap.get(key);
                    if (list != null) {
                        // Only the first ability entry for the key is used. Its dynamic examples
                        // take precedence over the static voiceExamples.
                        List<String> voicedtamiclist = list.get(0).dynamicsVoiceExanmples;
                        if (voicedtamiclist != null && voicedtamiclist.size() > 0) {
                            ArrayList<String> replacedVoiceList = new ArrayList<>();
                            for (String voicesample : voicedtamiclist) {
                                // 将[%s]替换为设备昵称
                                if (voicesample != null && data != null) {
                                    // For example, "Turn on [%s]" with nickname "Lamp" becomes
                                    // "Turn on Lamp". Null samples are skipped.
                                    String replacedVoice = voicesample.replace("[%s]", data.getDeviceNickName());
                                    replacedVoiceList.add(replacedVoice);
                                }
                            }
                            intent.putStringArrayListExtra("ABILITYLIST", replacedVoiceList);
                        } else {

                            // Used only when there are no dynamic examples. These are copied
                            // unchanged. If neither list has items, no ABILITYLIST extra is sent.
                            List<String> voiceExamples = list.get(0).voiceExamples;
                            if (voiceExamples != null && voiceExamples.size() > 0) {
                                ArrayList<String> abilitylist = new ArrayList<String>(voiceExamples);
                                intent.putStringArrayListExtra("ABILITYLIST", abilitylist);
                            }

                        }

                    }
                }
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public void onResume() {
        // 将Activity的window的systemUi模式改为View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The status bar is set to white with full opacity to match the light-status-bar icons set
        // just above.
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white),0);
        super.onResume();
        AiotMgr aiotMgr = AiotMgr.getInstance(getContext());

        // Reloads from the AiotMgr cache on every resume, so devices changed on other screens show
        // up when returning here.
        List<AiotDevice> deviceList = aiotMgr.getCachedDeviceList(mRoomName, true);
        showData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST,deviceList);

        Logger.d(TAG, " onResume");

    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void setPresenter(Object presenter) {

    }


    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showLoading(String message) {
        // 列表为空时显示fragment loading
        if (mAdapter == null || (mAdapter != null && mAdapter.getItemCount() == 0)) {
            mInProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() != null) {
            // The visibility change is posted to the UI thread, because this can be called from a
            // background callback. When called from the handler, it just runs later on the same
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInProgressView.getVisibility() == View.VISIBLE) {
                        mInProgressView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void showRoomList(List roomList) {
    }

    @Override
    public void showDeviceList(List bindedDeviceList, long homeId) {
        // Same debounce as showData, but without the data-type check. homeId is not stored here.
        mBindedDeviceList = bindedDeviceList;
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_REFRESH_UI)) {
                mHandler.removeMessages(MSG_REFRESH_UI);
            }
            // Any pending refresh is dropped and rescheduled 500 ms out. Several calls within that
            // window collapse into one updateDeviceList.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_UI), 500L);
        }
    }

    @Override
    public void showData(SmartHomeFragment.SMARTHOME_DATA_TYPE dataType, List list) {
        mBindedDeviceList = list;
        // The list is stored for any data type, but a redraw is scheduled only for the
        // bound-device list type.
        if (dataType == SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST) {
            if (mHandler != null) {
                if (mHandler.hasMessages(MSG_REFRESH_UI)) {
                    mHandler.removeMessages(MSG_REFRESH_UI);
                }
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_UI), 500L);
            }
        }
    }

    @Override
    public void showData(SmartHomeFragment.SMARTHOME_DATA_TYPE dataType, long homeId, List list) {

        // homeId is ignored, so mHomeId changes only through refreshData.
        showData(dataType, list);

    }


    @Override
    public void showViewPager(Column selCol, long homeId, String roomListStr) {

    }

    /**
     * 获取绑定的设备能力值
     *
     * @param response
     */
    @Override
    public void updateAlibity(AbilityResp response) {

        // The map is updated first, so a pending MSG_REFRESH_UI will also render with the new
        // abilities.
        saveAbility(response);

        // The adapter is pushed only when a non-empty list exists and the fragment is still
        // attached to a live activity. Otherwise the next updateDeviceList picks up the saved map.
        if (mBindedDeviceList != null && mBindedDeviceList.size() > 0 && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateAbility(mBindedDeviceList, mAbilityMap);
                }
            });
        }
    }

    /**
     * Merges the response into mAbilityMap keyed by each entry's deviceTypeCode. A later entry
     * with the same code overwrites the earlier one, and entries with a null ability list are
     * skipped. A null response leaves the map untouched, and an empty one still creates it.
     */
    private void saveAbility(AbilityResp response) {
        if (response == null) {
            return;
        }
        if (mAbilityMap == null) {
            mAbilityMap = new HashMap<>();
        }
        List<Ability> abilitys = response.abilitys;
        if (abilitys != null && abilitys.size() > 0) {
            for (Ability v : abilitys) {
                String key = v.deviceTypeAbility.deviceTypeCode;
                List<ShDeviceAbility> shDeviceAbilities = v.deviceTypeAbility.shDeviceAbilitys;
                if (shDeviceAbilities != null) {
                    mAbilityMap.put(key, shDeviceAbilities);
                }
            }
        }
    }

    class MessageHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                updateDeviceList();
            }
        }
    }

    /**
     * Stores the home id and abilities, then reloads the room's cached devices through showData.
     * The reload is skipped when the fragment has no activity or it is finishing.
     */
    public void refreshData(long homeId, AbilityResp abilityResp) {
        mHomeId = homeId;
        saveAbility(abilityResp);
        if (getActivity() != null && !getActivity().isFinishing()) {
            //获取设备
            AiotMgr aiotMgr = AiotMgr.getInstance(getContext());
            List<AiotDevice> deviceList = aiotMgr.getCachedDeviceList(mRoomName, true);
            showData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST,deviceList);

        }
    }

    /**
     * Runs on the handler thread after the debounce. It hides the spinner, then shows either the
     * empty-room view or the list.
     */
    private void updateDeviceList() {
        hideLoading();
        if (mBindedDeviceList == null || mBindedDeviceList.size() == 0) {
            mNodevice.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's layout space while the empty view shows.
            mListView.setVisibility(View.INVISIBLE);
        } else {
            // With no ability data yet, the devices are added plainly. Once abilities exist, the
            // adapter gets both together.
            if (mAbilityMap != null) {
                mAdapter.updateAbility(mBindedDeviceList, mAbilityMap);
            } else {
                mAdapter.addDevice(mBindedDeviceList);
            }
            mNodevice.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
