/*
 * Wraps a small delete popup. The inflated delete layout is the whole content, and a tap anywhere
 * on it closes the popup and then hands that view to the caller's CallBack.
 */
package com.ms.smartsoundbox.collect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ms.smartsoundbox.R;

public class PopupDeleteView extends PopupWindow {
    private Context mContext = null;
    private final LayoutInflater inflater;
    public PopupDeleteView( Context c ,final CallBack back,OnDismissListener listener)
    {
        super(c);
        this.mContext = c;
        inflater = LayoutInflater.from(mContext);
        initView(back);
        setOnDismissListener(listener);
    }

    public interface CallBack{
        void run(View v);
    }

    private void initView(final CallBack callBack){
        final View view = inflater.inflate(R.layout.layout_delete, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the popup is already closed when the callback runs; a
                // null callback just closes it.
                dismiss();
                if (callBack!=null){
                     callBack.run(view);
                }
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // Color.alpha(0) is 0, which gives a fully transparent background; with focusable and
        // outside-touchable set, a touch outside the popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
    }
}
