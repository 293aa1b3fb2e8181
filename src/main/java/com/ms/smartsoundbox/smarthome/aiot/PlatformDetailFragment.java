/*
 * Shows the detail page for one smart-home platform: icon, name, company, description, usage
 * steps, bind state and supported device types. The host first hands over a platform summary
 * through setPlatform. On lazy load the summary is drawn at once, and then the full detail is
 * fetched, either from IOTContentUtilJhl with this fragment as callback or from SmartHomeMgrJhk on
 * a thread-pool task. updateDetail stores the result in mDetail, which the bind, unbind, sync, buy
 * and has-more actions all read; when mDetail is null these actions fall back to a toast and a
 * refetch. Supported device types are grouped by category code, and a category with several
 * entries is shown as one group item that opens the full device list fragment.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformDetail;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Partner;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.SupportedDevType;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.DensityUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.ListViewNestedInScrollView;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own view click listener, the callback target for IOTContentUtilJhl requests,
 * and the item click listener for the supported-device list. Backend results can arrive on worker
 * threads, so every view update is posted with runOnUiThread and skipped once the fragment is
 * detached.
 */
public class PlatformDetailFragment extends BaseLasyLoadFragment implements View.OnClickListener, IOTDataCallBack, MultiItemTypeAdapter.OnItemClickListener {
    private static final String TAG = "PlatformDetailFragment";

    /**
     * Platform summary given by setPlatform. Its where field picks the backend (JHL or JHK), and
     * its name or code decides whether the YeeLight device section is hidden.
     */
    private AiotPlatform mPlatformSimpleItem;

    private ScrollView mScrollView;
    private TextView mPlatformName;
    private TextView mPlatformCompany;
    private TextView mPlatformDetail;
    private ImageView mPlatformIcon;
    private ListViewNestedInScrollView mUseGuid;
    private Button mBindBtn;
    private View mViewAlreadyBind;
    private View mLayoutSupportDevices;
    private RecyclerView mPlatformSupportDevices;
    private MultiItemTypeAdapter mAdapter;
    /**
     * List the device adapter currently shows. It stays null until updateDetail runs, because the
     * list created in onViewCreatedBaseFragment is a local variable. onItemClick reads it by
     * position.
     */
    private List<SupportedDevType> mDatas;
    private View mHasMore;
    /**
     * Set to true only by the sync button. When it is false, a successful sync in syncDeviceResult
     * finishes the hosting activity.
     */
    private Boolean mSyncByClick = false;

