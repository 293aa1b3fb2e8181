/*
 * Shows one shared dialog that lists the tracks of a MusicAdapter, with a track count, a play-mode
 * toggle and paged loading of more tracks. Callers get the instance from getInstance and chain its
 * setters. Each setter builds the dialog on first use, and dismiss drops it so the next setter
 * builds a fresh one. Scrolling past the end calls onLoadMore, which fetches the next 30-item page
 * on an RxJava IO thread, as album items or as favorites depending on the adapter, then appends
 * them on the main thread and updates the count. Tapping the mode text or icon sends a play-mode
 * command through the presenter.
 */
package com.ms.smartsoundbox.detail;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.constant.HandlerMessage;
import com.ms.smartsoundbox.entity.AivbItem;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

public class DialogMusicList implements OnLoadMoreListener,View.OnClickListener{
    private SmartRefreshLayout refreshLayout ;
    private String TAG = "DefinitionDialog";
    private MusicDetailContract.Presenter mPresenter;
    /**
     * The single shared instance that every setter returns, so calls can be chained.
     */
    private static DialogMusicList mInstance = null;
    /**
     * Replaced on each getInstance call, and used to build the dialog and to read strings.
     */
    private static Context mContext;
    private Dialog mDialog ;
    private TextView mTvMusicListNumber,mTvPlayMode;
    private RecyclerView mListView;
    private MusicAdapter mAadapter;
    /**
     * Last count passed to setMusicCount; setAdapter shows this value when the adapter is empty.
     */
    private int mCount = 0;
    /**
     * Number of 30-item pages the adapter holds. It is sent as pageNum on the next load and
     * incremented after each delivered response.
     */
    private int mPageNum;
    private ImageView mImageMode;
    /**
     * Last code given to setPlayMode; onClick turns it into the SET_PLAYMODE value.
     */
    private int mCurrentMode;

    /**
     * Always returns the same instance but stores the latest context. The dialog is not built
     * here; the first setter that finds mDialog null builds it.
     */
    public static DialogMusicList getInstance(Context context){
        if(mInstance == null){
            mInstance = new DialogMusicList();
        }
        mContext = context;
        return mInstance;
    }

