/*
 * Renders a SupportedDevType as a row with its type name and small type icon, in a multi-type list
 * whose String items are headers. isForViewType accepts every SupportedDevType at any position,
 * the same test SupportDeviceTxtVTemplet uses. convert loads the icon through GlideUtils using the
 * context of the holder's view.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.widget.ImageView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.SupportedDevType;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.util.List;

public class SupportDeviceTxtHTemplet implements ItemViewDelegate<Object> {

    @Override
    public boolean isForViewType(Object item, int position) {
        if(item instanceof SupportedDevType)
            return true;
        return false;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position, List<Object> payloads) {
        SupportedDevType ty = (SupportedDevType) o;
        holder.setText(R.id.device_type_name,ty.devTypeName);
        ImageView imgView = (ImageView) holder.getView(R.id.device_img);
        // Uses the list-style placeholder drawable, while the vertical template uses the centered
        // one.
        GlideUtils.getInstance().glideLoad(holder.getConvertView().getContext(),ty.devTypeSmallIcon,R.drawable.ic_list_picture_normal,imgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.la_item_platform_support_sec;
    }
}
