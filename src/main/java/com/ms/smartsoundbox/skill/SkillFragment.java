/*
 * Shows the skill tab: a banner, a horizontal row of function entries and a vertical list of skill
 * columns, with pull-to-refresh, load-more and a search box. Once the view exists, the fragment
 * registers its listeners, shows a loading dialog and builds a SkillFragmentPresenter. That
 * presenter hands itself back through setPresenter and fetches the search hint. The lazy-load
 * hook, refresh and load-more then ask the presenter for data, which comes back on the main thread
 * through showData, showMoreData or showSearchWord. An app bar listener and a main-looper handler
 * snap the collapsing header fully open or shut after scrolling stops, keeping the status bar
 * color in step.
 */
package com.ms.smartsoundbox.skill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.SideBar;
import com.ms.smartsoundbox.entity.SideBarResult;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.ms.smartsoundbox.skill.search.SearchActivity;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.AppBarStateChangeListener;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.loopviewpager.LoopBannerLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SkillFragment extends BaseLasyLoadFragment implements SkillFragmentContract.View, View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout mRefreshLayout;
    private String TAG = "MusicFragment";

    private View viewContent;

    private HomaPageActivity mActivity;

    private SkillFragmentContract.Presenter mPresenter;

    /**
     * Last hint word from the presenter, passed to the search screen as the "searchword" extra; it
     * stays null until a hint arrives.
     */
    private String mSearchWord;

    private LoopBannerLayout vp_top;
    private RecyclerView mRlTopFunction;
    private AppBarLayout appBarLayout;

    private TextView tv_search;
    private RecyclerView recycler_skill;
    private RelativeLayout rl_top;

    private MultiItemTypeAdapter mAdapter;

    /**
     * Paging cursor for load-more. showData first sets it from the first sidebar that is not type
     * 5, and each later page replaces it. Null or empty means no next page, so onLoadMore shows
     * the end toast instead of calling the presenter.
     */
    private String metaInfo;
    /**
     * Id of that same sidebar, sent along with metaInfo so the next page belongs to the list
     * currently shown.
     */
    private long siderbarID;

    /**
     * Offset seen on the previous listener callback, used to tell whether the header is still
     * moving; being static, it is shared by every instance of this fragment.
     */
    private static int preDistance;

    /**
     * Color last applied to the status bar, kept so onResume can apply it again: the accent color
     * while expanded, white while collapsed.
     */
    private int statusbar_color;
    private static int setTabTextFLAG = 0;

    /**
     * Debounces the header's scroll. During a scroll in either direction, a snap message carrying
     * the current offset is posted 50 ms ahead unless a finger is on the screen. Each later
     * callback with a different offset replaces that message, so the snap fires only after the
     * offset has held still for 50 ms. A touch while a message is pending drops it, leaving the
     * header where the user holds it.
     */
    private AppBarStateChangeListener mAppBarStateListner = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
            // At either full end state no snap is needed; the status bar just takes the matching
            // color and the movement tracker resets.
            if (state == State.EXPANDED) {
                //expand
                preDistance = 0;

                //更改状态栏
                statusbar_color = getResources().getColor(R.color.tab_selected);
                StatusBarUtil.setColor(getActivity(), statusbar_color, 0);

            } else if (state == State.COLLAPSED) {
                //collapsed
                setTabTextFLAG = 0;
                preDistance = 0;

                statusbar_color = getResources().getColor(R.color.white);
                StatusBarUtil.setColor(getActivity(), statusbar_color, 0);

            } else if (state == State.SCROLLDOWN) {
                // A snap is already pending: cancel it if a finger is down, otherwise restart the
                // 50 ms wait only if the header moved since the last callback.
                if (mAppBarMsgHandler.hasMessages(AppBarMsgHandler.MSG_EXPAND)) {
                    if (mActivity.isFingerTouch) {
                        Logger.d(TAG, " finger touch return expand");
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_EXPAND);
                        preDistance = offset;
                        return;
                    }
                    // An unchanged offset means the header has stopped, so the pending message is
                    // left to fire.
                    if (preDistance != offset) {
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_EXPAND);
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_EXPAND,
                                offset), 50);
                    }
                } else {
                    // No snap pending yet: start one, but only when the finger is not on the
                    // screen.
                    if (!mActivity.isFingerTouch) {
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_EXPAND,
                                offset), 50);
                    }
                }
                // Remember this offset so the next callback can tell whether the header is still
                // moving.
                preDistance = offset;
            } else if (state == State.SCROLLUP) {
                // Mirror of the scroll-down branch, for the collapse message.
                if (mAppBarMsgHandler.hasMessages(AppBarMsgHandler.MSG_COLLAP)) {
                    if (mActivity.isFingerTouch) {
                        Logger.d(TAG, " finger touch return collap");
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_COLLAP);
                        preDistance = offset;
                        return;
                    }
                    if (preDistance != offset) {
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_COLLAP);
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_COLLAP,
                                offset), 50);
                    }
                } else {
                    if (!mActivity.isFingerTouch) {
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_COLLAP,
                                offset), 50);
                    }
                }
                preDistance = offset;
            } else {
                // Any other state clears the tracker so the next directional scroll starts fresh.
                preDistance = 0;
            }
        }
    };

    private AppBarMsgHandler mAppBarMsgHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start with the expanded-header color so onResume has a value before any scroll event.
        statusbar_color = getResources().getColor(R.color.tab_selected);
    }

    @Override
    protected void onViewCreatedBaseFragment(View mView, Bundle savedInstanceState) {
        // The host is cast to HomaPageActivity; its tabIndex, tabTitle and isFingerTouch are read
        // throughout this class.
        mActivity = (HomaPageActivity) getActivity();
        viewContent = mView;

        mView.findViewById(R.id.rl_search).setOnClickListener(this);
        appBarLayout = (AppBarLayout) mView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(mAppBarStateListner);

        tv_search = (TextView) mView.findViewById(R.id.tv_search);

        vp_top = (LoopBannerLayout) mView.findViewById(R.id.vp_top);
        mRlTopFunction = (RecyclerView) mView.findViewById(R.id.tl_top_function);

        rl_top = (RelativeLayout) mView.findViewById(R.id.rl_music_top);

        recycler_skill = (RecyclerView) mView.findViewById(R.id.recycler_skill);
        mRefreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        mView.findViewById(R.id.btn_search).setOnClickListener(this);

        initRecyclerView();

        // The dialog stays up until showData dismisses it, which happens on every outcome,
        // including a null result.
        LoadingDialog.show(mActivity);

        // The presenter constructor calls setPresenter on this fragment, and start() fetches the
        // search hint; onLazyLoad relies on mPresenter having been set here.
        new SkillFragmentPresenter(this).start();


        // Messages are handled on the main thread because the handler changes views.
        mAppBarMsgHandler = new AppBarMsgHandler(Looper.getMainLooper());
        // Requests dark status bar icons to go with the white and accent bar colors set elsewhere.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Apply again the color matching the header's last state.
        StatusBarUtil.setColor(getActivity(), statusbar_color, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_skill;
    }

    @Override
    protected void onLazyLoad() {
        // Loads the sidebars for the host's current tab; results arrive in showData.
        mPresenter.loadData(mActivity.tabIndex);
    }

    private void initRecyclerView() {
        // The function row scrolls horizontally above the skill list.
        mRlTopFunction.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mRlTopFunction.setFocusableInTouchMode(false);
        mRlTopFunction.requestFocus();
    }


    @Override
    public boolean isActive() {
        // Active only while attached to an activity.
        return isAdded();
    }

    @Override
    public void setPresenter(SkillFragmentContract.Presenter presenter) {
        // A null presenter is ignored, keeping any earlier one.
        if (presenter == null) {
            return;
        }
        Logger.d(TAG, "setPresenter == " + presenter);
        mPresenter = presenter;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMoreData(ColumnResult result) {
        // Stop the load-more spinner first, whatever the outcome.
        mRefreshLayout.finishLoadMore();

        // Null means there is no further page, either because onLoadMore found no cursor or
        // because a null result came back; the user sees an end-of-list toast.
        if (result == null) {
            ToastUtil.showToast(mActivity, "已经到底了");
            return;
        }

        // The new cursor replaces the old one; appending needs the adapter that showData builds.
        metaInfo = result.metaInfo;
        mAdapter.addDatas(result.columns);
    }

    @Override
    public void showSearchWord(String searchWord) {
        mSearchWord = searchWord;
        tv_search.setText(searchWord);
    }

    @Override
    public void showData(SideBarResult result) {
        // Ends the pull-to-refresh spinner; the loading dialog is dismissed on every return path
        // below.
        mRefreshLayout.finishRefresh();
        if (result == null) {
            Logger.e(TAG, "技能列表 is null");
            LoadingDialog.dismiss();
            return;
        }

        List<SideBar> sideBars = result.sideBar;
        if (sideBars == null || sideBars.isEmpty()) {
            Logger.d(TAG, "数据异常");
            LoadingDialog.dismiss();
            return;
        }

        // Splits the sidebars. A type-5 sidebar feeds the header: its column with templateId 5605
        // becomes the banner and one with 5606 the function row. The first sidebar of any other
        // type supplies the list, the paging cursor and the id, and later ones are ignored; among
        // several type-5 sidebars or matching columns, the last wins. Example: [type 5 with 5605
        // and 5606, type 1, type 2] gives the header from the first and list columns from type 1
        // only.
        List<Column> columns = new ArrayList<>();
        SideBar sideBar = null;
        SideBar topSidebar = null;
        Column top = null;
        Column bottom = null;

        for (SideBar sb : sideBars) {
            if (sb.type == 5) {
                List<Column> columnsTop = sb.columns;
                if (columnsTop != null && !columnsTop.isEmpty()) {
                    for (Column cl : columnsTop) {
                        if (cl.templateId == 5605) {
                            top = cl;
                        } else if (cl.templateId == 5606) {
                            bottom = cl;
                        }
                    }
                }

                topSidebar = sb;
            } else {
                if (sideBar == null) {
                    metaInfo = sb.metaInfo;
                    siderbarID = sb.id;
                    // A missing column list counts as empty, and columns without tiles are dropped
                    // so no blank rows appear.
                    for (Column c : sb.columns != null ? sb.columns : new ArrayList<Column>()) {
                        if (c.tiles == null || c.tiles.isEmpty()) {
                            continue;
                        }
                        columns.add(c);
                    }
                    sideBar = sb;
                }
            }
        }

        // Header widgets are built only while the activity is alive, since they take it as their
        // context.
        if (top != null && topSidebar != null && getActivity() != null && !getActivity().isFinishing()) {
            vp_top.setCardData(mActivity, top, mActivity.tabIndex, mActivity.tabTitle, topSidebar.id, topSidebar.name);
        }

        if (bottom != null && getActivity() != null && !getActivity().isFinishing()) {
            new FunctionEntranceTemplet(getActivity(), mRlTopFunction, bottom, mActivity.tabIndex, mActivity.tabTitle, topSidebar.id, topSidebar.name);
        }

        // Each call builds a fresh layout manager and adapter, so pages loaded earlier are
        // discarded rather than merged.
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mActivity);
        recycler_skill.setLayoutManager(linearLayoutManager);
        mAdapter = new MultiItemTypeAdapter(mActivity);
        recycler_skill.setAdapter(mAdapter);
        // Without a list sidebar no item delegate is registered, and the column list is then
        // empty.
        if (sideBar != null) {
            mAdapter.addItemViewDelegate(new SkillTemplet(mActivity, false, mActivity.tabIndex, mActivity.tabTitle, sideBar.id, sideBar.name));
        }
        mAdapter.setmDatas(columns);
        mAdapter.notifyDataSetChanged();

        LoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both the search button and the search bar open the search screen with the current hint
        // word.
        switch (v.getId()) {
            case R.id.btn_search:
            case R.id.rl_search:
                Intent intent = new Intent(mActivity, SearchActivity.class);
                intent.putExtra("searchword", mSearchWord);
                startActivity(intent);
                break;
        }
    }

    // Snaps the app bar fully open or closed once a delayed scroll message arrives
    private class AppBarMsgHandler extends Handler {

        public static final int MSG_COLLAP = 1;
        public static final int MSG_EXPAND = 2;

        public AppBarMsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the fragment is detached, when resources and the
            // activity are no longer at hand.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_COLLAP:
                    int offset = (int) msg.obj;
                    Logger.d(TAG, " appbar set collap: " + offset);
                    // After an upward scroll the header collapses only past 150, otherwise it
                    // springs back open. For example, stopping at 200 collapses it and turns the
                    // status bar white; stopping at 80 reopens it.
                    if (offset > 150) {
                        appBarLayout.setExpanded(false, true);
                        statusbar_color = getResources().getColor(R.color.white);
                        StatusBarUtil.setColor(getActivity(), statusbar_color, 0);
                    } else {
                        appBarLayout.setExpanded(true, true);
                        statusbar_color = getResources().getColor(R.color.tab_selected);
                        StatusBarUtil.setColor(getActivity(), statusbar_color, 0);
                    }
                    //set collap
                    break;
                case MSG_EXPAND:
                    int offset2 = (int) msg.obj;
                    Logger.d(TAG, " appbar set expand: " + offset2);
                    // After a downward scroll the threshold is only 10, so almost any pull reopens
                    // the header: 40 expands it, 5 collapses it.
                    if (offset2 > 10) {
                        appBarLayout.setExpanded(true, true);
                        statusbar_color = getResources().getColor(R.color.tab_selected);
                        StatusBarUtil.setColor(getActivity(), statusbar_color, 0);
                    } else {
                        appBarLayout.setExpanded(false, true);
                        statusbar_color = getResources().getColor(R.color.white);
                        StatusBarUtil.setColor(getActivity(), statusbar_color, 0);
                    }
                    //set expand
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // No stored cursor means there is no next page, so the spinner is finished through
        // showMoreData(null) without a request.
        if (metaInfo == null || metaInfo.isEmpty()) {
            showMoreData(null);
            return;
        }

        mPresenter.loadMore(mActivity.tabIndex, siderbarID, metaInfo);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh reloads the whole tab, and showData then rebuilds the list from scratch.
        mPresenter.loadData(mActivity.tabIndex);
    }

}
