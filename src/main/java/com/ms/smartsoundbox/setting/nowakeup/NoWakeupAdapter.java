/*
 * Shows each no-wakeup type from one string-array resource in corner brackets, beside a value
 * taken from a second array at the same position.
 */
package com.ms.smartsoundbox.setting.nowakeup;

import android.content.Context;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;

public class NoWakeupAdapter extends BaseRecyclerAdapter<String>{

    private final String[] values;

    public NoWakeupAdapter(Context context) {
        super(context);

        String[] keys = mContext.getResources().getStringArray(R.array.no_wakedetail_type);
        values = mContext.getResources().getStringArray(R.array.no_wakedetail_value);
        // Only the keys become adapter items; values stay in this array and are looked up in
        // convert.
        for(int i=0; i<keys.length; i++)
            super.addData(keys[i]);
    }

    @Override
    protected void convert(Holder holder, String title, int position) {
        holder.setText(R.id.tv_type, "「"+title+"」");
        // The modulo keeps the index inside values when that array is shorter than keys: with five
        // keys and three values, position 4 shows values[1].
        holder.setText(R.id.tv_value, values[position % values.length]);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_nowakeup;
    }
}
