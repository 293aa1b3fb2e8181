/*
 * Runs manual TV channel-lineup matching through KookongSDK. initView sends a first request with a
 * null match string, and the returned candidate channels are listed. Each tapped channel appends
 * "num_cid," to mMrBuilder, and the whole string is sent again. Result code 0 forwards the lineup
 * data with the remote details to DeviceActivity. Code 1 lists more candidates, and any other code
 * or a request failure clears the list and leaves the page. canContinue decides whether taps are
 * accepted.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.sdk.bean.Channel;
import com.kookong.sdk.bean.ManualMatchLineupData;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.gson.Gson;

public class MatchLineupFragment extends BaseFragment {
    public static final String TAG = "MatchLineupFragment";
    private DeviceActivity mActivity;
    private TextView mTvLineupNum;//正在匹配哪个频道
    private RecyclerView mRvLineup;//匹配频道列表
    private int mDeviceType;
    private int mBrandID;

    private String mRemoteId;
    private String mRemoteController;
    private BaseRecyclerAdapter<Channel> mAdapter;
    /**
     * Service-provider and area IDs from the bundle, sent unchanged with every request.
     */
    private int mSpid, mAreaID;
    /**
     * Collects every channel picked across rounds, and the whole string goes with each request.
     */
    private StringBuilder mMrBuilder;
    /**
     * True only after a response with result code 1. It is false after success or failure, and
     * also before the first reply arrives.
     */
    private boolean canContinue;

    @Override
    protected int getLayoutID() {

        return R.layout.fragment_match_lineup;
    }

    @Override
    protected void initView(View mRootView, Bundle mBundle) {
        mActivity = (DeviceActivity) getActivity();
        TextView mTvTitle = mRootView.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.title_select_lineup);

        View btnBack = mRootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        mTvLineupNum = mRootView.findViewById(R.id.tv_lineup_num);

        mRvLineup = mRootView.findViewById(R.id.rv_lineup);
        mRvLineup.setLayoutManager(new LinearLayoutManager(mActivity));

        mAdapter = new BaseRecyclerAdapter<Channel>(mActivity) {
            @Override
            protected void convert(Holder mHolder, Channel mChannel, int position) {
                // The number label takes the number of the channel bound most recently, and only
                // while matching can continue.
                if (canContinue)
                    mTvLineupNum.setText(mChannel.getNum() + "");

                Logger.d(TAG, "**************************");
                Logger.d(TAG, mChannel.getNum() + "");
                Logger.d(TAG, mChannel.getName() + "");
                Logger.d(TAG, mChannel.getCid() + "");
                Logger.d(TAG, mChannel.getCtryId() + "");
                Logger.d(TAG, mChannel.getHd() + "");
                Logger.d(TAG, mChannel.getCategory() + "");
                mHolder.setText(R.id.tv_content, mChannel.getName());
            }

            @Override
            protected int getLayoutID() {
                return R.layout.item_text;
            }
        };
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<Channel>() {
            @Override
            public void OnClickListener(View mView, BaseRecyclerAdapter.Holder mHolder, Channel mCha, int mPosition) {
                // For example, picking channel 12 with cid 345 sends "12_345,", and then picking 7
                // with cid 88 sends "12_345,7_88,". The trailing comma is kept.
                if (canContinue) {
                    mMrBuilder.append(String.format("%s_%s,", mCha.getNum(), mCha.getCid()));
                    // Copies the whole builder into a string.
                    String mr = mMrBuilder.substring(0, mMrBuilder.length());
                    manualMatchLinup(mAreaID, mSpid, mr);
                } else {
                    ToastUtil.showToast(mActivity, "不能继续匹配了，请返回重试");
                    return;
                }


            }

        });
        mRvLineup.setAdapter(mAdapter);

        mDeviceType = mBundle.getInt("device-type");
        mBrandID = mBundle.getInt("brandId");
        mRemoteId = mBundle.getString("remoteID");
        mRemoteController = mBundle.getString("kukong-key");
        mSpid = mBundle.getInt("sp_id");
        mAreaID = mBundle.getInt("areaID");

        mMrBuilder = new StringBuilder();
        // The first request sends no selections and asks for the first set of candidates.
        manualMatchLinup(mAreaID, mSpid, null);
    }

    /**
     * 发送手动匹配请求
     */
    private void manualMatchLinup(int areaID, int spid, String mr) {
        Logger.d(TAG, "manualMatchLine areaID: " + areaID + "\nspid: " + spid + "\n mr: " + mr);
        KookongSDK.manualMatchLineup(areaID, spid, mr, new IRequestResult<ManualMatchLineupData>() {
            @Override
            public void onSuccess(String s, ManualMatchLineupData lineupData) {
                // A null result leaves the list and canContinue unchanged.
                if (lineupData != null) {
                    //列表ID
                    String lid = lineupData.getLid();
                    Logger.d(TAG, "lid:   " + lid);
                    Logger.d(TAG, "resultCode:   " + lineupData.getResultCode());
                    // 0 means matching is complete, 1 means more picks are needed, and any other
                    // value means matching failed.
                    switch (lineupData.getResultCode()) {
                        case 0:
                            /*频道匹配成功*/
                            canContinue = false;
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("device-type", mDeviceType);
                            mBundle.putInt("brandId", mBrandID);
                            mBundle.putString("remoteID", mRemoteId);
                            mBundle.putString("kukong-key", mRemoteController);
                            mBundle.putString("channelListId", lid);
                            mBundle.putString("channelInfo", new Gson().toJson(lineupData));
                            // Forwards the remote details from the previous page along with the
                            // lineup ID and the lineup data as JSON.
                            mActivity.switchFragment(5, mBundle);
                            break;

                        case 1:
                            canContinue = true;
                            // Replaces the list with the next candidates. The selections made so
                            // far stay in mMrBuilder.
                            mAdapter.setDataList(lineupData.getList());
                            break;

                        default:
                            /*匹配失败*/
                            canContinue = false;
                            mAdapter.setDataList(null);
                            ToastUtil.showToast(mActivity, "匹配失败，请重新匹配");
                            // After back the page is already gone, and so is its fragment manager.
                            if (isAdded())
                                getFragmentManager().popBackStack();
                            break;
                    }
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                /*匹配失败*/
                canContinue = false;
                mAdapter.setDataList(null);
                ToastUtil.showToast(mActivity, "匹配失败，请重新匹配");
                if (isAdded())
                    getFragmentManager().popBackStack();
            }

        });
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

}
