/*
 * Creates view holders for a layout id and reports each item's column count and type.
 */
package com.ms.smartsoundbox.base;

import android.view.View;

public interface BaseViewFactory {
    BaseViewHolder creatViewHolder(View itemView, int layoutId);

    int column(BaseValue baseValue);

    int type(BaseValue baseValue);
    
}
