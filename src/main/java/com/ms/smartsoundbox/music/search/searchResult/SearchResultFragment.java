/*
 * Shows one tab of search results for a keyword and lets the user play or open each hit. The tab
 * comes from the fragment arguments. -2 lists songs and -1 lists albums, both through the
 * HttpClientManager search calls. 0 and 1 query a tab search through HiCloudSDKWrapper on an
 * RxJava IO thread and parse its JSON with Gson. initRecyclerView loads page 1 of 20 items, shows
 * either the linear song list or the three-column grid, and builds a new adapter; onLoadMore then
 * appends later pages to that same adapter, with pageIndex as the shared page counter. Views and
 * arguments are bound in onViewCreatedBaseFragment, which must run before either method.
 */
package com.ms.smartsoundbox.music.search.searchResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.constant.ScreenConfig;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.Item;
import com.ms.smartsoundbox.entity.TabResult;
import com.ms.smartsoundbox.music.bean.SearchInfo;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.AlbumNew;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.SearchAlbumNewRsp;
import com.rich.czlylibary.bean.SearchAlbumsNewResult;
import com.rich.czlylibary.bean.SearchMusic;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both SmartRefreshLayouts report load-more to this fragment, so one onLoadMore serves whichever
 * list the current tab made visible.
 */
public class SearchResultFragment extends BaseLasyLoadFragment implements OnLoadMoreListener {

