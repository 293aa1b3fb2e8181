/*
 * Shows a single shared dialog that offers word, voice, weather and device options, plus a blank
 * area and a cancel icon. show builds the dialog on first use for the given activity and then
 * displays it. Each option tap fires the matching Listener callback, if one is set, and then
 * closes the popup. dismiss clears the dialog, the listener and the shared instance, so the next
 * getInstance call returns a fresh object that needs its listener set again.
 */
package com.ms.smartsoundbox.skillcustom.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;

public class BoxToDoPopup implements View.OnClickListener {
    private static final String TAG = "BoxToDoPopup";
    private static BoxToDoPopup mInstance;
    private Dialog mDialog;
    private SkillCustomActivity mActivity;

    private BoxToDoPopup() {
    }

    /**
     * Returns the same object until dismiss clears mInstance.
     */
    public static BoxToDoPopup getInstance() {
        if (mInstance == null) {
            mInstance = new BoxToDoPopup();
        }
        return mInstance;
    }

    /**
     * For a null or finishing activity nothing is built and mDialog stays null. The next line in
     * show then throws, and its catch block dismisses.
     */
    private void init(SkillCustomActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_box_to_do);
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_cancle).setOnClickListener(this);
        mDialog.findViewById(R.id.layout_word).setOnClickListener(this);
        mDialog.findViewById(R.id.layout_voice).setOnClickListener(this);
        mDialog.findViewById(R.id.layout_weather).setOnClickListener(this);
        mDialog.findViewById(R.id.layout_device).setOnClickListener(this);
        // Sends every kind of close, including back press and outside touch, through dismiss, so
        // the singleton is reset the same way each time.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    public void show(SkillCustomActivity mActivity) {
        try {
            this.mActivity = mActivity;
            if (mDialog == null) {
                init(mActivity);
            }
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    private Listener listener;

    public BoxToDoPopup setListener(Listener listener) {
        this.listener = listener;
        return mInstance;
    }

    /**
     * The listener is cleared only when a dialog existed, but the shared instance is always
     * dropped.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            listener = null;
        }
        mInstance = null;
    }

    /**
     * Word, voice and weather fire their callback first and then close; device, blank and cancel
     * only close.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_blank:
                dismiss();
                break;
            case R.id.iv_cancle:
                dismiss();
                break;
            case R.id.layout_word:
                if (listener != null) {
                    listener.word();
                }
                dismiss();
                break;
            case R.id.layout_voice:
                if (listener != null) {
                    listener.voice();
                }
                dismiss();
                break;
            case R.id.layout_weather:
                if (listener != null) listener.weather();
                dismiss();
                break;
            case R.id.layout_device:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface Listener {
        void word();

        void voice();

        void weather();
    }
}
