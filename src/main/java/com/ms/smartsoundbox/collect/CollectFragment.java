/*
 * Shows the user's favourites for one content type in a pull-to-refresh list, and turns taps on
 * items into playback commands for a bound soundbox. The fragment reads contentType from its
 * arguments and builds the adapter. It then creates a CollectPresenter, which registers itself
 * back through setPresenter. Presenter results arrive in showData or showMoreData. Refresh,
 * load-more, the empty-state view and each finished delete all call back into the presenter with
 * the same contentType. Long-pressing a row opens a PopupDeleteView. Its action sends a delete
 * request on a background thread and then reloads the first page.
 */
package com.ms.smartsoundbox.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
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

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends BaseLasyLoadFragment implements CollectContract.View
        , OnRefreshListener
        , OnLoadMoreListener, View.OnClickListener {

    private String TAG = "SearchResultFragment";

    private RecyclerView mRecyclerView;
    private MultiItemTypeAdapter<Tile> mAdapter;
    /**
     * Content type taken from the fragment arguments. It is passed to every presenter load, and it
     * picks the item templates and whether load-more results are filtered.
     */
    private String contentType;

    private SmartRefreshLayout refreshLayout;

    /**
     * Stays null until the presenter's constructor calls setPresenter.
     */
    private CollectContract.Presenter mPresenter;
    private Activity mActivity;

    private View viewContent;
    private LinearLayout layout_top;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        this.viewContent = view;
        mActivity = getActivity();

        // Dismissed in showData.
        LoadingDialog.show(getActivity());

        // 显示播放列表
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rl_collect);
        layout_top = view.findViewById(R.id.layout_top);

        view.findViewById(R.id.layout_nocollect).setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        Bundle bundle = getArguments();
        // getArguments() must be non-null and must carry "contentType". Later equals calls on
        // contentType need a non-null value.
        contentType = bundle.getString("contentType");

        // The adapter must exist before the presenter starts, because its results are written into
        // mAdapter.
        initRecyclerView();

        Logger.e(TAG, "collect CollectPresenter");
        // The constructor calls setPresenter on this fragment, so mPresenter is set as soon as the
        // presenter is built.
        new CollectPresenter(this).start();
    }

    private void initRecyclerView() {
        Logger.e(TAG, "collect initRecyclerView 1");
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new MultiItemTypeAdapter<Tile>(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final View view, ViewHolder holder, final int position) {
                final List<Tile> tileList = mAdapter.getDatas();
                Tile tile = tileList.get(position);

                // The tile's type code chooses the action. Codes not listed here do nothing.
                switch (tile.typeCode) {
                    case "19009":
                    case "19006":
                        Intent intent = new Intent(mActivity, MusicAlbumActivity.class);
                        // For provider "50003" the album is identified by sourceId. Otherwise it
                        // is identified by the numeric tile id turned into a string.
                        if (tile.aivbInfo != null && "50003".equals(tile.aivbInfo.providerId)) {
                            intent.putExtra(MusicAlbumActivity.TAG_ALBUM_ID, tile.aivbInfo.sourceId);
                        } else {
                            intent.putExtra(MusicAlbumActivity.TAG_ALBUM_ID, tile.id  + "");
                        }
                        if (tile.aivbInfo != null) {
                            intent.putExtra(MusicAlbumActivity.TAG_PROVIDER, tile.aivbInfo.providerId);
                        }
                        intent.putExtra(MusicAlbumActivity.TAG_TEMPLATE_ID, 5603);
                        intent.putExtra(MusicAlbumActivity.TAG_TYPE_CODE, tile.typeCode);
                        mActivity.startActivity(intent);
                        break;
                    case "19010":
                        // The bind check runs only while the activity is alive. With no soundbox,
                        // a dialog is shown and no command is sent.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                                HasNoBindSoundboxDialog.show(mActivity);
                                return;
                            }
                        }
                        // The soundbox version picks one of three send paths. Up to ver_migu_only,
                        // a single-tile command is sent. Below ver_migu_baby, a batch of song ids
                        // is sent. Otherwise, a provider/source pair is sent.
                        double soundBoxVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
                        if (soundBoxVersion <= VersionConstants.ver_migu_only) {
                            CmdUtil.init(mActivity).sendCmd(tile);
                        } else if (soundBoxVersion < VersionConstants.ver_migu_baby) {
                            // On this version range, tiles from any provider other than "50003"
                            // send nothing.
                            if (tile.aivbInfo.providerId.equals("50003")) {
                                // Up to five song ids, starting at the clicked one and wrapping around
                                ArrayList<String> sourceIds = new ArrayList<>();
                                List<Tile> lst = mAdapter.getDatas();
                                // With five or fewer rows, every row is sent, rotated to start at
                                // the tapped one. For example, size 4 and position 2 give indices
                                // 2, 3, 0, 1.
                                if (lst.size() <= 5) {
                                    for (int i = 0; i < lst.size(); i++) {
                                        sourceIds.add(lst.get((position + i) % lst.size()).aivbInfo.sourceId);
                                    }
                                } else if (position + 5 <= lst.size()) {
                                    for (int i = 0; i < 5; i++) {
                                        sourceIds.add(lst.get(position + i).aivbInfo.sourceId);
                                    }
                                } else {
                                    // Near the end, the rows from position onward are taken first.
                                    // The rows just before position then fill the batch up to
                                    // five. For example, size 8 and position 6 give 6 and 7. The
                                    // second loop then starts at 6 - 5 + 2 = 3 and adds 3, 4, 5.
                                    for (int i = position; i < lst.size(); i++) {
                                        sourceIds.add(lst.get(i).aivbInfo.sourceId);
                                    }
                                    for (int i = position - 5 + sourceIds.size(); i < position;i++) {
                                        sourceIds.add(lst.get(i).aivbInfo.sourceId);
                                    }
                                }

                                VariableCmdUtil.init(mActivity).sendMIGUMultiSongIds(false,
                                        DataUtil.buildMIGUMusicSendDataObjs(sourceIds));
                            }
                        } else {
                            VariableCmdUtil.init(mActivity).sendCollectMultiSongIds(tile.aivbInfo.providerId,
                                    tile.aivbInfo.sourceId);
                        }
                        break;
                    case "19005":
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                                HasNoBindSoundboxDialog.show(mActivity);
                                return;
                            }
                        }

                        CmdUtil.init(mActivity).sendCmd(tile);
                        break;
                    case "-1":
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                                HasNoBindSoundboxDialog.show(mActivity);
                                return;
                            }
                        }
                        // Code "-1" asks the soundbox to play the whole collection rather than one
                        // tile.
                        CmdUtil.init(mActivity).postCmd(
                                CtrCmd.CTR_CMD_ID.PLAY_ALL_COLLECT, 1, null);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, ViewHolder holder, int position) {
                // The pressed background is reset by the popup's dismiss listener below.
                view.setBackgroundResource(R.drawable.bg_item_pressed);
                final List<Tile> tileList = mAdapter.getDatas();
                final Tile tile = tileList.get(position);
                // Screen height in pixels. The popup offset depends on which half of the screen
                // the row's top edge sits in.
                int screenHeight = getAndroiodScreenProperty();
                int halfScreen = screenHeight / 2;

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Logger.e(TAG, "绝对坐标: " + location[1]);
                Logger.e(TAG, "控件高度: " + view.getHeight());
                Logger.e(TAG,"屏幕高度: " + screenHeight);

                PopupDeleteView popup = new PopupDeleteView(mActivity, new PopupDeleteView.CallBack() {
                    @Override
                    public void run(View v) {
                        try {
                            // A tile with id 0 and no provider id is deleted as program "0" of
                            // provider "50001", under the fragment's contentType. Every other tile
                            // uses its own typeCode.
                            if (tile.id == 0 && (tile.aivbInfo == null || tile.aivbInfo.providerId == null ||
                                    tile.aivbInfo.providerId.isEmpty())) {
                                deleteCollect("0", "50001", contentType);
                            } else {
                                // Providers "50003" and "50007" identify the favourite by
                                // sourceId. Other providers identify it by the numeric id.
                                if (tile.aivbInfo.providerId.equals("50003")
                                        || tile.aivbInfo.providerId.equals("50007")) {
                                    deleteCollect(tile.aivbInfo.sourceId, tile.aivbInfo.providerId,
                                            tile.typeCode);
                                } else {
                                    deleteCollect(tile.id + "", tile.aivbInfo.providerId,
                                            tile.typeCode);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while choosing the arguments is only logged, and no
                            // delete request is made.
                            e.printStackTrace();
                        }
                    }
                },  new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        view.setBackgroundResource(R.drawable.bg_item_unpress);
                    }
                });
                // Example: on a 2000 px screen, a row with its top at 400 and a height of 120 is
                // in the top half, so the y offset is 400 - 1000 + 120 = -480. A row at 1400 gives
                // 1400 - 1000 - 30 = 370.
                if (location[1] < halfScreen) {
                    popup.showAtLocation(view, Gravity.END,0,
                            location[1] - halfScreen + view.getHeight());
                } else {
                    popup.showAtLocation(view, Gravity.END,0,
                            location[1] - halfScreen - view.getHeight() / 4);
                }

                return true;
            }
        });
        Logger.e(TAG, "collect initRecyclerView 2");
    }

    @Override
    public void setPresenter(CollectContract.Presenter presenter) {
        Logger.e(TAG, "collect setPresenter");
        // A null presenter is ignored, and any earlier one is kept.
        if (presenter == null) {
            return;
        }
        mPresenter = presenter;
    }

    @Override
    protected void onLazyLoad() {
        Logger.e(TAG, "collect onLazyLoad");
        // Skips the load when no presenter has registered.
        if (mPresenter != null) {
            mPresenter.loadData(contentType);
        }
    }

    @Override
    public void showData(final List<Tile> tileList, final String errorMessage) {
        Logger.e(TAG, "collect showData");
        // Presenter callbacks arriving after the activity is gone or finishing are dropped.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // runOnUiThread runs the block at once when it is already on the main thread, which is
        // where presenter callbacks are delivered.
        mActivity.runOnUiThread(() -> {

            // A null or empty result hides the refresh layout and the list inside it.
            if (tileList != null && !tileList.isEmpty()) {
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.GONE);
            }

            // Replaces the adapter's rows. Delegates are then added by content type: music gets
            // the song and play-all templates, and other types get the image template.
            mAdapter.setmDatas(tileList);
            if (contentType.equals(TypeCode.Content.MUSIC.getValue())) {
                mAdapter.addItemViewDelegate(new SongTemplet(mActivity));
                mAdapter.addItemViewDelegate(new PlayAllTemplet(mActivity));
            } else {
                mAdapter.addItemViewDelegate(new ImageTemplet(mActivity));
            }

            LoadingDialog.dismiss();
            // Ends a pull-to-refresh if one started this load.
            refreshLayout.finishRefresh();

            // Error text from the presenter, such as its network-failure message, is shown as a
            // toast. Successful loads pass null.
            if (errorMessage != null && !errorMessage.isEmpty()) {
                ToastUtil.showToast(mActivity, errorMessage);
            }

            Logger.d(TAG, "show data");
        });
    }

    @Override
    public void showMoreData(List<Column> columns) {

        // Only the first column's tiles are appended. A null or empty list appends nothing, but
        // the load-more still ends below.
        if (columns != null && !columns.isEmpty()) {
            List<Tile> tileList = columns.get(0).tiles;
            List<Tile> filterTiles = new ArrayList<>();
            if (contentType.equals(TypeCode.Content.MUSIC.getValue())) {
                if (tileList != null && !tileList.isEmpty()) {
                    for (Tile tile : tileList) {
                        // For music, the soundbox version is checked for each tile. At or above
                        // ver_qq_kukong only QQ tiles are kept, and below it only MIGU tiles. Null
                        // tiles and tiles without aivbInfo are dropped.
                        if (SmartHomeMgrJhl.getInstance(getContext()).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {
                            Logger.i(TAG,"QQ音乐版本");
                            if (tile != null && tile.aivbInfo != null && CmdUtil.SOURCE_PROVIDER.QQ.getStringValue().equals(tile.aivbInfo.providerId)) {
                                filterTiles.add(tile);
                            }
                        } else {
                            Logger.i(TAG,"非QQ音乐版本");
                            if (tile != null && tile.aivbInfo != null && CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue().equals(tile.aivbInfo.providerId)) {
                                filterTiles.add(tile);
                            }
                        }
                    }
                }
                tileList = filterTiles;
            }
            // Appends after the existing rows. Non-music types append the column's tiles
            // unfiltered.
            mAdapter.addDatas(tileList);
        }
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads page 0, and showData then replaces the list.
        mPresenter.loadData(contentType);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Requests the next page. Its results arrive in showMoreData.
        mPresenter.loadMoreData(contentType);
    }

    /**
     * Returns the display height in pixels. The width, density and dp values are only logged.
     */
    public int getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;         // 屏幕宽度（像素）
        int screenHeight = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;               // 屏幕密度（0.75 / 1.0 / 1.5）
        int screenDensity = dm.densityDpi;        // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidthDip = (int) (screenWidth / density);        // 屏幕宽度(dp)
        int screenHeightDip = (int) (screenHeight / density);      // 屏幕高度(dp)

        Logger.d(TAG, "屏幕宽度（像素）：" + screenWidth);
        Logger.d(TAG, "屏幕高度（像素）：" + screenHeight);
        Logger.d(TAG, "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Logger.d(TAG, "屏幕密度dpi（120 / 160 / 240）：" + screenDensity);
        Logger.d(TAG, "屏幕宽度（dp）：" + screenWidthDip);
        Logger.d(TAG, "屏幕高度（dp）：" + screenHeightDip);
        return screenHeight;
    }

    /**
     * Sends one favourite-delete request on the io scheduler, then reloads page 0 on the main
     * thread.
     */
    private void deleteCollect(String program_id, String provider, String typeCode) {
        Observable.create(new ObservableOnSubscribe<CollectResult>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {

                CollectResult cResult = null;
                try {
                    String params = HiCloudSDKWrapper.setVIPPublic(new RecordBody().setContentType(typeCode).setDetail_url("0").
                            setProductCode("HISVB").setProgram_id(program_id).setProvider(provider).setWxpushsrc("0"));

                    String result = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, params);
                    Logger.d(TAG, "删除收藏 >>> " + result);

                    Gson gson = new Gson();
                    // Malformed JSON and any other exception produce an empty CollectResult, so
                    // the stream still emits one item.
                    cResult = gson.fromJson(result, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    cResult = new CollectResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    cResult = new CollectResult();
                }
                emitter.onNext(cResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectResult>() {
                    @Override
                    public void accept(CollectResult collectResult) throws Exception {
                        // The result is not inspected. The list reloads whether or not the delete
                        // succeeded.
                        mPresenter.loadData(contentType);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only layout_nocollect is given this listener. Tapping it reloads the first page.
        mPresenter.loadData(contentType);
    }
}
