/*
 * Lists plain strings in item_group rows, writing each one unchanged into tv_content. The data
 * comes either through the list constructor or later through setDataList, which passes straight to
 * the base class.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.adapter;

import android.app.Activity;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;

import java.util.List;
import java.util.Map;

public class GroupAdapter extends BaseRecyclerAdapter<String> {
    private Map<String, Integer> mMapGroup;

    public GroupAdapter(Activity mActivity, List<String> data) {
        super(mActivity, data);
    }

    public GroupAdapter(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void setDataList(List<String> data) {
        super.setDataList(data);
    }

    @Override
    protected void convert(Holder holder, String itemData, int position) {
        holder.setText(R.id.tv_content, itemData);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_group;
    }
}
