/*
 * Shows the user's voice memos as a paged list fetched from the cloud favorites service, 20 rows
 * per request. pageRow is the paging cursor: "0" means the first page, which replaces the list,
 * and any other value appends the next page. Pull-to-refresh and the delete popup reset pageRow
 * and reload, while load-more reuses the cursor from the last reply. Tapping a row opens the
 * detail screen through VoiceMemoActivity.switchFragment(1). When the first page is empty, an
 * empty layout is shown, and tapping it retries the load.
 */
package com.ms.smartsoundbox.voicememo.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.collect.PopupDeleteView;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.voicememo.VoiceAdapter;
import com.ms.smartsoundbox.voicememo.VoiceMemoActivity;
import com.ms.smartsoundbox.voicememo.data.VipVoiceResult;
import com.ms.smartsoundbox.voicememo.data.VoiceResult;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class VoiceMemoFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "VoiceMemoFragment";
    private RecyclerEmptyView rev_voice;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts false and turns true after each load finishes, with or without success; tapping the
     * empty layout retries only while it is true.
     */
    private boolean mCanLoad;
    private VoiceAdapter mAdapter;
    private VoiceMemoActivity mActivity;
    /**
     * Sent as startRow and replaced by the server's startRow after each reply; "0" marks a
     * first-page request.
     */
    private String pageRow = "0";
    private View mLayoutEmpty;
    /**
     * Holds the load in flight so a newer load or view destruction can cancel its callback.
     */
    private Disposable mLoadDisposable;

    @Override
    protected void initView(View view, Bundle bundle) {
        mActivity = (VoiceMemoActivity) getActivity();
        // The dialog is dismissed in both callbacks of loadData.
        LoadingDialog.show(mActivity);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText(bundle.getString("title"));
        rev_voice = (RecyclerEmptyView) view.findViewById(R.id.rev_voice);
        rev_voice.setLayoutManager(new LinearLayoutManager(mActivity));
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        mAdapter = new VoiceAdapter(mActivity);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<VoiceResult>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, VoiceResult record, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("record", record);
                mActivity.switchFragment(1,bundle);
            }

            @Override
            public void OnLongListener(View view, BaseRecyclerAdapter.Holder holder, VoiceResult record, int position) {
                view.setBackgroundResource(R.drawable.bg_item_pressed);
                int androiodScreenProperty = getAndroiodScreenProperty();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                PopupDeleteView deleteView = new PopupDeleteView(mActivity, new PopupDeleteView.CallBack() {
                    @Override
                    public void run(View view) {
                        deleteCollect(record.program_id, record.provider);
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        view.setBackgroundResource(R.drawable.bg_item_unpress);
                    }
                });
                // Worked example on a 1920-pixel-high screen with a 150-pixel item: an item at y =
                // 400 sits in the upper half and gets offset 400 - 960 + 150 = -410. An item at y
                // = 1500 gets 1500 - 960 - 37 = 503.
                if (location[1] < androiodScreenProperty / 2){
                    deleteView.showAtLocation(view,
                            Gravity.END, 0, location[1] - (androiodScreenProperty / 2) + view.getHeight());
                } else{
                    deleteView.showAtLocation(view,
                            Gravity.END, 0, location[1] - (androiodScreenProperty / 2) - (view.getHeight()/4));
                }
            }
        });
        rev_voice.setAdapter(mAdapter);
        mLayoutEmpty = view.findViewById(R.id.layout_empty);
        mLayoutEmpty.setOnClickListener(this);
        pageRow = "0";
        loadData();
    }

    /**
     * Returns the default display's height in pixels, used only to place the delete popup.
     */
    public int getAndroiodScreenProperty()
    {
        WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels; // 屏幕高（像素）
        return screenHeight;
    }

    /**
     * Deletes the favorite identified by program_id and provider under the voice memo content type
     * and a fixed product code. On resultCode 0 it resets pageRow to "0" and reloads, so the list
     * is rebuilt from the first page. Otherwise it shows a failure toast.
     */
    private void deleteCollect(String program_id, String provider) {
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                RecordBody body = new RecordBody()
                        .setContentType(TypeCode.Content.VOICEMEMO.getValue())
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(program_id)
                        .setProvider(provider)
                        .setWxpushsrc("0");
                String record = HiCloudSDKWrapper.setVIPPublic(body);
                String s = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, record);
                Logger.d(TAG,"删除语音备忘 >>> " + s);
                CollectResult result ;
                try {
                    result = new Gson().fromJson(s, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A malformed reply becomes an empty CollectResult, and the check on
                    // resultCode below then decides the toast.
                    result  = new CollectResult();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CollectResult>() {
            @Override
            public void accept(CollectResult result) throws Exception {
                if (result != null && result.resultCode == 0) {
                    ToastUtil.showToast(mActivity,"删除语音备忘成功");
                    pageRow = "0";
                    loadData();
                } else {
                    ToastUtil.showToast(mActivity,"删除语音备忘失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "delete voice memo error >>> " + throwable);
                ToastUtil.showToast(mActivity,"删除语音备忘失败");
            }
        });
    }

    public void loadData(){
        // Cancels the previous load, so only the latest request can update the list and cursor.
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        mLoadDisposable = Observable.create(new ObservableOnSubscribe<VipVoiceResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipVoiceResult> emitter) throws Exception {
                HashMap<String, String> map = HiCloudSDKWrapper.setVIPPublic();
                map.put("contentType", TypeCode.Content.VOICEMEMO.getValue());
                map.put("productCode", "HISVB");
                map.put("recordVersion", "0");
                map.put("pageSize", "20");
                // pageRow is read when the request runs on the io thread, not when loadData is
                // called.
                map.put("startRow", pageRow);
                String vipVoiceResult = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.e(TAG,"语音备忘详情>>>>>" + vipVoiceResult);
                VipVoiceResult result ;
                try {
                    result = new Gson().fromJson(vipVoiceResult, VipVoiceResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result  = new VipVoiceResult();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipVoiceResult>() {
            @Override
            public void accept(VipVoiceResult result){
                LoadingDialog.dismiss();
                mCanLoad = true;
                // Success means resultCode 0 with at least one record. With pageRow "0" the
                // records replace the list; otherwise they are appended.
                if (result != null && result.resultCode == 0 && result.records != null && !result.records.isEmpty()){
                    mLayoutEmpty.setVisibility(View.INVISIBLE);
                    if (pageRow.equals("0")) {
                        mAdapter.setDataList(result.records);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        mAdapter.addData(result.records);
                    }
                    // The cursor moves only when the reply gives a non-empty startRow. For
                    // example, a first load sent with "0" that returns startRow "20" makes the
                    // next load-more request start at 20. Without a new startRow the next
                    // load-more repeats the same cursor.
                    if (result.startRow != null && !result.startRow.isEmpty()){
                        pageRow = result.startRow;
                    }
                } else {
                    // An empty or failed first page clears the list and shows the empty layout. An
                    // empty later page leaves the rows already loaded in place.
                    if(pageRow.equals("0")){
                        mAdapter.setDataList(null);
                        refreshLayout.setVisibility(View.GONE);
                        mLayoutEmpty.setVisibility(View.VISIBLE);
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }

                    if (result != null && result.startRow != null && !result.startRow.isEmpty()){
                        pageRow = result.startRow;
                    }
                }
                // Both indicators are finished, since either a refresh or a load-more may have
                // started this load.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "load voice memo error >>> " + throwable);
                LoadingDialog.dismiss();
                mCanLoad = true;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the load callback from touching views after they are destroyed.
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    protected void onViewClick(int id) {
        switch(id){
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                // Back from the list also finishes the activity, closing the whole voice memo
                // flow.
                mActivity.finish();
                break;
            case R.id.layout_empty:
                // Clearing the flag first ignores repeated taps until the current load ends.
                if (mCanLoad){
                    mCanLoad = false;
                    loadData();
                }
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh restarts from the first page, so the reply replaces the whole list.
        pageRow = "0";
        loadData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more keeps pageRow as set by the last reply, so the next page is appended.
        loadData();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_voice_memo;
    }
}
