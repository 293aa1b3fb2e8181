/*
 * Shows the user's alarm list, fetched page by page from the VIP cloud favorites service, and lets
 * the user open, add or delete an alarm. initView wires the title bar, the refresh layout and the
 * list adapter, registers with EventBus and starts the first loadData. loadData downloads one page
 * on an IO thread and applies it on the main thread. The pageRow field is the shared paging
 * cursor: "0" means a first page that replaces the list, and any other value appends to it. A
 * non-empty startRow in each response becomes the next cursor. Pull-down refresh, a successful
 * delete and a clock_mode device push all reset pageRow to "0" before reloading, while load-more
 * keeps the current cursor.
 */
package com.ms.smartsoundbox.clock.version_original;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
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
 * Implements both refresh listeners so pull-down and pull-up on refreshLayout call back into
 * onRefresh and onLoadMore below.
 */
public class ClockFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private final String TAG = "ClockFragment";

    private ClockActivity mActivity;
    /**
     * 控件
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerEmptyView rv_clock;
    private View mViewEmpty;
    /**
     * api调用数据
     */
    private String pageRow = "0";//开始行

    /**
     * Created in initView after the first loadData call; it is filled or appended to only from
     * loadData's main-thread callback.
     */
    private ClockAdapter mAdapter;
    /**
     * Time in ms of the last clock_mode push that triggered a reload. It starts at 0, so the first
     * such push always passes the 5-second check in onPlayStatus.
     */
    private long lastClick;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_clock;
    }

    /**
     * The EventBus registration here must be paired with the unregister in onDestroyView, and the
     * loading dialog shown here is dismissed by loadData's success or error callback.
     */
    @Override
    protected void initView(final View mContentView, Bundle arguments) {
        /**
         * 初始化和控件
         */
        mActivity = (ClockActivity) getActivity();
        // 注册广播，订阅和接受EventBus消息
        EventBus.getDefault().register(this);

        // 加载框显示
        LoadingDialog.show(mActivity);
        // 标题栏
        mContentView.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText("闹钟");

        // The right title-bar button becomes the add button, and its click is routed to
        // onViewClick as R.id.btn_right.
        ImageView btn_right = mContentView.findViewById(R.id.btn_right);
        btn_right.setImageResource(R.drawable.ic_add_72px);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);

        // 内容
        rv_clock = (RecyclerEmptyView) mContentView.findViewById(R.id.rv_clock);
        // Empty view that replaces refreshLayout when the first page has no records or returns an
        // error.
        mViewEmpty = mContentView.findViewById(R.id.vs_empty);
        rv_clock.setLayoutManager(new LinearLayoutManager(mActivity));
        // 刷新控件，加载更多
        refreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // The request result is posted back to the main thread, so it is handled only after
        // initView returns and mAdapter below has been created.
        pageRow = "0";
        Logger.d(TAG, "101");
        loadData();

        /**
         * 适配器显示
         */
        mAdapter = new ClockAdapter(mActivity);
        // A tap opens an alarm for editing, and a long press offers deletion through a popup.
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<ClockResult>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, ClockResult entity, int position) {
                Clock passback = entity.passback;
                // For a one-time alarm (repeat 0) whose stored date and time are already past, the
                // date is moved to the next time that hour and minute occur. For example, an alarm
                // stored for an earlier day at 07:30 becomes tomorrow 07:30 when opened at 09:00,
                // and today 07:30 when opened at 06:00. Alarms that are still in the future or
                // that repeat are passed on unchanged.
                if (passback.repeat == 0) {
                    // 如果是永不重复的闹钟，记录年月日传进去以每次回显到下一次的日期
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, passback.year);
                    // Clock stores months 1-based, while Calendar months are 0-based.
                    calendar.set(Calendar.MONTH, passback.month - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, passback.day);
                    calendar.set(Calendar.HOUR_OF_DAY, passback.hour);
                    calendar.set(Calendar.MINUTE, passback.minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        // 会参考小时和分钟
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.set(Calendar.HOUR_OF_DAY, passback.hour);
                        calendar1.set(Calendar.MINUTE, passback.minute);
                        calendar1.set(Calendar.SECOND, 0);
                        calendar1.set(Calendar.MILLISECOND, 0);
                        // If today's occurrence has passed, the day is bumped by one. Calendar is
                        // lenient by default, so day 31 + 1 rolls into the next month, and the
                        // year changes too when needed, when the fields are read back.
                        if (calendar1.getTimeInMillis() < System.currentTimeMillis()) {
                            // 如果时间小于当前时间后一天
                            calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                        // These writes change the passed-in ClockResult's Clock object itself, so
                        // the adjusted date is what gets put into the bundle.
                        passback.year = calendar1.get(Calendar.YEAR);
                        // Converts back to the 1-based month that Clock uses.
                        passback.month = calendar1.get(Calendar.MONTH) + 1;
                        passback.day = calendar1.get(Calendar.DAY_OF_MONTH);
                        entity.passback = passback;
                    }
                }
                Bundle bundle = new Bundle();
                // The whole ClockResult goes under "record", the same key that ClockThemFragment
                // reads and passes back.
                bundle.putSerializable("record", entity);
                // Switches to fragment index 1, the same target as the add button, but with a
                // record instead of a "title" entry.
                mActivity.switchFragment(1, bundle);
            }
            @Override
            public void OnLongListener(final View v, BaseRecyclerAdapter.Holder holder, final ClockResult recordResult, int pos) {
                // 长按时背景加深，弹出删除框
                v.setBackgroundResource(R.drawable.bg_item_pressed);

                // Height in pixels, used to decide whether the popup opens below or above the
                // pressed row.
                final int androiodScreenProperty = getAndroiodScreenProperty();// 获取屏高像素px（单位为像素）
                int[] ints = new int[2];
                // Fills ints with the row's on-screen x and y. With Gravity.END only, the popup's
                // y offset is measured from the screen's vertical centre. Example: screen height
                // 1920, row top 400 and row height 200 give 400 < 960, so the offset is 400 - 960
                // + 200 = -360. A row whose top is at 1200 instead gets 1200 - 960 - 50 = 190.
                v.getLocationOnScreen(ints);

                Logger.e(TAG, "绝对坐标ints[1]: " + ints[1]);
                Logger.e(TAG, "控件高度v.getHeight(): " + v.getHeight());
                Logger.e(TAG, "屏幕高度heightPixels: " + androiodScreenProperty);

                // The delete callback first requires a bound soundbox when the activity is still
                // alive; otherwise it shows the bind prompt and deletes nothing.
                PopupDeleteView deleVies = new PopupDeleteView(mActivity, new PopupDeleteView.CallBack() {
                    @Override
                    public void run(View popupWindow) {
                        if (mActivity != null && !mActivity.isFinishing()
                                && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                            HasNoBindSoundboxDialog.show(mActivity);
                            return;
                        }
                        // The server identifies the alarm by program_id together with provider.
                        deleteCollect(recordResult.program_id, recordResult.provider);
                    }
                }, new PopupWindow.OnDismissListener() {
                    // Restores the row background darkened on long press, whichever way the popup
                    // closes.
                    @Override
                    public void onDismiss() {
                        v.setBackgroundResource(R.drawable.bg_item_unpress);
                    }
                });

                // 控件在屏幕中的位置, 距离顶边ints[1]，距离底边bottom=顶边ints[1]+高度v.getHeight()
                if (ints[1] < androiodScreenProperty / 2) {
                    // 如果距顶边距离小于半屏，则在长按控件下弹出
                    deleVies.showAtLocation(mContentView, Gravity.END, 0, (ints[1] - androiodScreenProperty / 2 + v.getHeight()));
                } else {
                    // 如果距顶边距离不小于半屏，则在长按控件上弹出
                    deleVies.showAtLocation(mContentView, Gravity.END, 0, (ints[1] - androiodScreenProperty / 2 - v.getHeight() / 4));
                }
            }
        });
        rv_clock.setAdapter(mAdapter);

    }


    /**
     * 数据加载
     */
    public void loadData() {
        // Runs the blocking cloud download on Schedulers.io() and handles the result on the
        // Android main thread, so UI fields are touched only there.
        Observable.create(new ObservableOnSubscribe<VipClockResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipClockResult> emitter) throws Exception {
                // The common VIP parameter map is extended with clock-specific query fields.
                HashMap<String, String> setVIPPublic = HiCloudSDKWrapper.setVIPPublic();
                setVIPPublic.put("contentType", TypeCode.Content.CLOCK.getValue());
                setVIPPublic.put("productCode", "HISVB");
                setVIPPublic.put("recordVersion", "0");
                // Requests 20 records starting at the current pageRow cursor.
                setVIPPublic.put("pageSize", "20");
                setVIPPublic.put("startRow", pageRow);

                String localContent = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, setVIPPublic);
                Logger.e(TAG, "闹钟详情: " + localContent);
                VipClockResult vipClockResult = null;
                try {
                    // Malformed JSON and a null or empty body both become an empty
                    // VipClockResult, which ends in the no-data branch below.
                    vipClockResult = new Gson().fromJson(localContent, VipClockResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipClockResult = new VipClockResult();
                }
                if (vipClockResult == null) {
                    vipClockResult = new VipClockResult();
                }
                emitter.onNext(vipClockResult);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipClockResult>() {
            @Override
            public void accept(VipClockResult clockResult) throws Exception {
                // The response can arrive after the fragment is gone, so all view updates are
                // skipped unless the activity and fragment are still attached.
                if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {
                    if ((clockResult == null || clockResult.resultCode != 0 || clockResult.records == null || clockResult.records.isEmpty())) {
                        //没数据或者报错，显示空码
                        if (pageRow.equals("0")) {
                            //第一次加载没数据显示空码
                            mAdapter.setDataList(null);
                            // On a first-page miss the list is hidden and the empty view is shown.
                            // Tapping that view restarts from page "0".
                            refreshLayout.setVisibility(View.GONE);
                            mViewEmpty.setVisibility(View.VISIBLE);
                            mViewEmpty.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pageRow = "0";
                                    loadData();
                                }
                            });
                        } else {
                            //上拉加载没数据，不理会
                            mAdapter.notifyDataSetChanged();
                        }
                        //记录新rowPage，以便请求下一页
                        if (clockResult != null && clockResult.startRow != null && !clockResult.startRow.isEmpty()) {
                            // The cursor is advanced even on an empty or error page whenever the
                            // server returns a startRow.
                            pageRow = clockResult.startRow;
                        }
                    } else {
                        // A first page replaces the adapter data and brings the list back from the
                        // empty view; later pages are appended.
                        if (pageRow.equals("0")) {
                            mAdapter.setDataList(clockResult.records);
                            refreshLayout.setVisibility(View.VISIBLE);
                            mViewEmpty.setVisibility(View.GONE);
                        } else {
                            mAdapter.addData(clockResult.records);
                        }
                        //记录新rowPage
                        if (clockResult.startRow != null && !clockResult.startRow.isEmpty()) {
                            pageRow = clockResult.startRow;
                        }
                    }
                    // Both indicators are stopped whichever gesture started the load, since the
                    // same callback serves refresh, load-more and plain reloads.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    LoadingDialog.dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the list and pageRow are left as they are, so the next load-more asks
                // for the same page again.
                LoadingDialog.dismiss();
                Logger.e(TAG, "闹钟详情加载失败: " + throwable);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    @Override
    protected void onViewClick(int id) {

        // Handles clicks on the views that initView registered with this fragment.
        switch (id) {

            case R.id.btn_back:
                getFragmentManager().popBackStack();// 从Fragment栈中弹出此Fragment
                // Finishes the hosting activity as well, so back leaves the alarm screens
                // entirely.
                mActivity.finish();
                break;
            case R.id.vs_empty:
                // Reloads using the current pageRow, whereas the listener set in loadData resets
                // the cursor to "0" first.
                loadData();
                break;
            case R.id.btn_right://添加新闹钟
                Bundle bundle = new Bundle();
                // A "title" entry with no "record" marks the request as a new alarm.
                bundle.putString("title", "闹钟");//区分新闹钟
                mActivity.switchFragment(1, bundle);
                break;
        }
    }


    /**
     * 获得屏幕高度（像素）
     */
    public int getAndroiodScreenProperty() {
        // Only heightPixels is returned; the width and dp values are computed just for logging.
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        int screenWidth = (int) (width / density);      // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);    // 屏幕高度(dp)
        Logger.d(TAG,"屏幕宽度（像素）：" + width);
        Logger.d(TAG,"屏幕高度（像素）：" + height);
        Logger.d(TAG,"屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Logger.d(TAG,"屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Logger.d(TAG,"屏幕宽度（dp）：" + screenWidth);
        Logger.d(TAG,"屏幕高度（dp）：" + screenHeight);
        return height;
    }


    /**
     * 删除闹钟
     */
    private void deleteCollect(final String program_id, final String provider) {
        // Stops before showing any dialog when the soundbox is offline or in TV companion mode,
        // and shows a toast naming the reason.
        if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
            return;
        }

        if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
            return;
        }
        // 加载框显示
        LoadingDialog.show(mActivity);
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                // Builds the delete request; detail_url and wxpushsrc are sent as fixed "0"
                // strings.
                RecordBody collectBody = new RecordBody()
                        .setContentType(TypeCode.Content.CLOCK.getValue())
                        .setDetail_url("0")//{详情URL}
                        .setProductCode("HISVB")
                        .setProgram_id(program_id)
                        .setProvider(provider)
                        .setWxpushsrc("0");
                String setVipPublic = HiCloudSDKWrapper.setVIPPublic(collectBody);

                String localContent = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, setVipPublic);
                Logger.d(TAG, "删除闹钟 >>> " + localContent);

                CollectResult result = null;
                try {
                    // Gson returns null for an empty body, which the null check in the callback
                    // treats as a failure.
                    result = new Gson().fromJson(localContent, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new CollectResult();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CollectResult>() {
            @Override
            public void accept(CollectResult collectResult) throws Exception {
                // Only the failure path dismisses the dialog here. On success the dialog stays up
                // until the reload started below finishes in loadData.
                if (collectResult == null || collectResult.resultCode != 0) {
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(mActivity, "删除闹钟失败");
                }else{
                    ToastUtil.showToast(mActivity, "删除闹钟成功");

                    // 通知音箱删除该闹钟，再重新加载列表
                    CmdUtil.init(mActivity).postCmd(CtrCmd.CTR_CMD_ID.DEL_CLOCK, Integer.parseInt(program_id), null);
                    // Resets the cursor so the reload replaces the list instead of appending. The
                    // soundbox is told to drop the alarm first, using program_id parsed as an int.
                    pageRow = "0";
                    loadData();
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


    /**
     * 通过生命周期函数注销订阅
     */
    @Override
    public void onDestroyView() {
        // EventBus rejects registering the same subscriber twice, so unregistering here lets
        // initView register again when the view is recreated.
        super.onDestroyView();
        // 注销广播，解除与EventBus绑定，停止接收订阅
        EventBus.getDefault().unregister(this);
    }


    /**
     * 下拉刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //需要数据刷新，从头开始加载
        pageRow = "0";
        // The refresh layout instance passed in is not used, because the field with the same name
        // is the one that loadData stops.
        loadData();
    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Keeps pageRow from the previous response, so the next page is requested.
        loadData();
    }


    /**
     * 接收设备状态推送，闹钟状态变化时重新加载列表（5秒内只处理一次）
     *
     * @param message onPlayStatus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage message) {
        // Only DevStatusMsg payloads are acted on; other push messages are ignored.
        BaseContentMessage contentMsg = message.getContentMessage();
        if (contentMsg instanceof DevStatusMsg) {
            DevStatusMsg msg = (DevStatusMsg) contentMsg;
            // Reloads only when clock_mode equals 1 and more than 5000 ms have passed since the
            // last reload. For example, pushes at 0 s, 3 s and 6 s reload at 0 s and 6 s, and the
            // push at 3 s is dropped.
            if (msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.clock_mode) == 1 && System.currentTimeMillis() - lastClick > 5000) {
                lastClick = System.currentTimeMillis();
                pageRow = "0";
                loadData();
            }
        }
    }

}
