/*
 * Builds and shows dialogs from three fixed layouts: Builder2 with text and two buttons, Builder3
 * with an added middle button, and Builder4 with an input field and an alert line. Each builder
 * inflates its layout when constructed, wires a default left button that only dismisses, and
 * collects text, listeners and flags through chained setters. Its show() hands the view and
 * settings to the private Dialog, whose show() creates the AlertDialog, applies the cancel flags
 * and sizes the window. A builder's show() clears its context and view, so it can be shown only
 * once.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.smartsoundbox.R;

public class Dialog {
    /**
     * Created by show(); null until then.
     */
    private AlertDialog dialog;
    private Context mContext;
    private View mView;
    private int mWidth;
    private int mHeight;
    /**
     * Whether a touch outside the window cancels; false unless a builder sets it.
     */
    private boolean cancel;
    /**
     * Whether the back key cancels; true by default.
     */
    private boolean cancelBackPress = true;

    private Dialog(Context context) {
        this.mContext = context;
    }

    /**
     * The window size is set only after the AlertDialog is shown; a width or height of 0 leaves
     * that dimension unchanged.
     */
    private void show() {
        dialog = new AlertDialog.Builder(mContext).setView(mView).create();
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancelBackPress);
        dialog.show();
        // Coming from a builder the width is always nonzero, so this branch runs when setSize gave
        // a height and the width-only branch runs otherwise.
        if (mHeight != 0 && mWidth != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = mHeight;
            params.width = mWidth;
            dialog.getWindow().setAttributes(params);
        } else if (mHeight != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = mHeight;
            dialog.getWindow().setAttributes(params);
        } else if (mWidth != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = mWidth;
            dialog.getWindow().setAttributes(params);
        }
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Clears the context and view before dismissing; it needs show() to have run, since the
     * AlertDialog is created there.
     */
    public void dismiss() {
        mContext = null;
        mView = null;
        dialog.dismiss();
    }

    public interface CallBack {
        void run(View v, Dialog dialog);
    }

    public interface ClickListener {
        /**
         * Called after the owning dialog has already been dismissed, with the clicked button.
         */
        void onClick(View v);
    }

    /**
     * 基础Dialog
     */
    public static class Builder2 {
        private Dialog dialog;
        private View mView;
        private Context mContext;

        private TextView mTv_black, mTv_gray;
        private Button mBtnLeft, mBtnRight;
        private int mWidth;
        private int mHeight;
        private boolean cancel;
        private boolean cancelBackPress = true;

        /**
         * An Activity is required because show() casts the context to Activity to check
         * isFinishing().
         */
        public Builder2(Activity context) {
            this.mWidth = 840;
            this.mContext = context;
            if (null == dialog) {
                dialog = new Dialog(mContext);
            }
            initView();
        }

        private void initView() {
            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base,
                    null);
            mTv_black = (TextView) mView.findViewById(R.id.tv_dialog_black);
            mTv_gray = (TextView) mView.findViewById(R.id.tv_dialog_gray);
            mBtnLeft = (Button) mView.findViewById(R.id.btn_dialog_left);
            mBtnRight = (Button) mView.findViewById(R.id.btn_dialog_right);

            // The left button starts as a plain 取消 button that only dismisses; calling
            // setButtonLeft again replaces its text and listener.
            setButtonLeft("取消", null);
        }

        public Builder2 setBlackText(CharSequence text) {
            mTv_black.setText(text);
            return this;
        }

        public Builder2 setGrayText(CharSequence text) {
            // Also forces the gray line visible.
            mTv_gray.setVisibility(View.VISIBLE);
            mTv_gray.setText(text);
            return this;
        }

        /**
         * GONE removes the left button from layout, so it takes no space.
         */
        public Builder2 hideBtnLeft() {
            mBtnLeft.setVisibility(View.GONE);
            return this;
        }

        public Builder2 setButtonLeft(CharSequence text,
                                      final ClickListener listener) {
            mBtnLeft.setText(text);
            // Dismisses before calling the listener, so by then the Dialog's context and view are
            // already null; the listener may be null.
            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        /**
         * Sets whether the back key cancels the dialog.
         */
        public Builder2 setCancelbal(boolean canceBlack) {
            cancelBackPress = canceBlack;
            return this;
        }


        public Builder2 setButtonRight(CharSequence text,
                                       final ClickListener listener) {
            mBtnRight.setText(text);
            // Like the left button, dismisses first and then calls the listener, if any.
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }


        /**
         * Only the height reaches the window; show() computes the width from the screen.
         */
        public Builder2 setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }


        /**
         * Whether touching outside the window cancels; false by default.
         */
        public Builder2 setCanceledOnTouchOutside(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public Dialog show() {
            dialog.mView = mView;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int dialogWidth = 840;
            // The width is 840 pixels scaled by screen width over 1080: on a 720-pixel-wide screen
            // it is 840 * 720 / 1080 = 560. Multiplying first avoids losing the fraction 840/1080
            // to integer division.
            dialogWidth = dialogWidth * width / 1080;
            dialog.mWidth = dialogWidth;
            dialog.mHeight = mHeight;
            dialog.cancel = cancel;
            dialog.cancelBackPress = cancelBackPress;
            // If the Activity is finishing, nothing is shown and the returned Dialog's AlertDialog
            // is never created, so its dismiss() must not be called then.
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
            // Clearing these makes the builder one-shot: a second show() would call
            // getSystemService on null.
            mContext = null;
            mView = null;
            return dialog;
        }
    }

    /**
     * 基础Dialog
     */
    public static class Builder3 {
        private Dialog dialog;
        private View mView;
        private Context mContext;

        private TextView mTv_black, mTv_gray;
        private Button mBtnLeft, mBtnRight, mBtnMiddle;
        private int mWidth;
        private int mHeight;
        private boolean cancel;
        private boolean cancelBackPress = true;

        /**
         * Same construction as Builder2, using the dialog_soundbox_no layout that adds a middle
         * button.
         */
        public Builder3(Activity context) {
            this.mWidth = 840;
            this.mContext = context;
            if (null == dialog) {
                dialog = new Dialog(mContext);
            }
            initView();
        }

        private void initView() {
            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_soundbox_no,
                    null);
            mTv_black = (TextView) mView.findViewById(R.id.tv_dialog_black);
            mTv_gray = (TextView) mView.findViewById(R.id.tv_dialog_gray);
            mBtnLeft = (Button) mView.findViewById(R.id.btn_dialog_left);
            mBtnMiddle = (Button) mView.findViewById(R.id.btn_dialog_middle);
            mBtnRight = (Button) mView.findViewById(R.id.btn_dialog_right);
            // The default left button dismisses only, as in Builder2; the middle and right buttons
            // get text and listeners only when their setters run.
            setButtonLeft("取消", null);
        }

        public Builder3 setBlackText(CharSequence text) {
            mTv_black.setText(text);
            return this;
        }

        public Builder3 setGrayText(CharSequence text) {
            mTv_gray.setVisibility(View.VISIBLE);
            mTv_gray.setText(text);
            return this;
        }

        public Builder3 hideBtnLeft() {
            mBtnLeft.setVisibility(View.GONE);
            return this;
        }

        public Builder3 setButtonLeft(CharSequence text,
                                      final ClickListener listener) {
            mBtnLeft.setText(text);
            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        public Builder3 setCancelbal(boolean canceBlack) {
            cancelBackPress = canceBlack;
            return this;
        }


        public Builder3 setButtonMiddle(CharSequence text,
                                        final ClickListener listener) {
            mBtnMiddle.setText(text);
            // The middle button also dismisses before calling its listener.
            mBtnMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        public Builder3 setButtonRight(CharSequence text,
                                       final ClickListener listener) {
            mBtnRight.setText(text);
            // The right button dismisses before calling its listener, as in Builder2.
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }


        /**
         * As in Builder2, only the height reaches the window.
         */
        public Builder3 setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder3 setCanceledOnTouchOutside(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public Dialog show() {
            dialog.mView = mView;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int dialogWidth = 840;
            // The width scales 840 by screen width over 1080, as in Builder2.
            dialogWidth = dialogWidth * width / 1080;
            dialog.mWidth = dialogWidth;
            dialog.mHeight = mHeight;
            dialog.cancel = cancel;
            dialog.cancelBackPress = cancelBackPress;
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
            mContext = null;
            mView = null;
            return dialog;
        }
    }

    /**
     * 基础Dialog  输入框样式
     */
    public static class Builder4 {
        private Dialog dialog;
        private View mView;
        private Context mContext;

        private TextView mTv_black, mTvGray, mTvAlert;
        private Button mBtnLeft, mBtnRight;

        private EditText mTv_input;

        private int mWidth;
        private int mHeight;
        private boolean cancel;
        private boolean cancelBackPress = true;

        /**
         * Builds the input variant from dialog_base_input; here setGrayText only sets text and
         * never changes the subtitle's visibility.
         */
        public Builder4(Activity context) {
            this.mWidth = 840;
            this.mContext = context;
            if (null == dialog) {
                dialog = new Dialog(mContext);
            }
            initView();
        }

        private void initView() {
            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base_input,
                    null);
            mTv_black = (TextView) mView.findViewById(R.id.tv_dialog_black);
            mTvGray = (TextView) mView.findViewById(R.id.tv_dialog_subtitle);
            mTvAlert = (TextView) mView.findViewById(R.id.tv_dialog_alert);
            mTv_input = (EditText) mView.findViewById(R.id.tv_dialog_input);
            mBtnLeft = (Button) mView.findViewById(R.id.btn_dialog_left);
            mBtnRight = (Button) mView.findViewById(R.id.btn_dialog_right);

            setButtonLeft("取消", null);
        }

        public Builder4 setBlackText(CharSequence text) {
            mTv_black.setText(text);
            return this;
        }

        public Builder4 setGrayText(CharSequence text) {
            mTvGray.setText(text);
            return this;
        }

        /**
         * Enables the right button, or dims it to half opacity when disabled. A watcher added
         * through addInputTextWater can call this as the input changes.
         */
        public void setActionBtnEnable(boolean enable) {
            mBtnRight.setEnabled(enable);
            mBtnRight.setAlpha(enable ? 1.0f : 0.5f);
        }

        /**
         * Adds the watcher to the input field; each call adds another watcher.
         */
        public void addInputTextWater(TextWatcher textWatcher) {
            mTv_input.addTextChangedListener(textWatcher);
        }

        /**
         * Sets the alert text without changing its visibility; call showAlert to display it.
         */
        public Builder4 setAlertText(CharSequence text) {
            mTvAlert.setText(text);
            return this;
        }

        /**
         * GONE removes the alert line from layout, so it takes no space.
         */
        public Builder4 hideAlert() {
            mTvAlert.setVisibility(View.GONE);
            return this;
        }

        public Builder4 showAlert() {
            mTvAlert.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder4 hideBtnLeft() {
            mBtnLeft.setVisibility(View.GONE);
            return this;
        }

        /**
         * Returns the input as a String, or an empty string when the field or its text is null.
         */
        public String getInputTxt() {
            return mTv_input != null && mTv_input.getText() != null ? mTv_input.getText().toString() : "";
        }

        public Builder4 setButtonLeft(CharSequence text,
                                      final ClickListener listener) {
            mBtnLeft.setText(text);
            // The left button always dismisses before its listener, unlike the right button.
            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        public Builder4 setCancelbal(boolean canceBlack) {
            cancelBackPress = canceBlack;
            return this;
        }


        public Builder4 setButtonRight(CharSequence text,
                                       final ClickListener listener, final boolean btnLeft) {
            mBtnRight.setText(text);
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When btnLeft is false the dialog stays open after the click, so the listener
                    // can check getInputTxt, show an alert, and close it later through this
                    // builder's dismiss().
                    if (btnLeft) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }


        public Builder4 setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder4 setCanceledOnTouchOutside(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        /**
         * 消失
         */
        public void dismiss() {
            // dialog is set in the constructor, but its AlertDialog exists only once show() has
            // run.
            if (null != dialog && null != dialog.dialog) {
                dialog.dismiss();
            }
        }

        /**
         * Same as Builder2's show(): the width is 840 scaled to the screen, the builder is
         * one-shot, and no AlertDialog is created when the Activity is finishing.
         */
        public Dialog show() {
            dialog.mView = mView;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int dialogWidth = 840;
            dialogWidth = dialogWidth * width / 1080;
            dialog.mWidth = dialogWidth;
            dialog.mHeight = mHeight;
            dialog.cancel = cancel;
            dialog.cancelBackPress = cancelBackPress;
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
            mContext = null;
            mView = null;
            return dialog;
        }
    }

}
