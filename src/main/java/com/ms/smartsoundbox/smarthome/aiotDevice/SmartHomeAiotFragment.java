/*
 * Runs the smart-home screen: a collapsing app bar with an optional banner, a row of room tabs
 * over a ViewPager of per-room device pages, and buttons and a popup menu that open the add-device
 * screens. onResume asks the presenter for the banner, the room list, the bound device list and
 * the device abilities, and the presenter answers through showViewPager, showRoomList, showData
 * and updateAlibity. Those callbacks rebuild the tabs or forward mHomeId and mAbility to the room
 * page at currentShowPosition. An AppBarMsgHandler on the main looper snaps the app bar open or
 * closed once scrolling settles, and SignonManager login changes trigger a device list reload.
 */
package com.ms.smartsoundbox.smarthome.aiotDevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ability.AbilityResp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.TabAdapter;
import com.ms.smartsoundbox.smarthome.PopupMenuView;
import com.ms.smartsoundbox.smarthome.SmartHomeFragment;
import com.ms.smartsoundbox.smarthome.SmartHomeFragmentContract;
import com.ms.smartsoundbox.smarthome.SmartHomeFragmentPresenter;
import com.ms.smartsoundbox.smarthome.aiot.IOTMainActivity;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;
import com.ms.smartsoundbox.smarthome.infraredDevice.AddInfraredDeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.DensityUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.AppBarStateChangeListener;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.loopviewpager.LoopBannerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, the click target for the add buttons and a SignonManager account
 * listener at the same time.
 */
public class SmartHomeAiotFragment extends BaseLasyLoadFragment implements View.OnClickListener, SmartHomeFragmentContract.View, SignonManager.AccountCallBack {

    /**
     * Last distance seen by the scroll listener, compared with the next event to tell whether the
     * app bar is still moving; static, so it is shared by every instance.
     */
    private static int preDistance = 0;

    private String TAG = SmartHomeAiotFragment.class.getSimpleName();
    /**
     * Index of the selected room page; static, so it survives a new instance or view and is
     * restored by setCurrentItem in showRoomList.
     */
    private static int currentShowPosition = 0;

