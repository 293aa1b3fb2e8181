/*
 * Builds the music home screen and keeps it in step with the user's soundbox. The presenter fills
 * it through the View callbacks: showData supplies a sidebar list whose type-5 entry feeds the
 * banner and function-entrance row, and whose other entries become ViewPager tabs; showSkill
 * supplies the hints rotated in the search box. Push messages, presenter callbacks and
 * PlayInfoUtils updates drive the bottom play bar, sharing the mFlag_play state with the play
 * button. An offset listener plus a delayed-message handler snap the app bar open or closed once
 * scrolling settles. onViewCreatedBaseFragment registers the EventBus subscriber, the play-info
 * listener and the hint timer, and onDestroyView removes all three.
 */
package com.ms.smartsoundbox.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.jaeger.library.StatusBarUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SoundBoxDidUpdateMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.detail.MusicDetailActivity;
import com.ms.smartsoundbox.detail.timing.MusicDetailTimeingActivity;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.SideBar;
import com.ms.smartsoundbox.entity.SideBarResult;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.content.ContentFragment;
import com.ms.smartsoundbox.music.content.ContentQQMusicFragment;
import com.ms.smartsoundbox.music.recycler.templet.FunctionEntranceTemplet;
import com.ms.smartsoundbox.music.search.SearchInputActivity;
import com.ms.smartsoundbox.play.PlayInfo;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.soundbox.SoundBoxActivity;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.DensityUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.web.WebViewActivity;
import com.ms.smartsoundbox.widget.AppBarStateChangeListener;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.SearchBehaivor;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.loopviewpager.LoopBannerLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐主界面，包含音乐的侧边栏分页列表
 **/
