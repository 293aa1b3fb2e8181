/*
 * Shows a tab's and sidebar's music columns in a RecyclerView, with one template delegate per
 * column layout, and appends further pages when the user pulls up to load more. On view creation
 * it builds the presenter, which registers itself back through setPresenter, then asks it for the
 * first page. The presenter answers through changeMetaInfo followed by showData or showMoreData,
 * and the stored metaInfo is sent with the next load-more request. The fragment also listens to
 * BabyInfo changes, refetching baby info and redrawing the first row.
 */
package com.ms.smartsoundbox.music.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.music.recycler.templet.BabyTemplet;
import com.ms.smartsoundbox.music.recycler.templet.OneBigSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.OneSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.RadioSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.ThreeCircleTemplet;
import com.ms.smartsoundbox.music.recycler.templet.ThreeSquareTemplet;
import com.ms.smartsoundbox.music.recycler.templet.TwoSquareTemplet;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.Iterator;
import java.util.List;

public class ContentFragment extends BaseLasyLoadFragment implements ContentContract.View, OnLoadMoreListener, BabyInfo.ChangeListener {

    private MultiItemTypeAdapter<Column> mAdapter;
    private boolean isFrist=true;
    private String TAG = "ContentFragment";
    private ContentContract.Presenter mPresenter;
    private long sideBarId;
    private long tabId;
    /**
     * Paging value from the latest response, set through changeMetaInfo. When it is null or empty,
     * onLoadMore stops without sending a request.
     */
    private String metaInfo;
    private String tabName;
    private String sideBarName;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private Activity mActivity;
    private View viewContent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_recommend;
    }

    /**
     * Must be called before the view is created, because onViewCreatedBaseFragment sends these ids
     * with loadData and showData passes the ids and names to every template delegate. Returns this
     * so it can be chained after the constructor.
     */
    public ContentFragment setId(long tabId, String tabName, long sideBarId, String sideBarName, String metaInfo) {
        this.sideBarId = sideBarId;
        this.tabId = tabId;
        this.tabName = tabName;
        this.sideBarName = sideBarName;
        this.metaInfo = metaInfo;
        return this;
    }

    @Override
    protected void onLazyLoad() {
        // Data is requested in onViewCreatedBaseFragment, so the lazy-load hook only logs the
        // sidebar id.
        Logger.e("TAG", "================>\n" + sideBarId);
    }

    @Override
    protected void onViewCreatedBaseFragment(View viewContent, Bundle saveInstanceState) {
        this.viewContent = viewContent;
        mActivity = getActivity();
        // The presenter's constructor calls setPresenter on this fragment, so mPresenter is
        // already set when the loadData call below runs.
        new ContentFragmentPresenter(this).start();

        refreshLayout = viewContent.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is switched off and only load-more stays enabled, handled by onLoadMore.
        refreshLayout.setEnableRefresh(false);

        mRecyclerView = viewContent.findViewById(R.id.rl_fm_video_recyclerview);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MultiItemTypeAdapter<>(mActivity);
        mRecyclerView.setAdapter(mAdapter);

        if (mPresenter != null) {
            mPresenter.loadData(tabId, sideBarId);
        }

        // From here on, until onDestroyView, BabyInfo changes reach change(), which ignores them
        // while the fragment is not added.
        BabyInfo.getInstance().addChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addChangeListener in onViewCreatedBaseFragment, so BabyInfo no longer calls
        // change() on this fragment once its view is destroyed.
        BabyInfo.getInstance().removeChangeListener(this);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setPresenter(ContentContract.Presenter presenter) {
        // A null presenter is ignored, and any presenter set earlier is kept.
        if (presenter == null) return;
        Logger.d(TAG, "setPresenter");
        mPresenter = presenter;
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    @Override
    public void showData(List<Column> columnList) {
        // The connected sound box version is read once and decides below whether the column with
        // template 5609 is kept.
        int version = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
        if (columnList!=null) {
            Iterator<Column> iterator = columnList.iterator();
            while (iterator.hasNext()) {
                Column column = iterator.next();
                // Only the first column with this template id is checked. The loop breaks right
                // after it, so the iterator never advances after remove() changes the list. For
                // example, a version below ver_migu_baby, or one equal to ver_qq_kukong, drops the
                // column, and any other version keeps it.
                if (column.templateId == 5609) {
                    if (version<VersionConstants.ver_migu_baby
                            || version==VersionConstants.ver_qq_kukong) {
                        columnList.remove(column);
                    }
                    break;
                }
            }
        }

        // Registers one delegate per column layout. Each delegate gets the tab and sidebar ids and
        // names stored by setId.
        mAdapter.addItemViewDelegate(new RadioSquareTemplet(mActivity, false,tabId,tabName,sideBarId,sideBarName));
        mAdapter.addItemViewDelegate(new BabyTemplet(mActivity,tabId,tabName,sideBarId,sideBarName));
        mAdapter.addItemViewDelegate(new OneBigSquareTemplet(mActivity, false,tabId,tabName,sideBarId,sideBarName));
        mAdapter.addItemViewDelegate(new ThreeCircleTemplet(mActivity, false,tabId,tabName,sideBarId,sideBarName));
        mAdapter.addItemViewDelegate(new ThreeSquareTemplet(mActivity, false,tabId,tabName,sideBarId,sideBarName));
        mAdapter.addItemViewDelegate(new TwoSquareTemplet(mActivity, false,tabId,tabName,sideBarId,sideBarName));
        mAdapter.addItemViewDelegate(new OneSquareTemplet(mActivity, false,tabId,tabName,sideBarId,sideBarName));
        // Replaces the adapter's list with this first page. Later pages are appended by
        // showMoreData.
        mAdapter.setmDatas(columnList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message, View.OnClickListener listener) {
    }

    @Override
    public void showNetError(View.OnClickListener listener) {
    }

    @Override
    public void showLoading(String message) {
    }

    @Override
    public void showMoreData(List<Column> columnList) {
        // Appends the next page, then ends the load-more indicator that the pull-up started.
        mAdapter.addDatas(columnList);
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void changeMetaInfo(String metaInfo) {
        // The presenter calls this before showData or showMoreData, so the next onLoadMore sends
        // the latest response's value.
        this.metaInfo = metaInfo;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // When metaInfo is null or empty, no request is made and the load-more indicator closes
        // after a 2000 ms delay.
        if (metaInfo != null && !metaInfo.isEmpty()) {
            mPresenter.loadMoreData(tabId, sideBarId, metaInfo);
        } else {
            refreshLayout.finishLoadMore(2000);
        }
    }

    @Override
    public void updataBaby() {
        if (mAdapter!=null){
            Logger.d(TAG,"tun");
            // Only adapter position 0 is rebound, so a baby row at any other position would not be
            // refreshed.
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void change() {
        Logger.d(TAG,"baby change");
        // Skips the request while the fragment is not added, is detached or has no presenter,
        // because there would be no view to update.
        if (!isAdded() || isDetached() || mPresenter == null) {
            return;
        }
        mPresenter.loadBaby();
    }
}