    /**
     * Builds the dialog and binds the mode and count views, and a click on the root layout
     * dismisses it. Setters call it whenever mDialog is null, so it runs again after dismiss.
     */
    private void initView() {
        mDialog = new Dialog(mContext,R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_music_list);
        mDialog.findViewById(R.id.rl_music_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mTvPlayMode = mDialog.findViewById(R.id.tv_mode);
        mImageMode = mDialog.findViewById(R.id.music_play_mode);
        mTvPlayMode.setOnClickListener(this);
        mImageMode.setOnClickListener(this);
        mTvMusicListNumber = mDialog.findViewById(R.id.tv_music_number);
    }

    /**
     * Builds the dialog first if needed, so the label and icon exist before they are set.
     */
    public DialogMusicList setPlayMode(int mode){
        if(mDialog == null)initView();
        mCurrentMode = mode;
        // Only the PLAY_* codes change the label and icon. Other values are still stored in
        // mCurrentMode, and onClick then ignores them.
        switch (mode){
            case HandlerMessage.PLAY_IN_ORDER:
                mTvPlayMode.setText(mContext.getText(R.string.mode_in_order));
                mImageMode.setImageResource(R.drawable.ic_in_order);
                break;
            case HandlerMessage.PLAY_SINGLE_CIRCLE:
                mTvPlayMode.setText(mContext.getText(R.string.mode_single_circle));
                mImageMode.setImageResource(R.drawable.ic_single_cycle);
                break;
            case HandlerMessage.PLAY_RANDOM:
                mTvPlayMode.setText(mContext.getText(R.string.mode_random));
                mImageMode.setImageResource(R.drawable.ic_random);
                break;
            case HandlerMessage.PLAY_CIRCLE:
                mTvPlayMode.setText(mContext.getText(R.string.mode_circle));
                mImageMode.setImageResource(R.drawable.ic_cycle);
                break;
            default:
                break;
        }
        return mInstance;
    }

    /**
     * A null adapter leaves the dialog unchanged. Otherwise the page count is rounded up: 45 items
     * gives 45/30 = 1, plus 1 for the remainder of 15, so 2; 60 items gives exactly 2.
     */
    public DialogMusicList setAdapter(MusicAdapter adapter){
        if(mDialog == null )initView();
        if(adapter == null)return mInstance;
        mAadapter = adapter;
        mPageNum = mAadapter.getItemCount()/30;
        if((mAadapter.getItemCount() % 30) > 0 )mPageNum ++;
        // The refresh layout is looked up only here, so setMusicCount can toggle load more only
        // after an adapter has been set. Pull-to-refresh is turned off and only load more is used.
        refreshLayout = mDialog.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnLoadMoreListener(this);
        mListView = mDialog.findViewById(R.id.rl_music_list);
        LinearLayoutManager linearLayout = new LinearLayoutManager(mContext);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayout.setAutoMeasureEnabled(true);
        mListView.setLayoutManager(linearLayout);
        mListView.setAdapter(mAadapter);
        // An empty adapter shows the count last set through setMusicCount instead of zero.
        if(mAadapter.getItemCount() == 0) setMusicCount(mCount);
        else setMusicCount(mAadapter.getItemCount());
        return mInstance;
    }

    /**
     * Load more is enabled only at 30 or more items, so a list shorter than one page never asks
     * for a second one.
     */
    public DialogMusicList setMusicCount(int count) {
        mCount = count;
        if(mDialog == null)initView();
        mTvMusicListNumber.setText(String.format(mContext.getResources().getString(R.string.music_list_number), count));
        if(refreshLayout != null){
            if(count >= 30)refreshLayout.setEnableLoadMore(true);
            else refreshLayout.setEnableLoadMore(false);
        }
        return mInstance;
    }

    /**
     * Needs a dialog built by an earlier setter. Any exception while showing, including a missing
     * dialog, is printed and the dialog is dismissed. A stored index other than 0 is jumped to
     * without animation.
     */
    public void show(){
        try{
            mDialog.show();
            Logger.i(TAG, " mCurrentIndex: " + mCurrentIndex);
            if (mCurrentIndex != 0) {
                mListView.scrollToPosition(mCurrentIndex);
            }
            mDialog.setCanceledOnTouchOutside(true);
        }catch (Exception e){
            e.printStackTrace();
            dismiss();
        }
    }

    public DialogMusicList setPresenter(MusicDetailContract.Presenter presenter){
        mPresenter = presenter;
        return mInstance;
    }

    /**
     * Clearing mDialog makes the next setter build a new dialog through initView.
     */
    public void dismiss(){
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Position to reveal. It is kept while the dialog is hidden so that show can scroll to it.
     */
    private int mCurrentIndex = 0;

    /**
     * While the dialog is showing, it scrolls smoothly to index if index is below the adapter's
     * item count. An index past the end is logged and ignored. When the dialog is hidden, only the
     * stored value changes.
     */
    public void setCurrentIndex(int index) {
        Logger.i(TAG, " setCurrentIndex: " + index);
        mCurrentIndex = index;
        if (mDialog != null && mDialog.isShowing()) {
            if (mListView != null) {
                if (index >= mListView.getAdapter().getItemCount()) {
                    Logger.e(TAG, " invalid scroll pos");
                } else {
                    mListView.smoothScrollToPosition(index);
                }
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The last page must be full: with mPageNum 2, loading goes on only if the adapter holds
        // at least 60 items. Otherwise the spinner just stops after 2000 ms.
        if ( mAadapter != null && mAadapter.getItemCount() >= mPageNum * 30) {
            if(!mAadapter.isCollect() ) {
                String provider = mAadapter.getProvider();
                // For provider code "50003" outside favorites, no request is made and loading
                // stops after 2000 ms.
                if (provider != null && !provider.isEmpty() && provider.equals("50003")){
                    refreshLayout.finishLoadMore(2000);
                    return;
                }
            }
            try {
                if(!mAadapter.isCollect()){
                    final String albumID = mAadapter.getAlbumID();
                    // Runs the request on an IO thread and delivers the result to the main thread,
                    // where the adapter and views are changed.
                    io.reactivex.Observable.create(new ObservableOnSubscribe<TileResult>() {
                        @Override
                        public void subscribe(ObservableEmitter<TileResult> observableEmitter) throws Exception {
                            // Album page request: the common parameters from setPublic plus the
                            // album ID, type code, current page and a page size of 30, which
                            // matches the paging arithmetic.
                            HashMap map =  HiCloudSDKWrapper.setPublic();
                            map.put("id", albumID  );
                            map.put("typeCode","19006");
                            map.put("pageNum", Integer.toString(mPageNum));
                            map.put("pageSize", "30");
                            String jsonResult = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, map );
                            TileResult data;
                            // Malformed JSON gives an empty TileResult, so the subscriber still
                            // runs and ends the load.
                            try{
                                Gson gson = new Gson();
                                data= gson.fromJson( jsonResult ,  TileResult.class);
                            }catch (JsonSyntaxException e){
                                e.printStackTrace();
                                data = new TileResult();
                            }
                            // Gson returns null for empty input, and RxJava rejects null items, so
                            // an empty result is sent in that case.
                            observableEmitter.onNext(data != null ? data : new TileResult());
                            observableEmitter.onComplete();
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<TileResult>() {
                                @Override
                                public void accept(TileResult data) throws Exception {
                                    // Items are appended only for resultCode 0 with album info
                                    // present. The page counter still advances and the count is
                                    // refreshed for any delivered result.
                                    if (data != null && data.resultCode == 0) {
                                        if (data.tileDetail != null) {
                                            if (data.tileDetail.aivbInfo != null) {
                                                List<AivbItem> albumInfo = data.tileDetail.aivbInfo.albumInfo;
                                                mAadapter.addData(albumInfo);
                                            }
                                        }
                                    }
                                    mPageNum++;
                                    int count = mAadapter.getItemCount();
                                    setMusicCount(count);
                                    refreshLayout.finishLoadMore();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // An error only stops the spinner; mPageNum is unchanged, so
                                    // the next load asks for the same page.
                                    throwable.printStackTrace();
                                    refreshLayout.finishLoadMore();
                                }
                            });
                }
                /**
                 * 收藏分页加载
                 */
                else{
                    // Favorites page: same paging, but it requests the favorites list and appends
                    // the tiles of the first returned column.
                    io.reactivex.Observable.create(new ObservableOnSubscribe<ColumnResult>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<ColumnResult> e) throws Exception {
                            HashMap map =  HiCloudSDKWrapper.setPublic();
                            map.put("collectionType", "HISVB");
                            map.put("contentType","19010");
                            map.put("pageNum", Integer.toString(mPageNum));
                            map.put("pageSize", "30");
                            String jsonResult = HiCloudSDKWrapper.getVoiceBoxService().getFavoriteContent(HiCloudSDKWrapper.DOMAIN_NAME_vip, false, map );
                            Logger.d(TAG, "我的收藏 >>> "+jsonResult);
                            ColumnResult data;
                            try{
                                Gson gson = new Gson();
                                data= gson.fromJson(jsonResult,  ColumnResult.class);
                            }catch (JsonSyntaxException jsonSyntaxException){
                                jsonSyntaxException.printStackTrace();
                                data = new ColumnResult();
                            }
                            e.onNext(data != null ? data : new ColumnResult());
                            e.onComplete();
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ColumnResult>() {
                                @Override
                                public void accept(ColumnResult data) throws Exception {
                                    if (data != null && data.resultCode == 0) {
                                        // Only the first column is read; an empty or missing
                                        // column list adds nothing.
                                        if (data.columns != null && !data.columns.isEmpty() && data.columns.get(0).tiles != null) {
                                            mAadapter.addData(data.columns.get(0).tiles);
                                        }
                                    }
                                    mPageNum++;
                                    int count = mAadapter.getItemCount();
                                    setMusicCount(count);
                                    refreshLayout.finishLoadMore();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                    refreshLayout.finishLoadMore();
                                }
                            });
                }
            } catch (Exception e) {
                // Catches exceptions thrown while building or subscribing; errors inside the
                // stream go to the error consumers.
                e.printStackTrace();
            }
        }else refreshLayout.finishLoadMore(2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.music_play_mode:
            case R.id.tv_mode:
                // The click does not change mCurrentMode or the label; both change only when
                // setPlayMode is called again.
                if (mPresenter != null) {
                    int mode = 0;
                    // Maps the current PLAY_* code to the value posted with SET_PLAYMODE,
                    // which is not the same numbering: PLAY_IN_ORDER sends 2, PLAY_RANDOM sends 0,
                    // PLAY_CIRCLE sends 1, PLAY_SINGLE_CIRCLE sends 3.
                    switch (mCurrentMode){
                        case HandlerMessage.PLAY_IN_ORDER:
                            mode = 2;
                            break;
                        case HandlerMessage.PLAY_RANDOM:
                            mode = 0;
                            break;
                        case HandlerMessage.PLAY_CIRCLE:
                            mode = 1;
                            break;
                        case HandlerMessage.PLAY_SINGLE_CIRCLE:
                            mode = 3;
                            break;
                        default:
                            Logger.d(TAG,"mode code error");
                            return;
                    }
                    mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYMODE, mode);
                } else {
                    Logger.d(TAG, "mPresenter = null");
                }
                break;
        }
    }
}
