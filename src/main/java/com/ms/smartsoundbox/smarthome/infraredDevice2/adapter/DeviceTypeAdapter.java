/*
 * Shows one row per Kookong device type number, with the name and icon that Kookong maps to it.
 * Types the connected sound box cannot handle yet are marked with a coming-soon label. The label
 * decision reads the sound box version from SmartHomeMgrJhl on every bind, so each row reflects
 * whatever version that manager holds when the row is drawn.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.Kookong;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.util.List;

public class DeviceTypeAdapter extends BaseRecyclerAdapter<Integer> {

    /**
     * Passed to GlideUtils for the icon load; the version lookup uses mContext from the base class
     * instead.
     */
    private final Activity mActivity;

    public DeviceTypeAdapter(Activity mActivity, List<Integer> data) {
        super(mActivity, data);
        this.mActivity = mActivity;
    }

    @Override
    protected void convert(Holder holder, Integer itemData, int position) {
        holder.setText(R.id.tv_device_type, Kookong.getDeviceName(itemData));
        GlideUtils.getInstance().glideLoad(mActivity,
                Kookong.getDeviceImage(itemData),
                (ImageView) holder.initView(R.id.iv_device_type));
        int soundBoxVersion = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
        // Types 1 to 3 depend on the version and type 5 is always offered; every other type shows
        // the label. The version check is strictly greater, so type 2 with a version equal to
        // ver_migu_kukong still shows coming soon.
        switch (itemData) {
            case 1:
            case 2:
            case 3:
                // STB, TV and box are only available on newer sound box versions
                if (soundBoxVersion > VersionConstants.ver_migu_kukong) {
                    holder.setVisibility(R.id.tv_coming_soon, View.GONE);
                } else {
                    holder.setVisibility(R.id.tv_coming_soon, View.VISIBLE);
                }
                break;
            case 5:
                holder.setVisibility(R.id.tv_coming_soon, View.GONE);
                break;
            default:
                holder.setVisibility(R.id.tv_coming_soon, View.VISIBLE);
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_device_type;
    }
}
