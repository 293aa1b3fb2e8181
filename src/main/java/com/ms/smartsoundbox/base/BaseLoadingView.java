/*
 * Compound loading indicator that inflates its own layout into itself and switches between a
 * progress bar and a status image, with an optional message and a background that can be made
 * transparent. showLoading shows the spinner, showSuccess and showFail swap in a result icon, and
 * hideLoading reveals whatever image is already set.
 */
package com.ms.smartsoundbox.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ms.smartsoundbox.R;

public class BaseLoadingView extends RelativeLayout {
    private View mBgView;
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageViev;

    private Context context;

    public BaseLoadingView(Context context) {
        this(context, null);
    }

    public BaseLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // returned view is this, which is why the later lookups on this find the same widgets.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading, this, true);
        mBgView = view.findViewById(R.id.background_container);
        progressBar = view.findViewById(R.id.progressBar);
        textView = findViewById(R.id.tv);
        imageViev = findViewById(R.id.iv);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void showLoading(){
        imageViev.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }
    public void hideLoading() {
        //隐藏动画，显示图片
        imageViev.setVisibility(VISIBLE);
        // INVISIBLE, unlike the GONE used by showSuccess and showFail, keeps the progress bar's
        // space in the layout.
        progressBar.setVisibility(INVISIBLE);
    }
    public void showSuccess(){
        imageViev.setImageResource(R.drawable.ic_load_success);
        imageViev.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

    }
    public void showFail(){
        imageViev.setImageResource(R.drawable.ic_load_fail);
        imageViev.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

    }

    /**
     * Only the String form forces the label visible; the resource form leaves its visibility as it
     * is.
     */
    public void setText(String text){
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }
    public void setText(@StringRes int resId){
        textView.setText(resId);
    }

    public void showBgColor(Boolean isShow){
        // Only false changes anything, switching to a transparent background with black text; true
        // leaves the current look, and a null argument fails when unboxed.
        if(!isShow){
            mBgView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setTextColor(getResources().getColor(R.color.black));
        }
    }
}
