/*
 * Help screen that shows the title from its arguments. Its back button asks TvCompanionActivity to
 * switch back to the screen whose flag was stored through setPreFragment.
 */
package com.ms.smartsoundbox.tvcompanion;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.utils.Config;

/**
 * 展示tvCompanion的帮助界面
 */
public class TvHelpFragment extends BaseFragment {
    private static final String TAG = TvHelpFragment.class.getSimpleName();
    private TvCompanionActivity mActivity;
    /**
     * Static, so the stored flag is shared by all instances and survives recreation of the screen.
     * It is 0 until setPreFragment is called.
     */
    private static int PRE_FRAGMENT;//用来存放上一级界面的index

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_tvhelp;
    }

    @Override
    protected void initView(View view, Bundle mBundle) {
        // The cast requires the host to be TvCompanionActivity, and the arguments must hold a
        // title.
        mActivity = (TvCompanionActivity) getActivity();
        TextView textView=(TextView) view.findViewById(R.id.tv_title);
        textView.setText(mBundle.getString("title"));
        view.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    public static void setPreFragment(int index){
        PRE_FRAGMENT=index;
    }
    public static int getPreFragment(){
        return PRE_FRAGMENT;
    }
    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // Only FRAGMENT_SEARCH and FRAGMENT_OPEN are handled. Any other stored value makes
                // back do nothing.
                if (getPreFragment()==Config.FRAGMENT_SEARCH) {
                    mActivity.switchFragment(Config.FRAGMENT_SEARCH, false, "");
                } else if(getPreFragment()==Config.FRAGMENT_OPEN) {
                    mActivity.switchFragment(Config.FRAGMENT_OPEN, false, mActivity.getString(R.string.title_open_tvcompanion));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
