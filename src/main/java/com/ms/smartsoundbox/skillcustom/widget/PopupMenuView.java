/*
 * Wraps a PopupWindow that is set up through a fluent chain: choose a layout, register the ids of
 * the views that act as menu items, and optionally set a size and a click listener. show then
 * attaches the item listeners and configures the window, but it does not place it on screen; the
 * caller does that through PopupWindow's own methods. Tapping any registered view reports the view
 * and its id, then closes the popup. dismiss wipes all state and the shared instance.
 */
package com.ms.smartsoundbox.skillcustom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends PopupWindow {
    private Context mContext = null;
    private View mView;
    private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private LayoutInflater inflater;
    private List<Integer> listViewID;
    private ClickListener clickListener;
    private static PopupMenuView instance;

    public PopupMenuView(Context context) {
        super(context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        if (listViewID == null) {
            listViewID = new ArrayList<>();
        }
        listViewID.clear();
    }

    /**
     * Reuses the shared instance only while it belongs to the same Context object. A different
     * context, or an earlier dismiss, creates a new one.
     */
    public static PopupMenuView getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new PopupMenuView(context);
        }
        return instance;
    }

    public PopupMenuView setContentView(@LayoutRes int res) {
        mView = inflater.inflate(res, null);
        return this;
    }

    /**
     * Only records the id. Listeners are attached in show, so ids added after show take effect
     * only when show runs again.
     */
    public PopupMenuView setOnClickListener(@IdRes int res) {
        listViewID.add(res);
        return this;
    }

    public PopupMenuView show(){
        return show(null);
    }

    public PopupMenuView setSize(int w, int h){
        this.mWidth = w;
        this.mHeight = h;
        return this;
    }

    /**
     * Returns without configuring anything if no layout was set. Each registered id must exist in
     * the inflated layout, or findViewById returns null and attaching the listener throws.
     */
    public PopupMenuView show(OnDismissListener listener) {
        if (mView == null) {
            return this;
        }
        if (listViewID != null && !listViewID.isEmpty()) {
            for (final Integer in : listViewID) {
                mView.findViewById(in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener is read at tap time, so a listener set after show still
                        // gets the clicks.
                        if (clickListener != null) {
                            clickListener.onClick(v, in);
                        }
                        dismiss();
                    }
                });
            }
        }
        this.setContentView(mView);
        this.setOnDismissListener(listener);
        this.setWidth(mWidth);
        this.setHeight(mHeight);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Color.alpha(0) is 0, so this is a fully transparent background.
        this.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
        return this;
    }

    public PopupMenuView setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public interface ClickListener {
        void onClick(View view, int resId);
    }

    /**
     * After this the object cannot be reused, because the inflater and the id list are null; get a
     * new one from getInstance.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.mContext = null;
        this.inflater = null;
        this.mView = null;
        this.listViewID = null;
        this.clickListener = null;
        instance = null;
    }
}
