/*
 * Binds a list of bound smart-home devices to list rows and picks each row's icon and two sample
 * voice commands. updateAbility stores a map from device type key to ability list, then passes a
 * copy of the device list to addDevice, which hands it to updateData. convert fills one row from a
 * device. It shows the name, room and online state, and dims offline rows. When abilities exist
 * for the device's type key, they can supply the icon and the command examples. Otherwise the
 * device's icon URL is used, or a local drawable looked up by type codes.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.entity.ability.ShDeviceAbility;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 绑定设备列表的适配Adapter, 分析ability
 *
 */
public class BindedDeviceListAdapterRecy extends BaseRecyclerAdapter<AiotDevice> {
    private ResourceUtil mResUtil;

    /**
     * Static, so every adapter instance shares one ability map, and it outlives the adapter.
     */
    private static HashMap<String, List<ShDeviceAbility>> mAblities;

    public BindedDeviceListAdapterRecy(Context context, List list) {
        super(context, list);
        // The application context is used so the resource helper does not hold the calling
        // context.
        mResUtil = new ResourceUtil(context.getApplicationContext());
    }

    public void updateAbility(List<AiotDevice> aiotDevices, HashMap<String, List<ShDeviceAbility>> ablities) {
        // A null ability map makes the whole call do nothing, so the device list is not refreshed
        // either.
        if (ablities != null) {
            mAblities = ablities;
            if (aiotDevices != null) {
                // Copying into a new list means addDevice's identity check never skips it, even if
                // the caller passes the list already shown.
                List<AiotDevice> devices = new ArrayList<>();
                devices.addAll(aiotDevices);
                addDevice(devices);
            }
        }
    }

    public void addDevice(List<AiotDevice> aiotDevices) {
        // The check compares references only, so an equal but separate list still goes to
        // updateData.
        if (aiotDevices == null || aiotDevices.size() <= 0 || getData() == aiotDevices)
            return;
        updateData(aiotDevices);
    }

    @Override
    protected void convert(final Holder holer, final AiotDevice device, int position) {
        if (device != null) {
            holer.setText(R.id.bd_device_name, device.getDeviceNickName());
            final TextView exampleOne = (TextView) holer.initView(R.id.ability_examp_1);
            final TextView exampleTwo = (TextView) holer.initView(R.id.ability_examp_2);
            exampleOne.setText(device.getFirstAction());
            exampleTwo.setText(device.getSecondAction());

            //设置所属房间
            if (device.where == AiotDevice.FROM.JHK) {
                TextView tv_room = (TextView) holer.initView(R.id.device_room);
                tv_room.setVisibility(View.VISIBLE);
                tv_room.setText(device.getDeviceRoom());
                holer.initView(R.id.device_power).setVisibility(View.GONE);
            } else if (device.where == AiotDevice.FROM.JHL) {
                holer.initView(R.id.device_room).setVisibility(View.GONE);
                holer.initView(R.id.device_power).setVisibility(View.GONE);
            }

            if (SmartBoxApplication.AIOT_2_2_AVAL)
                holer.initView(R.id.bd_device_online).setVisibility(View.VISIBLE);
            else
                holer.initView(R.id.bd_device_online).setVisibility(View.GONE);
            // Offline rows get the offline label and 0.4 alpha. The label still shows only when
            // the flag above made it visible.
            if (device.isOnline()) {
                holer.setText(R.id.bd_device_online, "");
                holer.itemView.setAlpha(1.0f);
            } else {
                holer.setText(R.id.bd_device_online, "离线");
                holer.itemView.setAlpha(0.4f);
            }
            //加载设备图标
            final ImageView view = (ImageView) holer.initView(R.id.device_img);
            if (mAblities != null) {
                // The lookup key joins type and subtype. For example, type "A1" with subtype "S2"
                // gives "A1|S2", and an empty subtype gives just "A1".
                String devTpCode = device.getDeviceTypeCode();
                if (device.getDeviceSubTypeCode() != null && !("".equals(device.getDeviceSubTypeCode())))
                    devTpCode = devTpCode + "|" + device.getDeviceSubTypeCode();
                List<ShDeviceAbility> list = mAblities.get(devTpCode);
                if (list == null || list.size() <= 0) {
                    String iconUlr = device.getDeviceIconUrl();
                    if (iconUlr != null)
                        GlideUtils.getInstance().glideLoad(holer.itemView.getContext(), iconUlr, view);
                    else
                        view.setImageResource(mResUtil.getResIdByDevTypCode(device.getDeviceTypeCode(), device.getDeviceSubTypeCode(), device.getDeviceId()));
                } else {
                    String iconUrl = device.getDeviceIconUrl();
                    if (iconUrl == null) {
                        // Keeps the first non-empty abilityIcon and skips null abilities. Icons
                        // [null, "", "u"] give "u".
                        for (ShDeviceAbility ability : list) {
                            if (ability != null && (iconUrl == null || TextUtils.isEmpty(iconUrl))) {
                                iconUrl = ability.abilityIcon;
                            }
                        }
                    }
                    // An empty URL, whether from the device or from no usable ability icon, falls
                    // back to the local drawable.
                    if (iconUrl == null || TextUtils.isEmpty(iconUrl))
                        view.setImageResource(mResUtil.getResIdByDevTypCode(device.getDeviceTypeCode(), device.getDeviceSubTypeCode(), device.getDeviceId()));
                    else
                        GlideUtils.getInstance().glideLoad(holer.itemView.getContext(), iconUrl, view);
                    // Only the first ability's examples are read, and they need at least two
                    // entries. The first and last entries fill the two slots, with "[%s]" replaced
                    // by the nickname. With ["turn on [%s]", "turn off [%s]"] and nickname "lamp",
                    // the rows show "turn on lamp" and "turn off lamp".
                    List<String> exampList = list.get(0).dynamicsVoiceExanmples;
                    if (exampList != null && exampList.size() > 1) {
                        if (exampList.get(0) != null)
                            exampleOne.setText(exampList.get(0).replace("[%s]", device.getDeviceNickName()));
                        if (exampList.size() != 1 && exampList.get(exampList.size() - 1) != null) {
                            exampleTwo.setText(exampList.get(exampList.size() - 1).replace("[%s]", device.getDeviceNickName()));
                        }
                    } else {
                        // Fallback examples are used as written, with no nickname substitution. A
                        // list with one entry keeps getFirstAction/getSecondAction.
                        exampList = list.get(0).voiceExamples;
                        if (exampList != null && exampList.size() > 1) {
                            exampleOne.setText(exampList.get(0));
                            if (exampList.size() > 1)
                                exampleTwo.setText(exampList.get(exampList.size() - 1));
                        }
                    }
                }
            } else {
                // With no ability map yet, the icon comes from the device URL or the type-code
                // drawable.
                String iconUrl = device.getDeviceIconUrl();
                if (iconUrl != null)
                    GlideUtils.getInstance().glideLoad(holer.itemView.getContext(), iconUrl, view);
                else
                    view.setImageResource(mResUtil.getResIdByDevTypCode(device.getDeviceTypeCode(), device.getDeviceSubTypeCode(), device.getDeviceId()));
            }
        }

    }


    @Override
    protected int getLayoutID() {
        return R.layout.la_item_smarthome_device;
    }
}