    /**
     * Clearing mDetail makes the next onLazyLoad treat the page as stale and redraw from the
     * summary. A null argument is ignored and the previous platform is kept. Any non-AiotPlatform
     * argument fails at the cast.
     */
    public void setPlatform(Serializable platform) {
        if (platform != null) {
            mPlatformSimpleItem = (AiotPlatform) platform;
            mDetail = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds the views and wires click listeners each time the view is created. The
     * supported-device list starts with an empty adapter and is filled later by updateDetail.
     */
    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("品牌详情");

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mScrollView = view.findViewById(R.id.scrollView);
        mPlatformIcon = view.findViewById(R.id.platform_icon);
        mPlatformName = view.findViewById(R.id.platform_name);
        mPlatformDetail = view.findViewById(R.id.platform_detail);
        mPlatformCompany = view.findViewById(R.id.platform_company);
        mUseGuid = view.findViewById(R.id.platform_use_guid);

        view.findViewById(R.id.platform_buy).setOnClickListener(this);

        mBindBtn = view.findViewById(R.id.btn_platform_action_bind);
        mBindBtn.setOnClickListener(this);
        mViewAlreadyBind = view.findViewById(R.id.platform_action_alreadybind);
        view.findViewById(R.id.btn_sync_action).setOnClickListener(this);
        view.findViewById(R.id.btn_unbind_action).setOnClickListener(this);

        mLayoutSupportDevices = view.findViewById(R.id.layout_platform_support_device);
        mPlatformSupportDevices = view.findViewById(R.id.platform_support_device);
        // Supported device types scroll horizontally in a single row.
        mPlatformSupportDevices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        mHasMore = view.findViewById(R.id.has_more);
        // Kept hidden until updateDetail finds more than four supported types.
        mHasMore.setVisibility(View.INVISIBLE);
        mHasMore.setOnClickListener(this);

        mAdapter = new MultiItemTypeAdapter(getActivity());
        mAdapter.addItemViewDelegate(new SupportDeviceTxtVTemplet());
        List<SupportedDevType> mDatas = new ArrayList<>();
        mAdapter.setmDatas(mDatas);
        mPlatformSupportDevices.setAdapter(mAdapter);
        // The last argument is the size of the freshly created empty local list, so it is 0 here.
        mPlatformSupportDevices.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getActivity(), 10), 0, mDatas.size()));
    }

    @Override
    protected void onLazyLoad() {
        if (mPlatformSimpleItem != null) {
            Logger.d(TAG, " load data simple >>>> " + mPlatformSimpleItem.getPlatformname());
        }
        // runOnUiThread runs this block at once when called on the UI thread and posts it
        // otherwise. The detail fetch started after it can therefore begin before the summary is
        // drawn.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed on the fetch's result or error path, or right away
                    // by getPlatformDetail when there is no summary.
                    LoadingDialog.show(getActivity());
                    //更新基础数据
                    if (SmartBoxApplication.AIOT_2_2_AVAL) {
                        //隐藏掉 YeeLight 的支持设备
                        if (mPlatformSimpleItem != null
                                && ("YeeLight".equals(mPlatformSimpleItem.getPlatformname())
                                || "YeeLight".equals(mPlatformSimpleItem.getPlatformcode()))) {
                            mLayoutSupportDevices.setVisibility(View.GONE);
                        } else {
                            mLayoutSupportDevices.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLayoutSupportDevices.setVisibility(View.GONE);
                    }
                    //若detail更新过而且数据是相同的品牌话 就不用再更新基础信息了~~~~~
                    if (mDetail != null) {
                        Logger.d(TAG, " load data detail >>>> " + mDetail.getPlatformname());
                    }
                    // A refresh is needed when no detail is loaded yet, or when the loaded detail
                    // names a different platform. Example: detail "A" with summary "B" refreshes.
                    // If the detail name is null, or the summary is null while a detail exists,
                    // nothing is refreshed.
                    boolean needRefresh = mDetail == null
                            || (mDetail != null && mPlatformSimpleItem != null
                            && mDetail.getPlatformname() != null
                            && !mDetail.getPlatformname().equals(mPlatformSimpleItem.getPlatformname()));
                    if (needRefresh) {
                        updateSimpleDes();
                        // Empties the device list so the previous platform's types do not show
                        // while the new detail is loading.
                        mAdapter.setmDatas(new ArrayList<SupportedDevType>());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        //更新详细数据
        getPlatformDetail();
    }

    /**
     * Applies a light status bar and a white status bar colour before calling super.onResume.
     */
    @Override
    public void onResume() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform_detail;
    }

    /**
     * Shows a sync dialog and runs discovery on a pool thread. platformCode is used only for JHL;
     * JHK uses mDetail's own code. When updateDetail is true, the JHK fetch is queued as another
     * task, so the mDetail read just after it may still hold the older value.
     */
    public void syncDevice(final String platformCode, final boolean updateDetail) {
        LoadingDialog.show(getActivity(), "设备同步中");
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                if (updateDetail) {
                    getPlatformDetail();
                }

                // With no detail loaded, sync is reported as failed; syncDeviceResult then starts
                // a new detail fetch.
                if (mDetail == null) {
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                syncDeviceResult(false);
                            }
                        });
                    }
                    return;
                }

                // The home id comes from the sound box's home when one is set, otherwise from the
                // current home. The discovery result comes back through didReceivedData as
                // THIRD_DISCOVER, and the dialog is dismissed there.
                if (mDetail.where == AiotDevice.FROM.JHL) {
                    long homeId = 0;
                    if (SmartHomeMgrJhl.getInstance(getActivity()).getCurrentSoundBoxHome() != null) {
                        homeId = SmartHomeMgrJhl.getInstance(getActivity()).getCurrentSoundBoxHome().getHomeId();
                    } else {
                        homeId = SmartHomeMgrJhl.getInstance(getActivity()).getCurrentHome().getHomeId();
                    }
                    Logger.d(TAG, " start discover device for : " + platformCode + " homeid: " + homeId);
                    IOTContentUtilJhl.getInstance(getActivity()).thirdDiscover(platformCode, homeId, PlatformDetailFragment.this);
                } else if (mDetail.where == AiotDevice.FROM.JHK) {
                    // This JHK call runs on the pool thread. Its boolean result is posted back to
                    // the UI thread only while the fragment is attached.
                    final boolean result = SmartHomeMgrJhk.getInstance(getActivity()).thirdPlatformDiscovery(mDetail.getPlatformcode());
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                syncDeviceResult(result);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Index 0 with no argument asks the hosting IOTMainActivity to go back to its first
            // page.
            case R.id.btn_back:
                if (getActivity() != null) {
                    IOTMainActivity activity = (IOTMainActivity) getActivity();
                    activity.switchFragment(0, null);
                }
                break;
            case R.id.btn_platform_action_bind:
                startAuthThisPlatform();
                break;
            case R.id.btn_sync_action:
                mSyncByClick = true;
                // Passes null as the code when no detail is loaded, which leads to the failure
                // path inside syncDevice.
                syncDevice(mDetail != null ? mDetail.getPlatformcode() : null, false);
                break;
            case R.id.btn_unbind_action:
                cancelAuthThisPlatform();
                break;
            // Opens the purchase URL in the in-app web view. The result returns to the activity
            // under RESULT_CODE_IOT. Without a detail, a toast is shown and the detail is fetched
            // again.
            case R.id.platform_buy:
                if (mDetail != null) {
                    Intent intent = new Intent(getActivity(), IOTWebViewActivity.class);
                    String url = mDetail.getPurchaseurl();
                    intent.putExtra("title", "购买");
                    intent.putExtra("Url", url);
                    intent.putExtra("platformCode", mDetail.getPlatformcode());
                    getActivity().startActivityForResult(intent, IOTMainActivity.RESULT_CODE_IOT);
                } else {
                    ToastUtil.showToast(getActivity(), "购买出错了，请稍后再试吧〜");
                    getPlatformDetail();
                }
                break;
            // Opens page index 3 with the current detail and leaves
            // PlatformSupportDevicesFragment.currentType as an earlier item click set it.
            case R.id.has_more:
                if (getActivity() != null) {
                    IOTMainActivity activity = (IOTMainActivity) getActivity();
                    activity.switchFragment(3, mDetail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 品牌服务数据比较简单
     */
    private void updateSimpleDes() {
        // Returns without drawing when the activity is gone or finishing, or when the fragment is
        // detached or has no summary.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        if (mPlatformSimpleItem == null) {
            return;
        }

        mHasMore.setVisibility(View.INVISIBLE);
        //更新基础数据
        GlideUtils.getInstance().glideLoad(getActivity(), mPlatformSimpleItem.getPlatformIcon(), mPlatformIcon, R.color.image_loading, new RoundedCorners(12));
        mPlatformName.setText(mPlatformSimpleItem.getPlatformname());
        mPlatformDetail.setText(mPlatformSimpleItem.getPlatformDetail());
        mPlatformCompany.setText(mPlatformSimpleItem.getPlatfromCompany());
        // The summary carries no usage steps, so the guide list is given an empty adapter until
        // the detail arrives.
        List<Map<String, Object>> operationdesc = new ArrayList<>();
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), operationdesc,
                R.layout.la_item_device_detail,
                new String[]{"detail"}, new int[]{R.id.details});
        mUseGuid.setAdapter(adapter);

        if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }
        // INVISIBLE rather than GONE keeps both views' space, so the layout does not shift when
        // the bind state changes.
        if (mPlatformSimpleItem.getAuthorizationstatus()) {
            mBindBtn.setVisibility(View.INVISIBLE);
            mViewAlreadyBind.setVisibility(View.VISIBLE);
        } else {
            mBindBtn.setVisibility(View.VISIBLE);
            mViewAlreadyBind.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full detail of the current platform. It is null before the first successful fetch and again
     * after setPlatform.
     */
    private AiotPlatform mDetail;

    /**
     * Category code mapped to its supported types. It is rebuilt by each updateDetail that reaches
     * the device section, and its key count decides in onItemClick whether a single item opens the
     * list.
     */
    private HashMap<String, List<SupportedDevType>> mDevsMap = new HashMap<>();

    /**
     * Must run on the UI thread, and every caller posts it there. It stores the platform in
     * mDetail before redrawing, so click handlers see the new detail even if the view guard
     * returns early.
     */
    private void updateDetail(AiotPlatform platform) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        mDetail = platform;

        //更新基础数据
        GlideUtils.getInstance().glideLoad(getActivity(), platform.getPlatformIcon(), mPlatformIcon, R.color.image_loading, new RoundedCorners(12));
        mPlatformName.setText(platform.getPlatformname());
        mPlatformDetail.setText(platform.getPlatformDetail());
        mPlatformCompany.setText(platform.getPlatfromCompany());

        List<String> operationdesc = platform.getOperationdesc();
        // A null step list leaves the guide adapter from the earlier draw in place.
        if (operationdesc != null) {
            List<Map<String, Object>> mapList = new ArrayList<>();
            for (int i = 0; i < operationdesc.size(); i++) {
                Map<String, Object> content = new HashMap<>();
                content.put("detail", operationdesc.get(i));
                mapList.add(content);
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), mapList,
                    R.layout.la_item_device_detail,
                    new String[]{"detail"}, new int[]{R.id.details});
            mUseGuid.setAdapter(adapter);
        }
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }

        if (mDetail.getAuthorizationstatus()) {
            mBindBtn.setVisibility(View.INVISIBLE);
            mViewAlreadyBind.setVisibility(View.VISIBLE);
        } else {
            mBindBtn.setVisibility(View.VISIBLE);
            mViewAlreadyBind.setVisibility(View.INVISIBLE);
        }

        // YeeLight returns before the device section, so mDevsMap, mDatas, the adapter and the
        // has-more view keep their earlier state.
        if (mPlatformSimpleItem != null
                && ("YeeLight".equals(mPlatformSimpleItem.getPlatformname())
                || "YeeLight".equals(mPlatformSimpleItem.getPlatformcode()))) {
            return;
        }

        Logger.i(TAG, " update supported >>> ");
        //更新支持的设备类型
        List<SupportedDevType> supportedDevTypes = mDetail.getSupportDevType();
        mDevsMap.clear();
        if (supportedDevTypes != null) {
            // The count uses raw entries before grouping. Example: five types across two
            // categories still shows has-more.
            if (supportedDevTypes.size() > 4) {
                mHasMore.setVisibility(View.VISIBLE);
            } else {
                mHasMore.setVisibility(View.INVISIBLE);
            }

            // Groups the types by devCatCode, keeping server order inside each group. Example:
            // a(light), b(light), c(plug) gives {light:[a,b], plug:[c]}.
            for (SupportedDevType type : supportedDevTypes) {
                List<SupportedDevType> supportedDevTypes1 = mDevsMap.get(type.devCatCode);
                if (supportedDevTypes1 == null) {
                    supportedDevTypes1 = new ArrayList<>();
                    supportedDevTypes1.add(type);
                    mDevsMap.put(type.devCatCode, supportedDevTypes1);
                } else {
                    supportedDevTypes1.add(type);
                }
            }
        }

        // The order comes from iterating the HashMap keys, so categories need not appear in server
        // order.
        mDatas = new ArrayList<>();
        Set<String> allClasses = mDevsMap.keySet();
        if (allClasses != null) {
            for (String clazz : allClasses) {
                List<SupportedDevType> byClass = mDevsMap.get(clazz);
                // A category with more than one entry is represented by its first entry, flagged
                // showAsGroup on the shared object. Example: {light:[a,b], plug:[c]} becomes
                // [a(group), c].
                if (byClass.size() > 1) {
                    SupportedDevType type = byClass.get(0);
                    type.showAsGroup = true;
                    mDatas.add(type);
                } else {
                    mDatas.addAll(byClass);
                }
            }
        }
        mAdapter.setmDatas(mDatas);
        mAdapter.notifyDataSetChanged();
        // The item click listener is attached only after the list has been built here.
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * Dismisses the loading dialog and returns when there is no summary. JHL results arrive
     * through didReceivedData as THIRD_PLATFORM_DETAIL. JHK runs on a pool thread, and a null
     * reply is routed to didReceivedErr with a null action, which shows the network toast.
     */
    private void getPlatformDetail() {
        if (mPlatformSimpleItem == null) {
            LoadingDialog.dismiss();
            return;
        }
        if (mPlatformSimpleItem.where == AiotDevice.FROM.JHL) {
            IOTContentUtilJhl.getInstance(getActivity()).getThirdPlatformDetail(mPlatformSimpleItem.getPlatformcode(), PlatformDetailFragment.this);
        } else if (mPlatformSimpleItem.where == AiotDevice.FROM.JHK) {
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    List<Partner> thirdPlatformDetail = SmartHomeMgrJhk.getInstance(getActivity()).getThirdPlatformDetail(mPlatformSimpleItem);
                    if (thirdPlatformDetail != null) {
                        // Only the first returned Partner is turned into the displayed platform.
                        Partner partner = thirdPlatformDetail.get(0);
                        final AiotPlatform aiotPlatform = new AiotPlatform(partner);
                        if (getActivity() != null && isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    updateDetail(aiotPlatform);
                                }
                            });
                        }
                    } else {
                        didReceivedErr(null);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation in a dialog that can't be dismissed by back or by an outside touch.
     * Without a loaded detail, it shows a toast and refetches instead.
     */
    private void cancelAuthThisPlatform() {
        if (mDetail != null) {
            new Dialog.Builder2(getActivity())
                    .setBlackText("解除绑定后，将无法对" + mDetail.getPlatformname() + "设备进行控制，是否确认解绑？")
                    .setButtonRight("解除绑定", new Dialog.ClickListener() {
                        @Override
                        public void onClick(View view) {

                            // JHL shows a loading dialog and reports its result through
                            // didReceivedData as THIRD_CANCEL_GRANT.
                            if (mDetail.where == AiotDevice.FROM.JHL) {
                                LoadingDialog.show(getActivity());

                                ThreadPoolFactory.getPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        long homeId = 0;
                                        if (SmartHomeMgrJhl.getInstance(getActivity()).getCurrentSoundBoxHome() != null) {
                                            homeId = SmartHomeMgrJhl.getInstance(getActivity()).getCurrentSoundBoxHome().getHomeId();
                                        } else {
                                            homeId = SmartHomeMgrJhl.getInstance(getActivity()).getCurrentHome().getHomeId();
                                        }
                                        Logger.d(TAG, " start cancel grant for : " + mDetail.getPlatformcode() + " homeid: " + homeId);
                                        IOTContentUtilJhl.getInstance(getActivity()).cancelThirdGrant(mDetail.getPlatformcode(), homeId, PlatformDetailFragment.this);
                                    }
                                });
                            } else if (mDetail.where == AiotDevice.FROM.JHK) {
                                // This JHK branch shows no loading dialog and handles its boolean
                                // result directly on the UI thread.
                                ThreadPoolFactory.getPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean cancelResult = SmartHomeMgrJhk.getInstance(getActivity()).cancelGrant(mDetail.getPlatformcode());
                                        if (getActivity() != null && isAdded()) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (cancelResult) {
                                                        ToastUtil.showToast(getActivity(), "解除绑定成功");
                                                        // Sets the same "1" status as the JHL success path,
                                                        // then redraws from mDetail without refetching,
                                                        // which switches the bind views.
                                                        mDetail.setAuthorizationStatus("1");
                                                        updateDetail(mDetail);
                                                    } else {
                                                        ToastUtil.showToast(getActivity(), "解除绑定失败");
                                                        getPlatformDetail();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }).setButtonLeft("取消", null).setCancelbal(false)
                    .setCanceledOnTouchOutside(false).setSize(840, 0).show();
        } else {
            ToastUtil.showToast(getActivity(), "解绑账号出错了，请稍后再试吧〜");
            getPlatformDetail();
        }
    }

    /**
     * Opens the OAuth URL in the web view, with the backend taken from the summary rather than the
     * detail. JHK partners also pass their redirect URL and code parameter name.
     */
    private void startAuthThisPlatform() {
        if (mDetail != null) {
            Intent intent = new Intent(getActivity(), IOTWebViewActivity.class);
            String url = mDetail.getOauthurl();
            intent.putExtra("FROM", mPlatformSimpleItem.where);
            intent.putExtra("title", mDetail.getPlatformname());
            intent.putExtra("Url", url);
            intent.putExtra("platformCode", mDetail.getPlatformcode());

            if (mDetail.getRealObj() instanceof Partner) {
                Partner partner = (Partner) mDetail.getRealObj();
                intent.putExtra("redrect_url", partner.redirectURL);
                intent.putExtra("oauth_code", partner.codeTrimParamName);
            }
            // The bind result returns to the hosting activity under RESULT_CODE_IOT, not to this
            // fragment.
            getActivity().startActivityForResult(intent, IOTMainActivity.RESULT_CODE_IOT);
        } else {
            ToastUtil.showToast(getActivity(), "绑定账号出错了，请稍后再试吧〜");
            getPlatformDetail();
        }
    }

    /**
     * May be called on any thread. Work is posted to the UI thread and dropped while detached, and
     * the loading dialog is dismissed for every action before it is handled.
     */
    @Override
    public void didReceivedData(final IOTContentUtilJhl.IOT_ACTION_NAME action, final Object data) {
        Logger.d(TAG, " didReceivedData action : " + action + " data: " + data);
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();
                    if (action == IOTContentUtilJhl.IOT_ACTION_NAME.THIRD_PLATFORM_DETAIL) {
                        if (data != null && data instanceof DataPlatformDetail) {
                            DataPlatformDetail platformDetail = (DataPlatformDetail) data;
                            AiotPlatform aiotPlatform = new AiotPlatform(platformDetail);
                            updateDetail(aiotPlatform);
                        } else {
                            ToastUtil.showToast(getActivity(), "获取品牌详情出错");
                        }
                    } else if (action == IOTContentUtilJhl.IOT_ACTION_NAME.THIRD_CANCEL_GRANT) {
                        if (data != null && data instanceof Boolean) {
                            boolean result = (boolean) data;
                            if (result == true) {
                                ToastUtil.showToast(getActivity(), "解除绑定成功");
                                mDetail.setAuthorizationStatus("1");
                                updateDetail(mDetail);
                            } else {
                                ToastUtil.showToast(getActivity(), "解除绑定失败");
                                getPlatformDetail();
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "解除绑定出错");
                            getPlatformDetail();
                        }
                    } else if (action == IOTContentUtilJhl.IOT_ACTION_NAME.THIRD_DISCOVER) {
                        // A discover reply that is not a Boolean is ignored; the dialog has
                        // already been dismissed.
                        if (data instanceof Boolean) {
                            Boolean result = (Boolean) data;
                            syncDeviceResult(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the same network toast for every action, including the null action passed by the JHK
     * detail path.
     */
    @Override
    public void didReceivedErr(final IOTContentUtilJhl.IOT_ACTION_NAME name) {
        Logger.d(TAG, " didReceivedErr : " + name);
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(getActivity(), "网络出了点问题，请稍后再试吧〜");
                }
            });
        }
    }

    /**
     * On success, a sync started by the sync button keeps the page open, while any other sync
     * finishes the activity. On failure, the detail is fetched again.
     */
    private void syncDeviceResult(Boolean result) {
        if (result) {
            ToastUtil.showToast(getActivity(), "设备同步成功");
            if (!mSyncByClick) {
                getActivity().finish();
            }
        } else {
            ToastUtil.showToast(getActivity(), "设备同步失败，请再试一下吧");
            getPlatformDetail();
        }
    }

    /**
     * A group item always opens the device list with currentType set to it. A single item opens
     * the list only when there are at least two categories. Example: {light:[a,b], plug:[c]} lets
     * a tap on c open the list, while one category holding a single type does nothing on tap.
     */
    @Override
    public void onItemClick(View view, ViewHolder holder, int position) {
        if (mDatas == null || mDatas.size() < position) {
            return;
        }
        SupportedDevType supportedDevType = mDatas.get(position);
        if (supportedDevType.showAsGroup) {
            PlatformSupportDevicesFragment.currentType = supportedDevType;
            if (getActivity() != null) {
                IOTMainActivity activity = (IOTMainActivity) getActivity();
                activity.switchFragment(3, mDetail);
            }
        } else {
            if (mDevsMap.keySet().size() >= 2) {
                PlatformSupportDevicesFragment.currentType = supportedDevType;
                if (getActivity() != null) {
                    IOTMainActivity activity = (IOTMainActivity) getActivity();
                    activity.switchFragment(3, mDetail);
                }
            }
        }
    }
}
