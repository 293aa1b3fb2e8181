/*
 * Binds each AreaInfo in the list to the shared item_text row, putting only its area name into
 * tv_content; AreaSelectFragment fills it with provinces, then cities, then districts.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.adapter;

import android.content.Context;

import com.zalmevik.hitv.hicloud.bean.basp.AreaInfo;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;

public class AreaAdapter extends BaseRecyclerAdapter<AreaInfo> {
    public AreaAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(Holder holder, AreaInfo itemData, int position) {
        holder.setText(R.id.tv_content, itemData.getAreaName());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_text;
    }
}
