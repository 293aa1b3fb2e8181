/*
 * Renders plain String items as section headers in a multi-type support-device list. isForViewType
 * claims any String at any position, and convert writes that text into the title view of the
 * header layout.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;

import java.util.List;

public class SupportDeviceTitleTemplet implements ItemViewDelegate<Object> {

    @Override
    public boolean isForViewType(Object item, int position) {
        if(item instanceof String)
            return true;
        return false;
    }

    @Override
    public void convert(ViewHolder holder, Object o, int position, List<Object> payloads) {
        String txt = (String) o;
        holder.setText(R.id.title,txt);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.la_item_platform_support_title;
    }
}