    private AppBarMsgHandler mAppBarMsgHandler;
    private SmartHomeFragmentContract.Presenter mPresenter;
    private LoopBannerLayout vp_top;
    private RecyclerView mTabTitles;
    private ViewPager mTabContents;
    private AppBarLayout mAppBar;
    private HomaPageActivity mActivity;
    private TextView tv_title;
    private PopupMenuView mPopupMenu;
    private View mAlphaView;
    private View mSmartHome, mApplianceControl, mInProgressView;
    private View mAddNonSmartHomeBtn;
    private List<String> mMenuList;
    private AbilityResp mAbility;
    private List<Fragment> mFragmentList = null;
    /**
     * Title of the first tab and the room name used to read the cached list of all devices in
     * onResume.
     */
    public  static final String ALL_DEVICES_ROOM = "全部设备";
    /**
     * Null or empty while rooms are not loaded; onResume then requests them and showLoading shows
     * the spinner.
     */
    private List<Room> mRoomList = null;
    /**
     * Non-null once a banner with tiles has been shown, which stops onResume from requesting it
     * again.
     */
    private Column mViewPagerContent = null;
    private View mListParent, topBar;
    /**
     * Passed to every room page refresh; set both by showDeviceList and by the room-id form of
     * showData.
     */
    private long mHomeId;
    /**
     * Pixel size of 15dp, used as a negative top margin only while the banner is visible.
     */
    private int mListParenMagrinTop;
    /**
     * Ensures the tab spacing decoration is added once per tab RecyclerView; reset in
     * onViewCreatedBaseFragment because a new view brings a new RecyclerView.
     */
    private Boolean mDecoderAdded = false;
    /**
     * Kept so showRoomList can remove the old listener before adding a new one; otherwise each
     * room reload would stack listeners and every page change would refresh and load several
     * times.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = null;

    @Override
    public void setPresenter(Object presenter) {
        if (presenter == null && (presenter instanceof SmartHomeFragmentContract.Presenter)) return;
        Logger.d(TAG, "setPresenter == " + presenter);
        // The cast needs a SmartHomeFragmentContract.Presenter; mPresenter stays null until this
        // runs, and every load in this class checks it first.
        mPresenter = (SmartHomeFragmentContract.Presenter) presenter;
    }
    @Override
    public void changeSingon() {
        // Only a login triggers a reload of the bound device list; a logout changes nothing here.
        if(SignonManager.getInstance().isLogin()){
            if(mPresenter != null && mPresenter != null){
               mPresenter.loadData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST);
            }
        }
    }

    @Override
    public void changeCustomInfo() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so delayed snap messages run on the UI thread, where mAppBar
        // may be changed.
        mAppBarMsgHandler = new AppBarMsgHandler(Looper.getMainLooper());
        // The host must be HomaPageActivity, since its isFingerTouch, tabIndex and tabTitle fields
        // are read later.
        mActivity = (HomaPageActivity) getActivity();
        // Paired with removeCallback in onDestroy so SignonManager stops calling this fragment
        // once it is destroyed.
        SignonManager.getInstance().addCallBack(this);
        // Dark status bar icons, matching the white status bar color set next.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SignonManager.getInstance().removeCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smarthome_aiot;
    }

    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        vp_top = view.findViewById(R.id.vp_top);
        mAlphaView = view.findViewById(R.id.alpha_view);
        mListParent = view.findViewById(R.id.menu_container);
        // The banner stays hidden until showViewPager receives a column with tiles.
        vp_top.setVisibility(View.GONE);
        mAppBar = view.findViewById(R.id.appbar);
        mAppBar.addOnOffsetChangedListener(mAppBarStateListner);

        mListParenMagrinTop = DensityUtil.dip2px(getActivity(), 15);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListParent.getLayoutParams();
        // Zero margins match the hidden-banner layout; showViewPager switches to a negative top
        // margin when a banner appears.
        params.setMargins(0, 0, 0, 0);
        mListParent.setLayoutParams(params);

        tv_title = view.findViewById(R.id.curr_home_name);
        tv_title.setText("智能家居");
        // Both add buttons are handled in onClick by their view ids.
        view.findViewById(R.id.layout_add_smartdevice).setOnClickListener(this);
        view.findViewById(R.id.layout_add_infradevice).setOnClickListener(this);
        mTabTitles = view.findViewById(R.id.tab_title);
        mTabTitles.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mDecoderAdded = false;
        mRoomList = null;   // a new view has empty tabs: onResume loads the rooms into it
        mViewPagerContent = null;   // and a hidden banner: onResume loads it again
        mTabContents = view.findViewById(R.id.tab_content);

        initPopWindow();
        // The presenter is built with this view; mPresenter is only set through setPresenter.
        new SmartHomeFragmentPresenter(this, getActivity());
        mSmartHome = view.findViewById(R.id.smart_home);
        // The three panels start invisible; only the smart-home panel is shown at the end of this
        // method, and the progress view waits for showLoading.
        mSmartHome.setVisibility(View.INVISIBLE);
        mApplianceControl = view.findViewById(R.id.appliance_control);
        mApplianceControl.setVisibility(View.INVISIBLE);
        mInProgressView = view.findViewById(R.id.in_progress);
        mInProgressView.setVisibility(View.INVISIBLE);

        topBar = view.findViewById(R.id.top_bar);
        View addBtn = view.findViewById(R.id.add_smart_appliance);
        addBtn.setOnClickListener(this);
        mAddNonSmartHomeBtn = view.findViewById(R.id.add_nonsmart_appliance);
        mAddNonSmartHomeBtn.setOnClickListener(this);

        mApplianceControl.setVisibility(View.INVISIBLE);
        topBar.setBackgroundResource(R.drawable.bg_bottom_line);
        mSmartHome.setVisibility(View.VISIBLE);
    }


    // Debounces app bar scrolling: after a short delay without finger touch, snaps it open or closed
    private AppBarStateChangeListener mAppBarStateListner = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state, int abs) {
            // Settled states do nothing, so a snap message already queued still fires.
            if (state == AppBarStateChangeListener.State.EXPANDED || state == AppBarStateChangeListener.State.COLLAPSED) {

            } else if (state == AppBarStateChangeListener.State.SCROLLDOWN) {
                // A snap is already pending: a touching finger cancels it so the user's drag wins,
                // and the distance is recorded for the next comparison.
                if (mAppBarMsgHandler.hasMessages(AppBarMsgHandler.MSG_EXPAND)) {
                    if (mActivity.isFingerTouch) {
                        Logger.d(TAG, " finger touch return expand");
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_EXPAND);
                        preDistance = abs;
                        return;
                    }
                    // While the distance keeps changing the 50 ms timer restarts with the new
                    // value, so the snap fires only after 50 ms without movement; an unchanged
                    // distance leaves the queued message as it is.
                    if (preDistance != abs) {
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_EXPAND);
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_EXPAND, abs), 50);
                    }
                } else {
                    // No snap pending: one is queued only when no finger is down, so a fling that
                    // slows down still gets snapped.
                    if (!mActivity.isFingerTouch)
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_EXPAND, abs), 50);
                }
                preDistance = abs;
            } else if (state == AppBarStateChangeListener.State.SCROLLUP) {
                // Same debounce as the downward branch, using the collapse message instead.
                if (mAppBarMsgHandler.hasMessages(AppBarMsgHandler.MSG_COLLAP)) {
                    if (mActivity.isFingerTouch) {
                        Logger.d(TAG, " finger touch return collap");
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_COLLAP);
                        preDistance = abs;
                        return;
                    }
                    if (preDistance != abs) {
                        mAppBarMsgHandler.removeMessages(AppBarMsgHandler.MSG_COLLAP);
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_COLLAP, abs), 50);
                    }
                } else {
                    if (!mActivity.isFingerTouch)
                        mAppBarMsgHandler.sendMessageDelayed(mAppBarMsgHandler.obtainMessage(AppBarMsgHandler.MSG_COLLAP, abs), 50);
                }
                preDistance = abs;
            } else {
                // Any other state clears the remembered distance, so the next scroll event counts
                // as a change.
                preDistance = 0;
            }
        }
    };

    private class AppBarMsgHandler extends Handler {
        public static final int MSG_COLLAP = 1;
        public static final int MSG_EXPAND = 2;

        public AppBarMsgHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            int specify;
            switch (msg.what) {
                case MSG_COLLAP:
                    // obj carries the boxed distance queued by the scroll listener.
                    specify = (int) msg.obj;
                    Logger.d(TAG, " appbar set collap: " + specify);
                    // Upward scroll collapses only past 150; for example a distance of 200
                    // collapses the bar, while 100 springs it back open.
                    if (specify > 150)
                        mAppBar.setExpanded(false, true);
                    else mAppBar.setExpanded(true, true);
                    break;
                case MSG_EXPAND:
                    specify = (int) msg.obj;
                    Logger.d(TAG, " appbar set expand: " + specify);
                    // Downward scroll opens once past 10; for example 40 expands the bar, while 5
                    // collapses it again.
                    if (specify > 10)
                        mAppBar.setExpanded(true, true);
                    else mAppBar.setExpanded(false, true);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested only until one with tiles has been stored.
        if ((mViewPagerContent == null) && (mPresenter != null)) {
            mPresenter.loadViewPager(this.mActivity.tabIndex);
        }
        // Rooms are requested while none are loaded; with a null presenter nothing in this method
        // loads.
        if ((mRoomList == null || mRoomList.size() == 0) && (mPresenter != null)) {
            mPresenter.loadRoomlist();
        }
        if (mPresenter != null) {
            Logger.d(TAG, " load device list");
            // The device list is reloaded on every resume, unlike the banner and rooms.
            mPresenter.loadData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST);
            List<AiotDevice> allDevices = AiotMgr.getInstance(getActivity()).getCachedDeviceList(ALL_DEVICES_ROOM, false);
            // Abilities are requested from the cached all-devices list only until updateAlibity
            // has stored a result.
            if (mAbility == null)
                mPresenter.loadAbility(allDevices);
        }
    }

    @Override
    protected void onLazyLoad() {
        // Builds the popup entries; showPopmenu needs this list for its height and the popup click
        // handler maps row positions to it, so it must exist before the menu opens.
        mMenuList = new ArrayList<>();
        // The non-smart entry is listed first, and only when a soundbox exists, so positions shift
        // with that check.
        if (SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist())
            mMenuList.add(getResources().getString(R.string.add_non_smart_appliance));
        mMenuList.add(getResources().getString(R.string.add_smart_appliance));
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void showLoading(String showMsg) {
        // Once rooms are shown a loading request hides the spinner instead, so it only covers the
        // first load.
        if (mRoomList != null && mRoomList.size() > 0) {
            hideLoading();
        } else if (getActivity() != null) {
            // Posted to the UI thread so callers on any thread can use it; nothing happens while
            // detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInProgressView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a visible spinner is changed, to GONE.
                    if (mInProgressView.getVisibility() == View.VISIBLE)
                        mInProgressView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showDeviceList(List data, long homeId) {
        // Stored before showData so its UI runnable reads the new home id.
        mHomeId = homeId;
        this.showData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST, data);
    }

    @Override
    public void showData(final SmartHomeFragment.SMARTHOME_DATA_TYPE type, List data) {
        // Results arriving after the fragment is detached or its activity is finishing are
        // dropped.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST) {
                    hideLoading();
                    // Only the visible room page refreshes, from mHomeId and mAbility rather than
                    // the passed list; other pages refresh when selected in onPageSelected.
                    if (mFragmentList != null && mFragmentList.size() > currentShowPosition)
                        ((SmartHomeAiotRoomFragment) mFragmentList.get(currentShowPosition)).refreshData(mHomeId, mAbility);
                }
            }
        });
    }

    @Override
    public void showData(final SmartHomeFragment.SMARTHOME_DATA_TYPE type, long roomId, List data) {
        // The room id is stored in mHomeId, so the next page refresh uses it.
        mHomeId = roomId;
        showData(type, data);
    }

    @Override
    public void showViewPager(Column column, long updateTime, String iconurl) {

        // A null column with the marker time -111 schedules a retry on a pool thread after 3
        // seconds if the network is up, and each further marker reply schedules another.
        if (column == null && updateTime == -111) {
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.d(TAG, " null viewpager, continue get >>>> ");
                        Thread.sleep(3000);
                        if (SmartHomeMgrJhl.getInstance(getActivity()).isNetAvaliable() && mPresenter != null)
                            mPresenter.loadViewPager(mActivity.tabIndex);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        // The detach check comes after the retry branch, so retries are scheduled even while
        // detached.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        // With no tiles the banner is hidden and mViewPagerContent stays null, so the next
        // onResume asks again.
        if (column == null || column.tiles == null) {
            vp_top.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListParent.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mListParent.setLayoutParams(params);
            return;
        }
        // Stored so onResume stops requesting the banner.
        mViewPagerContent = column;
        if (getActivity() instanceof HomaPageActivity) {
            HomaPageActivity a = (HomaPageActivity) getActivity();
            vp_top.setCardData(a, column, a.tabIndex, a.tabTitle, updateTime, iconurl);
        }
        vp_top.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListParent.getLayoutParams();
        // A negative top margin pulls the list up by 15dp while the banner is showing.
        params.setMargins(0, -mListParenMagrinTop, 0, 0);
        mListParent.setLayoutParams(params);
    }

    @Override
    public void updateAlibity(AbilityResp abilityResult) {
        // Kept for later page refreshes and for showRoomList; only the visible page is updated
        // now.
        mAbility = abilityResult;
        if (mFragmentList != null && mFragmentList.size() > currentShowPosition)
            ((SmartHomeAiotRoomFragment) mFragmentList.get(currentShowPosition)).updateAlibity(mAbility);
    }

    @Override
    public void showRoomList(List roomList) {
        hideLoading();
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // The first tab is always the all-devices page, followed by one tab per room in list
            // order; for example two rooms give three titles and three pages, and page i above 0
            // shows room i-1.
            mRoomList = roomList;
            final List<String> title = new ArrayList<>();
            final List<Fragment> fragments = new ArrayList<>();
            title.add(ALL_DEVICES_ROOM);
            SmartHomeAiotRoomFragment fragment = new SmartHomeAiotRoomFragment();
            fragment.setRoomName(ALL_DEVICES_ROOM);
            fragments.add(fragment);
            if (roomList != null && roomList.size() > 0) {
                Room item;
                for (int i = 0; i < roomList.size(); i++) {
                    item = (Room) roomList.get(i);
                    title.add(item.name);
                    fragment = new SmartHomeAiotRoomFragment();
                    fragment.setRoomName(item.name);
                    fragments.add(fragment);
                }
            } else {
                // An empty or null room list leaves only the all-devices tab and retries after 3
                // seconds if the network is up.
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            Logger.d(TAG, " null roomlist, continue get >>>> ");
                            if (SmartHomeMgrJhl.getInstance(getActivity()).isNetAvaliable() && mPresenter != null)
                                mPresenter.loadRoomlist();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Fragment index matches tab index, which the casts in showData and updateAlibity rely
            // on.
            mFragmentList = fragments;
            // A new adapter replaces every page on each room list reply.
            FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), title, fragments);
            mTabContents.setAdapter(adapter);
            final TabAdapter tabAdapter = new TabAdapter(getActivity());
            tabAdapter.setDataList(title);
            // The screen width in pixels is handed to the tab adapter.
            tabAdapter.setWidth(getAndroiodScreenProperty());
            tabAdapter.setListener(new BaseRecyclerAdapter.Listener() {
                @Override
                public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, Object o, int position) {
                    // A tap moves the pager only when a different tab is chosen; onPageSelected
                    // then repeats the selection and also refreshes the page.
                    if (mTabContents.getCurrentItem() != position) {
                        mTabContents.setCurrentItem(position);
                        tabAdapter.setSelect(position);
                        mTabTitles.smoothScrollToPosition(position);
                    }
                }

                @Override
                public void OnLongListener(View view, BaseRecyclerAdapter.Holder holder, Object o, int position) {

                }
            });
            if (mPageChangeListener != null)
                mTabContents.removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    tabAdapter.setSelect(position);
                    mTabTitles.smoothScrollToPosition(position);
                    // The selected index is saved so later data replies reach this page; returning
                    // to the all-devices page also reloads the bound device list.
                    currentShowPosition = position;
                    if (currentShowPosition == 0 && mPresenter != null) {
                        mPresenter.loadData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST);
                    }
                    if (mFragmentList != null && mFragmentList.size() > currentShowPosition)
                        ((SmartHomeAiotRoomFragment) mFragmentList.get(currentShowPosition)).refreshData(mHomeId, mAbility);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            mTabContents.addOnPageChangeListener(mPageChangeListener);
            // Restores the page remembered in the static index.
            mTabContents.setCurrentItem(currentShowPosition);
            // Spacing is added only with more than one tab and only once per view, so the item
            // count given to the decoration is the one from that first call.
            if (tabAdapter.getItemCount() > 1) {
                synchronized (mDecoderAdded) {
                    if (!mDecoderAdded) {
                        mDecoderAdded = true;
                        mTabTitles.addItemDecoration(new SpaceItemDecoration(
                                DensityUtil.dip2px(getActivity(), 17),
                                DensityUtil.dip2px(getActivity(), 26),
                                0, tabAdapter.getItemCount()));
                    }
                }
            }
            // The adapter is set after the decoration so the first layout already uses the
            // spacing.
            mTabTitles.setAdapter(tabAdapter);
        }
        // When abilities are already known, the visible page is refreshed at once instead of
        // waiting for the next device list.
        if (mAbility != null && mFragmentList != null && mFragmentList.size() > currentShowPosition)
            ((SmartHomeAiotRoomFragment) mFragmentList.get(currentShowPosition)).refreshData(mHomeId, mAbility);
    }

    public int getAndroiodScreenProperty() {
        // Returns the width in pixels of the default display.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both smart-appliance buttons open IOTMainActivity.
            case R.id.add_smart_appliance:
            case R.id.layout_add_smartdevice:
                Intent intent = new Intent(mActivity, IOTMainActivity.class);
                startActivity(intent);
                break;
            case R.id.add_menu:
                showPopmenu(v);
                break;
            case R.id.add_nonsmart_appliance:
            case R.id.layout_add_infradevice:
                // Without a bound soundbox the user is shown a toast and sent to setup marked
                // REBIND, and no infrared screen opens.
                if (!SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist()) {
                    ToastUtil.showToast(getActivity(), "请先绑定音箱");
                    Intent intent2 = new Intent(getActivity(), SetupSoundboxActivity.class);
                    intent2.putExtra("FROM_WHERE", "REBIND");
                    startActivity(intent2);
                    return;
                }
                // Soundbox versions below ver_migu_kukong get AddInfraredDeviceActivity with
                // FRAGMENT_ID 1; newer ones get DeviceActivity.
                if (SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion() < VersionConstants.ver_migu_kukong) {
                    Intent intent1 = new Intent(mActivity, AddInfraredDeviceActivity.class);
                    intent1.putExtra("FRAGMENT_ID", 1);
                    startActivity(intent1);
                } else {
                    startActivity(new Intent(mActivity, DeviceActivity.class));
                }
                break;
        }
    }

    private void showPopmenu(View v) {

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        //这样可以面向所有的屏幕分辨率来使用
        float density = dm.density;
        //适应不同手机的像素总和不同问题，来确定高度
        int height = (int) (density * 52 * mMenuList.size() + (density * 118) / 3);

        mPopupMenu.setHeight(height);
        mPopupMenu.updateData(mMenuList);
        // Shown below the anchor, lifted by 20 px.
        mPopupMenu.showAsDropDown(v, 0, -20);
        // The page is dimmed while the popup is open; dismissListener restores full alpha.
        mAlphaView.animate().alpha(0.4f);
    }
    private void initPopWindow() {
        mPopupMenu = new PopupMenuView(getContext(), mPopMenuClickedListener);
        mPopupMenu.setOnDismissListener(dismissListener);
        // A background together with the outside-touchable and focusable flags lets a tap outside
        // the popup dismiss it.
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
        mPopupMenu.setTouchable(true);
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setFocusable(true);
    }
    private AdapterView.OnItemClickListener mPopMenuClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int pos, long id) {
            Intent intent;
            // Only rows tagged as menu items act; the choice is matched by name because the row
            // order depends on whether a soundbox exists.
            if (view.getTag() == PopupMenuView.MENU_TYPE.TYPE_MENU_ITEM) {
                String selectName = mMenuList.get(pos);
                if (getResources().getString(R.string.add_non_smart_appliance).equals(selectName)) {
                    if(SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion() < VersionConstants.ver_migu_kukong) {
                        intent = new Intent(getActivity(), AddInfraredDeviceActivity.class);
                        intent.putExtra("FRAGMENT_ID", 1);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), DeviceActivity.class);
                        startActivity(intent);
                    }
                } else if (getResources().getString(R.string.add_smart_appliance).equals(selectName)) {
                    intent = new Intent(getActivity(), IOTMainActivity.class);
                    startActivity(intent);
                }
                // Dismissing here also runs dismissListener, which undims the page.
                mPopupMenu.dismiss();
            }
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mAlphaView.setAlpha(1f);
        }
    };

}
