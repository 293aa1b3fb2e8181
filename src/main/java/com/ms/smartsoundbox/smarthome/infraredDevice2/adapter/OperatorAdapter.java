/*
 * Binds each service provider entry from the Kookong SpList to the shared item_text row, showing
 * its spName in tv_content, the same layout and view id as AreaAdapter.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.adapter;

import android.content.Context;

import com.kookong.app.data.SpList;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;

public class OperatorAdapter extends BaseRecyclerAdapter<SpList.Sp> {
    public OperatorAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(Holder holder, SpList.Sp itemData, int position) {
        holder.setText(R.id.tv_content, itemData.spName);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_text;
    }
}
