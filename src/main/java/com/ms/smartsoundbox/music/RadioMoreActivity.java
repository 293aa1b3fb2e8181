/*
 * Shows the tiles of one category in a three-column grid and fetches further pages when the user
 * pulls up. onCreate reads the navigation and category extras, sizes the title bar, disables
 * pull-to-refresh and loads page 1. loadData runs the request on an IO thread and, back on the
 * main thread, builds the adapter from the first column of the reply. onLoadMore requests further
 * 30-item pages with the same parameters and appends them to that adapter, stepping mPage back
 * when a request fails. The navigation values are passed on to each tile's click listener.
 */
package com.ms.smartsoundbox.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hmct.cloud.sdk.bean.UniversalBean;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.constant.ScreenConfig;
import com.ms.smartsoundbox.entity.CategoryResone;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SaveLog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.TileClickListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class RadioMoreActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private String TAG = RadioMoreActivity.this.getClass().getSimpleName();

    /**
     * Both the first load and every further page call this same address; only pageNum changes
     * between requests.
     */
    private String url = "http://" + HiCloudSDKWrapper.DOMAIN_CATEGPRY + "/api/v1.1.0/categoryApi/categoryFirstResult";
    private RecyclerView mRecyclerView;
    private Activity mActivity;
    private BaseRecyclerAdapter<Tile> mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based number of the page most recently requested. It is raised before a load-more request,
     * and the failure paths lower it again so the next pull retries the same page.
     */
    private int mPage;

    /**
     * Navigation context taken from the launching Intent. Only categoryId goes into the request,
     * but all of these values are handed to each TileClickListener.
     */
    private String navName;
    private long navID;
    private String sideBarName;
    private long sideBarID;
    private long categoryId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        fullScreen(mActivity);
        setContentView(R.layout.activity_music_more);

        TextView tv = findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(this);

        Intent data = getIntent();
        //点击更多传递参数
        navName = data.getStringExtra("navName");
        // Missing long extras default to 0, so a launch without a categoryId extra requests
        // category 0.
        navID = data.getLongExtra("navID", 0);
        sideBarName = data.getStringExtra("sideBarName");
        sideBarID = data.getLongExtra("sideBarID", 0);
        categoryId = data.getLongExtra("categoryId", 0);

        String title = data.getStringExtra("title");
        tv.setText(title);


        RelativeLayout titleLayout = findViewById(R.id.layout_title);
        //状态栏
        int height = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        //标题栏
        double y = 146.0;
        // Converts 146 design units to pixels as 146 × density / 3, truncated. At density 3.0 the
        // bar is 146 px high; at 2.0 it is 97 px (97.33 truncated).
        int dimensionPixelOffset = (int) (y * getResources().getDisplayMetrics().density / 3);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelOffset);
        // Pushes the title bar down by the 25 dp computed above, rounded up. At density 2.75, 25 ×
        // 2.75 = 68.75, which becomes 69 px.
        tParams.topMargin = height;
        titleLayout.setLayoutParams(tParams);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only load-more is enabled; the first page comes from the loadData call below, not from a
        // pull-down.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        // Paging starts at 1. onLoadMore compares mPage × 30 with the item count to decide whether
        // another page can exist.
        mPage = 1;
        loadData();
    }

    /**
     * Runs once, when the first page arrives, and creates the adapter that onLoadMore later
     * appends to. Until it runs, mAdapter is null and onLoadMore counts 0 items.
     */
    private void initRecyclerView(final Column column) {

        List<Tile> list = column.tiles;
        Logger.d(TAG, "list size" + list.size());
        mRecyclerView = findViewById(R.id.rl_music_more);

        GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
        mRecyclerView.setLayoutManager(manager);

        mAdapter = new BaseRecyclerAdapter<Tile>(mActivity) {
            @Override
            protected void convert(Holder holder, final Tile t, int position) {
                holder.setText(R.id.templte_title, t.showInfo.title);


                TextView performer = (TextView) holder.initView(R.id.templte_sub_title);
                // GONE rather than INVISIBLE, so a tile without performer text gives up the
                // subtitle's space.
                if (t.aivbInfo == null || t.aivbInfo.performer == null || t.aivbInfo.performer.isEmpty()) {
                    performer.setVisibility(View.GONE);
                } else {
                    performer.setVisibility(View.VISIBLE);
                    performer.setText(t.aivbInfo.performer);
                }

                // single-track tile types show the play icon
                switch (t.typeCode) {
                    case "19003":
                    case "19005":
                    case "19008":
                    case "19009":
                        holder.setVisibility(R.id.iv_single_play, View.VISIBLE);
                        break;
                    default:
                        holder.setVisibility(R.id.iv_single_play, View.GONE);
                        break;
                }

                View view = holder.initView(R.id.image_poster);
                // The poster is sized to the grid cell from ScreenConfig before the image is
                // loaded into it.
                setThreeSquareSize(mContext, view);
                GlideUtils.getInstance().glideLoad(mContext, t.showInfo.frontPic, R.drawable.no_poster_square_288x288px, (ImageView) holder.initView(R.id.image_poster));

                View itemView = holder.itemView;
                // Each listener gets the Intent's navigation values plus this column's id and
                // title.
                itemView.setOnClickListener(new TileClickListener(mActivity, t, navID, navName, categoryId, sideBarName, column.id, column.title));
            }

            // Overwrites height and width on the view's existing layout params, so the item layout
            // must already give the poster layout params.
            public void setThreeSquareSize(Context context, View v) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = ScreenConfig.getInstance(context).getHeight_Three();
                lp.width = ScreenConfig.getInstance(context).getWidth_Three();
                v.setLayoutParams(lp);
            }

            @Override
            protected int getLayoutID() {
                return R.layout.item_music_template_three_square;
            }
        };

        mAdapter.setDataList(list);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Requests page mPage with 30 items on the IO scheduler and handles the reply on the main
     * thread. The loading dialog is dismissed on both the success path and the error path.
     */
    private void loadData() {
        LoadingDialog.show(mActivity);
        Observable.create(new ObservableOnSubscribe<UniversalBean>() {
            @Override
            public void subscribe(ObservableEmitter<UniversalBean> emitter) throws Exception {
                HashMap<String, String> publicHash = HiCloudSDKWrapper.setPublic();
                publicHash.put("categoryId", categoryId + "");
                publicHash.put("pageNum", mPage + "");
                publicHash.put("pageSize", "30");
                UniversalBean universalBean = HiCloudServiceFactory.getUniversalService().get(url, publicHash, true);
                // A null reply is swapped for an empty bean because RxJava 2 does not allow null
                // values in onNext.
                if (universalBean == null) {
                    universalBean = new UniversalBean();
                }
                emitter.onNext(universalBean);
                emitter.onComplete();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UniversalBean>() {
            @Override
            public void accept(UniversalBean universalBean) throws Exception {
                LoadingDialog.dismiss();
                // A failed first load only logs. No adapter is created, so the grid stays empty
                // and onLoadMore stops at once with 0 items.
                if (!universalBean.isSuccess()) {
                    Logger.d(TAG, "radio :" + universalBean.getErrorMsg());
                    return;
                }
                String json = universalBean.getResult();
                Logger.d(TAG, "radio :" + json);
                SaveLog.saveContent("radio", json);
                // An exception thrown while parsing here is passed to the Throwable consumer
                // below. Only the first column is shown, and a missing or empty column list leaves
                // the screen without an adapter.
                CategoryResone categoryResone = new Gson().fromJson(json, CategoryResone.class);
                if (categoryResone != null && categoryResone.resultCode == 0) {
                    if (categoryResone.categoryInfo != null && categoryResone.categoryInfo.searchResult != null
                            && categoryResone.categoryInfo.searchResult.columns != null && !categoryResone.categoryInfo.searchResult.columns.isEmpty()) {
                        Column column = categoryResone.categoryInfo.searchResult.columns.get(0);
                        initRecyclerView(column);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LoadingDialog.dismiss();
                Logger.e(TAG, "radio :" + throwable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
        // A new page is requested only if every page so far came back full. After page 1 returns
        // 30 tiles, 1 × 30 > 30 is false, so page 2 is fetched. If page 1 returns 24 tiles, 30 >
        // 24 is true, and the footer is just closed after a 200 ms delay.
        int itemCount = mAdapter == null ? 0 : mAdapter.getItemCount();
        Logger.e(TAG, "itemCount " + itemCount);
        if (mPage * 30 > itemCount) {
            refreshLayout.finishLoadMore(200);
            return;
        }
        // Raised before the request so that the background lambda reads the new page number.
        mPage++;
        Observable.create(new ObservableOnSubscribe<UniversalBean>() {
            @Override
            public void subscribe(ObservableEmitter<UniversalBean> emitter) throws Exception {
                HashMap<String, String> publicHash = HiCloudSDKWrapper.setPublic();
                publicHash.put("categoryId", categoryId + "");
                publicHash.put("pageNum", mPage + "");
                publicHash.put("pageSize", "30");
                UniversalBean universalBean = HiCloudServiceFactory.getUniversalService().get(url, publicHash, true);
                if (universalBean == null) {
                    universalBean = new UniversalBean();
                }
                emitter.onNext(universalBean);
                emitter.onComplete();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UniversalBean>() {
            @Override
            public void accept(UniversalBean universalBean) throws Exception {
                // The footer is closed first, so the load-more indicator stops whether or not the
                // page is usable.
                refreshLayout.finishLoadMore();
                if (!universalBean.isSuccess()) {
                    Logger.d(TAG, "radio :" + universalBean.getErrorMsg());
                    mPage--;
                    return;
                }
                String json = universalBean.getResult();
                Logger.d(TAG, "radio :" + json);
                SaveLog.saveContent("radio", json);
                CategoryResone categoryResone = new Gson().fromJson(json, CategoryResone.class);
                if (categoryResone != null && categoryResone.resultCode == 0) {
                    if (categoryResone.categoryInfo != null && categoryResone.categoryInfo.searchResult != null
                            && categoryResone.categoryInfo.searchResult.columns != null && !categoryResone.categoryInfo.searchResult.columns.isEmpty()) {
                        Column column = categoryResone.categoryInfo.searchResult.columns.get(0);
                        // Appends to the adapter built by initRecyclerView. A reply with code 0
                        // but no columns adds nothing, and mPage keeps its new value in that case.
                        mAdapter.addData(column.tiles);
                    }
                } else {
                    mPage--;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                refreshLayout.finishLoadMore();
                // Parse exceptions thrown in the success consumer also arrive here, so the page
                // number is lowered for them too.
                mPage--;
                Logger.e(TAG, "radio :" + throwable);
            }
        });
    }
}
