/*
 * Feeds a list view with AiotDevice rows in two layouts: an "add device" entry for the
 * ADD_INFRAED_DEVICE and ADD_SMART_DEVICE type codes, and a full device card for every other code.
 * updateAbility or addDevice replaces the whole backing list and triggers a redraw. getView then
 * binds each row, reusing the holder stored in the row's tag when the list passes a recycled view.
 * A device card takes its icon and two voice example lines from the ShDeviceAbility list in
 * mAblities under the device's type key. When no abilities match, it falls back to ResourceUtil's
 * built-in icon and the device's own first and second actions.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.entity.ability.ShDeviceAbility;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备列表适配器
 *
 */
public class BindedDeviceListAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount()-1
     * for list view recycling to work.
     */
    private final int LAYOUTONE = 0;
    private final int LAYOUTTWO = 1;

    /**
     * Backing list owned by the adapter. Callers' items are copied into it, so later changes to a
     * caller's list don't show until the next addDevice.
     */
    private List<AiotDevice> mDevicelist;
    private LayoutInflater inflater;
    /**
     * Abilities keyed by device type code, or by "typeCode|subTypeCode" when a sub type is
     * present. The map stays null until updateAbility is called, and until then every card uses
     * setDeviceImg and the device's own actions.
     */
    private HashMap<String,List<ShDeviceAbility>> mAblities;
    private ResourceUtil mResUtil;

    public BindedDeviceListAdapter(Context context) {

        mResUtil = new ResourceUtil(context.getApplicationContext());
        inflater = LayoutInflater.from(context);
        mDevicelist = new ArrayList<>();
    }

    /**
     * Stores the ability map before replacing the list, so the redraw triggered by addDevice
     * already sees the new abilities. The map is kept even when devicelist is empty and the list
     * update is skipped.
     */
    public void updateAbility(final List<AiotDevice> devicelist, final HashMap<String,List<ShDeviceAbility>> ablity) {
        this.mAblities = ablity;
        addDevice(devicelist);
    }
    private static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }
    /**
     * A null or empty list is ignored, so the current rows stay instead of being cleared.
     * Otherwise the contents are swapped under a lock on mDevicelist and the list is told to
     * redraw. Because notifyDataSetChanged drives list view redraws, this has to be called on the
     * main thread.
     */
    public void addDevice(final List<AiotDevice> devicelist) {
        if (devicelist != null && devicelist.size() > 0) {
            synchronized (mDevicelist) {
                mDevicelist.clear();
                mDevicelist.addAll(devicelist);
                this.notifyDataSetChanged();
            }

        }
    }
    @Override
    public int getCount() {

        return mDevicelist.size();
    }

    @Override
    public Object getItem(int arg0) {

        return mDevicelist.get(arg0);
    }


    /**
     * The position doubles as the id, so ids are not stable when the list is replaced or
     * reordered.
     */
    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    /**
     * Only the two add-entry type codes map to LAYOUTONE, and any other code, including unknown
     * ones, gets the device card. The type code must be non-null because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        AiotDevice device = mDevicelist.get(position);
        String typecode = device.getDeviceTypeCode();
        if (typecode.equals("ADD_INFRAED_DEVICE") || typecode.equals("ADD_SMART_DEVICE")) {
            return LAYOUTONE;
        }
        return LAYOUTTWO;

    }

    /**
     * Must match the number of distinct values getItemViewType returns, otherwise the list view
     * could hand getView a convertView built for the other layout.
     */
    @Override
    public int getViewTypeCount() {

        return 2;
    }

    /**
     * Inflates and fills a fresh row when convertView is null, and otherwise rebinds the recycled
     * row through its holder. Both branches set each field that varies by device, so that state
     * from a previously shown device does not leak into a reused view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        HolderDefault holderDefault = null;
        HolderDevice holderDevice = null;
        AiotDevice device = mDevicelist.get(position);
        // The type also decides which holder class the recycled convertView's tag is cast to. The
        // list view only recycles views of the same type, so the cast matches.
        int type = getItemViewType(position);
        if (convertView == null) {

            switch (type) {

                case LAYOUTONE:

                    view = inflater.inflate(R.layout.la_item_add_smarthome_device, null);
                    holderDefault = new HolderDefault();
                    holderDefault.add_action_name = view.findViewById(R.id.add_action_name);
                    holderDefault.add_action_name.setText(device.getDeviceNickName());
                    view.setTag(holderDefault);
                    break;
                case LAYOUTTWO:

                    view = inflater.inflate(R.layout.la_item_smarthome_device, null);
                    holderDevice = new HolderDevice();
                    holderDevice.device_name = view.findViewById(R.id.bd_device_name);
                    holderDevice.device_name.setText(device.getDeviceNickName());
                    holderDevice.device_online = view.findViewById(R.id.bd_device_online);
                    holderDevice.device_image = view.findViewById(R.id.device_img);
                    holderDevice.ability_examp_1 = view.findViewById(R.id.ability_examp_1);
                    holderDevice.ability_examp_2 = view.findViewById(R.id.ability_examp_2);
                    // These are default example texts taken from the device. They are replaced
                    // below when a matching ability supplies at least two voice examples.
                    holderDevice.ability_examp_1.setText(device.getFirstAction());
                    holderDevice.ability_examp_2.setText(device.getSecondAction());
                    holderDevice.device_room = view.findViewById(R.id.device_room);
                    holderDevice.device_power = view.findViewById(R.id.device_power);
                    // The room label is shown only for JHK devices, and the power icon is hidden
                    // for both JHK and JHL. For any other origin the visibility from the inflated
                    // layout is kept.
                    if(device.where == AiotDevice.FROM.JHK){
                        holderDevice.device_room.setVisibility(View.VISIBLE);
                        holderDevice.device_room.setText(device.getDeviceRoom());
                        holderDevice.device_power.setVisibility(View.GONE);
                    }else if (device.where == AiotDevice.FROM.JHL){
                        holderDevice.device_room.setVisibility(View.GONE);
                        holderDevice.device_power.setVisibility(View.GONE);
                    }

                    // The online label is visible only with the AIOT_2_2_AVAL flag, but its text
                    // and the row alpha are set either way.
                    if(!SmartBoxApplication.AIOT_2_2_AVAL){
                        holderDevice.device_online.setVisibility(View.GONE);
                    }else{

                        holderDevice.device_online.setVisibility(View.VISIBLE);
                    }
                    // Offline rows are dimmed to 40% opacity. The online branch sets alpha back to
                    // 1, so a recycled row from an offline device does not stay dim.
                    if (device.isOnline()) {
                        holderDevice.device_online.setText("在线");
                        view.setAlpha(1f);
                    } else {
                        holderDevice.device_online.setText("离线");
                        view.setAlpha(0.4f);
                    }
                    if (mAblities != null) {
                        // abilities are keyed by "typeCode|subTypeCode" when a sub type exists
                        String DeviceTypeCode = device.getDeviceTypeCode();
                        // Example: type code "A" with sub type "B" gives the lookup key "A|B",
                        // while a null or empty sub type leaves the key as just "A".
                        if(device.getDeviceSubTypeCode() != null && !"".equals(device.getDeviceSubTypeCode())){
                            DeviceTypeCode = DeviceTypeCode+"|"+device.getDeviceSubTypeCode();
                        }
                        List<ShDeviceAbility> ablities = mAblities.get(DeviceTypeCode);
                        String iconUrl = null;
                        if(ablities != null && ablities.size() > 0) {
                            // The loop keeps the abilityIcon of the last non-null ability in the
                            // list, even if that value is empty. A null or empty result falls back
                            // to setDeviceImg.
                            for (ShDeviceAbility ablity : ablities) {
                                if (ablity != null) {
                                    iconUrl = ablity.abilityIcon;
                                    if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
                                        iconUrl = ablity.abilityIcon;
                                    }
                                }
                            }
                            if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
                                GlideUtils.getInstance().glideLoad(view.getContext(), iconUrl, holderDevice.device_image);

                            } else {
                                setDeviceImg(view.getContext(),device,holderDevice.device_image);
                            }
                            // Voice examples come only from the first ability. When its dynamic
                            // list has at least two entries, the first fills line one and the last
                            // fills line two, with "[%s]" replaced by the nickname. For example,
                            // ["turn on [%s]", "dim [%s]", "turn off [%s]"] for nickname "Lamp"
                            // gives "turn on Lamp" and "turn off Lamp". A null first ability keeps
                            // the device's own actions.
                            if (ablities.get(0) != null) {
                                List<String> dynamicsVoiceExamples = ablities.get(0).dynamicsVoiceExanmples;
                                if (dynamicsVoiceExamples != null && dynamicsVoiceExamples.size() > 1) {
                                    if (dynamicsVoiceExamples.get(0) != null) {
                                        holderDevice.ability_examp_1.setText(dynamicsVoiceExamples.get(0).replace("[%s]", device.getDeviceNickName()));
                                    }
                                    if (dynamicsVoiceExamples.size() != 1) {
                                        if (dynamicsVoiceExamples.get(dynamicsVoiceExamples.size() - 1) != null) {
                                            holderDevice.ability_examp_2.setText(dynamicsVoiceExamples.get(dynamicsVoiceExamples.size() - 1).replace("[%s]", device.getDeviceNickName()));
                                        }
                                    }
                                } else {
                                    // Used when the dynamic list is null or has fewer than two
                                    // entries. The plain voiceExamples likewise need at least two
                                    // entries, and they are shown as they are, without placeholder
                                    // replacement.
                                    List<String> voiceExamples = ablities.get(0).voiceExamples;
                                    if (voiceExamples != null && voiceExamples.size() > 1) {
                                        holderDevice.ability_examp_1.setText(voiceExamples.get(0));
                                        if (voiceExamples.size() > 1) {
                                            holderDevice.ability_examp_2.setText(voiceExamples.get(voiceExamples.size() - 1));
                                        }
                                    }
                                }
                            }

                        }else{
                            // No abilities are stored for this key, so the built-in icon or device
                            // URL is used.
                            setDeviceImg(view.getContext(),device,holderDevice.device_image);
                        }
                    }else{
                        setDeviceImg(view.getContext(),device,holderDevice.device_image);
                    }
                    // The holder stored in the tag is what the recycled branch reads back on later
                    // calls for this view.
                    view.setTag(holderDevice);

                    break;
            }
        } else {

            // The recycled branch repeats the fresh-row binding but skips findViewById by reading
            // the holder back from the tag.
            switch (type) {
                case LAYOUTONE:

                    view = convertView;
                    holderDefault = (HolderDefault) view.getTag();
                    holderDefault.add_action_name.setText(device.getDeviceNickName());

                    break;

                case LAYOUTTWO:

                    view = convertView;
                    holderDevice = (HolderDevice) view.getTag();
                    holderDevice.device_name.setText(device.getDeviceNickName());
                    // Resetting the example texts first means a reused row does not keep the
                    // previous device's ability examples when the new device has no matching
                    // abilities.
                    holderDevice.ability_examp_1.setText(device.getFirstAction());
                    holderDevice.ability_examp_2.setText(device.getSecondAction());
                    if(device.where == AiotDevice.FROM.JHK){
                        holderDevice.device_room.setVisibility(View.VISIBLE);
                        holderDevice.device_room.setText(device.getDeviceRoom());
                        holderDevice.device_power.setVisibility(View.GONE);
                    }else if (device.where == AiotDevice.FROM.JHL){
                        holderDevice.device_room.setVisibility(View.GONE);
                        holderDevice.device_power.setVisibility(View.GONE);
                    }
                    if(!SmartBoxApplication.AIOT_2_2_AVAL){
                        holderDevice.device_online.setVisibility(View.GONE);
                    }else{

                        holderDevice.device_online.setVisibility(View.VISIBLE);
                    }
                    if (device.isOnline()) {

                        holderDevice.device_online.setText("在线");
                        view.setAlpha(1f);
                    } else {
                        holderDevice.device_online.setText("离线");
                        view.setAlpha(0.4f);
                    }
                    // Uses the same ability lookup, icon choice and example selection as the
                    // fresh-row branch, so a change to one has to be mirrored in the other.
                    if (mAblities != null) {
                        String DeviceTypeCode = device.getDeviceTypeCode();
                        if(device.getDeviceSubTypeCode() != null && !"".equals(device.getDeviceSubTypeCode())){
                            DeviceTypeCode = DeviceTypeCode+"|"+device.getDeviceSubTypeCode();
                        }
                        List<ShDeviceAbility> ablities = mAblities.get(DeviceTypeCode);
                        String iconUrl = null;
                        if(ablities != null && ablities.size() > 0) {
                            for (ShDeviceAbility ablity : ablities) {
                                if (ablity != null) {
                                    iconUrl = ablity.abilityIcon;
                                    if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
                                        iconUrl = ablity.abilityIcon;
                                    }
                                }
                            }
                            if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
                                GlideUtils.getInstance().glideLoad(view.getContext(), iconUrl, holderDevice.device_image);

                            } else {
                                setDeviceImg(view.getContext(),device,holderDevice.device_image);
                            }
                            if (ablities.get(0) != null) {
                                List<String> dynamicsVoiceExamples = ablities.get(0).dynamicsVoiceExanmples;
                                if (dynamicsVoiceExamples != null && dynamicsVoiceExamples.size() > 1) {
                                    if (dynamicsVoiceExamples.get(0) != null) {
                                        holderDevice.ability_examp_1.setText(dynamicsVoiceExamples.get(0).replace("[%s]", device.getDeviceNickName()));
                                    }
                                    if (dynamicsVoiceExamples.size() != 1) {
                                        if (dynamicsVoiceExamples.get(dynamicsVoiceExamples.size() - 1) != null) {
                                            holderDevice.ability_examp_2.setText(dynamicsVoiceExamples.get(dynamicsVoiceExamples.size() - 1).replace("[%s]", device.getDeviceNickName()));
                                        }
                                    }
                                } else {
                                    List<String> voiceExamples = ablities.get(0).voiceExamples;
                                    if (voiceExamples != null && voiceExamples.size() > 1) {
                                        holderDevice.ability_examp_1.setText(voiceExamples.get(0));
                                        if (voiceExamples.size() > 1) {
                                            holderDevice.ability_examp_2.setText(voiceExamples.get(voiceExamples.size() - 1));
                                        }
                                    }
                                }
                            }

                        }else{
                            setDeviceImg(view.getContext(),device,holderDevice.device_image);
                        }
                    }else{
                        setDeviceImg(view.getContext(),device,holderDevice.device_image);
                    }
                    break;

            }

        }

        return view;
    }

    /**
     * Resolves a built-in drawable from the type code, sub type code and device id through
     * ResourceUtil. It then loads getDeviceIconUrl, passing that drawable as both resource
     * arguments of glideLoad.
     */
    private void setDeviceImg(Context context,AiotDevice device,ImageView device_image){
        int resID = mResUtil.getResIdByDevTypCode(device.getDeviceTypeCode(), device.getDeviceSubTypeCode(), device.getDeviceId());
        GlideUtils.getInstance().glideLoad(context, device.getDeviceIconUrl(), resID, resID, device_image);

    }

    /**
     * Holder for the add-entry layout, and only add_action_name is looked up and filled.
     */
    class HolderDefault {

        TextView add_action_name;
        TextView add_action_detail;

    }

    /**
     * Views of a device card, looked up once at inflation and stored in the row tag for recycling.
     */
    class HolderDevice {

        TextView device_name;
        TextView device_online;
        ImageView device_image;
        TextView ability_examp_1;
        TextView ability_examp_2;
        TextView device_room;
        ImageView device_power;
    }


}
