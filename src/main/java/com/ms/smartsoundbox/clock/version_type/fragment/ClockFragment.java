/*
 * Shows the alarm list, fetched page by page from the VIP favorite cloud service, and lets the
 * user open an alarm, add one, or long-press a row to delete it. initView wires up the refresh
 * layout and the adapter, then starts the first load. loadData downloads on an IO thread and
 * applies the result on the main thread, using the shared pageRow cursor to decide whether to
 * replace or append rows. Pull-to-refresh, a successful delete and an alarm-mode push all reset
 * pageRow to "0" before reloading, while load-more keeps the cursor from the previous response.
 * Opening and adding an alarm hand a Bundle to the host activity's switchFragment.
 */
package com.ms.smartsoundbox.clock.version_type.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.clock.data.Clock;
import com.ms.smartsoundbox.clock.data.ClockResult;
import com.ms.smartsoundbox.clock.data.VipClockResult;
import com.ms.smartsoundbox.clock.version_type.ClockAdapter;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.collect.PopupDeleteView;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.RecyclerEmptyView;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 闹钟页面
 */
public class ClockFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private final String TAG = "ClockFragment";
    private ClockAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    private ClockTypeActivity mActivity;
    private RecyclerEmptyView rv_clock;
    private View mViewEmpty;
    /**
     * Paging cursor sent as startRow. The value "0" means the first page, which replaces the list
     * and decides whether the empty view shows. Each response that carries a non-empty startRow
     * replaces it, so onLoadMore continues from that point.
     */
    private String pageRow = "0";
    /**
     * Time in milliseconds of the last push-triggered reload, which onPlayStatus uses to throttle
     * reloads.
     */
    private long lastClick;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_clock;
    }

    @Override
    protected void initView(View contentView, Bundle bundle) {
        // The host must be ClockTypeActivity or this cast throws. The field is used for dialogs,
        // toasts and switchFragment navigation.
        mActivity = (ClockTypeActivity) getActivity();
        // Paired with the unregister in onDestroyView, so onPlayStatus receives pushes only while
        // the view exists.
        EventBus.getDefault().register(this);
        // Dismissed by either consumer in loadData once the first page arrives or fails.
        LoadingDialog.show(mActivity);

        contentView.findViewById(R.id.btn_back).setOnClickListener(this);

        TextView tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText("闹钟");

        ImageView btn_right = contentView.findViewById(R.id.btn_right);
        btn_right.setImageResource(R.drawable.ic_add_72px);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);

        rv_clock = contentView.findViewById(R.id.rv_clock);
        mViewEmpty = contentView.findViewById(R.id.vs_empty);
        rv_clock.setLayoutManager(new LinearLayoutManager(mActivity));
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        pageRow = "0";
        // loadData starts before mAdapter is created, but its result is delivered through the main
        // thread's queue, so it arrives after initView has finished and set the adapter.
        loadData();
        mAdapter = new ClockAdapter(mActivity);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<ClockResult>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, final ClockResult recordResult, int position) {
                Clock clock = recordResult.passback;
                // For a one-shot alarm (repeat 0) whose stored date and time have passed, the date
                // is moved to the next occurrence of its hour:minute before the alarm is opened.
                if (clock.repeat == 0) {
                    //0 单次
                    Calendar lastTime = Calendar.getInstance();
                    lastTime.set(Calendar.YEAR, clock.year);
                    // Calendar months are 0-based while clock.month is 1-based, hence the -1 here
                    // and the +1 when writing back.
                    lastTime.set(Calendar.MONTH, clock.month - 1);
                    lastTime.set(Calendar.DAY_OF_MONTH, clock.day);
                    lastTime.set(Calendar.HOUR_OF_DAY, clock.hour);
                    lastTime.set(Calendar.MINUTE, clock.minute);
                    lastTime.set(Calendar.SECOND, 0);
                    lastTime.set(Calendar.MILLISECOND, 0);

                    //过期时间刷新为系统当前时间
                    if (lastTime.getTimeInMillis() < System.currentTimeMillis()) {
                        Calendar current = Calendar.getInstance();
                        current.set(Calendar.HOUR_OF_DAY, clock.hour);
                        current.set(Calendar.MINUTE, clock.minute);
                        current.set(Calendar.SECOND, 0);
                        current.set(Calendar.MILLISECOND, 0);
                        if (current.getTimeInMillis() < System.currentTimeMillis()) {
                            // Calendar is lenient by default, so day+1 rolls over the month and
                            // year (Dec 31 becomes Jan 1 of the next year). That is why the year
                            // and month are read back below instead of only the day.
                            current.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                        clock.year = current.get(Calendar.YEAR);
                        clock.month = current.get(Calendar.MONTH) + 1;
                        clock.day = current.get(Calendar.DAY_OF_MONTH);
                        recordResult.passback = clock;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("record", recordResult);
                // Fragment index 1 receives the record under "record". ThemFragment also returns
                // to index 1 with that same key.
                mActivity.switchFragment(1, bundle);
            }

            @Override
            public void OnLongListener(final View v, BaseRecyclerAdapter.Holder holder, final ClockResult recordResult, int position) {
                // The pressed background is restored by the popup's dismiss listener below.
                v.setBackgroundResource(R.drawable.bg_item_pressed);
                // Full screen height in pixels, used to place the popup relative to the middle of
                // the screen.
                int pixels = getAndroiodScreenProperty();

                int[] ints = new int[2];
                v.getLocationOnScreen(ints);
                Logger.e(TAG, "绝对坐标ints[1]: " + ints[1]);
                Logger.e(TAG, "控件高度v.getHeight(): " + v.getHeight());
                Logger.e(TAG, "屏幕高度heightPixels: " + pixels);

                PopupDeleteView popupDeleteView = new PopupDeleteView(mActivity, new PopupDeleteView.CallBack() {
                    @Override
                    public void run(View view) {
                        // 是否连接音箱
                        if (mActivity == null || mActivity.isFinishing() || SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                            deleteCollect(recordResult.program_id, recordResult.provider);
                        } else {
                            HasNoBindSoundboxDialog.show(mActivity);
                        }
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        v.setBackgroundResource(R.drawable.bg_item_unpress);
                    }
                });
                // A row in the upper half puts the popup one row height lower, and a row in the
                // lower half puts it a quarter row higher. Example: on a 1920 px screen, a 200 px
                // row at y=400 gives an offset of 400-960+200 = -360.
                if (ints[1] < pixels / 2) {
                    //偏上显示
                    popupDeleteView.showAtLocation(contentView, Gravity.END, 0, ints[1] - pixels / 2 + v.getHeight());
                } else {
                    //偏下显示
                    popupDeleteView.showAtLocation(contentView, Gravity.END, 0, ints[1] - pixels / 2 - v.getHeight() / 4);
                }
            }
        });

        rv_clock.setAdapter(mAdapter);
    }

    /**
     * Fetches one page of up to 20 alarm records starting at pageRow. The network call and the
     * JSON parsing run on an IO thread, and the views are updated on the main thread.
     */
    public void loadData() {
        Observable.create(new ObservableOnSubscribe<VipClockResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipClockResult> emitter) throws Exception {
                HashMap<String, String> vipPublic = HiCloudSDKWrapper.setVIPPublic();
                vipPublic.put("contentType", TypeCode.Content.CLOCK.getValue());
                vipPublic.put("productCode", "HISVB");
                vipPublic.put("recordVersion", "0");
                vipPublic.put("pageSize", "20");
                vipPublic.put("startRow", pageRow);
                String resultJson = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, vipPublic);
                Logger.e(TAG, "闹钟详情: " + resultJson);
                VipClockResult vipClockResult;
                try {
                    vipClockResult = new Gson().fromJson(resultJson, VipClockResult.class);
                } catch (JsonSyntaxException e) {
                    // Malformed JSON becomes an empty result rather than an error, so it reaches
                    // the no-records branch of the success consumer instead of the error consumer.
                    vipClockResult = new VipClockResult();
                    e.printStackTrace();
                }
                emitter.onNext(vipClockResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipClockResult>() {
            @Override
            public void accept(VipClockResult vipClockResult) throws Exception {
                LoadingDialog.dismiss();
                // 页面已关闭或未依附时不再更新界面
                if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                    return;
                }
                // A page counts as data only when resultCode is 0 and records is non-empty.
                // Anything else takes the else branch.
                if (vipClockResult != null && vipClockResult.resultCode == 0 && vipClockResult.records != null && !vipClockResult.records.isEmpty()) {
                    // The first page replaces the list and swaps the empty view for the list;
                    // later pages are appended.
                    if (pageRow.equals("0")) {
                        mAdapter.setDataList(vipClockResult.records);
                        refreshLayout.setVisibility(View.VISIBLE);
                        mViewEmpty.setVisibility(View.GONE);
                    } else {
                        mAdapter.addData(vipClockResult.records);
                    }
                    // The cursor only advances when the server sends a non-empty startRow.
                    // Otherwise the next load-more sends the same startRow again.
                    if (vipClockResult.startRow != null && !vipClockResult.startRow.isEmpty()) {
                        pageRow = vipClockResult.startRow;
                    }
                } else {
                    // An empty first page clears the list and shows the empty view, which reloads
                    // from row 0 when tapped. An empty later page only redraws the current list.
                    if (pageRow.equals("0")) {
                        mAdapter.setDataList(null);
                        refreshLayout.setVisibility(View.GONE);
                        mViewEmpty.setVisibility(View.VISIBLE);
                        mViewEmpty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pageRow = "0";
                                loadData();
                            }
                        });
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (vipClockResult != null && vipClockResult.startRow != null && !vipClockResult.startRow.isEmpty()) {
                        pageRow = vipClockResult.startRow;
                    }
                }

                // Both indicators are finished whichever one started the load, so neither keeps
                // spinning.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On an error, the list and pageRow stay unchanged; only the dialog and the
                // indicators are cleared.
                LoadingDialog.dismiss();
                Logger.e(TAG, "闹钟详情加载失败: " + throwable);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back: {
                mActivity.finish();
                break;
            }
            // Adding opens fragment index 0 with only a title and no "record".
            case R.id.btn_right: {
                Bundle bundle = new Bundle();
                bundle.putString("title", "闹钟");
                mActivity.switchFragment(0, bundle);
                break;
            }
            case R.id.vs_empty:
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * 按下返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key's ACTION_DOWN and closes the whole activity. Any other event
        // returns false so the caller can handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mActivity != null) {
                mActivity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the default display's height in pixels. The width, density and dp values are
     * computed only for the debug log.
     */
    public int getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        // Example: 1920 px at density 3.0 logs 640 dp.
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        Logger.d(TAG, "屏幕宽度（像素）：" + width);
        Logger.d(TAG, "屏幕高度（像素）：" + height);
        Logger.d(TAG, "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Logger.d(TAG, "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Logger.d(TAG, "屏幕宽度（dp）：" + screenWidth);
        Logger.d(TAG, "屏幕高度（dp）：" + screenHeight);
        return height;
    }

    /**
     * Deletes one alarm record in the cloud by program id and provider, after checking the online
     * and TV-companion flags. On success it also posts a DEL_CLOCK command with program_id parsed
     * as an int, then reloads from the first page.
     */
    private void deleteCollect(String program_id, String provider) {

        //断网弹出提醒
        if(!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
            return;
        }
        if(SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
            return;
        }

        // On success the dialog stays up because the following loadData dismisses it. The failure
        // paths dismiss it directly.
        LoadingDialog.show(mActivity);
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                String vipPublic = HiCloudSDKWrapper.setVIPPublic(new RecordBody()
                        .setContentType(TypeCode.Content.CLOCK.getValue())
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(program_id)
                        .setProvider(provider)
                        .setWxpushsrc("0"));
                String resultJson = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, vipPublic);
                Logger.d(TAG, "删除闹钟 >>> " + resultJson);
                CollectResult collectStatus;
                try {
                    collectStatus = new Gson().fromJson(resultJson, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    collectStatus = new CollectResult();
                    e.printStackTrace();
                }
                emitter.onNext(collectStatus);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CollectResult>() {
            @Override
            public void accept(CollectResult collectResult) throws Exception {
                if (collectResult != null && collectResult.resultCode == 0) {
                    ToastUtil.showToast(mActivity, "删除闹钟成功");
                    CmdUtil.init(mActivity).postCmd(CtrCmd.CTR_CMD_ID.DEL_CLOCK, Integer.parseInt(program_id), null);
                    pageRow = "0";
                    loadData();
                } else {
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(mActivity, "删除闹钟失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LoadingDialog.dismiss();
                Logger.e(TAG, "删除闹钟失败: " + throwable);
                ToastUtil.showToast(mActivity, "删除闹钟失败");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh restarts from the first page, which replaces the list.
        pageRow = "0";
        loadData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more keeps pageRow, so the request uses the cursor left by the previous response.
        loadData();
    }

    /**
     * 音箱闹钟状态变化时刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage pushMessage) {
        // Only DevStatusMsg pushes with clock_mode 1 reload, at most once per 5 seconds. Example:
        // pushes at 0 s, 3 s and 6 s reload at 0 s and 6 s.
        BaseContentMessage contentMessage = pushMessage.getContentMessage();
        if (contentMessage instanceof DevStatusMsg) {
            DevStatusMsg devStatusMsg = (DevStatusMsg) contentMessage;
            int clock_mode = devStatusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.clock_mode);
            long curr = System.currentTimeMillis();
            if (clock_mode == 1 && (curr - lastClick) > 5 * 1000) {
                lastClick = System.currentTimeMillis();
                pageRow = "0";
                loadData();
            }
        }
    }
}
