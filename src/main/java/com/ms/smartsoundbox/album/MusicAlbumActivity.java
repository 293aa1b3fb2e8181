/*
 * Shows the track list of one album or song sheet and turns taps into play commands for the user's
 * bound soundbox. onCreate reads the provider, type code, template and album id from the launching
 * intent, builds an AlbumPresenter and asks it for play status and content; the presenter answers
 * through the show* callbacks, and each builds a fresh adapter for the RecyclerView. onLoadMore
 * pages in blocks of 30 using pageNum, which each first-page callback resets. The collect button,
 * onActivityResult and showCollectStatus share mCollect, isFrist and isFromUser to tell a plain
 * status sync from the reply to a user toggle. EventBus pushes and presenter status drive the
 * playing animation, while an AppBarLayout listener recolours the title and status bar as the
 * header collapses.
 */
package com.ms.smartsoundbox.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.detail.MusicDetailActivity;
import com.ms.smartsoundbox.detail.timing.MusicDetailTimeingActivity;
import com.ms.smartsoundbox.entity.AivbItem;
import com.ms.smartsoundbox.entity.ShowInfo;
import com.ms.smartsoundbox.entity.TileDetail;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.ms.smartsoundbox.widget.AppBarStateChangeListener;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.QuerySheetMusicInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicAlbumActivity extends BaseActivity implements AlbumContract.View, View.OnClickListener, OnRefreshListener, OnLoadMoreListener, ViewTreeObserver.OnGlobalLayoutListener {

    private final static String TAG = "MusicAlbumActivity";

    private TextView mTv_title;
    private TextView mTv_count;
    private ImageView mIv_bg;
    private ImageView mIVPoster; //海报小图
    private ImageView mIVCircle; //专辑小图
    private TextView mTvProvider1;
    private TextView mTvProvider2;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerview;
    private BaseRecyclerAdapter mAdapter_migu;
    private MusicAlbumAdapter mAdapter_jhk;
    private AlbumContract.Presenter mPresenter;

    private int mTemplateId;
    String albumID = "";
    String mSourceProvider;
    private String musicID = "";
    private CoordinatorLayout layout;
    private Toolbar mToolbar;
    private ImageView mIvPlaying;
    private AnimationDrawable animationDrawable;

    public static String TAG_ALBUM_ID = "albumId";
    public static String TAG_TEMPLATE_ID = "templateId"; //看哪个专辑模板
    public static String TAG_PROVIDER = "providerId"; //来自于哪个接口
    public static String TAG_TYPE_CODE = "typeCode"; //内容类别
    public static String TAG_TITLE = "title";
    public static String TAG_ALBUM_BG = "albumBackgroud";
    private LinearLayout mRl_whole;

    private AppBarLayout mAppBarLayout;
    public static int imageShowType = 0x0001;
    private int pageNum = 0;

    /**
     * Reads the platform's internal status_bar_height dimen through reflection and converts it to
     * pixels; any failure along the way is caught and the method returns 0, so callers then get no
     * top offset.
     */
    public int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * Runs on every AppBarLayout offset change. Expanded shows the title in white with default
     * system UI flags; collapsed and in-between states switch to a light status bar with dark
     * icons and a black title. Every branch re-applies the toolbar top margin and sets the content
     * bottom margin to 0, whether or not a navigation bar is detected.
     */
    private AppBarStateChangeListener mAppBarStateListner = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state,int i) {
            if (state == AppBarStateChangeListener.State.EXPANDED) {
                //展开状态
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                ((TextView)mToolbar.findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.white));
                setStatusBar();
                if(isNavigationBarShow(mActivity)){
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    lp.bottomMargin = 0;
                    layout.setLayoutParams(lp);
                }else{
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    lp.bottomMargin=0;
                    layout.setLayoutParams(lp);
                }

            }
            else if(state == AppBarStateChangeListener.State.COLLAPSED){
                //折叠状态
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                ((TextView)mToolbar.findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.text_black));
                setStatusBar();
                if(isNavigationBarShow(mActivity)){
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    lp.bottomMargin=0;
                    layout.setLayoutParams(lp);
                }else{
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    lp.bottomMargin=0;
                    layout.setLayoutParams(lp);
                }
            }
            else {
                //中间状态
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                ((TextView)mToolbar.findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.text_black));
                setStatusBar();
                if(isNavigationBarShow(mActivity)){
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    lp.bottomMargin=0;
                    layout.setLayoutParams(lp);
                }else{
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    lp.bottomMargin=0;
                    layout.setLayoutParams(lp);
                }
            }
        }
    };

    /**
     * 设置沉浸模式
     */
    private void setStatusBar() {
        // FLAG_TRANSLUCENT_STATUS from onCreate lets the layout draw under the status bar, so on
        // API 19 and up the toolbar is pushed down by the status bar height. Repeated calls write
        // the same margin, so calling it on each app bar state change is harmless.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            lp.topMargin = getStatusBarHeight();
            mToolbar.setLayoutParams(lp);
        }
    }

    /**
     * Height of a virtual navigation bar, taken as the real display height (getRealMetrics, called
     * through reflection) minus the usable height. For example, 2340 real and 2214 usable give 126
     * px. Returns 0 if the reflective call fails.
     */
    public static int getVirtualBarHeight(Context context){
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // getRealMetrics fills dm with the full panel size, while getHeight excludes system
            // decorations, so the difference is the bar height.
            vh = dm.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * Holds this activity, used as the Context for dialogs, Glide, adapters and command helpers.
     */
    Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must be set before setContentView so the window lays out under a translucent status bar
        // from the first frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        setContentView(R.layout.activity_album);
        mToolbar = findViewById(R.id.toolbar);
        layout  = findViewById(R.id.cL_content);
        setStatusBar();
        mTv_title = findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mAppBarLayout = findViewById(R.id.appbar);
        // Registered before any content loads so the title colour follows the header from the
        // start.
        mAppBarLayout.addOnOffsetChangedListener(mAppBarStateListner);
        RelativeLayout rl_album=findViewById(R.id.rl_album);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_album.getLayoutParams();
        // The LayoutParams object is changed in place, placing the album header below the status
        // bar plus a fixed 126 px offset.
        lp.topMargin=getStatusBarHeight() + 126;

        mIvPlaying = findViewById(R.id.iv_playing);
        mIvPlaying.setOnClickListener(this);
        // The playing indicator's drawable must be an AnimationDrawable; it is started and stopped
        // by play status callbacks and pushes.
        animationDrawable = (AnimationDrawable) mIvPlaying.getDrawable();
        // Without a bound soundbox the indicator stays in the layout but is hidden; taps on it are
        // also guarded in onClick.
        if (SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
            mIvPlaying.setVisibility(View.INVISIBLE);
        } else {
            mIvPlaying.setVisibility(View.VISIBLE);
        }
        mIv_bg = findViewById(R.id.iv_bg);
        mIVPoster = findViewById(R.id.image_poster_rectangle);
        mIVCircle = findViewById(R.id.image_poster_circle);
        mTvProvider1 = findViewById(R.id.tv_provider_1);
        mTvProvider2 = findViewById(R.id.tv_provider_2);
        mRecyclerview = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is switched off; only load-more at the list bottom stays active here.
        refreshLayout.setEnableRefresh(false);

        mTv_count = findViewById(R.id.tv_count);


        findViewById(R.id.iv_play_all).setOnClickListener(this);

        findViewById(R.id.layout_collect).setOnClickListener(this);
        mIvCollect = findViewById(R.id.iv_collect);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerview.setLayoutManager(linearLayoutManager);

        // mPresenter is assigned only in setPresenter, and the next line dereferences it
        // immediately, so the presenter has to register itself through setPresenter while being
        // constructed.
        new AlbumPresenter(this);
        mPresenter.loadPlayStatus(mActivity);


        Intent intent = getIntent();
        // The provider and type code extras are required: equals is called on both below, and this
        // overwrites the "19004" field default with null when the extra is absent.
        mTypeCode = intent.getStringExtra(TAG_TYPE_CODE);
        String sourceProvider = intent.getStringExtra(TAG_PROVIDER);
        mTemplateId = intent.getIntExtra(TAG_TEMPLATE_ID, 5603);
        albumID = intent.getStringExtra(TAG_ALBUM_ID);
        mSourceProvider = sourceProvider;
        Logger.d(TAG, " sourceProvider: " + mSourceProvider);
        // Provider decides the loading path. For the migu provider, load-more is off, type code
        // "8032" loads a song sheet and any other type loads an album; the title and background
        // then come straight from the intent. Other providers get title and poster later from
        // showAlbum_jhk.
        if (mSourceProvider.equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())) {
            refreshLayout.setEnableLoadMore(false);
            if (mTypeCode.equals("8032")) { //咪咕歌单
                // On soundboxes older than ver_migu_kukong the play-all area of a song sheet is
                // removed from the layout.
                if(SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion()<VersionConstants.ver_migu_kukong){
                    findViewById(R.id.layout_play).setVisibility(View.GONE);
                }
                mPresenter.loadMusicSheet_migu(albumID);
            } else {
                mPresenter.loadAlbum_migu(albumID);
            }
            showTitle(intent.getStringExtra(TAG_TITLE));
            showBgImage(intent.getStringExtra(TAG_ALBUM_BG));
        } else {
            mPresenter.loadAlbuum_jhk(albumID, mTypeCode, sourceProvider);
        }

        // Runs after the load requests; the presenter's callbacks only fill the views sized here.
        initImageViewSize(mTemplateId);
        setTextProvider();
    }

    /**
     * Template 5602 uses the second provider label, all others the first. The label text depends
     * on the provider, and providers other than migu and FM hide both labels, overriding the
     * choice just made.
     */
    private void setTextProvider() {
        if (mTemplateId == 5602) {
            mTvProvider1.setVisibility(View.GONE);
            mTvProvider2.setVisibility(View.VISIBLE);
        } else {
            mTvProvider1.setVisibility(View.VISIBLE);
            mTvProvider2.setVisibility(View.GONE);
        }
        if (mSourceProvider.equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())) {
            mTvProvider1.setText(R.string.from_provider_migu);
            mTvProvider2.setText(R.string.from_provider_migu);
        } else if (mSourceProvider.equals(CmdUtil.SOURCE_PROVIDER.FM.getStringValue())) {
            mTvProvider1.setText(R.string.from_provider_fm);
            mTvProvider2.setText(R.string.from_provider_fm);
        } else {
            mTvProvider1.setVisibility(View.GONE);
            mTvProvider2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume and removed in onPause, so the listener is attached only while the
        // activity is in the foreground.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

    }
    /**
     * From API 17, a navigation bar counts as shown when the real screen height differs from the
     * usable height (e.g. 2340 vs 2214). Older devices are assumed to have an on-screen bar only
     * if neither a permanent menu key nor a hardware back key exists.
     */
    public boolean isNavigationBarShow(Activity activity){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            Display display = activity.getWindowManager().getDefaultDisplay();

            Point realSize = new Point();
            Point size = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y!=size.y;
        }else{
            boolean menu=  ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if(menu||back){
                return false;
            }else{
                return true;
            }
        }
    }


    /**
     * Sizes the cover for the template: 5600 a 324x150 dp poster, 5601 a 240x150 dp poster, 5602
     * the 150x150 dp circle with the poster hidden, any other a square 150x150 dp poster.
     * showBgImage loads both views, so this only chooses which one is seen.
     */
    private void initImageViewSize(int templateId) {
        switch (templateId) {
            case 5600: {
                mIVCircle.setVisibility(View.GONE);
                mIVPoster.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = mIVPoster.getLayoutParams();
                lp.height = dp2px(150);
                lp.width = dp2px(324);
                mIVPoster.setLayoutParams(lp);
            }
            break;
            case 5601: {
                mIVCircle.setVisibility(View.GONE);
                mIVPoster.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = mIVPoster.getLayoutParams();
                lp.height = dp2px(150);
                lp.width = dp2px(240);
                mIVPoster.setLayoutParams(lp);
            }
            break;
            case 5602: {
                mIVCircle.setVisibility(View.VISIBLE);
                mIVPoster.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = mIVCircle.getLayoutParams();
                lp.height = dp2px(150);
                lp.width = dp2px(150);
                mIVCircle.setLayoutParams(lp);
            }
            break;
            default: {
                mIVCircle.setVisibility(View.GONE);
                mIVPoster.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = mIVPoster.getLayoutParams();
                lp.height = dp2px(150);
                lp.width = dp2px(150);
                mIVPoster.setLayoutParams(lp);
            }
            break;
        }
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates: at density 3.0, 150
     * dp gives 450 px, and at 1.5, 101 dp gives 151.5, which becomes 151.
     */
    private int dp2px(int dp) {
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
        return px;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back navigation and the toolbar back
        // button act the same.
        finish();
    }

    /**
     * Id of the MIGU song sheet the soundbox reports as playing, taken from device status pushes;
     * set to null whenever a push carries no matching content.
     */
    private String miguSheetId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_playing:
                // The no-soundbox dialog and early return apply only while the activity is alive
                // and not finishing; otherwise the code goes on to the version check.
                if (mActivity != null && !mActivity.isFinishing() && SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
                    HasNoBindSoundboxDialog.show(mActivity);
                    return;
                }
                int version = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
                // Firmware between ver_migu_baby and ver_qq_kukong (both exclusive), or at least
                // ver_qq_002, opens the timing detail screen; other versions open the plain detail
                // screen. Both use request code 0x14, and the result is handled in
                // onActivityResult.
                if ((version>VersionConstants.ver_migu_baby && version<VersionConstants.ver_qq_kukong)||version>=VersionConstants.ver_qq_002) {
                    Intent intent = new Intent(mActivity, MusicDetailTimeingActivity.class);
                    startActivityForResult(intent, 0x14);
                } else {
                    Intent intent = new Intent(mActivity, MusicDetailActivity.class);
                    startActivityForResult(intent, 0x14);
                }
                break;
            case R.id.iv_play_all:
                if (mActivity != null && !mActivity.isFinishing() && SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
                    HasNoBindSoundboxDialog.show(mActivity);
                    return;
                }
                Logger.d(TAG, "专辑ID: " + albumID + "\n" + "集数: " + musicID);
                // Newer soundboxes playing a MIGU song sheet (type "8032") get a multi-song
                // command starting at musicID; everything else goes out as an album command.
                // musicID is the first track's id for MIGU content and "0", an index, for the
                // other provider.
                if (SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion() > VersionConstants.ver_migu_only &&
                        mSourceProvider.equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue()) && mTypeCode.equals("8032")) {
                    this.sendMusitSheet(musicID);
                } else {
                    CmdUtil.init(mActivity).sendAlbumCmd(albumID, musicID, mSourceProvider, CmdUtil.SOURCE_TYPE.getType(mTypeCode));
                }
                break;
            case R.id.layout_collect:
                // Setting these before the request makes showCollectStatus read the reply as the
                // result of this toggle and play the collect animation.
                isFrist = false;
                isFromUser = true;
                // mCollect is the last known state, so the tap asks for the opposite: collect when
                // not collected, delete when collected.
                if (mCollect == false) {
                    mPresenter.uploadCollect(albumID, mSourceProvider, mTypeCode);
                } else {
                    mPresenter.deleteCollect(albumID, mSourceProvider, mTypeCode);
                }
                break;
            case R.id.btn_back:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from another screen resyncs the collect icon. isFrist makes the next status
        // reply be taken as the current state, with no toast. Provider "50003" skips the request.
        isFrist = true;
        if (!mSourceProvider.equals("50003")) {
            mPresenter.loadCollectStatus(albumID, mSourceProvider, mTypeCode);
        }

    }

    /**
     * Delivered on the main thread by EventBus, so it can touch the animation directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage event) {
        BaseContentMessage obj = event.getContentMessage();
        if (obj instanceof DevStatusMsg) {
            DevStatusMsg devStatusMsg = (DevStatusMsg) obj;
            int status = devStatusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
            // Only play_status 1 starts the animation; any other value, including one not in the
            // message, stops it.
            if (status == 1) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
            if (devStatusMsg.getVariableObj() != null) {
                DataUtil.variableObj variableObj = devStatusMsg.getVariableObj();
                // The sheet id is kept only when status_type is 0x0002, the provider is 50003, the
                // content id type is 0x0002 or 0x0003 and the content is a MIGUGeDan; any other
                // combination clears it.
                if (variableObj.status_type == 0x0002 && variableObj.content_provider == 50003
                        && (variableObj.content_id_type == 0x0002 || variableObj.content_id_type == 0x0003) && (variableObj.content instanceof DataUtil.MIGUMusicPushObj.MIGUGeDan)) {
                    DataUtil.MIGUMusicPushObj.MIGUGeDan geDan = (DataUtil.MIGUMusicPushObj.MIGUGeDan) variableObj.content;
                    miguSheetId = geDan.geDanId;
                } else {
                    miguSheetId = null;
                }
            } else {
                miguSheetId = null;
            }
        } else if (obj instanceof WifiStateMsg) {
            WifiStateMsg wifiStateMsg = (WifiStateMsg) obj;
            String onlineStats = wifiStateMsg.getOnlineStats();
            // A Wi-Fi state message can only stop the animation: anything but exactly "1",
            // including null or empty, means offline here, and "1" leaves the current state alone.
            if (onlineStats == null || onlineStats.isEmpty() || !onlineStats.equals("1")) {
                animationDrawable.stop();
            }
        }
    }


    @Override
    public void showLoading() {
        LoadingDialog.show(mActivity);
    }

    @Override
    public void showBgImage(String url) {
        // The same URL feeds three views: a blur of radius 25 for the header background, plus the
        // rectangle and circle posters. initImageViewSize decides which poster is visible, and the
        // placeholder shows when loading fails or the URL is empty.
        GlideUtils.getInstance().glideLoad(mActivity, url, mIv_bg, R.drawable.no_poster_180x180px, new BlurTransformation(25));
        GlideUtils.getInstance().glideLoad(mActivity, url, mIVPoster, R.drawable.no_poster_180x180px);
        GlideUtils.getInstance().glideLoad(mActivity, url, mIVCircle, R.drawable.no_poster_180x180px);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    /**
     * Only closes the loading dialog; msg is not shown to the user.
     */
    @Override
    public void error(String msg) {

        LoadingDialog.dismiss();
    }

    @Override
    public void showTitle(String title) {
        mTv_title.setText(title);
    }

    @Override
    public void showPlayStatus(boolean isPlaying) {
        if (isPlaying) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    /**
     * The count is built as "共" + count + "首", e.g. 42 gives "共42首".
     */
    private void setMusicCount(int count) {
        mTv_count.setText("共" + count + "首");
    }

    /**
     * Type code of the content; the intent extra in onCreate replaces this default.
     */
    String mTypeCode = "19004";

    @Override
    public void showAlbum_jhk(final TileResult result) {
        // pageNum goes back to 0 so onLoadMore's (pageNum + 1) * 30 check starts from the first
        // page.
        pageNum = 0;
        if (result != null && result.resultCode == 0) {
            // View updates are posted to the UI thread, so this callback may be delivered from any
            // thread.
            runOnUiThread(() -> {
                TileDetail tileDetail = result.tileDetail;
                //处理海报
                ShowInfo showInfo = tileDetail == null ? null : tileDetail.showInfo;
                if (showInfo != null) {
                    this.showBgImage(showInfo.frontPic);
                    this.showTitle(showInfo.title);
                }

                if (tileDetail != null && tileDetail.aivbInfo != null) {
                    //处理音单
                    List<AivbItem> list = tileDetail.aivbInfo.albumInfo;
                    String performer = tileDetail.aivbInfo.performer;
                    // An empty or missing track list ends the UI work here; any earlier adapter
                    // and count stay on screen.
                    if (list == null || list.isEmpty())
                        return;
                    // The count comes from the server's total, not the size of this page, so later
                    // pages do not change it.
                    this.setMusicCount(tileDetail.aivbInfo.total);
                    AivbItem item = list.get(0);
                    // The first track is addressed by index, so play-all starts at "0"; item
                    // clicks likewise send their adapter position as a string.
                    musicID = item == null ? "" : Integer.toString(0);
                    mAdapter_jhk = new MusicAlbumAdapter(mActivity, list);
                    mAdapter_jhk.setPerformer(performer);
                    mAdapter_jhk.setOnItemClickListener(new MusicAlbumAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position, AivbItem item) {
                            if (mActivity != null && !mActivity.isFinishing() && SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
                                HasNoBindSoundboxDialog.show(mActivity);
                                return;
                            }
                            CmdUtil.init(mActivity).sendAlbumCmd(albumID, Integer.toString(position), mSourceProvider, CmdUtil.SOURCE_TYPE.getType(mTypeCode));
                        }
                    });
                    mRecyclerview.setAdapter(mAdapter_jhk);
                }
            });

        }

        // Called for every result, including null or a non-zero resultCode, so the refresh header
        // never stays open; 2000 is the delay in milliseconds.
        refreshLayout.finishRefresh(2000);

    }

    @Override
    public void showAlbum_migu(AlbumMusicResult result) {
        // pageNum starts at 1 here because the album branch of onLoadMore compares the count
        // against pageNum * 30 rather than (pageNum + 1) * 30.
        pageNum = 1;
        // Collecting is hidden for MIGU content.
        findViewById(R.id.layout_collect).setVisibility(View.INVISIBLE);

        if (result == null) {
            ToastUtil.showToast(mActivity, "此专辑下没有歌曲或专辑数据异常");
        } else {
            result.getResCode();
            result.getResMsg();
            result.getResCounter();
            final List<MusicInfo> list = result.getMusicInfoList();
            if (list != null && !list.isEmpty()) {
                MusicInfo item = list.get(0);
                // Play-all starts from the first track's MIGU music id; a null first item gives
                // "".
                musicID = item == null ? "" : item.getMusicId();
            }
            mAdapter_migu = new BaseRecyclerAdapter<MusicInfo>(mActivity, list) {
                @Override
                protected void convert(Holder holder, MusicInfo d, int position) {
                    holder.setText(R.id.templte_title, d.getMusicName());
                    holder.setText(R.id.templte_sub_title, d.getSingerName());
                }

                @Override
                protected int getLayoutID() {
                    return R.layout.item_music_album;
                }
            };
            // Newer soundboxes get a list with duplicates removed by song name and singer
            // concatenated as one key; the first occurrence wins, so two "Song"/"Singer" entries
            // keep only the earlier one. A null list is read as empty. Older soundboxes get the
            // list unchanged.
            if (SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                // 按歌名加歌手去重
                List<MusicInfo> dataList = new ArrayList<>();
                Map<String,MusicInfo> maps = new HashMap<>();
                for (MusicInfo info : list != null ? list : new ArrayList<MusicInfo>()) {
                    String musicName = info.getMusicName();
                    String singerName = info.getSingerName();
                    MusicInfo mi = maps.get(musicName+singerName);
                    if(mi==null){
                        dataList.add(info);
                        maps.put(musicName+singerName,info);
                    }
                }
                mAdapter_migu.setDataList(dataList);
            } else {
                mAdapter_migu.setDataList(list);
            }

            mAdapter_migu.setListener(new BaseRecyclerAdapter.Listener<MusicInfo>() {
                @Override
                public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, MusicInfo d, int position) {
                    if (mActivity != null && !mActivity.isFinishing() && SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                    CmdUtil.init(mActivity).sendAlbumCmd(albumID, d.getMusicId(), mSourceProvider, CmdUtil.SOURCE_TYPE.getType(mTypeCode));
                }

                @Override
                public void OnLongListener(View view, BaseRecyclerAdapter.Holder holder, MusicInfo d, int position) {

                }
            });
            mRecyclerview.setAdapter(mAdapter_migu);
            // Uses the adapter's count after de-duplication, so the header matches the rows shown.
            setMusicCount(mAdapter_migu.getItemCount());
        }

        refreshLayout.finishRefresh(2000);
    }

    @Override
    public void showMusicSheet(List<MusicInfo> list) {
        // A sheet starts paging at 0, matching the (pageNum + 1) * 30 check in the sheet branch of
        // onLoadMore.
        pageNum = 0;
        findViewById(R.id.layout_collect).setVisibility(View.INVISIBLE);
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast(mActivity, "此歌单下没有歌曲");
        } else {
            MusicInfo item = list.get(0);
            musicID = item == null ? "" : item.getMusicId();
            mAdapter_migu = new BaseRecyclerAdapter<MusicInfo>(mActivity) {
                @Override
                protected void convert(Holder holder, MusicInfo d, int position) {
                    holder.setText(R.id.templte_title, d.getMusicName());
                    holder.setText(R.id.templte_sub_title, d.getSingerName());
                }

                @Override
                protected int getLayoutID() {
                    return R.layout.item_music_album;
                }
            };
            mAdapter_migu.setListener(new BaseRecyclerAdapter.Listener<MusicInfo>() {
                @Override
                public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, MusicInfo d, int position) {
                    if (mActivity != null && !mActivity.isFinishing() && SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                    // Newer soundboxes play the sheet from the tapped song through sendMusitSheet;
                    // older ones get the single MusicInfo through sendCmd.
                    if (SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                        sendMusitSheet(d.getMusicId());
                    } else {
                        CmdUtil.init(mActivity).sendCmd(d);
                    }
                }
            });

            mAdapter_migu.setDataList(list);
            mRecyclerview.setAdapter(mAdapter_migu);
            setMusicCount(mAdapter_migu.getItemCount());
        }

        refreshLayout.finishRefresh(2000);
    }


    @Override
    public void showMusicSheetMore(final QuerySheetMusicInfo result) {
        // The load-more footer is closed first, whatever the result, so paging can be tried again.
        refreshLayout.finishLoadMore();
        if (result == null) {
            ToastUtil.showToast(mActivity, "没有更多资源了!");
        } else {
            // Appends to the existing adapter, so showMusicSheet must have built one before this
            // runs; the count is then recalculated from all rows.
            mAdapter_migu.addData(result.getMusicInfos());
            setMusicCount(mAdapter_migu.getItemCount());
        }
    }

    @Override
    public void showAlbumMore_jhk(final TileResult result) {
        refreshLayout.finishLoadMore();
        if (result == null || result.tileDetail == null || result.tileDetail.aivbInfo == null) {
            ToastUtil.showToast(mActivity, "没有更多资源了!");
        } else {
            List<AivbItem> list = result.tileDetail.aivbInfo.albumInfo;
            // Appends to the adapter built by showAlbum_jhk; the count is left alone because it
            // came from the server's total.
            mAdapter_jhk.addDatas(list);
        }
    }

    @Override
    public void showAlbumMore_migu(AlbumMusicResult result) {
        refreshLayout.finishLoadMore();
        if (result == null) {
            ToastUtil.showToast(mActivity, "没有更多资源了!");
        } else {
            List<MusicInfo> list = result.getMusicInfoList();
            // Appends to the adapter from showAlbum_migu. Rows added here skip the de-duplication
            // applied to the first page, and the count is taken again from the adapter.
            mAdapter_migu.addData(list);
            setMusicCount(mAdapter_migu.getItemCount());
        }

    }


    /**
     * Whether the album is collected, as last confirmed by the presenter.
     */
    private boolean mCollect;
    private ImageView mIvCollect;
    /**
     * True while presenter replies report the current state; false after a user toggle, so replies
     * are read as success or failure of that toggle.
     */
    private boolean isFrist = true;
    /**
     * True only for the single reply that follows a tap; it chooses the animated icon and is
     * cleared after each reply.
     */
    private boolean isFromUser = false;

    @Override
    public void showCollectStatus(boolean status) {

        // When syncing, status is the state itself. After a toggle, status is success: with
        // mCollect true, a delete reply of true means it was removed (mCollect false, "已取消收藏") and
        // false means the delete failed (stays true). The same logic applies to an add when
        // mCollect was false.
        if (isFrist) {
            mCollect = status;
        } else {
            if (mCollect == true) {
                if (status) {
                    mCollect = false;
                    ToastUtil.showToast(mActivity, "已取消收藏");

                } else {
                    mCollect = true;
                    ToastUtil.showToast(mActivity, "取消收藏失败");
                }
            } else {
                if (status) {
                    mCollect = true;
                    ToastUtil.showToast(mActivity, "已收藏");
                } else {
                    mCollect = false;
                    ToastUtil.showToast(mActivity, "收藏失败");
                }
            }
        }

        // A new collect from a tap plays the anim_collect animation; a collected state from a sync
        // shows the static collect_8 frame; not collected shows collect_0.
        if (mCollect) {
            if (isFromUser) {
                mIvCollect.setBackgroundResource(R.drawable.anim_collect);
                AnimationDrawable anim = (AnimationDrawable) mIvCollect.getBackground();
                anim.start();
            } else {
                mIvCollect.setBackgroundResource(R.drawable.collect_8);
            }
        } else {
            mIvCollect.setBackgroundResource(R.drawable.collect_0);
        }
        // isFrist is not set back here, so later replies are still read as toggle results until
        // onRefresh or onActivityResult sets it again.
        isFromUser = false;
    }

    @Override
    public void miguError(String error) {
        // Posted to the UI thread. Only code "999001" (spaces trimmed) shows the device-upgrade
        // toast, and only while the activity is alive; other codes are ignored.
        runOnUiThread(() -> {
            if (error != null && error.trim().equals("999001")) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    ToastUtil.showToast(mActivity, "音乐信息初始化失败，请为设备升级");
                }
            }
        });
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        // A null presenter is ignored and the previous one is kept.
        if (presenter != null) {
            mPresenter = presenter;
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A reload reports the current collect state, so the next reply is read as a sync and not
        // a toggle.
        isFrist = true;
        if (mSourceProvider.equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())) {
            // For MIGU, type code "0" reloads as an album and any other code as a song sheet.
            if (mTypeCode.equals("0")) {
                mPresenter.loadAlbum_migu(albumID);
            } else {
                mPresenter.loadMusicSheet_migu(albumID);
            }
        } else {
            mPresenter.loadAlbuum_jhk(albumID, mTypeCode, mSourceProvider);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Pages hold 30 rows. The album branch (type "0", pageNum starting at 1) asks for more
        // only when rows > pageNum * 30: 30 rows stops, 31 requests page 2. The sheet branch
        // (pageNum starting at 0) needs rows > (pageNum + 1) * 30: 45 rows at pageNum 0 requests
        // page 1.
        if (mSourceProvider.equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())) {
            if (mTypeCode.equals("0")) {
                if (mAdapter_migu == null || mAdapter_migu.getItemCount() <= pageNum * 30) {
                    refreshLayout.finishLoadMore();
                } else {
                    pageNum++;
                    mPresenter.loadMordAlbum_migu(albumID, pageNum);
                }
            } else {
                if (mAdapter_migu == null || mAdapter_migu.getItemCount() <= (pageNum + 1) * 30) {
                    refreshLayout.finishLoadMore();
                } else {
                    pageNum++;
                    mPresenter.loadMoreMusicSheet_migu(albumID, pageNum);
                }
            }
        } else {
            // The other provider stops when (pageNum + 1) * 30 exceeds the row count: 30 rows at
            // pageNum 0 still requests page 1, 29 rows ends paging with the no-more toast.
            if (mAdapter_jhk == null || (pageNum + 1) * 30 > mAdapter_jhk.getItemCount()) {
                showAlbumMore_jhk(null);
            } else {
                pageNum++;
                mPresenter.loadMordAlbuum_jhk(albumID, mTypeCode, pageNum);
            }
        }
    }

    /**
     * Has the same no-soundbox guard as the click handlers, then sends the current albumID as a
     * MIGU multi-song command starting at the given song id, built by
     * DataUtil.buildMIGUMusicSendDataObjs.
     */
    private void sendMusitSheet(String id) {
        if (mActivity != null && !mActivity.isFinishing() && SmartHomeMgrJhl.getInstance(mActivity).soundboxExist() == false) {
            HasNoBindSoundboxDialog.show(mActivity);
            return;
        }
        VariableCmdUtil.init(mActivity).sendMIGUMultiSongIds(true, DataUtil.buildMIGUMusicSendDataObjs(albumID, id));
    }
}
