package com.ms.smartsoundbox.music.recycler.base;

import java.util.List;

/**
 * One row type of a MultiItemTypeAdapter: its layout, which items it takes, and how it binds them.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position, List<T> datas);
}
