/*
 * Listener for taps and long presses on list items, identified by position.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.view.View;

public interface OnItemClickLitener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
