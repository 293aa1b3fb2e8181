/*
 * Holds one tab's title, remote icon URLs, fallback drawable ids, index and fragment class, and
 * builds the tab's indicator view when first asked for it. getView inflates the layout once and
 * shows the normal icon. setChecked then switches the icon and text color between the normal and
 * selected states. A remote icon is loaded through GlideUtils when its URL is non-empty; otherwise
 * the local resource is used. Selecting a tab also posts a navigation-click report with its index
 * and title.
 */
package com.ms.smartsoundbox.homepage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.LogReportManager;

/**
 * tab item
 */
public class TabItem {

    /**
     * Remote icon URL for the unselected state; a null or empty value falls back to imageNormal.
     */
    private String leftIcon;
    /**
     * Remote icon URL for the selected state; a null or empty value falls back to imagePress.
     */
    private String focusIcon;
    private int imageNormal;
    private int imagePress;
    private long index;
    private String titleString;

    /**
     * Must be an Activity, because getView casts it to reach a layout inflater.
     */
    private Context mContext;
    public TextView textView;

    public ImageView imageView;

    public View view;

    public Class<? extends Fragment> fragmentClass;

    /**
     * Only stores values; no view is inflated until getView is called.
     */
    public TabItem(Context context, String leftIcon, String focusIcon, int imageNormal, int imagePress,
                   long index, String titleString, Class<? extends Fragment> fragmentClass){
        this.leftIcon = leftIcon;
        this.focusIcon = focusIcon;
        this.imageNormal = imageNormal;
        this.imagePress = imagePress;
        this.titleString = titleString;
        this.index = index;
        this.fragmentClass = fragmentClass;
        this.mContext = context;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public int getImageNormal() {
        return imageNormal;
    }

    public int getImagePress() {
        return imagePress;
    }

    public long getIndex() {
        return index;
    }

    public String getTitleString() {
        return titleString;
    }
    /**
     * 获取当前tab的view对象
     */
    public View getView(){
        // The view is built on the first call and reused afterward, so imageView and textView stay
        // null until then.
        if (null == view) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.view_tab_indicator, null);
            imageView = (ImageView) view.findViewById(R.id.tab_iv_image);
            textView = (TextView) view.findViewById(R.id.tab_tv_text);

            //都显示文字
            textView.setVisibility(View.VISIBLE);
            textView.setText(getTitleString());
            if (leftIcon != null && !leftIcon.isEmpty())
                GlideUtils.getInstance().glideLoad(mContext, leftIcon, imageNormal, imageView);
            else
                imageView.setImageResource(imageNormal);
        }
        return view;
    }

    /**
     * 设置当前tab状态
     */
    public void setChecked(boolean checked) {
        // If getView has not run yet, both view fields are null and the call has no effect, not
        // even the click report below.
        if (imageView != null) {
            if (checked) {
                if (focusIcon != null && !focusIcon.isEmpty())
                    GlideUtils.getInstance().glideLoad(mContext, focusIcon, imagePress, imageView);
                else
                    imageView.setImageResource(imagePress);
                // The report is posted on every call with checked true, including repeated
                // selection of the same tab.
                LogReportManager.getInstance().postNavigateClick(index, titleString);
            } else {
                if (leftIcon != null && !leftIcon.isEmpty())
                    GlideUtils.getInstance().glideLoad(mContext, leftIcon, imageNormal, imageView);
                else
                    imageView.setImageResource(imageNormal);
            }
        }
        if (textView != null) {
            if (checked) {
                textView.setTextColor(mContext.getResources().getColor(R.color.tab_selected));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.tab_normal));
            }
        }
    }
}
