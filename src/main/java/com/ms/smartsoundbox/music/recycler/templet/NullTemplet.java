/*
 * Catch-all row delegate that claims null items and Data items whose SHOW_TYPE is not one of the
 * recognised types, so they bind to nothing. Items that are not Data are never claimed. Its
 * convert is empty, so a claimed position shows an unbound view.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import com.ms.smartsoundbox.music.bean.Data;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

/**
 * 这个类的作用是屏蔽数据为空的模板 不让空的模板被创建
 */

public class NullTemplet implements ItemViewDelegate<Object> {

    @Override
    public int getItemViewLayoutId() {
        // Returns the constant 1 in place of an R.layout id.
        return 1;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // A null item is claimed before any type test.
        if (item == null) {
            return true;
        }
        // Data here is com.ms.smartsoundbox.music.bean.Data, so instances of the recycler.bean
        // Data class also return false here.
        if (!(item instanceof Data)) {
            return false;
        }
        Data data = (Data) item;
        // Recognised types are 8, 9, 6, 7, 5600, 5601, 5602, 5603 and 5604. Example: SHOW_TYPE
        // 5604 returns false, while 0 or 5605 is logged and claimed.
        if (data != null
                && data.SHOW_TYPE != 0
                && (data.SHOW_TYPE == 8
                || data.SHOW_TYPE == 9
                || data.SHOW_TYPE == 6
                || data.SHOW_TYPE == 5604
                || data.SHOW_TYPE == 5600
                || data.SHOW_TYPE == 5601
                || data.SHOW_TYPE == 5603
                || data.SHOW_TYPE == 5602
                || data.SHOW_TYPE == 7)
        ) {
            return false;
        }
        Logger.e("NullTemplet", "position: " + position + " size == 0");
        return true;
    }

    /**
     * Intentionally binds nothing; the claimed row keeps whatever the inflated layout shows.
     */
    @Override
    public void convert(ViewHolder holder, Object column, int position, List<Object> mColumns) {

    }
}
