/*
 * Shows a paged list of dialogue-log entries for the bound sound box. initView sets up a reversed
 * RecyclerView and the refresh layout, then getDataAsync looks up the device ID off the main
 * thread and hands it to loadData. loadData sends an AES-encrypted request for page mPage of 10
 * entries and decrypts the reply before it is parsed. A reply for page 0 goes to showData, which
 * replaces the list or shows the empty view; later pages go to showMoreData, which appends. mPage
 * is shared state: pull-down refresh advances it, while load-more, a tap on the empty view and a
 * device push reset it to 0.
 */
package com.ms.smartsoundbox.sessionlog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.network.HttpCallBack2;
import com.ms.smartsoundbox.network.HttpService;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.utils.AESUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private String TAG = SessionListFragment.class.getSimpleName();
    /** System property holding the dialogue service's AES key (16, 24 or 32 bytes), a deployment value. */
    public static final String AES_KEY_PROPERTY = "session.aes.key";

    private RecyclerView rv_session;
    private LinearLayout mLayoutEmpty;
    private SessionLogActivity mActivity;
    private String mDeviceid;
    private SessionAdapter adapter;
    /**
     * Sent as the request's start value. At 0 the reply replaces the list, and above 0 it is
     * appended; it is stepped back by one when a later-page request fails.
     */
    private int mPage = 0;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_session_list;
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        tv_title.setText(bundle.getString("title"));
        mActivity = (SessionLogActivity) getActivity();
        rv_session = rootView.findViewById(R.id.rv_session);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        // Reverse layout with stack-from-end puts adapter position 0 at the bottom and higher
        // positions further up the screen, which is why the pull-down gesture (onRefresh) is the
        // one that asks for the next page.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        rv_session.setLayoutManager(layoutManager);
        mLayoutEmpty = rootView.findViewById(R.id.layout_empty);
        mLayoutEmpty.setOnClickListener(this);
        adapter = new SessionAdapter(mActivity);
        CustomerInfo customerInfo = SignonManager.getInstance().getCustomInfo();
        if (customerInfo != null) {
            adapter.setUserIcon(customerInfo.getPicUrl());
        }
        rv_session.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // REFRESH_FOOTER_PULLING is a static field, so this label applies to every ClassicsFooter
        // in the app, not just this screen.
        ClassicsFooter.REFRESH_FOOTER_PULLING = "下拉加载更多";
        getDataAsync();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the isRegistered check guards
        // repeated onStart calls; onStop unregisters, so pushes stop while the screen is hidden.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.white), 0);
        super.onResume();
    }

    private void getDataAsync() {
        // The dialog shown here is closed in showData, which both the success and the failure path
        // of a page-0 load reach.
        LoadingDialog.show(mActivity);
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                GlobalSoundBoxIDs globalSoundBoxIDs = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
                // With no stored IDs the device ID becomes an empty string rather than an error,
                // so loadData still runs and sends an empty deviceid.
                if (globalSoundBoxIDs == null) {
                    emitter.onNext("");
                    emitter.onComplete();
                } else {
                    emitter.onNext(globalSoundBoxIDs.getJhkdeviceid());
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String deviceid) throws Exception {
                        mDeviceid = deviceid;
                        loadData();
                    }
                });


    }

    private void loadData() {
        JSONObject object = new JSONObject();
        object.put("deviceid", mDeviceid);
        object.put("size", 10);
        object.put("start", mPage);
        // The request body is encrypted here and the reply is decrypted in onStringProcessor with
        // the same key, read from the AES_KEY_PROPERTY setting.
        final String aesKey = System.getProperty(AES_KEY_PROPERTY, "YOUR_AES_KEY");
        String result = AESUtil.encryptString(object.toJSONString(), aesKey);
        // The callback reads mPage when the reply arrives, not when the request was sent, so the
        // page-0 branch follows whatever mPage holds at that moment.
        HttpService.getService().getRequestService().getSession(result, "dialquery").enqueue(new HttpCallBack2<Session>(Session.class) {
            @Override
            public String onStringProcessor(String json) {
                Logger.e(TAG, " get session list onStringProcessor...");
                String result = AESUtil.decryptString(json, aesKey);
                return result;
            }

            @Override
            public void onSuccess(Session bean) {
                Logger.e(TAG, " get session list success " + bean.toString());
                if (mPage == 0) {
                    showData(bean);
                } else {
                    showMoreData(bean);
                }
            }

            @Override
            public void onFailure(int errorno, String strMsg) {
                if (mPage == 0) {
                    showData(null);
                } else {
                    // Stepping back lets the next pull-down ask for the same page again: if page 2
                    // fails, mPage returns to 1 and the next onRefresh asks for 2 once more.
                    mPage--;
                    showMoreData(null);
                }
                Logger.e(TAG, " get session list error: " + errorno + " msg: " + strMsg);

            }
        });
    }

    /**
     * Static helper that hides the navigation and status bars of the given activity's window; the
     * two branches together cover every SDK level.
     */
    public static void hideBottomUIMenu(Activity activity) {
//隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // IMMERSIVE_STICKY, available from KitKat on, lets a swipe show the bars only briefly
            // before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void showData(Session bean) {
        try {
            // finishLoadMore(2000) closes the footer after a 2000 ms delay, and finishRefresh
            // closes the header at once. Both are called because a page-0 load may follow
            // load-more or no gesture at all.
            refreshLayout.finishLoadMore(2000);
            refreshLayout.finishRefresh();
            LoadingDialog.dismiss();
            // An empty page 0 hides the whole refresh layout, so neither gesture can be reached;
            // tapping the empty view is then the only way to reload.
            if (bean == null || bean.diallist == null || bean.diallist.isEmpty()) {
                refreshLayout.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                adapter.setDataList(null);
            } else {
                mLayoutEmpty.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter.setDataList(bean.diallist);
                rv_session.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showMoreData(Session bean) {
        try {
            Logger.d(TAG, "加载数据成功");
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore(2000);
            // An empty or failed later page leaves the list as it is. After a failure, onFailure
            // has already stepped mPage back, but after an empty success it has not, so the next
            // pull-down asks for the page after.
            if (bean != null && bean.diallist != null && !bean.diallist.isEmpty()) {
                adapter.addData(bean.diallist);
                Logger.d(TAG, "已加载数据");
            } else {
                Logger.d(TAG, "没有加载数据或者数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                // Pops this fragment and then finishes the hosting activity, so back leaves the
                // session log entirely.
                getFragmentManager().popBackStack();
                mActivity.finish();
                break;
            case R.id.layout_empty:
                // Reloads with the device ID fetched earlier; unlike onLoadMore, it does not look
                // the ID up again when it is empty.
                mPage = 0;
                loadData();
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mPage++;
        loadData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mPage = 0;
        // When the device ID is missing, it is fetched again first, which also shows the loading
        // dialog; otherwise page 0 is requested directly.
        if (mDeviceid == null || mDeviceid.isEmpty()) {
            getDataAsync();
        } else {
            loadData();
        }
    }

    /**
     * Reloads from page 0, so the reply replaces the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage pushMessage) {
        // Only device-status pushes whose update_record value is exactly 1 trigger the reload; all
        // other messages are ignored.
        BaseContentMessage contentMsg = pushMessage.getContentMessage();
        if (contentMsg instanceof DevStatusMsg) {
            if (((DevStatusMsg) contentMsg).getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.update_record) == 1) {
                mPage = 0;
                loadData();
            }
        }
    }
}
