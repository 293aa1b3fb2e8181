/*
 * Renders brand rows grouped by initial letter. Each row shows the Chinese and English names
 * joined by a space. A group header appears only on the first row of each letter run, so the list
 * must arrive sorted by pinyin to get one header per letter.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.adapter;

import android.app.Activity;
import android.view.View;

import com.kookong.app.data.BrandList;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;

import java.util.List;

public class BrandAdapter extends BaseRecyclerAdapter<BrandList.Brand> {
    public BrandAdapter(Activity mActivity, List<BrandList.Brand> data) {
        super(mActivity, data);
    }

    @Override
    protected void convert(Holder holder, BrandList.Brand itemData, int position) {
        if (position == 0) {
            holder.setVisibility(R.id.tv_group, View.VISIBLE);
        } else {
            // Compares the upper-cased first pinyin letter with the row above. For example, a
            // brand whose pinyin starts with "h" placed after one starting with "g" shows the
            // header, and a second "h" brand hides it. Every pinyin must be non-empty, since
            // charAt(0) is read.
            if (getItemData(position - 1).pinyin.toUpperCase().charAt(0) != itemData.pinyin.toUpperCase().charAt(0)) {
                holder.setVisibility(R.id.tv_group, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.tv_group, View.GONE);
            }
        }
        // The header text comes from initial while its visibility is decided from pinyin, so the
        // two fields must start with the same letter for the groups to read correctly.
        holder.setText(R.id.tv_group, itemData.initial);
        holder.setText(R.id.tv_brand, itemData.cname + " " + itemData.ename);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_device_brand;
    }
}
