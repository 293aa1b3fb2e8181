/*
 * Builds a full-screen popup from a layout and wires its buttons through chained setters before
 * show. The album and camera buttons start PictureSelectUtils capture for the stored Activity, and
 * the chosen picture arrives in that Activity's onActivityResult. Every button, and any dismissal,
 * ends in onPopupDismiss, which drops the view, the Activity and the window. After that the same
 * object cannot be configured or shown again.
 */
package com.ms.smartsoundbox.utils.photo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.ms.smartsoundbox.R;

public class SelectPhotoPopupWindow {

    private View popupView;
    private Activity mActivity;
    private PopupWindow popupWindow;

    public SelectPhotoPopupWindow(Activity mActivity, @LayoutRes int layout) {
        this.mActivity = mActivity;
        popupView = View.inflate(this.mActivity, layout, null);
        // The popup fills the screen both ways; the layout's view_blank area serves as the outside
        // region that closes it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public SelectPhotoPopupWindow setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    public SelectPhotoPopupWindow setOutsideTouchable(boolean outside) {
        // The layout must contain a view with id view_blank, because findViewById is dereferenced
        // directly.
        popupView.findViewById(R.id.view_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupDismiss();
            }
        });
        popupWindow.setOutsideTouchable(outside);
        return this;
    }

    public SelectPhotoPopupWindow setView(@IdRes int id, Back back) {
        View view = popupView.findViewById(id);
        // Does nothing if the id is not in the layout or no callback is given.
        if (back != null && view != null) {
            back.run(view, this);
        }
        return this;
    }

    public SelectPhotoPopupWindow setAlbumID(@IdRes int albumID) {
        popupView.findViewById(albumID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture starts before teardown, because onPopupDismiss clears the Activity
                // this call needs.
                PictureSelectUtils.getByAlbum(mActivity);
                onPopupDismiss();
            }
        });
        return this;
    }

    public SelectPhotoPopupWindow setCameraID(@IdRes int cameraID) {
        popupView.findViewById(cameraID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectUtils.getByCamera(mActivity);
                onPopupDismiss();
            }
        });
        return this;
    }

    public SelectPhotoPopupWindow setCancelID(@IdRes int cancelID) {
        popupView.findViewById(cancelID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupDismiss();
            }
        });
        return this;
    }

    public void show() {

        // Any dismissal, such as a touch outside, runs the same teardown as the buttons.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismiss();
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void onPopupDismiss() {
        if (popupView != null) {
            // Clearing these references lets the Activity and views be released once the popup
            // closes.
            popupView = null;
        }
        if (mActivity != null) {
            mActivity = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public boolean isShow() {
        // False once teardown has run, since the window field is null by then.
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Lets a caller customise one view of the layout with access to the popup, e.g. to close it
     * from its own click handler.
     */
    interface Back {
        void run(View view, SelectPhotoPopupWindow selectPhotoPopupWindow);
    }
}
