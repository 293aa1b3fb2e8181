/*
 * Lets the user pick an operator (service provider) for the infrared device being added, based on
 * the user's area. On a fresh start, a pool thread turns the application's latitude and longitude
 * into a province, city and district, falling back to a fixed default when no district is found.
 * update() then turns that location into an area id with KookongSDK.getAreaId, and
 * loadingOperaters() fills the list with the area's operators. A click on an operator either opens
 * the next screen directly or first fetches the remote ids for that operator. The loading dialog
 * shown in initView is closed when this chain succeeds or fails.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.adapter.OperatorAdapter;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.AddressUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.util.List;

public class OperatorFragment extends BaseFragment {
    private static final String TAG = "OperatorFragment";
    private DeviceActivity mActivity;
    private TextView tv_select_area;
    private RecyclerView recyclerView_operator;
    private OperatorAdapter mAdapter;
    /**
     * Set only by the getAreaId success callback, so it is filled once the operator list can be
     * shown; it is copied into every bundle and remote-id request built from an operator click.
     */
    private Integer mAreaId;
    private int mDeviceType;
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";
    /**
     * Last bundle given to update(), including null; it is handed unchanged to the area screen (id
     * 7) so that screen receives the current device type and location.
     */
    private Bundle mBundle;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (DeviceActivity) getActivity();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_select_operator);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.layout_select_area).setOnClickListener(this);
        tv_select_area = view.findViewById(R.id.tv_select_area);
        recyclerView_operator = view.findViewById(R.id.recycler_operator);
        recyclerView_operator.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new OperatorAdapter(mActivity);
        recyclerView_operator.setAdapter(mAdapter);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<SpList.Sp>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, SpList.Sp sp, int pos) {
                Logger.d(TAG, "click   ****************");
                Logger.d(TAG, "click   ****************" + sp.spId);
                // Operators of type 1 go straight to screen 9 with their id, type and area. Every
                // other type needs its remote ids loaded before screen 2 can be opened.
                if (sp.type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("device-type", mDeviceType);
                    bundle.putInt("sp_id", sp.spId);
                    bundle.putInt("sp_type", sp.type);
                    bundle.putInt("areaID", mAreaId);
                    mActivity.switchFragment(9, bundle);
                    Logger.d(TAG, "click   ****************");
                } else {
                    httpGetRemoteIds(mDeviceType, sp.spId, mAreaId, sp.spName);
                }
            }
        });
        LoadingDialog.show(mActivity);
        // "isBack" true means the bundle already holds a province, city and district, so the
        // location lookup is skipped and the area label is filled in by update().
        boolean reInit = savedInstanceState.getBoolean("isBack", false);
        if (reInit) {
            update(savedInstanceState);
        } else {
            // AddressUtil is built off the main thread, and every update() call from here is
            // posted back with runOnUiThread because update() touches views.
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    double latitude = SmartBoxApplication.getInstance().getLatitude();
                    double longtitude = SmartBoxApplication.getInstance().getLongtitude();
                    Logger.d("TAGTAG1", latitude + "   " + longtitude);
                    AddressUtil addressUtil = new AddressUtil(SmartBoxApplication.getAppContext(), longtitude, latitude);
                    // With no district the address cannot be used, so a toast is shown and a fixed
                    // default province, city and district is written into the bundle before
                    // update().
                    if (TextUtils.isEmpty(addressUtil.getDistrict())) {
                        // The fragment may have been detached while the lookup ran; posting to a
                        // finishing or missing activity is skipped.
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(getActivity(), "获取位置信息失败，请自行选择位置信息");
                                    savedInstanceState.putString(PROVINCE, "山东省");
                                    savedInstanceState.putString(CITY, "青岛市");
                                    savedInstanceState.putString(DISTRICT, "崂山区");
                                    update(savedInstanceState);
                                }
                            });
                        }
                    } else {
                        // The resolved names go into the same bundle update() reads, under the
                        // PROVINCE, CITY and DISTRICT keys.
                        savedInstanceState.putString(PROVINCE, addressUtil.getProvince());
                        savedInstanceState.putString(CITY, addressUtil.getCity());
                        savedInstanceState.putString(DISTRICT, addressUtil.getDistrict());
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    update(savedInstanceState);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks KookongSDK for all remote ids matching the device type, operator and area. A non-empty
     * result is passed to screen 2 as one comma-joined string. The dialog is closed on success
     * whether or not any ids came back, and on failure the SDK message is shown as a toast.
     */
    private void httpGetRemoteIds(final int deviceType, final int spId, int mareaID, final String spName) {
        KookongSDK.getAllRemoteIds(deviceType, 0, spId, mareaID, new IRequestResult<RemoteList>() {
            @Override
            public void onSuccess(String s, RemoteList remoteList) {
                List<Integer> rids = remoteList.rids;
                if (rids != null && !rids.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("device-type", deviceType);
                    // Builds the id string with commas only between items, e.g. rids [3, 7, 12]
                    // gives "3,7,12" and a single id 5 gives "5".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < rids.size(); i++) {
                        sb.append(rids.get(i));
                        if (i < rids.size() - 1) {
                            sb.append(",");
                        }
                    }
                    bundle.putInt("sp_id", spId);
                    // Uses the field rather than the mareaID parameter; both hold the area id that
                    // was current when the operator was clicked.
                    bundle.putInt("areaID", mAreaId);
                    bundle.putString("all_remote_id", sb.toString());
                    mActivity.switchFragment(2, bundle);
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFail(Integer integer, String s) {
                LoadingDialog.dismiss();
                ToastUtil.showToast(mActivity, s);
                Logger.d(TAG, "error  " + integer + "\t msg" + s);
            }
        });
    }

    /**
     * Reads device type and location from the bundle, and for "isBack" bundles also writes the
     * location into the area label. It then starts the area-id lookup, whose success triggers
     * loadingOperaters().
     */
    public void update(Bundle savedInstanceState) {
        mBundle = savedInstanceState;
        // mBundle is assigned before this check, so a null bundle also clears the one later handed
        // to the area screen.
        if (savedInstanceState == null) return;
        mDeviceType = savedInstanceState.getInt("device-type");
        boolean reInit = savedInstanceState.getBoolean("isBack", false);
        final String province = savedInstanceState.getString(PROVINCE);
        String city = savedInstanceState.getString(CITY);
        String district = savedInstanceState.getString(DISTRICT);
        Logger.d(TAG, PROVINCE + ": " + province + "\n" + CITY + ": " + city + "\n" + DISTRICT + ": " + district);
        if (reInit) {
            // When province and city are the same string the city is left out, e.g. province "A",
            // city "A", district "B" shows "A\tB" instead of "A\tA\tB".
            if (province.equals(city)) {
                tv_select_area.setText(province + "\t" + district);
            } else {
                tv_select_area.setText(province + "\t" + city + "\t" + district);
            }
        }
        KookongSDK.getAreaId(province, city, district, new IRequestResult<Integer>() {
            @Override
            public void onSuccess(String s, Integer integer) {
                Logger.d(TAG, "areaID is " + integer);
                mAreaId = integer;
                loadingOperaters(mAreaId);
            }

            @Override
            public void onFail(Integer integer, String s) {
                LoadingDialog.dismiss();
                Logger.d(TAG, "getAreaId  onFail:    code: " + integer + "\t msg:   " + s);
            }
        });
    }

    /**
     * Loads the operators for the area id from KookongSDK into the adapter. This is the last step
     * of the loading chain, so the dialog is closed here on both outcomes.
     */
    private void loadingOperaters(int mAreaId) {
        KookongSDK.getOperaters(mAreaId, new IRequestResult<SpList>() {
            @Override
            public void onSuccess(String s, SpList spList) {
                List<SpList.Sp> spList1 = spList.spList;
                Logger.d(TAG, "getOperaters result:  " + spList1.toString());
                //adapter刷新   显示在列表中，提供选择
                mAdapter.setDataList(spList1);
                LoadingDialog.dismiss();
            }

            @Override
            public void onFail(Integer integer, String s) {
                LoadingDialog.dismiss();
                Logger.d(TAG, "getOperaters onFail  code" + integer + "\t msg: " + s);
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_operator;
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.layout_select_area:
                if (mBundle == null) {
                    Logger.e(TAG, "error ");
                }
                mActivity.switchFragment(7, mBundle);
                break;
            case R.id.btn_back:
                // Back pops this fragment from the host's back stack rather than finishing the
                // activity.
                getFragmentManager().popBackStack();
                break;
        }
    }
}
