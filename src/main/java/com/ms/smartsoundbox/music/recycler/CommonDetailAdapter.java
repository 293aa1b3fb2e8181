/*
 * Detail-list adapter built on CommonAdapter, generic over item type T, which also implements
 * View.OnClickListener. Its constructor passes the context, the value 1 and the data list to
 * CommonAdapter's constructor.
 */
package com.ms.smartsoundbox.music.recycler;

import android.content.Context;
import android.view.View;

import com.ms.smartsoundbox.music.recycler.base.ViewHolder;

import java.util.List;

public class CommonDetailAdapter<T> extends CommonAdapter implements View.OnClickListener{

    private String TAG = "CommonDetailAdapter";
    private static final int TYPE_TWOCOLUMN = 1;
    private static final int TYPE_THREECOLUMN = 2;

    private Context mContext;

    private int mType = 0;
    public CommonDetailAdapter(Context context, List<T> datas, int type) {
        super(context, 1, datas);
    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {

    }

    @Override
    public void onClick(View v) {

    }
}