    private String TAG = "SearchResultFragment";
    /**
     * Serialized result passed in under the "data" argument key and read during view setup.
     */
    private FirstSearchResult.SearchResult showData;
    /**
     * The song tab uses the _music pair, while albums and tab-search results use the _other pair;
     * each successful first load hides the pair it does not use.
     */
    private SmartRefreshLayout refreshLayout_music, refreshLayout_other;
    /**
     * Raw-typed because its item type depends on the tab: SearchInfo for -2 and -1, Item for 0 and
     * 1. Replaced on every successful first load and appended to by onLoadMore.
     */
    private BaseRecyclerAdapter adapter;
    private Activity mActivity;
    /**
     * Selects the search source; only -2, -1, 0 and 1 do anything, and any other value reaches the
     * empty default branches.
     */
    private int tabIndex;
    private RecyclerView mRecyclerView_music;
    private RecyclerView mRecyclerView_other;
    /**
     * 1-based number of the last page requested; reset to 1 by each first load, raised before each
     * load-more request and lowered again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * Empty-state view, shown in place of the list when a first page yields no kept items; tapping
     * it reloads page 1.
     */
    private View mLayoutNoData;
    private String keyWord;
    private View viewContent;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_searchresult;
    }

    /**
     * Binds the views and reads the arguments, then starts the first load at once instead of
     * waiting for the lazy-load hook.
     */
    @Override
    protected void onViewCreatedBaseFragment(View contentView, Bundle savedInstanceState) {
        viewContent = contentView;
        mActivity = getActivity();
        refreshLayout_music = contentView.findViewById(R.id.refreshLayout_music);
        refreshLayout_music.setOnLoadMoreListener(this);
        // Pull-to-refresh is turned off, so only load-more at the bottom is active on both lists.
        refreshLayout_music.setEnableRefresh(false);
        mRecyclerView_music = contentView.findViewById(R.id.rl_search_result_music);
        refreshLayout_other = contentView.findViewById(R.id.refreshLayout_other);
        refreshLayout_other.setOnLoadMoreListener(this);
        refreshLayout_other.setEnableRefresh(false);
        mRecyclerView_other = contentView.findViewById(R.id.rl_search_result_other);
        mLayoutNoData = contentView.findViewById(R.id.layout_nocollect);
        TextView tvRemind = contentView.findViewById(R.id.tv_remind);
        tvRemind.setText("无搜索内容");
        // Tapping the empty-state view reruns the whole first-page search for the current tab and
        // builds a new adapter.
        mLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRecyclerView();
            }
        });
        // getArguments() must be non-null here. A missing "tabIndex" yields 0 through
        // Bundle.getInt's default, which selects the tab-search branch.
        showData = (FirstSearchResult.SearchResult) getArguments().getSerializable("data");
        tabIndex = getArguments().getInt("tabIndex");
        keyWord = getArguments().getString("key");
        initRecyclerView();
    }

    /**
     * Loads page 1 for the current tab. On success it installs a layout manager and a new adapter
     * on the matching RecyclerView, and shows the empty-state view or the list depending on
     * whether any item survived filtering.
     */
    private void initRecyclerView() {
        Logger.d(TAG, "initRecyclerView");
        switch (tabIndex) {
            // Song tab: song search for the keyword, page 1, 20 per page.
            case -2:
                pageIndex = 1;
                try {
                    // The try only covers exceptions thrown while starting the request; failures
                    // reported later arrive in onFailed.
                    HttpClientManager.searchMusicByKeyByApi2(keyWord, "2", 1, 20, new ResultCallback<SearchMusic>() {
                        @Override
                        public void onStart() {
                            Logger.e(TAG, "音乐搜索开始");
                        }

                        @Override
                        public void onSuccess(SearchMusic song) {
                            Logger.e(TAG, "音乐搜索成功");
                            Logger.e(TAG, song.toString());
                            song.getCount();
                            ArrayList<MusicInfo> musicInfos = song.getMusicInfos();
                            List<SearchInfo> searchInfos = new ArrayList<>();
                            if (musicInfos != null) {
                                for (MusicInfo ma : musicInfos) {
                                    // Songs whose id is longer than 16 characters are dropped, so
                                    // a page can show fewer than 20 rows.
                                    if (ma.getMusicId().length() <= 16) {
                                        searchInfos.add(new SearchInfo(ma.getMusicName(), ma.getSingerName(), ma.getMusicId(), ma.getPicUrl(), CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue()));
                                    }
                                }
                                // Hide the grid pair so only the linear song list can appear.
                                mRecyclerView_other.setVisibility(View.GONE);
                                refreshLayout_other.setVisibility(View.GONE);
                                mRecyclerView_music.setLayoutManager(new MyLinearLayoutManager(mActivity));
                                // Each row shows title and singer, and a tap plays the song on the
                                // bound sound box.
                                adapter = new BaseRecyclerAdapter<SearchInfo>(mActivity) {
                                    @Override
                                    protected void convert(Holder holder, final SearchInfo bean, final int position) {
                                        holder.setText(R.id.tv_title, bean.getTitle());
                                        holder.setText(R.id.tv_subtitle, bean.getSinger());
                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // With a live activity and no sound box bound, the
                                                // dialog is shown and the tap goes no further; if
                                                // the activity is null or finishing, this check is
                                                // skipped.
                                                if (mActivity != null && !mActivity.isFinishing()) {
                                                    if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                                                        HasNoBindSoundboxDialog.show(mActivity);
                                                        return;
                                                    }
                                                }
                                                LogReportManager.getInstance().postSearchResultClick(bean.getId(), bean.getTitle());

                                                // Sound boxes at or below ver_migu_only get a single
                                                // song command, while newer ones get a batch of up
                                                // to five ids from this list.
                                                if (SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion() <= VersionConstants.ver_migu_only) {
                                                    CmdUtil.init(mActivity).sendCmd(bean); // 老版本
                                                } else { // 新版本，把同列表下其他的ID一并发给音箱
                                                    ArrayList<String> ids = new ArrayList<>();

                                                    if (getItemCount() <= 5) { // 如果个数不超过5，直接发送列表中所有的ID
                                                        // With five or fewer items the whole list is sent in
                                                        // list order, not starting from the tapped row.
                                                        for (SearchInfo searchInfo : getData()) {
                                                            ids.add(searchInfo.getId());
                                                        }
                                                    } else if ((position + 5) <= getItemCount()) { // 顺序发：当前位置的id，以及后面的4个ID，共5个
                                                        // Example: with 12 items and position 3, items 3 to
                                                        // 7 are sent in that order.
                                                        for (int i = 0; i < 5; i++) {
                                                            int index = position + i;
                                                            ids.add(getItemData(index).getId());
                                                        }
                                                    } else { // 列表中从当前位置开始到最后的ID全部发送，再用当前位置之前的ID补足5个
                                                        // First sends every id from the tapped row to the
                                                        // end of the list.
                                                        for (int i = position; i < getItemCount(); i++) {
                                                            ids.add(getItemData(i).getId());
                                                        }

                                                        // Backfills from before the tapped row until five
                                                        // ids are collected. With 8 items and position 6,
                                                        // the first loop adds items 6 and 7, startIndex is 6
                                                        // - 5 + 2 = 3, and items 3, 4 and 5 follow, giving
                                                        // 6, 7, 3, 4, 5.
                                                        int startIndex = position - 5 + ids.size();
                                                        for (int i = startIndex; i < position; i++) {
                                                            ids.add(getItemData(i).getId());
                                                        }
                                                    }

                                                    // The id list, in the order built above, is turned
                                                    // into MIGU send objects by DataUtil and sent as one
                                                    // batch.
                                                    VariableCmdUtil.init(mActivity).sendMIGUMultiSongIds(false,
                                                            DataUtil.buildMIGUMusicSendDataObjs(ids));
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    protected int getLayoutID() {
                                        return R.layout.item_music_template_one_strip;
                                    }
                                };
                                // The data is set before the adapter is attached to the
                                // RecyclerView below.
                                adapter.setDataList(searchInfos);
                                // The check runs on the filtered list, so a page where every id
                                // was too long also shows the empty state.
                                if (searchInfos.isEmpty()) {
                                    mLayoutNoData.setVisibility(View.VISIBLE);
                                    refreshLayout_music.setVisibility(View.GONE);
                                } else {

                                    refreshLayout_music.setVisibility(View.VISIBLE);
                                    // INVISIBLE hides the empty view but keeps its space in the
                                    // layout, unlike GONE.
                                    mLayoutNoData.setVisibility(View.INVISIBLE);
                                }
                                mRecyclerView_music.setAdapter(adapter);
                            }


                        }

                        @Override
                        public void onFailed(String returnCode, String msg) {
                            // A failure only dismisses the loading dialog; the views keep whatever
                            // they showed before.
                            Logger.e(TAG, "音乐搜索失败");
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                            Logger.e(TAG, "音乐搜索结束");
                            LoadingDialog.dismiss();
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Reached only if starting the request throws; the toast asks the user to set
                    // up the device's network again.
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(mActivity, "音乐信息初始化失败，请为设备重新配网");
                }
                break;
            // Album tab: album search for the keyword, page 1, 20 per page, with the last two
            // arguments fixed at 1 and 0.
            case -1:
                pageIndex = 1;
                try {
                    HttpClientManager.searchAlbumByKey(keyWord,1,20,1,0, new ResultCallback<SearchAlbumsNewResult>() {
                        @Override
                        public void onStart() {
                            Logger.e(TAG, "专辑搜索开始");
                        }

                        @Override
                        public void onSuccess(SearchAlbumsNewResult object) {
                            Logger.e(TAG, "专辑搜索成功");
                            SearchAlbumNewRsp searchAlbum = object.getSearchAlbum();
                            searchAlbum.getRc();
                            searchAlbum.getCorrect();
                            searchAlbum.getError();
                            searchAlbum.getSemantic();
                            AlbumNew[] result = searchAlbum.getData().getResult();
                            List<SearchInfo> lists = new ArrayList<>();
                            if (result != null) {
                                for (int i = 0; i < result.length; i++) {
                                    AlbumNew album = result[i];
                                    // Keeps albums whose id has at most 16 characters and that
                                    // have at least one full song.
                                    if (album.getId().length()<=16&&album.getFullSongTotal() > 0) {
                                        lists.add(new SearchInfo(album.getName(), album.getSingerName(), album.getId(), album.getAlbumPic(), CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue()));
                                    }
                                }
                                refreshLayout_music.setVisibility(View.GONE);
                                mRecyclerView_music.setVisibility(View.GONE);
                                // Albums go into a three-column grid on the _other list.
                                mRecyclerView_other.setLayoutManager(new GridLayoutManager(mActivity, 3));
                                // Each cell shows the album title and a sized poster with the
                                // subtitle and single-play icon hidden; a tap opens
                                // MusicAlbumActivity.
                                adapter = new BaseRecyclerAdapter<SearchInfo>(mActivity) {
                                    @Override
                                    protected void convert(Holder holder, final SearchInfo bean, int position) {
                                        holder.setText(R.id.templte_title, bean.getTitle());
                                        holder.setVisibility(R.id.templte_sub_title, View.GONE);
                                        setThreeSquareSize(holder, mActivity, R.id.image_poster);
                                        setImageUrl(holder, mActivity, R.id.image_poster, bean.getImage(), R.drawable.no_poster_square_288x288px, R.drawable.edu_download_default);
                                        holder.setVisibility(R.id.iv_single_play, View.GONE);
                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LogReportManager.getInstance().postSearchResultClick(bean.getId(), bean.getTitle());
                                                // Album id, provider, cover, title, template id 5603
                                                // and type code "0" are passed to the album screen.
                                                Intent intent = new Intent(mActivity, MusicAlbumActivity.class);
                                                intent.putExtra(MusicAlbumActivity.TAG_ALBUM_ID, bean.getId());
                                                intent.putExtra(MusicAlbumActivity.TAG_PROVIDER, bean.getProviderId());
                                                intent.putExtra(MusicAlbumActivity.TAG_ALBUM_BG, bean.getImage());
                                                intent.putExtra(MusicAlbumActivity.TAG_TITLE, bean.getTitle());
                                                intent.putExtra(MusicAlbumActivity.TAG_TEMPLATE_ID, 5603);
                                                intent.putExtra(MusicAlbumActivity.TAG_TYPE_CODE, "0");
                                                mActivity.startActivity(intent);
                                            }
                                        });
                                    }

                                    @Override
                                    protected int getLayoutID() {
                                        return R.layout.item_music_template_three_square;
                                    }
                                };
                                adapter.setDataList(lists);
                                if (lists.isEmpty()) {
                                    mLayoutNoData.setVisibility(View.VISIBLE);
                                    refreshLayout_other.setVisibility(View.GONE);
                                } else {
                                    mLayoutNoData.setVisibility(View.INVISIBLE);
                                    refreshLayout_other.setVisibility(View.VISIBLE);
                                }
                                Logger.d(TAG, "" + lists.size());
                                mRecyclerView_other.setAdapter(adapter);
                            }
                        }

                        @Override
                        public void onFailed(String returnCode, String msg) {
                            Logger.e(TAG, "专辑搜索失败");
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                            LoadingDialog.dismiss();
                            Logger.e(TAG, "专辑搜索结束");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(mActivity, "音乐信息初始化失败，请为设备重新配网");
                }
                break;
            // Tabs 0 and 1 share one request. tabIndex is sent as objChildType and later decides
            // what a tap does.
            case 0:
            case 1:
                pageIndex = 1;
                Logger.d(TAG, "SHOWDATA == NULL");
                // The blocking service call runs on Schedulers.io(), and the result is delivered
                // on the Android main thread, where the views are updated.
                Observable.create(new ObservableOnSubscribe<TabResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<TabResult> e) throws Exception {
                        // Starts from the common parameters returned by setPublic and adds the
                        // search fields; the first load fixes page at 1 and pageSize at 20.
                        HashMap<String, String> parma = HiCloudSDKWrapper.setPublic();
                        parma.put("appType", "8");
                        parma.put("objChildType", tabIndex + "");
                        parma.put("keyWord", keyWord);
                        parma.put("objtypeSelect", "0,1");
                        parma.put("page", 1 + "");
                        parma.put("pageSize", 20 + "");
                        parma.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                        parma.put("index", 0 + "");
                        parma.put("searchVersion", "1.3");
                        parma.put("inputType", "2");
                        String json = HiCloudSDKWrapper.getVoiceBoxService().getTabResult(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, parma);
                        TabResult resultBean;
                        // Malformed JSON is replaced by an empty TabResult, so the subscriber
                        // still gets a value. An exception from the service call itself is not
                        // caught here and reaches the error Consumer.
                        try {
                            Gson gson = new Gson();
                            resultBean = gson.fromJson(json, TabResult.class);
                        } catch (JsonSyntaxException e1) {
                            e1.printStackTrace();
                            resultBean = new TabResult();
                        }
                        Logger.d(TAG, "tabResult : " + resultBean);
                        e.onNext(resultBean);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<TabResult>() {
                            @Override
                            public void accept(final TabResult data) throws Exception {
                                // The dialog is dismissed before the result code is checked, so it
                                // closes whatever the outcome.
                                LoadingDialog.dismiss();
                                // Only resultCode 0 rebuilds the list; any other code leaves the
                                // views as they were.
                                if (data.resultCode == 0) {
                                    // The tab index overwrites the parsed objChildType, so the
                                    // click handler below branches on the tab this fragment shows.
                                    data.objChildType = tabIndex;
                                    Logger.d(TAG, data.toString());
                                    mRecyclerView_music.setVisibility(View.GONE);
                                    refreshLayout_music.setVisibility(View.GONE);
                                    mRecyclerView_other.setLayoutManager(new GridLayoutManager(mActivity, 3));
                                    adapter = new BaseRecyclerAdapter<Item>(mActivity) {
                                        @Override
                                        protected void convert(Holder holder, final Item listBean, int position) {
                                            String mediaTitle = listBean.mediaTitle;
                                            // Turns each <start>...</start> pair in the title into
                                            // a coloured span and strips the markers from the
                                            // displayed text.
                                            SpannableStringBuilder builder = new SpannableStringBuilder(mediaTitle);
                                            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                                            while (mediaTitle.indexOf("<start>") != -1 && mediaTitle.indexOf("</start>") != -1) {
                                                ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_normal));
                                                builder.setSpan(redSpan, mediaTitle.indexOf("<start>"), mediaTitle.indexOf("</start>"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                // The closing marker is removed before the opening
                                                // one. Both indices come from mediaTitle, which
                                                // matches the builder until the end of the pass, so
                                                // deleting the later marker first keeps the earlier
                                                // index valid. Example: "a<start>bc</start>d" gets a
                                                // span over 1..10, then 10..18 and 1..8 are deleted,
                                                // leaving "abcd" with the span shrunk to "bc".
                                                builder.replace(mediaTitle.indexOf("</start>"), mediaTitle.indexOf("</start>") + "</start>".length(), "");
                                                builder.replace(mediaTitle.indexOf("<start>"), mediaTitle.indexOf("<start>") + "<start>".length(), "");
                                                // Refreshing mediaTitle lets the next pass find the
                                                // next pair; the loop stops once either marker is
                                                // absent.
                                                mediaTitle = builder.toString();
                                            }
                                            // The builder itself is set, not its string, so the
                                            // colour spans stay in the title.
                                            holder.setText(R.id.templte_title, builder);

                                            // Sizing and image loading go through the helper
                                            // methods at the end of this class.
                                            setThreeSquareSize(holder, mContext, R.id.image_poster);
                                            setImageUrl(holder, mContext, R.id.image_poster, listBean.poster,
                                                    R.drawable.no_poster_square_288x288px,
                                                    R.drawable.edu_download_default);
                                            holder.setVisibility(R.id.iv_single_play, View.GONE);
                                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    LogReportManager.getInstance().postSearchResultClick(listBean.mediaId, listBean.mediaTitle);
                                                    // 电台：直接发送播放命令到音箱
                                                    if (data.objChildType == 1) {

                                                        // Tab 1 requires a bound sound box when the activity
                                                        // is alive, then sends the item's media id as an FM
                                                        // radio album command with an empty first argument.
                                                        if (mActivity != null && !mActivity.isFinishing()) {
                                                            if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                                                                HasNoBindSoundboxDialog.show(mActivity);
                                                                return;
                                                            }
                                                        }
                                                        CmdUtil.init(mContext).sendAlbumCmd("", listBean.mediaId, CmdUtil.SOURCE_PROVIDER.FM, CmdUtil.SOURCE_TYPE.电台);
                                                    } else if (data.objChildType == 0) {
                                                        // Tab 0 opens the album screen with the item's media
                                                        // id, provider, type code "19006" and template id
                                                        // 5603. Any other objChildType does nothing on tap.
                                                        Intent intent = new Intent(mContext, MusicAlbumActivity.class);
                                                        intent.putExtra(MusicAlbumActivity.TAG_ALBUM_ID, listBean.mediaId);
                                                        intent.putExtra(MusicAlbumActivity.TAG_TYPE_CODE, "19006");
                                                        intent.putExtra(MusicAlbumActivity.TAG_PROVIDER, listBean.providerId);
                                                        intent.putExtra(MusicAlbumActivity.TAG_TEMPLATE_ID, 5603);
                                                        mContext.startActivity(intent);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        protected int getLayoutID() {
                                            return R.layout.item_music_template_three_square;
                                        }
                                    };
                                    adapter.setDataList(data.searchResultList);
                                    // A missing or empty searchResultList shows the empty state
                                    // and hides the grid.
                                    if (data == null || data.searchResultList == null || data.searchResultList.isEmpty()) {
                                        mLayoutNoData.setVisibility(View.VISIBLE);
                                        refreshLayout_other.setVisibility(View.GONE);
                                    } else {
                                        mLayoutNoData.setVisibility(View.INVISIBLE);
                                        refreshLayout_other.setVisibility(View.VISIBLE);
                                        Logger.d(TAG, "" + data.searchResultList.size());
                                        // Index 0 exists here because this branch requires a
                                        // non-empty list.
                                        Logger.d(TAG, data.searchResultList.get(0).toString());
                                    }
                                    mRecyclerView_other.setAdapter(adapter);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Request errors and exceptions thrown by the success Consumer
                                // arrive here. Only the dialog is dismissed, and nothing new is
                                // shown.
                                Logger.e(TAG, "tab search error: " + throwable);
                                LoadingDialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Left empty because the first load already starts in onViewCreatedBaseFragment.
     */
    @Override
    protected void onLazyLoad() {

    }

    /**
     * Requests another page only when the adapter already holds at least pageIndex * 20 items,
     * meaning every earlier page filled up after filtering. Example: if page 1 kept 20 items, 20
     * >= 1 * 20 and page 2 is requested. If it kept 17, 17 < 20 and the else branch ends the
     * footer after a 5000 ms delay.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        Logger.e(TAG, "anint " + pageIndex);
        Logger.e(TAG, "adapter" + (adapter == null) + (adapter == null ? "-1" : adapter.getItemCount()));

        // A null adapter, meaning no first page has succeeded yet, is also treated as no more
        // data.
        if (adapter != null && adapter.getItemCount() >= pageIndex * 20) {
            // Raised before the request so the callbacks and the Rx parameters see the new page
            // number.
            pageIndex++;
            switch (tabIndex) {
                case -2:
                    try {
                        HttpClientManager.searchMusicByKeyByApi2(keyWord, "2", pageIndex, 20, new ResultCallback<SearchMusic>() {
                            @Override
                            public void onStart() {
                                Logger.e(TAG, "音乐搜索开始");
                            }

                            @Override
                            public void onSuccess(SearchMusic song) {
                                Logger.e(TAG, "音乐搜索成功");
                                Logger.e(TAG, song.toString());
                                ArrayList<MusicInfo> musicInfos = song.getMusicInfos();
                                List<SearchInfo> searchInfos = new ArrayList<>();
                                if (musicInfos != null) {
                                    for (MusicInfo ma : musicInfos) {
                                        if (ma.getMusicId().length() <= 16) {
                                            searchInfos.add(new SearchInfo(ma.getMusicName(), ma.getSingerName(), ma.getMusicId(), ma.getPicUrl(), CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue()));
                                        }
                                    }
                                    // Appends to the adapter built by the first load, which holds
                                    // SearchInfo rows for this tab.
                                    adapter.addData(searchInfos);
                                    Logger.d(TAG, "" + searchInfos.size());
                                }
                                // The footer is closed on any success, including a null musicInfos
                                // that adds no rows.
                                refreshLayout.finishLoadMore();
                            }

                            @Override
                            public void onFailed(String returnCode, String msg) {
                                Logger.e(TAG, "音乐搜索失败");
                                // Undo the increment so the next load-more asks for this same page
                                // again.
                                pageIndex--;
                                refreshLayout.finishLoadMore();
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onFinish() {
                                Logger.e(TAG, "音乐搜索结束");
                                LoadingDialog.dismiss();
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        LoadingDialog.dismiss();
                        // Reached only if starting the request throws; pageIndex keeps its
                        // increment on this path.
                        ToastUtil.showToast(mActivity, "音乐信息初始化失败，请为设备重新配网");
                    }
                    break;
                case -1:
                    try {
                        // Same album query as the first load, but for pageIndex.
                        HttpClientManager.searchAlbumByKey(keyWord, pageIndex, 20, 1, 0, new ResultCallback<SearchAlbumsNewResult>() {
                            @Override
                            public void onStart() {
                                Logger.e(TAG, "专辑搜索开始");
                            }

                            @Override
                            public void onSuccess(SearchAlbumsNewResult object) {
                                Logger.e(TAG, "专辑搜索成功");
                                SearchAlbumNewRsp searchAlbum = object.getSearchAlbum();
                                AlbumNew[] result = searchAlbum.getData().getResult();
                                List<SearchInfo> lists = new ArrayList<>();
                                if (result != null) {
                                    for (int i = 0; i < result.length; i++) {
                                        AlbumNew album = result[i];
                                        // Same id-length and song-count filter as the first load,
                                        // so an album page can add fewer than 20 cells.
                                        if (album.getId().length()<=16&&album.getFullSongTotal() > 0) {
                                            lists.add(new SearchInfo(album.getName(), album.getSingerName(), album.getId(), album.getAlbumPic(), CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue()));
                                        }
                                    }
                                    adapter.addData(lists);
                                    Logger.d(TAG, "" + lists.size());
                                }
                                refreshLayout.finishLoadMore();
                            }

                            @Override
                            public void onFailed(String returnCode, String msg) {
                                Logger.e(TAG, "专辑搜索失败");
                                // Undo the increment so the failed page is requested again next
                                // time.
                                pageIndex--;
                                refreshLayout.finishLoadMore();
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onFinish() {
                                LoadingDialog.dismiss();
                                Logger.e(TAG, "专辑搜索结束");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(mActivity, "音乐信息初始化失败，请为设备重新配网");
                    }
                    break;
                case 0:
                case 1:
                    // Same parameters as the first tab request, except that page now carries
                    // pageIndex.
                    Observable.create(new ObservableOnSubscribe<TabResult>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<TabResult> e) throws Exception {
                            HashMap<String, String> parma = HiCloudSDKWrapper.setPublic();
                            parma.put("appType", "8");
                            parma.put("objChildType", tabIndex + "");
                            parma.put("keyWord", keyWord);
                            parma.put("objtypeSelect", "0,1");
                            parma.put("page", pageIndex + "");
                            parma.put("pageSize", 20 + "");
                            parma.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                            parma.put("index", 0 + "");
                            parma.put("searchVersion", "1.3");
                            parma.put("inputType", "2");
                            String json = HiCloudSDKWrapper.getVoiceBoxService().getTabResult(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, parma);
                            TabResult resultBean;
                            try {
                                Gson gson = new Gson();
                                resultBean = gson.fromJson(json, TabResult.class);
                            } catch (JsonSyntaxException e13) {
                                e13.printStackTrace();
                                resultBean = new TabResult();
                            }
                            Logger.d(TAG, "tabResult : " + resultBean);
                            e.onNext(resultBean);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<TabResult>() {
                                @Override
                                public void accept(TabResult data) throws Exception {
                                    LoadingDialog.dismiss();
                                    // The footer is closed before resultCode is checked, so a
                                    // non-zero code ends the load without adding rows and without
                                    // lowering pageIndex.
                                    refreshLayout.finishLoadMore();
                                    if (data.resultCode == 0) {
                                        data.objChildType = tabIndex;
                                        Logger.d(TAG, data.toString());
                                        // Items go straight into the existing Item adapter, whose
                                        // convert method also handles their highlight markers.
                                        adapter.addData(data.searchResultList);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Logger.e(TAG, "tab search error: " + throwable);
                                    LoadingDialog.dismiss();
                                    // Undo the increment so the failed page is requested again
                                    // next time.
                                    pageIndex--;
                                    refreshLayout.finishLoadMore();
                                }
                            });
                    break;
                default:
                    break;
            }
        } else {
            // 没有更多数据
            refreshLayout.finishLoadMore(5000);
        }


    }

    /**
     * Sets the image view's width and height to ScreenConfig's three-column cell size, so every
     * grid poster has the same size; the holder is returned for chaining.
     */
    public BaseRecyclerAdapter.Holder setThreeSquareSize(BaseRecyclerAdapter.Holder holder, Context mContext, int resId) {
        // The view at resId must be an ImageView that already has layout params, or the cast or
        // the field writes fail.
        ImageView imageView = (ImageView) holder.initView(resId);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = ScreenConfig.getInstance(mContext).getHeight_Three();
        layoutParams.width = ScreenConfig.getInstance(mContext).getWidth_Three();
        imageView.setLayoutParams(layoutParams);
        return holder;
    }

    /**
     * Loads imageUrl into the ImageView at resId through GlideUtils, with placeHodlerId as the
     * placeholder; the holder is returned for chaining.
     */
    public BaseRecyclerAdapter.Holder setImageUrl(BaseRecyclerAdapter.Holder holder, Context mContext, int resId, String imageUrl, @DrawableRes int placeHodlerId, int errorId) {
        ImageView imageView = (ImageView) holder.initView(resId);
        // CENTER_CROP fills the sized cell and trims the image's longer side.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (errorId == 0) {
            GlideUtils.getInstance().glideLoad(mContext, imageUrl, placeHodlerId, imageView);
        } else {
            GlideUtils.getInstance().glideLoad(mContext, imageUrl, placeHodlerId, imageView);
        }
        return holder;
    }
}