public class MusicFragment extends BaseLasyLoadFragment implements
        MusicFragmentContract.View, View.OnClickListener,OnRefreshListener
        , PlayInfoUtils.Listener {

    private String TAG = "MusicFragment";

    private View mRlSearch;
    private Button mBtnSearchTabbar;
    private HomaPageActivity mActivity;

    /**
     * Set only through setPresenter, which ignores null, so a presenter bound once stays bound.
     */
    private MusicFragmentContract.Presenter mPresenter;
    private RecyclerView mRvTabTitle;
    /**
     * Created once per view and reused by every initViewPager call. Its selection is changed by
     * tab clicks and page swipes, and its background and width are changed by the app bar
     * listener.
     */
    private TabAdapter mTabAdapter;
    private ViewPager vp_essence;
    /**
     * Kept so initViewPager can remove the previous listener before adding a new one. Without
     * this, each data reload would stack another listener and report every page change several
     * times.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    private LoopBannerLayout vp_top;
    private RecyclerView mRlTopFunction;

    //播放音箱快捷方式
    private RelativeLayout mLayoutBottom;
    private LinearLayout mLayoutPlay;
    private ImageView mIvBottomPlay;//播放
    private TextView mTvBottomMusicName;//音乐名
    private TextView mTvBottomMusicSinger;//歌手
    private RoundedImageView mRivBottomImage;//海报图

    /**
     * Local copy of the soundbox play state. It is set by push messages, parseStatus and the play
     * button after a successful command, and it decides whether the next button press sends 1
     * (after which the pause icon shows) or 0.
     */
    private boolean mFlag_play;//是否在播放
    /**
     * Loaded once and reused. It spins the poster while playing and is cleared when playback
     * stops.
     */
    private Animation mBottomAnimation;

    private RelativeLayout rl_top;

    private View mSoundBoxInfo;
    private ImageView mSounBoxAction;
    private TextView mSoundBoxName;

    private LinearLayout mLayoutNoDevice;

    /**
     * Null or empty until showSkill runs. Until then, both the rotating hint and its click handler
     * fall back to the built-in examples.
     */
    private List<Tile> mListSkill;//技能列表
    private TextSwitcher mTextSwitcher;
    /**
     * Set to null in onDestroyView, so startSkill creates a fresh one. A cancelled Timer cannot
     * accept new tasks.
     */
    private Timer mTimerSwitch;
    /**
     * Counts hint ticks without bound. It is read modulo the current list size, so with 4 hints a
     * count of 6 shows index 2.
     */
    private int curSwitch;

    /**
     * Passed as the "searchword" extra. It stays null until showSearchWord is called.
     */
    private String mSearchWord;

    /**
     * Index into the tab list, which excludes type-5 sidebars. It survives reloads, so a rebuilt
     * pager reopens the tab the user last had.
     */
    private int mSelectPosition = 0;
    /**
     * The non-type-5 sidebars in tab order, so a page index maps directly to its SideBar for click
     * reporting.
     */
    private List<SideBar> listLog;
    private View viewContent;

    private AppBarLayout appBarLayout;
    private View appBarLayoutParent;
    private View tabParent;
    private View mLayoutTopSearch;

    private SmartRefreshLayout refreshLayout;
    /**
     * Assigned only when initViewPager builds a QQ music tab. Its isParentExpand flag is kept
     * equal to the app bar's expanded state by both the listener and the handler.
     */
    private ContentQQMusicFragment mQQMusicFragment;

    /**
     * The soundbox version the current tab data was loaded for. onResume and onSoundBoxUpdate
     * compare against it to decide whether to reload.
     */
    private int mBoxVersionLoadData;

    /**
     * Last vertical offset seen while scrolling. It is reset to 0 in every settled state. Because
     * it is static, every instance of this fragment shares it.
     */
    private static int preDistance;
    /**
     * Reset to 0 when the bar collapses. The first SCROLLDOWN after that repaints the bar white
     * and sets it to 1, so the repaint happens once per collapse rather than on every offset
     * change.
     */
    private static int setTabTextFLAG;
    /**
     * Created at the end of onViewCreatedBaseFragment on the main looper.
     */
    private AppBarMsgHandler mAppBarMsgHandler;

    /**
     * Finishes app bar snapping. The state listener posts delayed messages that carry the offset,
     * and when one survives 50 ms unreplaced, this handler fully expands or collapses the bar and
     * mirrors the result into the QQ music tab.
     */
    private class AppBarMsgHandler extends Handler {
        public static final int MSG_COLLAP = 0x1;
        public static final int MSG_EXPAND = 0x2;

        public AppBarMsgHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case MSG_COLLAP:
                    int dist = (int) message.obj;
                    Logger.d(TAG, " appbar set collap: " + dist);
                    // A collapse request only collapses when the offset passed is above 150.
                    // Otherwise the bar springs back open: a scroll-up stopping at 200 collapses,
                    // one stopping at 120 reopens.
                    if (dist > 150) {
                        appBarLayout.setExpanded(false, true);
                        if (mQQMusicFragment != null) {
                            mQQMusicFragment.isParentExpand = false;
                        }
                    } else {
                        appBarLayout.setExpanded(true, true);
                        if (mQQMusicFragment != null) {
                            mQQMusicFragment.isParentExpand = true;
                        }
                    }
                    break;
                case MSG_EXPAND:
                    int distance = (int) message.obj;
                    Logger.d(TAG, " appbar set expand: " + distance);
                    // An expand request uses the much lower threshold of 10. A scroll-down
                    // stopping at 40 expands, while one stopping at 5 collapses again.
                    if (distance > 10) {
                        appBarLayout.setExpanded(true, true);
                        if (mQQMusicFragment != null) {
                            mQQMusicFragment.isParentExpand = true;
                        }
                    } else {
                        appBarLayout.setExpanded(false, true);
                        if (mQQMusicFragment != null) {
                            mQQMusicFragment.isParentExpand = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Settled states restyle the header. Expanded is white with the large search box, and
     * collapsed uses tab_selected with the tab-bar search button. Scroll states only schedule snap
     * messages for AppBarMsgHandler.
     */
    private AppBarStateChangeListener mAppBarStateListner = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout,
                                   State state, int verticalOffset) {

            int colorSelect = getResources().getColor(R.color.tab_selected);
            int colorNoSeelct = getResources().getColor(R.color.tab_normal);
            int colorWhite = getResources().getColor(R.color.white);
            int colorWhite_60 = getResources().getColor(R.color.white_60);

            // The tab row width becomes the screen width minus DensityUtil.dip2px of 56. The
            // collapsed branch subtracts 78 instead, leaving room for the search button it shows
            // beside the tabs.
            if (state == State.EXPANDED) {
                if (mQQMusicFragment != null) {
                    mQQMusicFragment.isParentExpand = true;
                }
                appBarLayoutParent.setBackgroundColor(colorWhite);
                tabParent.setBackgroundColor(colorWhite);
                mTabAdapter.setBackGround(true);
                mTabAdapter.setWidth(SearchBehaivor.getScreenWidth(mActivity)
                        - DensityUtil.dip2px(getContext(), 56));
                mBtnSearchTabbar.setVisibility(View.GONE);
                mLayoutTopSearch.setVisibility(View.VISIBLE);
                preDistance = 0;
            } else if (state == State.COLLAPSED) {
                if (mQQMusicFragment != null) {
                    mQQMusicFragment.isParentExpand = false;
                }
                // Arms the one-time white repaint for the next scroll down.
                setTabTextFLAG = 0;
                appBarLayoutParent.setBackgroundColor(colorSelect);
                tabParent.setBackgroundColor(colorSelect);
                mTabAdapter.setBackGround(false);
                mTabAdapter.setWidth(SearchBehaivor.getScreenWidth(mActivity)
                        - DensityUtil.dip2px(getContext(), 78));
                mBtnSearchTabbar.setVisibility(View.VISIBLE);
                mLayoutTopSearch.setVisibility(View.GONE);
                preDistance = 0;
            } else if (state == State.SCROLLDOWN) {
                // Repaints only on the first SCROLLDOWN after a collapse, then sets the flag so
                // later offsets skip it.
                if (setTabTextFLAG == 0) {
                    mTabAdapter.setBackGround(true);
                    appBarLayoutParent.setBackgroundColor(colorWhite);
                    tabParent.setBackgroundColor(colorWhite);
                    setTabTextFLAG = 1;
                }

                // An expand is already pending. A finger on screen cancels it and the user keeps
                // control. Otherwise the message is reposted only if the offset moved, so the snap
                // fires 50 ms after the last movement with the latest offset. An unchanged offset
                // leaves the pending message as is.
                if (mAppBarMsgHandler.hasMessages(mAppBarMsgHandler.MSG_EXPAND)) {
                    if (mActivity.isFingerTouch) {
                        Logger.d(TAG, " finger touch return expand");
                        mAppBarMsgHandler.removeMessages(mAppBarMsgHandler.MSG_EXPAND);
                        preDistance = verticalOffset;
                        return;
                    }
                    if (preDistance != verticalOffset) {
                        mAppBarMsgHandler.removeMessages(mAppBarMsgHandler.MSG_EXPAND);
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(mAppBarMsgHandler.MSG_EXPAND,
                                verticalOffset), 50);
                    }
                } else {
                    // With nothing pending, a snap is scheduled only when no finger is down, so
                    // snapping starts once the user has let go.
                    if (!mActivity.isFingerTouch) {
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(mAppBarMsgHandler.MSG_EXPAND,
                                verticalOffset), 50);
                    }
                }
                // Stored so the next event can tell whether the bar actually moved.
                preDistance = verticalOffset;
            } else if (state == State.SCROLLUP) {
                // Same debounce as the SCROLLDOWN branch, but for collapse messages.
                if (mAppBarMsgHandler.hasMessages(mAppBarMsgHandler.MSG_COLLAP)) {
                    if (mActivity.isFingerTouch) {
                        Logger.d(TAG, " finger touch return collap");
                        mAppBarMsgHandler.removeMessages(mAppBarMsgHandler.MSG_COLLAP);
                        preDistance = verticalOffset;
                        return;
                    }
                    if (preDistance != verticalOffset) {
                        mAppBarMsgHandler.removeMessages(mAppBarMsgHandler.MSG_COLLAP);
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(mAppBarMsgHandler.MSG_COLLAP,
                                verticalOffset), 50);
                    }
                } else {
                    if (!mActivity.isFingerTouch) {
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(mAppBarMsgHandler.MSG_COLLAP,
                                verticalOffset), 50);
                    }
                }
                preDistance = verticalOffset;
            } else {
                mBtnSearchTabbar.setVisibility(View.INVISIBLE);
                mLayoutTopSearch.setVisibility(View.VISIBLE);
                preDistance = 0;
            }
        }
    };

    /**
     * 下拉刷新回调
     * 刷新需要从网络重新拉取信息，顶部和侧边栏信息等
     **/
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh only reloads when a presenter is bound. The spinner is stopped by showData
        // calling finishRefresh when the sidebar data comes back.
        if (mPresenter != null) {
            mPresenter.start();
            mPresenter.loadBaby();
            // Reloads the sidebar data for the hosting activity's current tab index, which
            // showData later turns into banner, entrances and tabs.
            mPresenter.loadData(mActivity.tabIndex);

            // The account sync and soundbox refresh run on a pool thread. Only the resulting
            // showBoxInfo call is posted back to the UI thread.
            ThreadPoolFactory.getPool().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            //用户信息
                            QQAccountManager.getInstance(mActivity).syndQQMusicLoginInfo();
                            //音箱状态
                            if (SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                                // A bound box is refreshed with refreshBoxInfo, and an unbound
                                // state tries getSoundBoxInfo. In both cases, showBoxInfo reruns
                                // only when the call returns true and the fragment still has an
                                // activity.
                                if (AiotMgr.getInstance(mActivity).refreshBoxInfo()) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showBoxInfo();
                                            }
                                        });
                                    }
                                }
                            } else {
                                if (AiotMgr.getInstance(getActivity()).getSoundBoxInfo()) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showBoxInfo();
                                            }
                                        });
                                    }
                                }
                            }

                        }
                    }
            );


        }
    }

    /**
     * Fragment加载过来
     **/
    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        // Registered before anything else. onDestroyView unregisters it, so push messages only
        // arrive while the view exists.
        EventBus.getDefault().register(this);
        // The cast means this fragment must be hosted by HomaPageActivity. Its tabIndex, tabTitle
        // and isFingerTouch fields are read throughout.
        mActivity = (HomaPageActivity) getActivity();
        this.viewContent = view;

        appBarLayout = view.findViewById(R.id.appbar);
        // Every offset change of the app bar now goes through mAppBarStateListner, which styles
        // the header and schedules snapping.
        appBarLayout.addOnOffsetChangedListener(mAppBarStateListner);

        appBarLayoutParent = view.findViewById(R.id.tab_essence_parent);
        tabParent = view.findViewById(R.id.tab_parent);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        mLayoutTopSearch = view.findViewById(R.id.layout_top_soundbox);
        mRlSearch = view.findViewById(R.id.rl_search);
        mRlSearch.setOnClickListener(this);
        mBtnSearchTabbar = (Button) view.findViewById(R.id.btn_search);
        mBtnSearchTabbar.setOnClickListener(this);

        mRvTabTitle = (RecyclerView) view.findViewById(R.id.rv_tab_title);
        // Created here but only attached to mRvTabTitle in initViewPager, once tab data exists.
        mTabAdapter = new TabAdapter(mActivity);

        vp_essence = (ViewPager) view.findViewById(R.id.vp_essence);

        vp_top = (LoopBannerLayout) view.findViewById(R.id.vp_top);

        mRlTopFunction = (RecyclerView) view.findViewById(R.id.tl_top_function);
        rl_top = view.findViewById(R.id.rl_music_top);

        mSoundBoxInfo = view.findViewById(R.id.soundbox_info);
        mSoundBoxInfo.setOnClickListener(this);
        mSounBoxAction = view.findViewById(R.id.soundbox_action);
        mSoundBoxName = view.findViewById(R.id.soundbox_name);

        view.findViewById(R.id.btn_search_top).setOnClickListener(this);

        //音箱快捷播放菜单
        mLayoutBottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        mLayoutPlay = (LinearLayout) view.findViewById(R.id.layout_play);
        mLayoutPlay.setOnClickListener(this);
        mRivBottomImage = (RoundedImageView) view.findViewById(R.id.riv_bottom_image);
        mTvBottomMusicName = (TextView) view.findViewById(R.id.tv_bottom_music_name);
        mTvBottomMusicSinger = (TextView) view.findViewById(R.id.tv_bottom_music_singer);
        mIvBottomPlay = (ImageView) view.findViewById(R.id.iv_bottom_play);
        mIvBottomPlay.setOnClickListener(this);
        mLayoutNoDevice = (LinearLayout) view.findViewById(R.id.layout_nodevice);
        mTextSwitcher = (TextSwitcher) view.findViewById(R.id.textSwitcher);

        //创建Presenter并绑定到本Fragment
        new MusicFragmentPresenter(this).start();

        // The rotation is loaded once per instance. The linear interpolator keeps the spin at a
        // constant speed instead of easing at each cycle.
        if (mBottomAnimation == null) {
            mBottomAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
            //添加旋转动画，旋转速度是匀速
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            //表示旋转动画的变化速率——匀速
            mBottomAnimation.setInterpolator(linearInterpolator);
        }
        // Records the version the upcoming loadData call uses. Later version checks compare
        // against it.
        mBoxVersionLoadData = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();

        // The initial loads run only if the new presenter has bound itself through setPresenter.
        if (mPresenter != null) {
            mPresenter.loadPlayStatus(mActivity);
            mPresenter.loadBaby();
            mPresenter.loadSkill();//加载技能
            mPresenter.loadData(mActivity.tabIndex);
        }
        // Bound to the main looper so delayed snap messages run on the UI thread, where
        // appBarLayout can be changed.
        mAppBarMsgHandler = new AppBarMsgHandler(Looper.getMainLooper());
        // onDestroyView removes this listener. Until then, runPlay receives play info updates.
        PlayInfoUtils.getInstance().addListener(this);
        showBoxInfo();
        startSkill();
        // The play bar starts hidden. It only appears once a status or play info says the box is
        // playing and online.
        showPlayView(false);
    }

    /**
     * Picks one of three headers. With no bound box, it shows a bind prompt at full opacity and
     * hides the play bar. A bound online box shows its name at full opacity. A bound offline box
     * shows the name with an offline suffix at 60% opacity and hides the play bar.
     */
    private void showBoxInfo() {
        //未绑定音箱
        if (SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist() == false) {
            mSoundBoxInfo.setAlpha(1f);
            mSounBoxAction.setImageResource(R.drawable.ic_binding);
            mSoundBoxName.setText(R.string.bind_my_soundbox);
            showPlayView(false);
        } else {
            boolean isOnline = SmartHomeMgrJhl.getInstance(getActivity()).isOnline;
            mSounBoxAction.setImageResource(R.drawable.ic_voice_box);
            if (isOnline) {
                mSoundBoxInfo.setAlpha(1f);
                mSoundBoxName.setText(SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxName());
            } else {
                showPlayView(false);
                mSoundBoxInfo.setAlpha(0.6f);
                mSoundBoxName.setText(SmartHomeMgrJhl.getInstance(getActivity()).
                        getSoundBoxName() + "(已离线)");
            }
        }
    }


    @Override
    public boolean isActive() {
        // True only while the fragment is added to an activity.
        return isAdded();
    }

    /**
     * 绑定Presenter
     **/
    @Override
    public void setPresenter(MusicFragmentContract.Presenter presenter) {
        // A null presenter is ignored, so an earlier binding is never cleared.
        if (presenter == null) {
            return;
        }
        Logger.d(TAG, "setPresenter == " + presenter);
        this.mPresenter = presenter;
    }

    /**
     * 解析业务数据中的播放状态
     **/
    @Override
    public void parseStatus(DevStatusMsg msg) {
        Logger.d(TAG, "msg= " + (msg == null));
        if (msg == null) {
            return;
        }
        //0x01:正在播放
        int play_status = msg.getStatusValue(
                SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);

        Logger.d(TAG, "play status " + play_status);
        // Only 0x01 counts as playing, and every other value is treated as stopped. The playing
        // branch also shows the bar and enables the button. The stopped branch only resets the
        // flag, icon and spin, and leaves the bar visible. Both run through runOnUiThread, so this
        // method can be called from any thread.
        if (play_status == 0x01) {
            mActivity.runOnUiThread(() -> {
                mFlag_play = true;
                showPlayView(true);
                setButtonPlayStatus(true);

                mIvBottomPlay.setBackgroundResource(R.drawable.ic_pause);
                //开启动画
                mRivBottomImage.startAnimation(mBottomAnimation);

            });
        } else {
            mActivity.runOnUiThread(() -> {
                mFlag_play = false;
                mIvBottomPlay.setBackgroundResource(R.drawable.ic_play_all);
                // 清除动画
                mRivBottomImage.clearAnimation();
            });
        }
    }

    /**
     * 显示搜索词
     **/
    @Override
    public void showSearchWord(String keyword) {
        // Only stored. It is used when a search screen is opened from onClick.
        this.mSearchWord = keyword;
    }

    /**
     * 显示播放状态
     **/
    @Override
    public void showPlayStatus(boolean show) {
        // A show request while the box is offline turns into a toast and a hidden bar. In TV
        // companion mode, the bar is shown and a toast is added.
        if (show) {
            if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
                showPlayView(false);
                return;
            }
            showPlayView(true);
            if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
                ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
            }
        } else {
            showPlayView(false);
        }
    }

    @Override
    public void showData(SideBarResult sideBarResult) {
        // Called before any check, so pull-to-refresh ends even when the result is null, empty or
        // throws.
        refreshLayout.finishRefresh();
        if (sideBarResult == null) {
            Logger.e(TAG, "音乐列表 is null");
            return;
        }

        try {
            List<SideBar> sideBarList = sideBarResult.sideBar;
            // An empty or missing list changes nothing, and the previous tabs stay on screen.
            if (sideBarList == null || sideBarList.isEmpty()) {
                Logger.d(TAG, "数据异常");
                return;
            }

            //找出轮播卡片和功能入口
            SideBar sideBar = null;
            Column columnBanner = null;
            Column columnTemplet = null;
            // Only the first type-5 sidebar is used, and the loop breaks after it. Among its
            // columns, the last one with templateId 5605 becomes the banner and the last with 5608
            // becomes the function entrances. A type-5 bar without columns leaves both null.
            for (SideBar bar : sideBarList) {
                if (bar.type != 5) {
                    continue;
                }
                sideBar = bar;
                List<Column> columns = bar.columns;
                if (columns == null || columns.isEmpty()) {
                    break;
                }

                for (Column sidebarColumn : columns) {

                    if (sidebarColumn.templateId == 5605) {
                        columnBanner = sidebarColumn;
                    } else if (sidebarColumn.templateId == 5608) {
                        columnTemplet = sidebarColumn;
                    }
                }
                break;
            }

            // The banner also receives the tab and sidebar ids and names as context, alongside the
            // column's cards.
            if (columnBanner != null) {
                vp_top.setCardData(mActivity, columnBanner,
                        mActivity.tabIndex,
                        mActivity.tabTitle,
                        sideBar.id,
                        sideBar.name);
            }

            if (columnTemplet != null && sideBar != null) {
                // Constructed only for its effect on mRlTopFunction. The instance is not kept.
                new FunctionEntranceTemplet(getActivity(), mRlTopFunction, columnTemplet,
                        mActivity.tabIndex,
                        mActivity.tabTitle,
                        sideBar.id,
                        sideBar.name);
            }

            // Receives the whole list. initViewPager itself skips the type-5 entry.
            initViewPager(sideBarList);

        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, which can leave the banner,
            // entrances or tabs from the previous load.
            e.printStackTrace();
        }

    }

    /**
     * ===========================加载Skill技能，show出来==============================
     **/
    private void startSkill() {
        // Fallback hints, used whenever mListSkill is null or empty.
        final ArrayList<String> listEg = new ArrayList<String>();
        listEg.add(getResources().getString(R.string.skill_eg1));
        listEg.add(getResources().getString(R.string.skill_eg2));
        listEg.add(getResources().getString(R.string.skill_eg3));
        listEg.add(getResources().getString(R.string.skill_eg4));

        // The switcher asks this factory for its child TextViews. Each child gets the same click
        // logic, which reads the hint currently shown.
        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(mActivity);
                textView.setTextColor(getResources().getColor(R.color.text_black));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(layoutParams);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListSkill == null || mListSkill.isEmpty()) {
                            return;
                        }
                        //当前显示的技能与轮播计数对应
                        Tile tile = mListSkill.get(curSwitch % mListSkill.size());
                        String typeCode = tile.typeCode;
                        // Only typeCode "8002" with a non-empty h5Url opens WebViewActivity.
                        // "19002" and any other code make the click do nothing.
                        switch (typeCode) {
                            case "19002"://原生功能
                                break;
                            case "8002"://H5跳转
                                String h5Url = tile.h5Url;
                                if (h5Url == null || h5Url.isEmpty()) {
                                    return;
                                }
                                Intent in = new Intent(mActivity, WebViewActivity.class);
                                in.putExtra("useBaseUrl", true);
                                in.putExtra("Url", h5Url);
                                in.putExtra("gone back", false);
                                startActivity(in);
                                break;
                        }

                    }
                });

                return textView;
            }
        });


        // Sets a first hint immediately, because the timer's first switch only comes after 5
        // seconds.
        if (mListSkill == null || mListSkill.isEmpty()) {
            mTextSwitcher.setText(listEg.get(0));
        } else {
            mTextSwitcher.setText(mListSkill.get(0).showInfo.title);
        }


        if (mTimerSwitch == null) {
            mTimerSwitch = new Timer();
        }

        // Ticks every 5 seconds after a 5-second delay. curSwitch is bumped on the timer thread,
        // and the text is chosen on the UI thread. With the 4 fallback hints, the third tick gives
        // 3 % 4 = 3, the last example.
        mTimerSwitch.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        curSwitch++;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListSkill == null || mListSkill.isEmpty()) {
                                    mTextSwitcher.setText(listEg.get(curSwitch % listEg.size()));
                                } else {
                                    mTextSwitcher.setText(mListSkill.get(curSwitch % mListSkill.size()).showInfo.title);
                                }
                            }
                        });
                    }
                }, 5000, 5000);
    }


    @Override
    public void showSkill(List<Tile> listSkill) {
        // Only stored. The rotating hint switches to this list on the next timer tick, not
        // immediately.
        mListSkill = listSkill;
    }

    /**
     * ===========tab加载 侧边栏===============================
     **/
    public void initViewPager(List<SideBar> sideBar) {
        // Null is ignored. An empty list still runs and leaves the pager with no pages.
        if (sideBar == null) {
            return;
        }
        mRvTabTitle.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mRvTabTitle.setAdapter(mTabAdapter);
        List<Fragment> fragments = new ArrayList<Fragment>();
        ArrayList<String> titles = new ArrayList<String>();
        int tabSize = sideBar.size();
        listLog = new ArrayList<>();
        // Type-5 bars are skipped, so titles, fragments and listLog stay index-aligned with the
        // pager.
        for (int i = 0; i < tabSize; i++) {
            SideBar bar = sideBar.get(i);
            if (bar.type == 5) {
                continue;
            }
            listLog.add(bar);
            // When the box version is at least ver_qq_kukong and the sidebar name contains "QQ音乐",
            // the tab gets a fixed "QQ音乐" title and a new ContentQQMusicFragment, which replaces
            // any earlier mQQMusicFragment. Every other bar gets a ContentFragment carrying its
            // id, name and metaInfo.
            if (SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion()
                    >= VersionConstants.ver_qq_kukong && bar.name != null && bar.name.contains("QQ音乐")) {
                titles.add("QQ音乐");
                mQQMusicFragment = new ContentQQMusicFragment();
                fragments.add(mQQMusicFragment);
            } else {
                titles.add(bar.name);
                ContentFragment contentFragment = new ContentFragment().setId(mActivity.tabIndex, mActivity.tabTitle,
                        bar.id,
                        bar.name, bar.metaInfo);
                fragments.add(contentFragment);
            }
        }
        mTabAdapter.setDataList(titles);
        // Restores the remembered tab before the pager is rebuilt.
        mTabAdapter.setSelect(mSelectPosition);
        mTabAdapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, String title, int position) {
                // Clicking the current tab does nothing. Otherwise, the page switch also triggers
                // onPageSelected, which repeats the selection and reports the click.
                if (vp_essence.getCurrentItem() != position) {
                    vp_essence.setCurrentItem(position);
                    mSelectPosition = position;
                    mTabAdapter.setSelect(position);
                }
            }
        });

        // A new adapter over the child fragment manager is built on every load, replacing the
        // previous pages.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), titles, fragments);
        vp_essence.setAdapter(fragmentAdapter);
        vp_essence.setCurrentItem(mSelectPosition);


        if (mPageChangeListener != null) {
            vp_essence.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes listLog, which holds the same bars in the same order as the
                // pages.
                SideBar bar = listLog.get(position);
                LogReportManager.getInstance().postSiderBatClick(
                        mActivity.tabIndex,
                        mActivity.tabTitle,
                        bar.id,
                        bar.name
                );
                mTabAdapter.setSelect(position);
                mSelectPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        vp_essence.addOnPageChangeListener(mPageChangeListener);

    }


    /**
     * 点击事件
     **/
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            case R.id.soundbox_info:
                // With no bound box, the setup flow opens with FROM_WHERE "setting". Otherwise,
                // the soundbox screen opens.
                if (SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist() == false) {
                    intent = new Intent(getActivity(), SetupSoundboxActivity.class);
                    intent.putExtra("FROM_WHERE", "setting");
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), SoundBoxActivity.class);
                    intent.putExtra("title", "小聚音箱").putExtra("tag", "soundbox");
                    startActivity(intent);
                }
                break;
            case R.id.btn_search_top:
            case R.id.btn_search:
            // All three search entry points open the same input screen, seeded with the last
            // keyword the presenter supplied.
            case R.id.rl_search:
                //搜索
                intent = new Intent(mActivity, SearchInputActivity.class);
                intent.putExtra("searchword", mSearchWord);
                startActivity(intent);
                break;

            case R.id.layout_play://播放详情界面
                // With no bound box, a dialog is shown instead of the detail screen. The check is
                // skipped when the activity is missing or finishing.
                if (mActivity!=null && !mActivity.isFinishing()){
                    if (SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                }

                int sboxversion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
                // && binds tighter than ||. The timing detail screen opens for versions strictly
                // between ver_migu_baby and ver_qq_kukong, or at least ver_qq_002. Every other
                // version gets MusicDetailActivity.
                if (sboxversion > VersionConstants.ver_migu_baby &&
                        sboxversion < VersionConstants.ver_qq_kukong ||
                        sboxversion >= VersionConstants.ver_qq_002) {
                    intent = new Intent(mActivity, MusicDetailTimeingActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mActivity, MusicDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_bottom_play://播放暂停
                // The flag, icon and spin change only when postCmd returns true, so a failed
                // command leaves the UI showing the old state.
                if (!mFlag_play) {
                    if (mPresenter.postCmd(mActivity, CtrCmd.CTR_CMD_ID.SET_PLAYSTATE, 1)) {
                        mFlag_play = true;
                        mIvBottomPlay.setBackgroundResource(R.drawable.ic_pause);
                        //开启动画
                        mRivBottomImage.startAnimation(mBottomAnimation);
                    }

                } else {
                    if (mPresenter.postCmd(mActivity, CtrCmd.CTR_CMD_ID.SET_PLAYSTATE, 0)) {
                        mFlag_play = false;
                        // 清除动画
                        mRivBottomImage.clearAnimation();
                        mIvBottomPlay.setBackgroundResource(R.drawable.ic_play_all);
                    }

                }
                break;
        }
    }



    /**
     * 订阅音箱状态
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage pushMessage) {

        // EventBus delivers this on the main thread, so the runOnUiThread calls below run at once
        // rather than being queued.
        BaseContentMessage content = pushMessage.getContentMessage();
        if (content instanceof DevStatusMsg) {
            DevStatusMsg devStatus = (DevStatusMsg) content;

            int play_status = devStatus.getStatusValue(
                    SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
            //0x01:正在播放
            Logger.d(TAG, "play status " + play_status);
            // Same handling as parseStatus, followed by the playability check on the content
            // slots.
            if (play_status == 0x01) {
                mActivity.runOnUiThread(() -> {
                    mFlag_play = true;
                    setButtonPlayStatus(true);
                    showPlayView(true);
                    mIvBottomPlay.setBackgroundResource(R.drawable.ic_pause);
                    //开启动画
                    mRivBottomImage.startAnimation(mBottomAnimation);

                });
            } else {
                mActivity.runOnUiThread(() -> {
                    mFlag_play = false;
                    mIvBottomPlay.setBackgroundResource(R.drawable.ic_play_all);
                    // 清除动画
                    mRivBottomImage.clearAnimation();
                });
            }

            checkPlayingID(devStatus);

        } else if ((content instanceof WifiStateMsg)) {
            WifiStateMsg wifiStateMsg = (WifiStateMsg) content;
            // Any online status other than "1" hides the play bar. "1" leaves it unchanged.
            if (!"1".equals(wifiStateMsg.getOnlineStats())) {
                showPlayView(false);
            }
        }

        // Runs for every push message, whatever its content type, so the header's bound, online
        // and name state stays current.
        showBoxInfo();
    }


    /**
     * 音箱更新
     **/
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSoundBoxUpdate(SoundBoxDidUpdateMsg msg) {
        // ThreadMode.ASYNC delivers this off the main thread, which is why the header update is
        // posted with runOnUiThread.
        Logger.i(TAG,
                " onSoundBoxUpdate  " + mBoxVersionLoadData + " " + msg.newVersion);
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // Reloads unless both the old and new versions equal the loaded one. For example,
            // loaded 5 with old 5 and new 6 reloads and stores 6, while 5/5/5 does not. The stored
            // version changes only when a reload starts.
            if (mBoxVersionLoadData != msg.oldVersion || mBoxVersionLoadData != msg.newVersion) {
                if (mPresenter != null) {
                    mPresenter.loadData(mActivity.tabIndex);
                    mBoxVersionLoadData = msg.newVersion;
                }
            }
            // The header is refreshed even when no reload was needed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBoxInfo();
                }
            });

        }
    }


    /**
     * Checks nine status slots plus status_length from the variable part. Each slot reading -1
     * shows its own toast, so several unsupported slots give several toasts.
     */
    private void checkPlayingID(DevStatusMsg devStatus) {
        checkCanPlay(devStatus.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_radio4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album_one4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_music4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album_one4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_music4));

        checkCanPlay(devStatus
                .getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album4));

        checkCanPlay(devStatus.
                getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album_one4));

        if (devStatus.getVariableObj() != null) {
            int status_length = devStatus.getVariableObj().status_length;
            checkCanPlay(status_length);
        }
    }

    /**
     * Only -1 counts as unplayable. In TV companion mode it is ignored silently. Otherwise, a
     * not-supported toast is shown if an activity is attached.
     */
    private void checkCanPlay(int value) {
        if (value == -1) {
            if (SmartHomeMgrJhl.getInstance(getActivity()).isTvCompanionModle) {
            } else {
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity(), "暂不支持播放资源");
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music;
    }

    /**
     * The presenter's loading and error callbacks have no visible effect here. Pull-to-refresh and
     * showData's finishRefresh are the only progress feedback.
     */
    @Override
    public void showLoading(String tip) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String errorMessage, View.OnClickListener retryClickListener) {

    }

    @Override
    public void showNetError(View.OnClickListener onClickListener) {

    }


    /**
     * Does nothing. All first loading happens in onViewCreatedBaseFragment instead.
     */
    @Override
    protected void onLazyLoad() {

    }

    private void showPlayView(boolean show) {
        // Showing also requires the box to be online, so show=true for an offline box still shows
        // the no-device layout. A blank name is replaced with the "音频" placeholder.
        if (show && SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
            mLayoutPlay.setVisibility(View.VISIBLE);
            mLayoutNoDevice.setVisibility(View.GONE);
            String nameString = mTvBottomMusicName.getText().toString().trim();
            if (nameString == null || nameString.isEmpty()) {
                mTvBottomMusicName.setText("音频");
            }
        } else {
            mLayoutPlay.setVisibility(View.GONE);
            mLayoutNoDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void runPlay(boolean show, PlayInfo info) {
        Logger.d(TAG, "playinfo");
        if (mActivity == null) {
            return;
        }

        // An offline box hides the bar and ignores the info.
        if (SmartHomeMgrJhl.getInstance(mActivity).isOnline == false) {
            showPlayView(false);
            return;
        }

        // Null info while mFlag_play is set shows a generic entry: placeholder name, blank singer
        // and default poster. When not playing, the button is disabled and the bar hidden.
        if (info == null) {
            mActivity.runOnUiThread(() -> {
                if (mFlag_play) {
                    setButtonPlayStatus(true);
                    mTvBottomMusicSinger.setText("");
                    mTvBottomMusicName.setText("音频");
                    GlideUtils.getInstance().glideLoad(mActivity, null, mRivBottomImage,
                            R.drawable.pic_default_poster,
                            R.drawable.pic_default_poster);
                } else {
                    setButtonPlayStatus(false);
                    showPlayView(false);
                }
            });
            return;
        }
        //正在播放
        mActivity.runOnUiThread(() -> {
            // Online state is read again when the runnable actually runs. An offline box dims the
            // button but still updates the texts and poster.
            if (SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                showPlayView(true);
                setButtonPlayStatus(true);
            } else {
                //离线
                setButtonPlayStatus(false);
            }

            String name = info.getMusicName();
            String singer = info.getMusicSinger();
            String poster = info.getPosterUrl();

            // An empty or null singer hides the singer line instead of leaving a blank row.
            if (singer != null && !singer.isEmpty()) {
                mTvBottomMusicSinger.setVisibility(View.VISIBLE);
            } else {
                mTvBottomMusicSinger.setVisibility(View.GONE);
            }
            mTvBottomMusicSinger.setText(singer);
            mTvBottomMusicName.setText(name);
            // pic_default_poster is passed for both drawable arguments, and the poster URL may be
            // null.
            GlideUtils.getInstance().glideLoad(mActivity, poster, mRivBottomImage,
                    R.drawable.pic_default_poster,
                    R.drawable.pic_default_poster);
        });
    }

    /**
     * 设置播放按钮状态
     **/
    private void setButtonPlayStatus(boolean canPlay) {
        // Disabling blocks clicks, and the 0.6 alpha shows the button is inactive.
        mIvBottomPlay.setEnabled(canPlay);
        if (canPlay) {
            mIvBottomPlay.setAlpha(1f);
        } else {
            mIvBottomPlay.setAlpha(0.6f);
        }

    }


    /**
     * Fragment Destroy,在此取消EventBus
     **/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the EventBus registration, the play info listener and the hint rotation added
        // when the view was created, so no callbacks reach a destroyed view.
        EventBus.getDefault().unregister(this);
        PlayInfoUtils.getInstance().removeListener(this);
        if (mTimerSwitch != null) {
            // Stops the hint rotation. Nulling the field lets a later startSkill create a new
            // Timer, since a cancelled one rejects new tasks.
            mTimerSwitch.cancel();
            mTimerSwitch = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, restoring a visible system UI and a tab_selected status bar in
        // case another screen changed them.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.tab_selected), 0);

        showBoxInfo();

        if (mPresenter != null) {
            // Asks the presenter to sync box status. If the box version changed since the last
            // load, the tab data is reloaded and the new version recorded.
            mPresenter.syncBoxStatus(mActivity);

            if (mBoxVersionLoadData != SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion()) {
                mPresenter.loadData(mActivity.tabIndex);
                mBoxVersionLoadData = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
            }
        }
    }



}
