/*
 * Renders a SupportedDevType into the main support layout, showing either its category or its own
 * type depending on showAsGroup. Like the horizontal template, it claims every SupportedDevType
 * regardless of position. It loads icons through GlideUtils with the context of the holder's view
 * and a centered placeholder.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.widget.ImageView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.SupportedDevType;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.util.List;

public class SupportDeviceTxtVTemplet implements ItemViewDelegate<Object> {

    @Override
    public boolean isForViewType(Object item, int position) {
        if(item instanceof SupportedDevType)
            return true;
        return false;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position, List<Object> payloads) {
        SupportedDevType ty = (SupportedDevType) o;
        // When showAsGroup is true, the cell is labelled with the category name and category icon
        // instead of the type's. Otherwise the type's own name and small icon are shown. Both
        // branches use the same placeholder.
        if(ty.showAsGroup) {
            holder.setText(R.id.device_type_name, ty.devCatName);
            ImageView imgView = (ImageView) holder.getView(R.id.device_img);
            GlideUtils.getInstance().glideLoad(holder.getConvertView().getContext(), ty.devCatSmallIcon, R.drawable.ic_center_picture_normal, imgView);
        }else{
            holder.setText(R.id.device_type_name, ty.devTypeName);
            ImageView imgView = (ImageView) holder.getView(R.id.device_img);
            GlideUtils.getInstance().glideLoad(holder.getConvertView().getContext(), ty.devTypeSmallIcon, R.drawable.ic_center_picture_normal, imgView);
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.la_item_platform_support_main;
    }
}
