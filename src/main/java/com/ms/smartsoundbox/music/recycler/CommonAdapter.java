/*
 * Specialises MultiItemTypeAdapter by registering one delegate that accepts every item, so all
 * rows share layoutId and view type 0, and binding is handed to the subclass's three-argument
 * convert.
 */
package com.ms.smartsoundbox.music.recycler;

import android.content.Context;

import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;

import java.util.List;

/**
 * Single-layout adapter: every row uses layoutId and is bound by convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context);
        setmDatas(datas);
        // The delegate's four-argument convert drops the full data list before calling the
        // subclass.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position, List<T> datas) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
