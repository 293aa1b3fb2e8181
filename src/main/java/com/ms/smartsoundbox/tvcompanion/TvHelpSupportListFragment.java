/*
 * Loads a list of supported TV models from a cloud service and shows it in a vertical RecyclerView
 * under a title and a help text. getSupportList sends the request on a pool thread, with up to
 * three attempts, and parses the JSON into TvSupportResponse with Gson. It then posts the first
 * PageParams to the UI thread, where updateUI fills the views and builds a SimpleAdapter. Storing
 * that PageParams in mPageParams marks the load as done, so onResume only asks again while it is
 * still null. The back button picks the screen to return to from the static PRE_FRAGMENT.
 */
package com.ms.smartsoundbox.tvcompanion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hmct.cloud.sdk.bean.UniversalBean;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.tvcompanion.data.Common;
import com.ms.smartsoundbox.tvcompanion.data.Device;
import com.ms.smartsoundbox.tvcompanion.data.PageParams;
import com.ms.smartsoundbox.tvcompanion.data.TvSupportResponse;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class TvHelpSupportListFragment extends BaseFragment {
    private static final String TAG = "TvHelpSupportListFragment";

    private TextView mTvTitle;
    private static final String url = "http://api.example/api/v1.1.0/layoutApi/secondParams";

    private TvCompanionActivity mActivity;
    /**
     * Stays null until updateUI has received data; onResume treats null as a sign that the list
     * still needs loading.
     */
    private PageParams mPageParams;
    private TextView mHelpDes;
    private RecyclerView mSupportList;
    /**
     * This value is static, so every instance shares it. It starts at 0, which equals
     * Config.FRAGMENT_OPEN, so if setPreFragment is never called, back returns to the open screen.
     */
    private static int PRE_FRAGMENT;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_tvcompanion_support;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The host must be a TvCompanionActivity, because the back button calls its
        // switchFragment; any other host throws ClassCastException here.
        mActivity = (TvCompanionActivity) getActivity();

        TextView tv = rootView.findViewById(R.id.tv_title);
        // The bundle must not be null and should hold the first title under "title". mTvTitle is
        // this same tv_title view, so updateUI later replaces the text with common.deviceTitle.
        tv.setText(savedInstanceState.getString("title"));


        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

        mHelpDes = rootView.findViewById(R.id.helpDes);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mSupportList = rootView.findViewById(R.id.support_list);
        mSupportList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // First load. The list appears only after the pool thread posts its result back through
        // updateUI.
        getSupportList();
    }

    /**
     * The screen that opens this one sets this value so the back button knows where to return; it
     * is not tied to any instance.
     */
    public static void setPreFragment(int preFragment) {
        TvHelpSupportListFragment.PRE_FRAGMENT = preFragment;
        Logger.i(TAG, " setpre: " + preFragment);
    }

    public static int getPreFragment() {
        Logger.i(TAG, " get pre: " + PRE_FRAGMENT);
        return TvHelpSupportListFragment.PRE_FRAGMENT;
    }

    @Override
    protected void onViewClick(int viewId) {
        // Each branch reopens the previous screen with its own title: an empty title for search,
        // the open-screen string for open, and the current device name for close. Any other stored
        // value, such as FRAGMENT_HELP (3), falls through to FRAGMENT_PRE (-1).
        switch (viewId) {
            case R.id.btn_back:
                if (getPreFragment() == Config.FRAGMENT_SEARCH) {
                    mActivity.switchFragment(Config.FRAGMENT_SEARCH, false, "");
                } else if (getPreFragment() == Config.FRAGMENT_OPEN) {
                    mActivity.switchFragment(Config.FRAGMENT_OPEN, false, getString(R.string.title_open_tvcompanion));
                } else if (getPreFragment() == Config.FRAGMENT_CLOSE) {
                    mActivity.switchFragment(Config.FRAGMENT_CLOSE, false, TvCompanionActivity.getCurrentDeviceName());
                } else {
                    mActivity.switchFragment(Config.FRAGMENT_PRE, false, "");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again when the fragment comes back after an earlier load produced no data, for
        // example after three failed requests.
        if (mPageParams == null) {
            getSupportList();
        }
    }

    private void getSupportList() {
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("sceneCode", "viboxHelpDevice");

                boolean success = false;
                int retryCount = 0;
                // A failed response sleeps 2000 ms and loops, so three failures cost about 6 s,
                // including a sleep after the last one. A successful response ends the loop even
                // when its body fails to parse, has a non-zero resultCode or holds an empty
                // pageParams list; in those cases nothing reaches the UI.
                while (!success && retryCount < 3) {
                    UniversalBean uBean = HiCloudServiceFactory.getUniversalService()
                            .get(url, params, true);
                    Logger.i(TAG, "获取支持的电视型号： " + uBean);
                    if (uBean.isSuccess()) {
                        success = true;
                        String result = uBean.getResult();
                        Logger.i(TAG, "获取支持的电视型号： " + result);
                        try {
                            TvSupportResponse response = new Gson().fromJson(result, TvSupportResponse.class);
                            if (response != null && response.resultCode == 0) {

                                List<PageParams> pageParams = response.pageParams;
                                if (pageParams != null && pageParams.size() >= 1) {
                                    // Skips the UI update when the activity is finishing or the
                                    // fragment is no longer attached after the request finishes.
                                    if (getActivity() != null && !getActivity().isFinishing() && isAdded() ) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the first PageParams is shown; any further
                                                // entries are ignored.
                                                updateUI(pageParams.get(0));
                                            }
                                        });
                                    }

                                }
                            }
                        } catch (Exception e) {
                            Logger.i(TAG, "解析支持的电视型号出错： " + e);
                        }
                    } else {
                        success = false;
                        Logger.i(TAG, "获取支持的电视型号出错： " + uBean.getErrorMsg());
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    retryCount++;
                }

            }
        });
    }

    private void updateUI(PageParams mPageParams) {
        if (mPageParams == null) {
            return;
        }
        // Saving the data here stops onResume from loading it again.
        this.mPageParams = mPageParams;
        Logger.i(TAG, " pageParams: " + mPageParams);
        List<Device> list = mPageParams.deviceList;
        Common common = mPageParams.common;
        Logger.i(TAG, " common: " + common);
        Logger.i(TAG, " list: " + list);
        // The first page must include common, because its fields are read here without a null
        // check, on the UI thread and outside the parse try block.
        mTvTitle.setText(common.deviceTitle);
        mHelpDes.setText(common.helpDesc);

        // Each update builds a new adapter, which replaces the previous one with the new device
        // list.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list);

        mSupportList.setAdapter(adapter);

    }

    /**
     * Binds each Device to one la_item_simple_text_left row that shows only its deviceName.
     */
    private class SimpleAdapter extends BaseRecyclerAdapter<Device> {

        public SimpleAdapter(Activity mContext, List<Device> list) {
            super(mContext, list);
        }

        @Override
        protected void convert(Holder holder, Device data, int pos) {
            holder.setText(R.id.title, getItemData(pos).deviceName);
        }

        @Override
        protected int getLayoutID() {
            return R.layout.la_item_simple_text_left;
        }
    }
}
