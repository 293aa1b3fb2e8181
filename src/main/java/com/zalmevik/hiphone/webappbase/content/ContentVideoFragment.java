/*
 * Hosts a web page that drives a native video player. The fragment adds a web view at runtime, and
 * the page reaches the fragment through an OnVideoControlListener to hand over detail JSON, to
 * start, pause or hide playback, and to ask for permissions; the fragment answers by loading
 * javascript: URLs that call jsApi4Native functions. Playback runs from processVideoDataFromWeb or
 * playVideoWithType through playSelectVideo and setVideoStart into the media controller, and
 * EduVideoView callbacks then report start and completion, save history and move to the next
 * episode. Startup order is onAttach, onCreate, initView, an optional network confirm dialog,
 * dynamicAddWebView, then a permission gate in initData before loadNetwordData. Play position,
 * duration, video type, report flags and the pending URL live in the BaseAppManage singleton, and
 * UI work from callbacks is posted to a main-looper handler.
 */
package com.zalmevik.hiphone.webappbase.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zalmevik.hiphone.payment.PaymentApplication;
import com.zalmevik.hiphone.payment.security.StringUtil;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.adapter.PlayListAdapter;
import com.zalmevik.hiphone.webappbase.adapter.QualityListAdapter;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.DetailVipInfo;
import com.zalmevik.hiphone.webappbase.bean.DetailsPage;
import com.zalmevik.hiphone.webappbase.bean.PartnerPlayParam;
import com.zalmevik.hiphone.webappbase.bean.Play_ways;
import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hiphone.webappbase.bean.VideoTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.broadcast.AccountManagerReceiver;
import com.zalmevik.hiphone.webappbase.device.EduDeviceService;
import com.zalmevik.hiphone.webappbase.download.DownloadNotifyController;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.download.FileCipherUtil;
import com.zalmevik.hiphone.webappbase.listener.OnTitleChangedListener;
import com.zalmevik.hiphone.webappbase.listener.PlayNextListerner;
import com.zalmevik.hiphone.webappbase.login.LoginStatusManager;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.hiphone.webappbase.login.OauthLoginManager;
import com.zalmevik.hiphone.webappbase.mediaplayer.OnVideoControlListener;
import com.zalmevik.hiphone.webappbase.util.AndroidUtils;
import com.zalmevik.hiphone.webappbase.util.BaseApiImpl;
import com.zalmevik.hiphone.webappbase.util.BitmapUtil;
import com.zalmevik.hiphone.webappbase.util.Const;
import com.zalmevik.hiphone.webappbase.util.JsonParseUtil;
import com.zalmevik.hiphone.webappbase.util.PlayUtil;
import com.zalmevik.hiphone.webappbase.util.ScreenListener;
import com.zalmevik.hiphone.webappbase.util.ScreenUtil;
import com.zalmevik.hiphone.webappbase.util.SettingUtils;
import com.zalmevik.hiphone.webappbase.util.ToastUtil;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.utils.BusinessReportManager;
import com.zalmevik.hiphone.webappbase.video.EduMediaController;
import com.zalmevik.hiphone.webappbase.video.EduVideoView;
import com.zalmevik.hiphone.webappbase.view.CommonDialog;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.zalmevik.hiphone.webappbase.view.NetworkConnectDialog;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.ms.fly2tv.widget.H5Interface;
import com.ju.sdk.cmpm.AdSdk;
import com.ju.sdk.cmpm.InterstitialAd;
import com.ju.sdk.cmpm.InterstitialListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.wasu.vod.WasuVodController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter's view contract; onCreate creates ContentPresenter with this fragment
 * and gives it the app type, scan URL and page flags taken from the arguments.
 */
public class ContentVideoFragment extends Fragment implements ContentContract.View {

    private static final String TAG = ContentVideoFragment.class.getSimpleName();
    /**
     * Request codes shared by onActivityResult and onRequestPermissionsResult: the two chooser
     * codes select which web view upload callback receives the picked Uri, REQUEST_CODE_PAY
     * carries the payment result, and the remaining codes select a permission branch.
     */
    public static final int REQUEST_CODE_SELECTFILE = 100;
    public static final int REQUEST_CODE_FILECHOOSE = 101;
    public static final int REQUEST_CODE_PAY = 102;
    public static final int REQUEST_CODE_CAMERA = 103;
    public static final int REQUEST_CODE_CALLPHONE = 104;
    public static final int REQUEST_CODE_AUDIO = 105;
    public static final int REQUEST_CODE_PERMISSION = 106;
    /**
     * Delay in milliseconds before MSG_CONTINUE_PLAY resumes a paused video after onStart; onPause
     * removes that message, so a pause within 150 ms cancels the resume.
     */
    private static final long TIME_DELAY = 150L;
    private Activity mActivity;
    private ContentPresenter mContentPresenter;
    private ContentVideoFragment mCurrentFragment;

    private CustomWebView mWebView;
    private FrameLayout mLayoutContainer;
    private EduMediaController mMediaControler;

    private EduVideoView mEduVideoView;
    private FrameLayout mVideoLayout;
    private int mVideoHeight;
    private ImageView mStartUpImg;
    private TextView mSkipTx;
    /**
     * Set once initView has run; until then setNeedLoadNewUrl only records the URL, and the next
     * setWebUrl call loads it.
     */
    private boolean mIsNotFirstStart = false;
    /**
     * Pending URL that overrides the presenter's URL on the next setWebUrl call, cleared once
     * loaded; it stays pending while mWebView is still null, such as before the network dialog is
     * accepted.
     */
    private boolean mNeedLoadNewUrl;
    private String mNewWebUrl;
    private LinearLayout mLoadProgress;
    private ProgressBar mProgressBar;
    private List<Videos> mVideoList;

    /**
     * True only after handlePause paused a visible player in play mode; MSG_CONTINUE_PLAY restarts
     * playback only when this is set, and clears it.
     */
    private boolean mIsPausing;
    /**
     * mCurrentPosition, mVideoDbId and mPlayDuration hold the values used by the most recent start
     * or completion report and are overwritten on each report.
     */
    private int mCurrentPosition;
    private int mVideoDbId;
    private int mPlayDuration;
    /**
     * Ad state values: mAdErrorCode starts at GET_AD_WAITING, and the ad listener replaces it with
     * GET_AD_SUCCESS or the SDK's error code; waitForAdData polls it from the splash worker
     * thread.
     */
    public final int GET_AD_SUCCESS = 1;
    public final int GET_AD_WAITING = 2;
    private int mAdErrorCode = GET_AD_WAITING;
    /**
     * Set by either the fail or receive ad callback; when it is already true, setAdImg skips the
     * polling wait.
     */
    private boolean mHasGotAdData = false;

    private static final String RECOGNIZE_RESULT = "result";
    private static final String RECOGNIZE_ERROR = "error";
    /**
     * Name of the page function that receives the audio-permission result; each
     * sendPermissionResult or requestPermission call from the page replaces it.
     */
    private String mFunctionName;

    private ScreenListener mScreenListener;
    private boolean mMediaCompleted;
    /**
     * Copied from the page in processVideoDataFromWeb; playSelectVideo uses it to choose between
     * VIP tip 1 and tip 0 for paid episodes that are not bought.
     */
    private boolean mCanPlayVip = true;
    /**
     * Last state seen by mNetReceiver. Because the state starts as connected with type -1, the
     * first broadcast after registration with a network up counts as a type change and restarts TV
     * discovery.
     */
    private boolean mIsConnected = true;
    private int mNetType = -1;

    private static final String KEY_APP_TYPE = "KEY_APP_TYPE";
    private static final String KEY_WEB_URL = "KEY_WEB_URL";
    public static final String KEY_IS_SCAN = "KEY_IS_SCAN";
    /**
     * Messages handled by mHandler: one hides the splash image, the other resumes playback after
     * onStart.
     */
    private static final int MSG_HIDE_START_IMG = 0x01;
    private static final int MSG_CONTINUE_PLAY = 0x02;
    private static final String KEY_OFFLINE_TYPE = "KEY_OFFLINE_TYPE";

    /**
     * Page flags read from the arguments. Scan and detail pages skip the splash ad, and together
     * with the share app and search they let the back key fall through to the host.
     */
    private boolean mIsScanPage = false;
    private boolean mIsDetail;
    private AccountManagerReceiver mAccountManagerReceiver;
    /**
     * Set when the page fails to load; the next connectivity broadcast clears it and runs
     * loadNetwordData again.
     */
    private boolean mIsNeedRefresh;
    private AppTypeEnum mAppType;
    /**
     * Armed from the pending URL; in the share app the next key event returns to video chat and
     * clears it.
     */
    private boolean mNeedBackToVideoChat;
    /**
     * Runs on the main looper, so work posted from bridge, ad, download and login callbacks
     * touches views and the web view on the UI thread; onDestroy removes all of its messages and
     * callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_START_IMG:
                    mSkipTx.setVisibility(View.GONE);
                    mStartUpImg.setImageDrawable(null);
                    mStartUpImg.setVisibility(View.GONE);
                    // Once the splash is gone, an EDU app other than the share app, with no
                    // network, offers the downloads screen; both buttons finish the activity.
                    if (!UtilTools.isShareApp(mActivity) && mAppType == AppTypeEnum.EDU
                            && !mIsScanPage && !BaseAppManage.getInstance().isNetworkFlag()) {
                        final CommonDialog dialog = new CommonDialog(mActivity, "", mActivity.getString(R.string.no_net_tips));
                        dialog.setPositiveButton(mActivity.getString(R.string.no_net_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilTools.goToMyDownload(mActivity);
                                mActivity.finish();
                            }
                        });
                        dialog.setNegativeButton(mActivity.getString(R.string.no_net_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case MSG_CONTINUE_PLAY:
                    // Resumes only when the player frame is visible and handlePause had paused it.
                    if (mVideoLayout.getVisibility() == View.VISIBLE && mEduVideoView != null) {
                        if (mIsPausing) {
                            Log.i(TAG, "continu to play " + mEduVideoView.getCurrentPositionToStore() + " mIsFullScreen " + mIsFullScreen);
                            mIsPausing = false;
                            // In full screen it leaves full screen at once and enters it again 20
                            // ms later, then pauses and starts the player; outside full screen it
                            // only pauses and starts.
                            if (mIsFullScreen) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEduVideoView.setFullscreen(false);
                                    }
                                });
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEduVideoView.setFullscreen(true);
                                        mEduVideoView.pause();
                                        mEduVideoView.start();
                                    }
                                }, 20);
                            } else {
                                mEduVideoView.pause();
                                mEduVideoView.start();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean mIsFullScreen;//播放全屏状态
    private String mScanWebUrl;
    /**
     * True when the page is free (is_fee 0) or the page reports it bought; it goes to the
     * controller and feeds the fee checks in playSelectVideo.
     */
    private boolean mIsBought;

    public ContentVideoFragment() {

    }

    /**
     * Creates a fragment that carries only the app type; onCreate then defaults the scan and
     * detail flags to false and the scan URL to null.
     */
    public static ContentVideoFragment newInstance(AppTypeEnum type) {
        ContentVideoFragment fragment = new ContentVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_APP_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ContentVideoFragment newInstance(AppTypeEnum type, String url) {
        ContentVideoFragment fragment = new ContentVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_APP_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tells the page about visibility changes and picks up a URL queued in BaseAppManage for this
     * app type.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Computed before super stores the new value, so it shows whether the hint actually
        // changed.
        boolean isVisibleChange = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // The page is notified only while resumed; before that, onResume sends the same
        // webViewPageShow call.
        if (isResumed() && isVisibleChange) {
            if (getUserVisibleHint()) {
                if (mWebView != null) {
                    setJavascriptFunctionVisibile(true);
                    mWebView.loadUrl("javascript:jsApi4Native.webViewPageShow && jsApi4Native.webViewPageShow(1)");
                    Log.d(TAG, "setUserVisibleHint webViewPageShow(1)");
                }
            } else {
                if (mWebView != null) {
                    setJavascriptFunctionVisibile(false);
                    mWebView.loadUrl("javascript:jsApi4Native.webViewPageShow && jsApi4Native.webViewPageShow(0)");
                    Log.d(TAG, "setUserVisibleHint webViewPageShow(0)");
                }
            }
        }

        String url = BaseAppManage.getInstance().getUrlToLoad();
        Log.d(TAG, this + "setUserVisibleHint " + isVisibleToUser + " mAppType " + mAppType + " getAppType " + BaseAppManage.getInstance().getAppType() + " url :" + url);
        // Consumes the queued URL only when this fragment's app type matches and it becomes
        // visible. Clearing it afterwards stops other fragments and later calls from loading it
        // again. A URL containing videoChat arms the back-to-video-chat key path.
        if (mAppType == BaseAppManage.getInstance().getAppType() && isVisibleToUser && StringUtil.isNotEmpty(url)) {
            mNeedBackToVideoChat = url.contains("videoChat");
            setNeedLoadNewUrl(url);
            BaseAppManage.getInstance().setUrlToLoad("");
        }
    }

    /**
     * Reads the arguments, creates the presenter, applies EDU settings and registers the receivers
     * and screen listener that onDestroy later removes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        UtilTools.setStatusBarColor(mActivity, mActivity.getResources().getColor(R.color.hisense_title_bar));
        Bundle bundle = getArguments();
        // Only newInstanceScan puts the scan, URL and detail keys, so instances from newInstance
        // get false, null and false.
        if (bundle != null) {
            mAppType = (AppTypeEnum) bundle.getSerializable(KEY_APP_TYPE);
            mIsScanPage = bundle.getBoolean(KEY_IS_SCAN, false);
            mScanWebUrl = bundle.getString(KEY_WEB_URL);
            mIsDetail = bundle.getBoolean("KEY_IS_DETAIL", false);
            Log.i(TAG, "onCreate mIsDetail: " + mIsDetail + " mIsScanPage " + mIsScanPage + " mAppType " + mAppType);
        }
        mActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        PaymentApplication.getInstance(mActivity);
        // The presenter's context data is set before loadNetwordData can call getNetData on it.
        mContentPresenter = new ContentPresenter(this);
        mContentPresenter.setContextData(mActivity, mAppType, mScanWebUrl, mIsScanPage, mIsDetail);

        // EDU turns on notifications and Wi-Fi-only playback; mNetReceiver later reads the
        // Wi-Fi-only flag to decide on the no-Wi-Fi alert.
        if (mAppType == AppTypeEnum.EDU) {
            BaseAppManage.getInstance().setNotificationCanShow(true);
            SettingUtils.setIsWifiOnly(mActivity, true);
        }
        registerReceiver();
        mScreenListener = new ScreenListener(mActivity);

        // The screen state callbacks only log; onDestroy unregisters the listener.
        mScreenListener.register(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.i(TAG, "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.i(TAG, "onScreenOff");
            }

            @Override
            public void onUserPresent() {
                Log.i(TAG, "onUserPresent");
            }
        });

        Log.v(TAG, "手机厂商：" + Build.BRAND + " 手机型号：" + Build.MODEL + " 系统版本：" + Build.VERSION.RELEASE + " 应用版本："
                + UtilTools.getVersionName(mActivity));
    }

    /**
     * Starts EduDeviceService; exceptions from startService are logged and swallowed, so onResume
     * and loadNetwordData carry on.
     */
    private void startEduDeviceService() {
        HiLog.d(TAG, "startEduDeviceService");
        Intent i = new Intent(mActivity, EduDeviceService.class);
        try {
            mActivity.startService(i);
        } catch (Exception e) {
            HiLog.d(TAG, "startEduDeviceService fail");
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_layout, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; every later use of mActivity
        // depends on this assignment.
        mActivity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        initView(view);
    }

    /**
     * Sizes the video frame, wires the controller callbacks, picks the splash and progress
     * visuals, then either shows the network confirm dialog or adds the web view at once.
     */
    private void initView(final View view) {
        mVideoLayout = (FrameLayout) view.findViewById(R.id.layout_video);
        // 16:9 height from the screen width: 1080 px wide gives 1080 * 9 / 16 = 607.5, truncated
        // to 607. A width of zero falls back to a dimension resource.
        mVideoHeight = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 9.0 / 16);
        if (mVideoHeight == 0) {
            mVideoHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.webdemen_203);
        }
        ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
        layoutParams.height = mVideoHeight;
        mVideoLayout.setLayoutParams(layoutParams);
        mEduVideoView = (EduVideoView) view.findViewById(R.id.video_view);
        mMediaControler = (EduMediaController) view.findViewById(R.id.media_controller);

        mEduVideoView.setMediaController(mMediaControler);
        mEduVideoView.setVideoLayoutHeight(mVideoHeight);
        mMediaControler.setAppType(mAppType);
        // The player and controller start invisible; showVideoPlayer or a play request from the
        // page makes them visible.
        mVideoLayout.setVisibility(View.INVISIBLE);
        mMediaControler.setVisibility(View.INVISIBLE);
        // The next-episode button reports completion of the current item before moving on;
        // playSelectVideo handles an index past the end of the list.
        mMediaControler.setPlayNextListerner(new PlayNextListerner() {
            @Override
            public void playNext() {
                reportVideoPlayCompletion();
                playSelectVideo(++mPlayIndex, 0, true, true);
            }
        });
        mMediaControler.setClassClickLisener(new PlayListAdapter.OnClassClickListener() {
            @Override
            public void onItemClick(int index) {
                // Choosing an episode from the list clears the stored play position so the episode
                // starts from the beginning.
                BaseAppManage.getInstance().setCurrentPlayPosition(0);
                playSelectVideo(index, 0, true, true);
            }
        });
        mMediaControler.setOnQualityListener(new QualityListAdapter.OnQualityChangeListener() {
            @Override
            public void changeQuality(Play_ways play_ways) {
                // A quality change keeps the current position and the end position saved by the
                // last setVideoStart.
                if (mCurrentVideo != null) {
                    Log.d(TAG, "mEduVideoView getCurrentPosition " + mEduVideoView.getCurrentPosition());
                    mCurrentVideo.setCurrentPlayWays(play_ways);
                    setVideoStart(mCurrentVideo, mEduVideoView.getCurrentPosition(), mEndPlayPosition, true, true);
                }
            }
        });
        mIsNotFirstStart = true;
        mLoadProgress = (LinearLayout) view.findViewById(R.id.progressbar_load);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mLoadProgress.setVisibility(View.VISIBLE);
        mStartUpImg = (ImageView) view.findViewById(R.id.img_load);
        mSkipTx = (TextView) view.findViewById(R.id.tx_skip);
        final int drawableSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.webdemen_16);

        Drawable drawable;
        if (mAppType == AppTypeEnum.EDU) {
            drawable = getResources().getDrawable(R.drawable.progressbar_edu);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
        } else {
            drawable = getResources().getDrawable(R.drawable.progressbar_vod);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
        }
        mProgressBar.setIndeterminateDrawable(drawable);

        // Share app, detail, scan, search and smart pages get no splash image; other pages get the
        // app's start-up background, which setAdImg may cover with an ad bitmap.
        if (UtilTools.isShareApp(mActivity) || mIsDetail || mIsScanPage || mAppType == AppTypeEnum.SEARCH || mAppType == AppTypeEnum.SMARTJU) {
            mStartUpImg.setVisibility(View.GONE);
        } else {
            mStartUpImg.setBackgroundResource(BaseApiImpl.getAppStartUpBg());
        }

        setVideoListener();
        // With the confirm setting on, the web view and sign-on wait for the user to tap ok, and
        // cancel exits the app; the dialog cannot be dismissed any other way. Remember-choice
        // turns the setting off for later launches.
        if (SettingUtils.isShowNetConfirm(mActivity) && !mIsScanPage) {
            NetworkConnectDialog dialog = new NetworkConnectDialog(mActivity, getString(R.string.dialog_system_hint),
                    new NetworkConnectDialog.OnCustomDialogListener() {
                        @Override
                        public void back(String str, boolean rememberChoice) {
                            if (str.equals("ok")) {
                                dynamicAddWebView(view);
                                LoginUtils.getInstance().getSignOnInfo(0);
                                if (rememberChoice) {
                                    SettingUtils.setShowNetConfirm(mActivity, false);
                                }
                            } else if (str.equals("cancel")) {
                                UtilTools.exit(mActivity);
                            }
                        }
                    });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            dynamicAddWebView(view);
        }
    }

    /**
     * Creates the web view at runtime and inserts it at child index 0 of the container, so the
     * FrameLayout draws it beneath its other children. The controller receives the web view before
     * initWebView wires the listeners, and initData runs last.
     */
    private void dynamicAddWebView(View view) {
        Log.d(TAG, "dynamicAddWebView  printTime type:0 phonetime:" + System.currentTimeMillis());
        mWebView = new CustomWebView(mActivity);
        mLayoutContainer = (FrameLayout) view.findViewById(R.id.layout_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mLayoutContainer.addView(mWebView, 0, params);
        mMediaControler.setWebView(mWebView);
        initWebView();

        UtilTools.initTBS(mActivity);
        initData();
    }

    private void recordHistory() {
        // Sends the current EDU episode's position and duration to the page's refreshPlayPosition.
        // The play URL comes from the JSON returned by securityRC4 for the play parameter, and
        // stays empty if that JSON cannot be parsed.
        if (mAppType == AppTypeEnum.EDU && mCurrentVideo != null && mEduVideoView != null) {
            int videoId = mCurrentVideo.getDb_id();
            String mediaId = mDetailsPage.getId();
            String videoUrl = "";
            if (mCurrentVideo.getCurrentPlayWays() != null) {
                String decrypSrc = PlayUtil.getInstance(mActivity).securityRC4(mCurrentVideo.getCurrentPlayWays().getVideo_play_param());
                Log.d(TAG, "getPlayParams,play params is :" + decrypSrc);
                try {
                    JSONObject src = new JSONObject(decrypSrc);
                    videoUrl = src.optString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int currentPos = mEduVideoView.getCurrentPositionToStore();
            int duration = mEduVideoView.getDuration();
            HiLog.i(TAG, "recordPlayHistory refreshPlayPosition ->mediaId = " + mediaId + "  ->dbId = " + videoId + "  ->playUrl = " + videoUrl
                    + " currentPosition =" + currentPos + " duration =" + duration);
            // Media id and URL go through jsString, so quotes and backslashes stay inside the JS
            // string literal; the numbers are appended as they are.
            mWebView.loadUrl("javascript:jsApi4Native.refreshPlayPosition(" + jsString(mediaId) + ",'" + videoId + "'," + jsString(videoUrl) + "," + currentPos + "," + duration + ")");
        }
    }

    /**
     * Turns any value into a double-quoted JSON string literal, which is also a valid JavaScript
     * string: a"b becomes "a\"b". A null value becomes the four letters null inside quotes.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Without both storage and phone-state permission it shows the explanation dialog and stops,
     * and onRequestPermissionsResult later sets isSafe and calls loadNetwordData. With both
     * granted it sets isSafe, initialises analytics and the Wasu controller, starts the ad SDK for
     * normal pages and loads data.
     */
    private void initData() {
        if (!havePermission()) {
            requestPermission();
        } else {
            BaseAppManage.isSafe = true;
            if (mActivity != null) {
                UMConfigure.init(mActivity.getApplicationContext(), "UMENG_APPKEY_PLACEHOLDER", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
                WasuVodController.getInstance(mActivity.getApplicationContext()).initConfig();
                SettingUtils.setNoWifiPlay(mActivity, 0);
            }
            if (!UtilTools.isShareApp(mActivity) && !mIsDetail && !mIsScanPage) {
                initAdSDK();
            }
            loadNetwordData();
        }
    }

    /**
     * Builds the ad SDK configuration JSON from app version, package and keys, with one ad code.
     * If building it throws, jsonStr stays null and neither the SDK nor the interstitial is
     * created.
     */
    private void initAdSDK() {
        Log.i(TAG, "initAdSDK ");
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("versionName", UtilTools.getVersionName(mActivity));
            jsonObject.put("versionCode", UtilTools.getVersionCode(mActivity));
            jsonObject.put("packageName", UtilTools.getPackageName(mActivity));
            jsonObject.put("appKey", Const.AAA.EDU_APPKEY);
            jsonObject.put("appSecret", Const.AAA.EDU_APPSECRET);
            JSONArray jasonArray = new JSONArray();
            jasonArray.put("ad_mob_op");
            jsonObject.put("adCodeList", jasonArray);
            jsonStr = jsonObject.toString();
            Log.i("EduApp", "initAdSDK jsonStr " + jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            mAdSdk = new AdSdk(BaseAppManage.application, jsonStr);
            initInterstitialAd();
        }
    }

    /**
     * Runs on the worker thread started by loadNetwordData. It waits for the interstitial result
     * and returns once an ad was received, because the ad's dismissal hides the splash. Otherwise
     * it shows a cached image from the files directory for a fixed time.
     */
    private void setAdImg() {
        if (UtilTools.isShareApp(mActivity) || mIsScanPage || mIsDetail) {
            mSkipTx.setVisibility(View.GONE);
            return;
        }
        // Blocks this worker thread for up to about 1.5 s while the ad result is still pending.
        if (!mHasGotAdData) {
            waitForAdData();
        }
        if (mAdErrorCode == GET_AD_SUCCESS) return;
        final File file = new File(mActivity.getFilesDir() + "/ad_img_name");
        if (file.exists()) {
            Log.i(TAG, "setAdImg ");
            // After 2 s the handler decodes the image scaled to the screen and shows it with a
            // skip button; the splash hides 4 s after that.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtil.getFitBitmap(file.getAbsolutePath(), ScreenUtil.getScreenWidth(mActivity), ScreenUtil.getScreenHeight(mActivity));
                    if (bitmap != null) {
                        mStartUpImg.setImageBitmap(bitmap);
                        mSkipTx.setVisibility(View.VISIBLE);
                        mSkipTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSkipTx.setVisibility(View.GONE);
                                // Removing any pending hide first keeps the splash from being
                                // hidden twice.
                                if (mHandler.hasMessages(MSG_HIDE_START_IMG)) {
                                    mHandler.removeMessages(MSG_HIDE_START_IMG);
                                }
                                mHandler.sendEmptyMessage(MSG_HIDE_START_IMG);
                            }
                        });

                        if (mHandler.hasMessages(MSG_HIDE_START_IMG)) {
                            mHandler.removeMessages(MSG_HIDE_START_IMG);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_START_IMG, 4000);
                    }
                }
            }, 2000);
        } else {
            // With no cached ad image, the splash hides after 2 s.
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_START_IMG, 2000);
            Log.i(TAG, "has no ad Image");
        }
    }

    /**
     * Connects the page to the fragment: load progress and errors drive the loading bar, and the
     * OnVideoControlListener lets page script fill the player, start or hide it, and receive
     * results through jsApi4Native calls.
     */
    private void initWebView() {
        Log.i(TAG, "mCanControlTabbar mScanWebUrl " + mScanWebUrl + " mAppType " + mAppType);
        if (mWebView.getJavascriptFunction() != null) {
            // Tab bar control is allowed only for VOD, EDU and SHOP pages opened without a scan
            // URL.
            mWebView.getJavascriptFunction().setCanControlTabbar(TextUtils.isEmpty(mScanWebUrl) &&
                    (mAppType == AppTypeEnum.VOD || mAppType == AppTypeEnum.EDU || mAppType == AppTypeEnum.SHOP));
        }
        mWebView.setOnWebChangeListener(new CustomWebView.OnWebChangeListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                Log.i(TAG, "onPageStarted：" + url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                Log.i(TAG, "onPageFinished：" + url + "\nprintTime type：6 phonetime:" + System.currentTimeMillis());
                if (mLoadProgress.getVisibility() == View.VISIBLE) {
                    mLoadProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                Log.i(TAG, "onProgressChanged " + progress);
                // At 100 the bar hides; any other value updates the progress.
                if (progress == 100) {
                    mLoadProgress.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Marks the page for reload; mNetReceiver runs loadNetwordData again on the next
                // connectivity change.
                mIsNeedRefresh = true;
                mLoadProgress.setVisibility(View.GONE);
            }

        });
        mWebView.getJavascriptFunction().setOnVideoControlListener(new OnVideoControlListener() {
            @Override
            public void refreshVideoDetailData(String videoDetail, boolean isBought, int videoIndex, int playhistoryPos, boolean canPlayVip) {
                Log.i(TAG, "refreshVideoDetailData " + videoDetail);
                // EDU detail data always uses the EDU video type.
                processVideoDataFromWeb(VideoTypeEnum.EDU.ordinal(), videoDetail, videoIndex, playhistoryPos, isBought, canPlayVip);
            }

            @Override
            public int refreshPartnerVideoData(int videoType, String videPageInfo, int videoIndex, int playhistoryPos) {
                Log.i(TAG, "refreshPartnerVideoData  videoType " + videoType + " playIndex " + videoIndex + ",playPosition " + playhistoryPos + " detailData " + videPageInfo);
                // The short form treats the content as bought and playable for VIP.
                return refreshPartnerVideoData(videoType, videPageInfo, videoIndex, playhistoryPos, true, true);
            }

            @Override
            public int refreshPartnerVideoData(int videoType, String videPageInfo, int videoIndex, int playhistoryPos, boolean isBuyed, boolean canPlayVip) {
                Log.i(TAG, "refreshPartnerVideoData  videoType " + videoType + " playIndex " + videoIndex + ",playPosition " + playhistoryPos +
                        " isBuyed " + isBuyed + ",canPlayVip " + canPlayVip + " detailData " + videPageInfo);
                return processVideoDataFromWeb(videoType, videPageInfo, videoIndex, playhistoryPos, isBuyed, canPlayVip);
            }

            @Override
            public void playVideoWithType(int videoType, String videPageInfo, int videoIndex, int playhistoryPos) {
                Log.i(TAG, "playVideoWithType videoType" + videoType + "," + videoIndex + "," + playhistoryPos);
                // videoType is an ordinal of VideoTypeEnum; values at or above the enum's size are
                // ignored.
                if (videoType >= VideoTypeEnum.values().length) {
                    Log.i(TAG, "playVideoWithType videoType >= VideoTypeEnum.values().length");
                    return;
                }
                // Stored position, duration and type are reset before the list check, so they
                // change even when the method returns early.
                BaseAppManage.getInstance().setCurrentPlayPosition(0);
                BaseAppManage.getInstance().setDuration(0);
                BaseAppManage.getInstance().setVideoType(VideoTypeEnum.values()[videoType]);
                mVideoType = VideoTypeEnum.values()[videoType];
                if (mVideoList == null || mVideoList.size() <= 0) {
                    Log.i(TAG, "playVideoWithType return");
                    return;
                }
                switch (VideoTypeEnum.values()[videoType]) {
                    case WASU:
                    case REAL_URL: {
                        // WASU and REAL_URL play inside the app on the main thread, from the
                        // requested index and history position, with the controller switched to
                        // VOD mode.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoLayout.getVisibility() != View.VISIBLE) {
                                    BaseAppManage.getInstance().setNeedReportPlay(true);
                                    mVideoLayout.setVisibility(View.VISIBLE);
                                    mEduVideoView.setBackgroundResource(R.color.black);
                                }
                                if (mMediaControler != null) {
                                    mMediaControler.reset();
                                    mMediaControler.setAppType(AppTypeEnum.VOD);
                                }
                                playSelectVideo(videoIndex, playhistoryPos, true, true);
                            }
                        });
                    }
                    break;

                    case START_APP:
                        // START_APP hands the episode's first Android play URL to the partner app,
                        // with the page's app name and package when a detail page exists.
                        Videos video = mVideoList.get(videoIndex);
                        if (video.getAndroid_play_url().length > 0) {
                            if (mDetailsPage != null) {
                                UtilTools.startPartnerAppToPlay(mActivity, video.getAndroid_play_url()[0].getPlay_url(),
                                        mDetailsPage.getApp_name(), mDetailsPage.getApp_package_name());
                            } else {
                                UtilTools.startPartnerAppToPlay(mActivity, video.getAndroid_play_url()[0].getPlay_url(), "", "");
                            }
                        } else {
                            Log.i(TAG, "video.getAndroid_play_url().length=0");
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void addPartnerVideoData(int videoType, String videPageInfo) {
                Log.i(TAG, "addPartnerVideoData videoType " + videoType + ",detailData:" + videPageInfo);
                if (videoType >= VideoTypeEnum.values().length) {
                    Log.i(TAG, "addPartnerVideoData videoType >= VideoTypeEnum.values().length");
                    return;
                }
                DetailsPage tmpPage;
                // An empty payload falls back to the detail_page string resource parsed as JSON.
                if (TextUtils.isEmpty(videPageInfo)) {
                    tmpPage = JsonParseUtil.getObjectFromJson(mActivity.getString(R.string.detail_page).trim(), DetailsPage.class);
                } else {
                    tmpPage = JsonParseUtil.getObjectFromJson(videPageInfo, DetailsPage.class);
                }
                mVideoList = tmpPage.getVideos();
                mDetailsPage = tmpPage;
                if (mVideoList == null || mVideoList.size() <= 0) {
                    Log.i(TAG, "addPartnerVideoData return");
                    return;
                }
                // For in-app types the list is converted to play ways and given to the controller
                // without starting playback; playVideoWithType starts it later.
                switch (VideoTypeEnum.values()[videoType]) {
                    case WASU:
                    case REAL_URL: {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<Videos> tmpVideosList = handlePlayData();
                                if (tmpVideosList == null) {
                                    Log.i(TAG, "addPartnerVideoData tmpVideosList==null return 0");
                                    return;
                                } else {
                                    Log.i(TAG, "addPartnerVideoData tmpVideosList size " + tmpVideosList.size());
                                }
                                mVideoList = tmpVideosList;
                                mDetailsPage.setVideos(tmpVideosList);
                                mMediaControler.initPlayData(mDetailsPage);

                            }
                        });
                    }
                    break;

                    default:
                        break;
                }
            }

            @Override
            public void refreshVipInfo(String vipInfo) {
                Log.i(TAG, "refreshVipInfo " + vipInfo);
                checkVipStatus(vipInfo);
            }

            @Override
            public void showVideoPlayer(int isFullScreen) {
                Log.i(TAG, "showVideoPlayer " + isFullScreen);
                // The first show arms play reporting and sets a black background, which
                // hideCoverLayout later makes transparent.
                if (mVideoLayout.getVisibility() != View.VISIBLE) {
                    BaseAppManage.getInstance().setNeedReportPlay(true);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mEduVideoView.setBackgroundResource(R.color.black);
                }
            }

            @Override
            public void hideVideoPlayer() {
                Log.i(TAG, "hideVideoPlayer ");
                // Completion is reported before hiding, while the current video and its position
                // are still loaded.
                reportVideoPlayCompletion();
                if (mVideoLayout != null) mVideoLayout.setVisibility(View.GONE);
                if (mMediaControler != null) mMediaControler.setVisibility(View.GONE);
                if (mEduVideoView.isPlaying()) mEduVideoView.pause();
            }

            @Override
            public void pauseVideo() {
                Log.i(TAG, "pauseVideo");
                if (mEduVideoView != null) mEduVideoView.pause();
            }

            @Override
            public void playVideo(String url, String name, String videoUrl, int index, int playhistoryPos, boolean isPlaySelf) {
                Log.i(TAG, "playVideo " + url + "," + name + "," + videoUrl + "," + index + "," + playhistoryPos + "," + isPlaySelf);
                // Resets the shared play state for a fresh EDU start; playback runs only when the
                // page asks the app to play it itself.
                BaseAppManage.getInstance().setNoNeedSkipTail(false);
                mVideoType = VideoTypeEnum.EDU;
                BaseAppManage.getInstance().setVideoType(VideoTypeEnum.EDU);
                BaseAppManage.getInstance().setIsAutoPlay(0);
                BaseAppManage.getInstance().setNeedReportPlay(true);
                BaseAppManage.getInstance().setCurrentPlayPosition(0);
                BaseAppManage.getInstance().setDuration(0);
                if (isPlaySelf) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportVideoPlayCompletion();
                            if (mMediaControler != null) mMediaControler.reset();
                            playSelectVideo(index, playhistoryPos, true, true);
                        }
                    });
                }
            }

            @Override
            public int getCurrentPlayPosition() {
                Log.i(TAG, "getCurrentPlayPosition");
                return mEduVideoView.getCurrentPosition();
            }

            /**
             * 刷新界面
             */
            @Override
            public void reload() {
                mWebView.reload();
                Log.i(TAG, "reload");
            }

            @Override
            public void sendRecognizeResult(String result, int error) {
                // Result and error go into one JSON object, whose text is passed as a single
                // quoted string to voiceRecognitionResult.
                final JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put(RECOGNIZE_RESULT, result);
                    resultJson.put(RECOGNIZE_ERROR, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:jsApi4Native.voiceRecognitionResult(" + jsString(resultJson.toString()) + ")");
                    }
                });
            }

            @Override
            public void sendTVDeviceId(String id, String functionName) {
                Log.i(TAG, "sendTVDeviceId " + id + "," + functionName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The function name is quoted and used as a property key on jsApi4Native,
                        // so the page chooses which callback receives the id.
                        mWebView.loadUrl("javascript:jsApi4Native[" + jsString(functionName) + "](" + jsString(id) + ")");
                    }
                });
            }


            @Override
            public void sendPermissionResult(int result, String functionName) {
                mFunctionName = functionName;
                sendPermissionRequstResult(result);
            }

            @Override
            public void requestPermission(String functionName) {
                mFunctionName = functionName;
                // Shows the audio explanation dialog; the answer reaches mFunctionName through
                // sendPermissionRequstResult.
                requestAudoPermission();
            }

            @Override
            public void sendClearCacheResult(final String functionName) {
                Log.i(TAG, "sendClearCacheResult functionName " + functionName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the fixed size text 0B to the named callback.
                        mWebView.loadUrl("javascript:jsApi4Native[" + jsString(functionName) + "]('0B')");
                    }
                });
            }

            @Override
            public void refreshCollectImage(String isCollected) {
                if (mMediaControler != null) {
                    mMediaControler.refreshCollectImage(isCollected);
                } else {
                    Log.i(TAG, "mMediaControler = null");
                }
            }

            @Override
            public void sendDlnaPushResult(final int result, final String functionName) {
                Log.i(TAG, "sendDlnaPushResult functionName " + functionName + " result:" + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:jsApi4Native[" + jsString(functionName) + "]('" + result + "')");
                    }
                });
            }
        });
    }

    /**
     * Parses the page's detail JSON, sets the shared video type, history position and auto-play
     * flag, and prepares the controller. It returns 1 when the page has videos and 0 when there
     * are none or the in-app conversion yields null. EDU starts playback at once; WASU and
     * REAL_URL only load the playlist.
     */
    private int processVideoDataFromWeb(int videoType, String videPageInfo, int videoIndex, int playhistoryPos, boolean isBuyed, boolean canPlayVip) {
        mVideoType = VideoTypeEnum.values()[videoType];
        BaseAppManage.getInstance().setVideoType(VideoTypeEnum.values()[videoType]);
        BaseAppManage.getInstance().setCurrentPlayPosition(playhistoryPos);
        BaseAppManage.getInstance().setIsAutoPlay(1);
        mCanPlayVip = canPlayVip;

        DetailsPage tmpPage;

        if (TextUtils.isEmpty(videPageInfo)) {
            tmpPage = JsonParseUtil.getObjectFromJson(mActivity.getString(R.string.detail_page).trim(), DetailsPage.class);
        } else {
            tmpPage = JsonParseUtil.getObjectFromJson(videPageInfo, DetailsPage.class);
        }
        mDetailsPage = tmpPage;
        Log.i(TAG, "processVideoDataFromWeb mDetailsPage " + mDetailsPage.getTitle());
        // Free-time flag: a free page sets it to 1 and a bought one sets it to 0, with bought
        // applied last. is_fee 0 plus bought ends at 0, while mIsBought is true in both cases.
        boolean freeTimesuccess = mDetailsPage.getIs_fee() == 0;
        if (freeTimesuccess) {
            BaseAppManage.getInstance().setIsFreeTime(1);
        }
        if (isBuyed) {
            BaseAppManage.getInstance().setIsFreeTime(0);
        }
        mIsBought = freeTimesuccess || isBuyed;
        Log.i(TAG, "isBought " + mIsBought);
        mVideoList = mDetailsPage.getVideos();
        if (mVideoList == null || mVideoList.size() <= 0) {
            Log.i(TAG, " return 0");
            return 0;
        }
        switch (VideoTypeEnum.values()[videoType]) {
            case WASU:
            case REAL_URL: {
                // Conversion and controller setup run on the calling thread here; only the view
                // reset and visibility change are posted.
                List<Videos> tmpVideosList = handlePlayData();
                if (tmpVideosList == null) {
                    Log.i(TAG, " tmpVideosList==null return 0");
                    return 0;
                }
                mVideoList = tmpVideosList;
                mDetailsPage.setVideos(tmpVideosList);
                mMediaControler.setAppType(AppTypeEnum.VOD);
                mMediaControler.initPlayData(mDetailsPage);
                Log.i(TAG, " initPlayData done");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaControler != null) {
                            mMediaControler.reset();
                            if (mMediaControler.getVisibility() != View.VISIBLE)
                                mMediaControler.setVisibility(View.VISIBLE);
                        }
                        mEduVideoView.setBackgroundResource(R.color.black);
                    }
                });
            }
            break;

            case EDU: {
                BaseAppManage.getInstance().setNeedReportPlay(true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoLayout.getVisibility() != View.VISIBLE) {
                            mVideoLayout.setVisibility(View.VISIBLE);
                            if (mEduVideoView != null)
                                mEduVideoView.setBackgroundResource(R.color.black);
                        }

                        if (mMediaControler != null) {
                            mMediaControler.reset();
                            mMediaControler.setIsBought(mIsBought);
                            if (mMediaControler.getVisibility() != View.VISIBLE)
                                mMediaControler.setVisibility(View.VISIBLE);
                            mMediaControler.initPlayData(mDetailsPage);
                        }
                        // needChangIcon is false for this first play of the page.
                        playSelectVideo(videoIndex, playhistoryPos, true, false);
                    }
                });
            }
            break;

            default:
                break;
        }
        Log.i(TAG, " return 1");
        return 1;
    }

    private VideoTypeEnum mVideoType;
    private DetailsPage mDetailsPage;
    private String mMediaId;
    /**
     * Reports the position reached in the current item through BusinessReportManager, with quality
     * 99 when the current play way has no positive quality, and returns early if the video, page,
     * player or web view is missing. In the share app's VOD mode it also writes a log map with the
     * stored position.
     */
    private void reportVideoPlayCompletion() {
        if (mCurrentVideo == null || mDetailsPage == null || mEduVideoView == null || mWebView == null) {
            Log.i(TAG, " reportVideoPlayCompletion something is null");
            return;
        }
        mVideoDbId = mCurrentVideo.getDb_id();
        mMediaId = mDetailsPage.getId();
        int currentRatio = 99;
        if (mCurrentVideo.getCurrentPlayWays().getVideo_quality() > 0) {
            currentRatio = mCurrentVideo.getCurrentPlayWays().getVideo_quality();
        }
        mCurrentPosition = mEduVideoView.getCurrentPositionToStore();
        BusinessReportManager.getInstance(mActivity)
                .reportPlayCompleteActionLog(mWebView, mMediaId, mVideoDbId, mCurrentPosition, currentRatio);

        if (mAppType == AppTypeEnum.VOD && UtilTools.isShareApp(mActivity)) {
            final HashMap<String, String> logReportBody = new HashMap<>();
            logReportBody.put("mediaid", mMediaId);
            logReportBody.put("duration", String.valueOf(mEduVideoView.getCurrentPositionToStore()));
            logReportBody.put("eventtype", "233");
            logReportBody.put("eventpos", "000");
            Log.i(TAG, " reportVideoPlayCompletion logMap:" + logReportBody.toString());
            H5Interface.writeLogReport(logReportBody);
        }
    }

    private int mPlayIndex;
    private int mEndPlayPosition;
    /**
     * Rewrites, in place, each video that has partner play URLs so it gets one Play_ways per URL;
     * three partner URLs give three play ways. Each entry starts as a copy of the first existing
     * play way, or a fresh object when there is none or copying fails, then takes that URL and its
     * hd value as quality. Returns null only when the page has no video list.
     */
    private List<Videos> handlePlayData() {
        List<Videos> tmpVideosList = new ArrayList<>();
        if (mDetailsPage.getVideos() == null) {
            return null;
        }
        for (Videos video : mDetailsPage.getVideos()) {
            PartnerPlayParam[] album3rdParams = video.getAndroid_play_url();
            if (album3rdParams.length > 0) {
                Play_ways[] tmpList = new Play_ways[album3rdParams.length];
                for (int i = 0; i < album3rdParams.length; i++) {
                    Play_ways chapter = new Play_ways();
                    try {
                        // The JSON round trip gives each entry its own object, so setting the URL
                        // on one leaves the others unchanged.
                        Gson gson = new Gson();
                        if (video.getPlay_ways() != null && video.getPlay_ways().length > 0) {
                            chapter = gson.fromJson(gson.toJson(video.getPlay_ways()[0]), Play_ways.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    chapter.setVideo_play_url(album3rdParams[i].getPlay_url());
                    chapter.setVideo_quality(album3rdParams[i].getHd());
                    tmpList[i] = chapter;
                }
                video.setPlay_ways(tmpList);
            }
            tmpVideosList.add(video);
        }
        return tmpVideosList;
    }

    /**
     * Parses the VIP JSON when present and only logs the result.
     */
    private void checkVipStatus(String vipInfo) {
        DetailVipInfo detailVipInfo = null;
        if (!TextUtils.isEmpty(vipInfo)) {
            detailVipInfo = JsonParseUtil.getObjectFromJson(vipInfo, DetailVipInfo.class);
        }
        Log.i(TAG, "checkVipStatus " + detailVipInfo);
    }

    /**
     * Explains the audio need first; the positive button asks the system with REQUEST_CODE_AUDIO,
     * whose answer returns in onRequestPermissionsResult, and cancel reports 0 to the page at
     * once.
     */
    private void requestAudoPermission() {
        final CommonDialog dialog = new CommonDialog(mActivity, mActivity.getResources().getString(R.string.request_permission),
                mActivity.getResources().getString(R.string.permission_notic_audio));
        dialog.setPositiveButton(mActivity.getResources().getString(R.string.get_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiLog.d(TAG, "requestAudioPermission setPositiveButton onClick");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO);
            }
        });
        dialog.setNegativeButton(mActivity.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiLog.d(TAG, "requestAudioPermission setNegativeButton onClick");
                sendPermissionRequstResult(0);
            }
        });
        dialog.show();
    }

    private Videos mCurrentVideo;

    /**
     * Chooses the episode, applies the EDU fee and availability checks, computes start and end
     * from the skip-header setting, hands them to setVideoStart, and tells the page the current
     * index.
     */
    private void playSelectVideo(int index, int playhistoryPos, boolean isAutoPlay, boolean needChangIcon) {
        Log.i(TAG, "playSelectVideo index:" + index);
        if (mVideoList == null) {
            return;
        }
        // Past the end, VOD stops and shows the controls with the lock reset; other app types wrap
        // to the first episode. After episode 4 of 5 completes, index 5 plays index 0.
        if (mVideoList.size() <= index) {
            if (mAppType == AppTypeEnum.VOD) {
                if (mMediaControler != null) {
                    mMediaControler.showControlForTime(0);
                    mMediaControler.resetLockStatus();
                }
                return;
            } else {
                index = 0;
            }
        }
        Videos video = mVideoList.get(index);
        video.setVideo_index(index);
        mPlayIndex = index;
        mMediaControler.setPlayIndex(index);
        // Fixed-size list view over the episode's play way array; only its first entry is checked
        // for fees.
        List<Play_ways> play_ways = Arrays.asList(video.getPlay_ways());

        if (mDetailsPage != null && BaseAppManage.getInstance().getVideoType() == VideoTypeEnum.EDU) {
            // Paid EDU content may play while a limit-free window is still open (end time in
            // seconds against the current time in seconds) or when it is bought. Even then, a
            // bought item without VIP rights shows tip 0 when the first play way has a fee value
            // other than -1 and zero preview seconds. Unbought items with such a play way show tip
            // 1 or 0, depending on mCanPlayVip.
            if (mDetailsPage.getIs_fee() != 0) {
                // 非免费资源
                if ((mDetailsPage.getIs_limitFree() == 1 && (mDetailsPage.getLimitFreeEndTime() >= (System.currentTimeMillis() / 1000)))
                        || mIsBought) {
                    if (!mCanPlayVip && mIsBought) {
                        Log.i(TAG, "show account limit");
                        if (play_ways.size() > 0 && play_ways.get(0).getFee() != -1 && play_ways.get(0).getFeeSeconds() == 0) {// fee=-1代表是免费的
                            Log.i(TAG, "account limit play video fee");
                            mMediaControler.showVipTipView(0);
                            return;
                        }
                    }
                } else {
                    if (play_ways.size() > 0 && play_ways.get(0).getFee() != -1 && play_ways.get(0).getFeeSeconds() == 0) {//fee=-1代表是免费的
                        Log.i(TAG, "play video fee mCanPlayVip" + mCanPlayVip);
                        mMediaControler.showVipTipView(mCanPlayVip ? 1 : 0);
                        return;
                    }
                }
            }
            // A vender_online value of -1 shows tip 2 and blocks playback for every EDU page, free
            // or paid.
            if (mDetailsPage.getVender_online() == -1) {
                Log.d(TAG, "  getVender_online() == -1 已售罄");
                mMediaControler.showVipTipView(2);
                return;
            }
        }
        Log.d(TAG, "  isAutoSkipHeader:" + SettingUtils.isAutoSkipHeader(mActivity) + " position " + playhistoryPos + " getTail_length " + video.getTail_length()
                + " getHead_length() " + video.getHead_length());
        // With auto-skip on, a saved position wins; otherwise playback starts after the head, so a
        // 90 s head starts at 90000 ms. The tail length in ms becomes the end. With auto-skip off
        // the end is 0.
        if (SettingUtils.isAutoSkipHeader(mActivity)) {
            if (playhistoryPos > 0) {
                setVideoStart(video, playhistoryPos, video.getTail_length() * 1000, isAutoPlay, needChangIcon);
            } else {
                setVideoStart(video, video.getHead_length() * 1000, video.getTail_length() * 1000, isAutoPlay, needChangIcon);
                if (video.getHead_length() > 0) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.auto_skip_head));
                }
            }

        } else {
            setVideoStart(video, playhistoryPos, 0, isAutoPlay, needChangIcon);
        }
        // The page is told the index even when setVideoStart found no playable video.
        mWebView.loadUrl("javascript:jsApi4Native.setCurrentPlayIndex(" + mPlayIndex + ")");
    }

    /**
     * Routes activity results to the file chooser callbacks, the payment result and the share SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //java 文件选择器回调
        if (requestCode == REQUEST_CODE_FILECHOOSE) {
            ValueCallback<Uri[]> mUploadMessage = mWebView.getmUploadMessage();
            if (null == mUploadMessage) {
                return;
            }
            // With no data, the chooser callback gets null and is cleared, so the page can open a
            // chooser again.
            if (data == null) {
                mUploadMessage.onReceiveValue(null);
                mWebView.setmUploadMessage(null);
                return;
            }

            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // On Lollipop and later the Uri goes out in a one-element array, which holds null if
            // the choice was cancelled; earlier versions only clear the callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = new Uri[]{result};
                mUploadMessage.onReceiveValue(results);
            }
            mWebView.setmUploadMessage(null);

        } else if (requestCode == REQUEST_CODE_SELECTFILE) {//腾迅X5 文件选择器回调容器
            // The X5 single-file chooser gets the Uri directly, or null when cancelled.
            ValueCallback<Uri> mUploadMessage = mWebView.getUploadMessage();
            if (null == mUploadMessage) {
                return;
            }

            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mWebView.setUploadMessage(null);
        } else if (requestCode == REQUEST_CODE_PAY) {
            String payResult = data.getStringExtra("payResult");
            String platformId = data.getStringExtra("platformId");
            String outTradeNo = data.getStringExtra("trade_no");
            // TRADE_SUCCESS or SUCCESS map to payfinish code 0 and anything else to 1, with the
            // trade number quoted.
            if ("TRADE_SUCCESS".equals(payResult) || "SUCCESS".equals(payResult)) {
                mWebView.loadUrl("javascript:jsApi4Native.payfinish(0," + jsString(outTradeNo) + ")");
            } else {
                mWebView.loadUrl("javascript:jsApi4Native.payfinish(1," + jsString(outTradeNo) + ")");
            }
        }

        //友盟的回调
        if (mActivity!=null) {
            // Every request code is also forwarded to the share SDK.
            UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * PlayUtil resolves the playable form of the episode for the current type; if there is none,
     * the current video and end stay unchanged. The end position is kept so that a later quality
     * change reuses it.
     */
    private void setVideoStart(Videos videos, int start, int end, boolean isAutoStart, boolean needChangIcon) {
        Videos playVideo = PlayUtil.getInstance(mActivity).getPlayVideo(videos, mVideoType);
        if (playVideo == null) {
            return;
        }
        mCurrentVideo = playVideo;
        mCurrentVideo.setVideo_index(videos.getVideo_index());
        mEndPlayPosition = end;
        mMediaControler.updateCurrentVideo(mCurrentVideo, start, end, isAutoStart, needChangIcon);
    }

    /**
     * Player callbacks tie playback to reporting, history, screen wake and the encryption of local
     * files.
     */
    private void setVideoListener() {

        mEduVideoView.setVideoViewCallback(new EduVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullScreen) {
                mIsFullScreen = isFullScreen;
                setVideoLayout(isFullScreen);
            }

            @Override
            public void onPause(MediaPlayer mp) {
                Log.i(TAG, "mediaPlayer onPause");
                // The local file is encrypted again on pause before the position is recorded;
                // beforeStartDecypt decrypts it before playback.
                FileCipherUtil.encryptAndPauseVideo(mCurrentVideo);
                recordHistory();
            }

            @Override
            public void onStart(MediaPlayer mp) {
                Log.i(TAG, "MediaPlayer onStart");
                if (UtilTools.isShareApp(mActivity)) {
                    H5Interface.stopVoiceToMe();
                }
                mMediaCompleted = false;
                // When a piece is missing only the report is skipped; the auto-play flag and
                // screen wake still apply.
                if (mCurrentVideo == null || mDetailsPage == null || mEduVideoView == null || mWebView == null) {
                    Log.i(TAG, "onStart something is null");
                } else {
                    mVideoDbId = mCurrentVideo.getDb_id();
                    mMediaId = mDetailsPage.getId();
                    mPlayDuration = mEduVideoView.getDuration();
                    Log.i(TAG, "MediaPlayer onStart isNeedReportStartPlay:" + BaseAppManage.getInstance().isNeedReportStartPlay() +
                            " isNeedReportPlay:" + BaseAppManage.getInstance().isNeedReportPlay());
                    // Start is reported once per item: the start flag is cleared here and set
                    // again only in onCompletion, and both flags must be true.
                    if (BaseAppManage.getInstance().isNeedReportStartPlay() &&
                            BaseAppManage.getInstance().isNeedReportPlay()) {
                        BaseAppManage.getInstance().setNeedReportStartPlay(false);
                        int currentRatio = 99;
                        if (mCurrentVideo.getCurrentPlayWays().getVideo_quality() > 0) {
                            currentRatio = mCurrentVideo.getCurrentPlayWays().getVideo_quality();
                        }
                        BusinessReportManager.getInstance(mActivity).
                                reportPlayStartActionLog(mWebView, mMediaId, mVideoDbId, mPlayDuration, currentRatio);
                    }
                }
                BaseAppManage.getInstance().setIsAutoPlay(1);
                // Keeps the screen on while playing; onRelease clears the flag.
                setDeviceWake();
            }

            @Override
            public void onBufferingStart(MediaPlayer mp) {
                Log.i(TAG, "onBufferingStart");
            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {
                Log.i(TAG, "onkBufferingEnd");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "onCompletion");
                mMediaCompleted = true;
                // Order: report completion, re-arm the start report, save history, encrypt, then
                // move to the next index.
                reportVideoPlayCompletion();
                BaseAppManage.getInstance().setNeedReportStartPlay(true);
                recordHistory();
                BaseAppManage.getInstance().setIsAutoPlay(1);
                FileCipherUtil.encryptAndPauseVideo(mCurrentVideo);
                playSelectVideo(mPlayIndex + 1, 0, true, true);
            }

            @Override
            public void onRelease() {
                Log.i(TAG, "onRelease mMediaCompleted " + mMediaCompleted);
                // After a completion, onCompletion has already saved history, so release skips it.
                if (!mMediaCompleted) {
                    recordHistory();
                }
                stopScreenWake();
            }

            @Override
            public void hideCoverLayout() {
                Log.i(TAG, "hideCoverLayout ");
                Handler handler = new Handler(Looper.getMainLooper());
                // The black cover set when the player is shown is made transparent 500 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mEduVideoView.setBackgroundResource(R.color.transparent);

                    }
                }, 500);
            }

            @Override
            public void beforeStartDecypt(Videos currentVideo) {
                FileCipherUtil.decryptAndPlayVideo(currentVideo);
            }
        });

    }

    /**
     * Full screen fills the parent; otherwise the frame goes back to the 16:9 height computed in
     * initView.
     */
    private void setVideoLayout(boolean isFull) {
        Log.i(TAG, "setVideo full layout " + isFull);
        ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
        if (isFull) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = mVideoHeight;
            mVideoLayout.setLayoutParams(layoutParams);
        }
        mVideoLayout.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        if (mEduVideoView != null) {
            mEduVideoView.setBackgroundResource(R.color.black);
        }
        // An invisible player frame is switched to GONE, together with the controller.
        if (mVideoLayout != null && mVideoLayout.getVisibility() != View.VISIBLE){
            mVideoLayout.setVisibility(View.GONE);
            if(mMediaControler != null) {
                mMediaControler.setVisibility(View.GONE);
            }
        }
        // Schedules the resume only once; handlePause in onPause removes it.
        if (!mHandler.hasMessages(MSG_CONTINUE_PLAY)) {
            mHandler.sendEmptyMessageDelayed(MSG_CONTINUE_PLAY, TIME_DELAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume getUserVisibleHint() " + getUserVisibleHint() + " isHidden() " + isHidden());
        // Tells the page it is shown only when this fragment is the visible, non-hidden one.
        if (getUserVisibleHint() && !isHidden()) {
            if (mWebView != null) {
                setJavascriptFunctionVisibile(true);
                mWebView.loadUrl("javascript:jsApi4Native.webViewPageShow && jsApi4Native.webViewPageShow(1)");
                Log.d(TAG, "setUserVisibleHint webViewPageShow(1)");
            }
        }

        String url = BaseAppManage.getInstance().getUrlToLoad();
        Log.i(TAG, "onResume " + this + " getAppType " + BaseAppManage.getInstance().getAppType()
                + " mAppType " + mAppType);
        // Same pending-URL handoff as setUserVisibleHint but without the visibility condition;
        // here only a URL containing isFrom=videoChat arms the back-to-video-chat path.
        if (mAppType == BaseAppManage.getInstance().getAppType() && StringUtil.isNotEmpty(url)) {
            mNeedBackToVideoChat = url.contains("isFrom=videoChat");
            Log.d(TAG, " url :" + url);
            setNeedLoadNewUrl(url);
            BaseAppManage.getInstance().setUrlToLoad("");

        }
        // The device service starts only after permissions were granted, which sets isSafe, and
        // never in the share app.
        if (BaseAppManage.isSafe && !UtilTools.isShareApp(mActivity)) {
            HiLog.d(TAG, "onResume startEduDeviceService");
            startEduDeviceService();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mWebView != null) {
            setJavascriptFunctionVisibile(false);
            mWebView.loadUrl("javascript:jsApi4Native.webViewPageShow && jsApi4Native.webViewPageShow(0)");
            Log.d(TAG, "webViewPageShow(0)");
        }
        handlePause();
    }

    private void setJavascriptFunctionVisibile(boolean isVisible) {
        if (mWebView.getJavascriptFunction() != null) {
            mWebView.getJavascriptFunction().setIsVisible(isVisible);
        } else {
            Log.d(TAG, "getJavascriptFunction==null");
        }
    }

    /**
     * Stores position and duration in BaseAppManage only when they are positive, so a zero reading
     * leaves the stored values in place. It then pauses the player and sets mIsPausing for the
     * later resume.
     */
    private void handlePause() {
        if (mVideoLayout.getVisibility() == View.VISIBLE && mEduVideoView != null && mEduVideoView.isInPlayMode()) {
            int currentPosition = mEduVideoView.getCurrentPositionToStore();
            Log.i(TAG, "onPause getCurrentPositionToStore()" + currentPosition);
            if (currentPosition > 0) {
                BaseAppManage.getInstance().setCurrentPlayPosition(currentPosition);
            }
            int duration = mEduVideoView.getDurationToStore();
            Log.i(TAG, "onPause getDuration()" + duration);
            if (duration > 0) {
                BaseAppManage.getInstance().setDuration(duration);
            }
            mEduVideoView.pause();
            mIsPausing = true;
        }
        // Cancels a resume still pending from onStart.
        if (mHandler.hasMessages(MSG_CONTINUE_PLAY)) {
            mHandler.removeMessages(MSG_CONTINUE_PLAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mContentPresenter != null) {
            mContentPresenter.detachView();
        }
        // Drops pending splash, resume and posted bridge work before the views go away.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        unRegisterReceiver();
        if (mScreenListener != null) mScreenListener.unRegister();
        if (mMediaControler != null) mMediaControler.unregistScreenListener();
        // the web view is only created once the network confirm dialog has been accepted
        if (mWebView != null) {
            // The web view is detached from its parent before being destroyed, with loading
            // stopped and script turned off.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }


    /**
     * The host activity forwards keys here. They are checked in order: the share app's return to
     * video chat, the visible media controller, then the back key on key down.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown " + event + " mNeedBackToVideoChat " + mNeedBackToVideoChat);
        if (event != null) {
            if (mNeedBackToVideoChat && UtilTools.isShareApp(mActivity)) {
                H5Interface.startVideoChat(mActivity, "1");
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:jsApi4Native.goHomeUrl()");
                }
                Log.i(TAG, "startVideoChat");
                mNeedBackToVideoChat = false;
                return true;
            }
            if (mMediaControler != null && mMediaControler.getVisibility() == View.VISIBLE) {
                if (mMediaControler.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            //返回键
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                return handleBackPress();
            }
        }
        return false;
    }

    /**
     * Like onKeyDown, but only offers the key to a visible media controller.
     */
    public boolean onKeyDownForNewTask(int keyCode, KeyEvent event) {
        if (event != null) {
            if (mMediaControler != null) {
                if (mMediaControler.getVisibility() == View.VISIBLE) {
                    if (mMediaControler.onKeyDown(keyCode, event)) {
                        Log.d(TAG, "onKeyDownForNewTask mMediaControler");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void webViewGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * Returns true when the fragment consumed back and false when the host should handle it.
     */
    public boolean handleBackPress() {
        Log.d(TAG, "handleBackPress");
        // In the share app a full-screen live page is first returned to portrait.
        if (UtilTools.isShareApp(mActivity) && H5Interface.IsLiveDetailPageFullScreen()) {
            // 返回竖屏
            H5Interface.livePagePortrait();
            return true;
        }
        // A fragment that is not visible leaves back to the host.
        if (!isVisible()) {
            return false;
        }
        // Leaving playback closes the player and clears the stored position and duration.
        if (mEduVideoView != null && mEduVideoView.isInPlayMode()) {
            mEduVideoView.closePlayer();
            BaseAppManage.getInstance().setCurrentPlayPosition(0);
            BaseAppManage.getInstance().setDuration(0);
        }
        // When the page has history, back navigates within it and hides the player frame and
        // controller.
        if (mWebView.canGoBack()) {
            Log.d(TAG, "handleBackPress canGoBack ");
            if (mVideoLayout != null) mVideoLayout.setVisibility(View.GONE);
            if (mMediaControler != null) mMediaControler.setVisibility(View.GONE);
            mWebView.goBack();
            return true;
        }
        // These page kinds return false so the host handles back; the main page needs two presses
        // within 2000 ms to exit. Presses at t and t+1500 ms exit, while t and t+2500 ms show the
        // toast again. mBackPressed starts at 0, so the first press always shows the toast.
        if (UtilTools.isShareApp(mActivity) || mIsDetail || mIsScanPage || mAppType == AppTypeEnum.SEARCH) {
            return false;
        } else {
            if (mBackPressed + 2000 > System.currentTimeMillis()) {
                UtilTools.exit(mActivity);
            } else {
                Toast.makeText(mActivity, R.string.press_again_quit, Toast.LENGTH_SHORT).show();
            }
            mBackPressed = System.currentTimeMillis();
            return true;
        }
    }

    private long mBackPressed;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Startup request: one or two results are accepted, and every one of them must be granted.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                    (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.i(TAG, "request permission success");
                BaseAppManage.isSafe = true;
                if (mActivity != null) {
                    UMConfigure.init(mActivity.getApplicationContext(), "UMENG_APPKEY_PLACEHOLDER", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
                    WasuVodController.getInstance(mActivity.getApplicationContext()).initConfig();
                }
                loadNetwordData();
            } else {
                handlePermissionDeny(requestCode);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // A camera grant resumes the page's QR scan.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                HiLog.d(TAG, "REQUEST_CODE_CAMERA " + grantResults.length + " " + grantResults[0]);
                if (mWebView != null && mWebView.getJavascriptFunction() != null) {
                    mWebView.getJavascriptFunction().scanQRCode();
                } else {
                    HiLog.d(TAG,"REQUEST_CODE_CAMERA mWebView null");
                }
            } else {
                handlePermissionDeny(requestCode);
            }
        } else if (requestCode == REQUEST_CODE_CALLPHONE) {
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.i(TAG, "request call phone success");
            } else {
                handlePermissionDeny(requestCode);
            }

        } else if (requestCode == REQUEST_CODE_AUDIO) {
            // Audio results go back to the page as 1 or 0.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                sendPermissionRequstResult(1);
            } else {
                sendPermissionRequstResult(0);
            }
        }
    }

    /**
     * Calls the page function whose name sendPermissionResult or requestPermission stored last. It
     * is posted because the result can come from any callback.
     */
    private void sendPermissionRequstResult(final int result) {
        Log.i(TAG, "sendPermissionRequestResult " + result);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:jsApi4Native[" + jsString(mFunctionName) + "](" + result + ")");
            }
        });
    }

    /**
     * For the startup permissions, if the system would show no rationale for either one, as after
     * don't-ask-again, the app settings page opens; otherwise the explanation dialog appears
     * again. Other request codes do nothing.
     */
    private void handlePermissionDeny(int requestCode) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                //禁用权限弹窗 需要手动打开权限
                try {
                    //打开应用设置页
                    mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + mActivity.getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (NoSuchFieldError e) {
                    e.printStackTrace();
                }
            } else {
                requestPermission();
            }
        }
    }

    /**
     * True only if both storage write and phone state are granted.
     */
    private boolean havePermission() {
        int res1 = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int res2 = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        return res1 == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains the need using the app name; the positive button asks the system for both
     * permissions, and cancel exits the app.
     */
    private void requestPermission() {
        String appName = BaseApiImpl.getAppName();
        final CommonDialog dialog = new CommonDialog(mActivity, getResources().getString(R.string.request_permission),
                getResources().getString(R.string.permission_notic, appName));
        dialog.setPositiveButton(getResources().getString(R.string.to_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        REQUEST_CODE_PERMISSION);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UtilTools.exit(mActivity);
            }
        });
        dialog.show();
    }

    /**
     * Presenter callback with the page URL. A pending URL from setNeedLoadNewUrl takes precedence
     * and is then cleared. The title listener is set again on each call and forwards titles only
     * when the host set one.
     */
    @Override
    public void setWebUrl(String webViewUrl) {
        Log.i(TAG, "setWebUrl : " + webViewUrl);
        Log.d(TAG, "setWebUrl  printTime type：1 phonetime:" + System.currentTimeMillis());
        if (mWebView != null) {
            if (mNeedLoadNewUrl) {
                Log.i(TAG, "setWebUrl mNeedLoadNew : " + mNewWebUrl);
                mWebView.loadUrl(mNewWebUrl);
                mNeedLoadNewUrl = false;
            } else {
                mWebView.loadUrl(webViewUrl);
            }
            mWebView.setOnTitleChangedListener(new OnTitleChangedListener() {
                @Override
                public void onTitleChanged(String title) {
                    if (mOnTitleChangedListener != null) {
                        Log.i(TAG, "mOnTitleChangedListener title= " + title);
                        mOnTitleChangedListener.onTitleChanged(title);
                    } else {
                        Log.i(TAG, "mOnTitleChangedListener=null");
                    }
                }
            });
        }
    }

    private OnTitleChangedListener mOnTitleChangedListener;

    public void setOnTitleChangedListener(OnTitleChangedListener onTitleChangedListener) {
        mOnTitleChangedListener = onTitleChangedListener;
    }

    /**
     * Queues a URL. Once initView has run it loads the URL at once through setWebUrl; otherwise it
     * only sets mIsNotFirstStart.
     */
    public void setNeedLoadNewUrl(String newUrl) {
        Log.i(TAG, "setWebUrl setNeedLoadNewUrl isNotFirstStart: " + mIsNotFirstStart);
        mNeedLoadNewUrl = true;
        mNewWebUrl = newUrl;
        if (mIsNotFirstStart) {
            setWebUrl(newUrl);
        } else {
            mIsNotFirstStart = true;
        }
    }

    /**
     * Does nothing until isSafe is set. It starts the device service outside the share app, and
     * runs setAdImg on a new thread for normal pages because setAdImg can block while waiting for
     * the ad. It then starts TV discovery and asks the presenter for data.
     */
    public void loadNetwordData() {
        Log.i(TAG, "loadNetwordData mIsDetail: " + mIsDetail + " mIsScanPage " + mIsScanPage + " mAppType " + mAppType);
        if (!BaseAppManage.isSafe) return;
        if (!UtilTools.isShareApp(mActivity)) {
            startEduDeviceService();
        }
        if (!mIsScanPage && !mIsDetail) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setAdImg();
                }
            }).start();
        }

        mMediaControler.startFindTv();
        mContentPresenter.getNetData();
    }


    /**
     * The only factory that stores the URL and the scan and detail flags; the detail key is a
     * literal that onCreate reads back.
     */
    public static ContentVideoFragment newInstanceScan(AppTypeEnum type, String url, boolean isScanPage, boolean isDetail) {
        ContentVideoFragment fragment = new ContentVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_APP_TYPE, type);
        bundle.putString(KEY_WEB_URL, url);
        bundle.putBoolean(KEY_IS_SCAN, isScanPage);
        bundle.putBoolean("KEY_IS_DETAIL", isDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CustomWebView getWebView() {
        return mWebView;
    }

    public void clickLivePopView() {
        Log.i(TAG, "clickLivePopView");
        if (mWebView != null) {
            mWebView.loadUrl("javascript:jsApi4Native.liveWinClickFunc()");
        } else {
            Log.i(TAG, "clickLivePopView mWebView == null");
        }

    }

    public void pushLiveToTVNotify() {
        Log.i(TAG, "pushLiveToTVNotify");
        if (mWebView != null) {
            mWebView.loadUrl("javascript:jsApi4Native.pushLiveToTVNotify()");
        } else {
            Log.i(TAG, "pushLiveToTVNotify mWebView == null");
        }
    }

    public void connectedDeviceIdChanged() {
        Log.i(TAG, "connectedDeviceChanged");
        if (mWebView != null) {
            mWebView.loadUrl("javascript:jsApi4Native.connectedDeviceIdChanged()");
        } else {
            Log.i(TAG, "connectedDeviceChanged mWebView == null");
        }
    }

    /**
     * Turns off automatic playback in shared state, then sends the token, the login flag and an
     * action to the page: login status 0 counts as logged in with action 1, and anything else
     * sends action 3.
     */
    public void tokenRefresh() {
        Log.i(TAG, "tokenRefresh");
        BaseAppManage.getInstance().setDontStartPlay(true);
        if (mWebView != null) {
            boolean isLogin = BaseAppManage.appManage.getLoginStatus() == 0;
            int loginAction = 1;
            if (!isLogin) {
                loginAction = 3;//退出登录
            }
            mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh('" + BaseAppManage.appManage.getToken() + "'," + isLogin + "," + loginAction + ")");
        } else {
            Log.i(TAG, "tokenRefresh mWebView == null");
        }
    }

    /**
     * The flag reaches the page as the text true or false.
     */
    public void deviceConnectedStateChanged(boolean isConnected) {
        Log.i(TAG, "deviceConnectedStateChanged");
        if (mWebView != null) {
            mWebView.loadUrl("javascript:jsApi4Native.deviceConnectedStateChanged('" + isConnected + "')");
        } else {
            Log.i(TAG, "deviceConnectedStateChanged mWebView == null");
        }
    }

    /**
     * Registers login, OAuth, connectivity and download listeners; unRegisterReceiver in onDestroy
     * removes each of them.
     */
    private void registerReceiver() {
        LoginStatusManager.registerLoginStatusChangedListener(mLoginStatusListener);
        OauthLoginManager.registerOauthResultListener(mOnOauthResultListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mNetReceiver, intentFilter);

        DownloadNotifyController.getInstance().addDownloadListener(mDownloadListener);
    }

    private void unRegisterReceiver() {
        if (mActivity != null) mActivity.unregisterReceiver(mNetReceiver);
        LoginStatusManager.unRegisterLoginStatusChangedListener(mLoginStatusListener);
        OauthLoginManager.unRegisterOauthResultListener(mOnOauthResultListener);
        DownloadNotifyController.getInstance().removeDownloadListener(mDownloadListener);
    }

    /**
     * Reacts to connectivity broadcasts by telling the page the network kind, restarting TV
     * discovery or warning about Wi-Fi-only playback, and retrying a failed page load.
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "mNetReceiver " + intent);
            if (AndroidUtils.isNetworkAvailable(mActivity)) {
                if (mWebView != null) {
                    // networkStatusChanged gets 1 for Wi-Fi and 2 for any other connection.
                    if (UtilTools.isUseWifi(context)) {
                        mWebView.loadUrl("javascript:jsApi4Native.networkStatusChanged(1)");
                        Log.d(TAG, "setUserVisibleHint networkStatusChanged(WIFI)");
                    } else {
                        mWebView.loadUrl("javascript:jsApi4Native.networkStatusChanged(2)");
                        Log.d(TAG, "setUserVisibleHint networkStatusChanged(MOBILE_NET)");
                    }
                }
                // After a loss of connection, Wi-Fi restarts TV discovery; other networks show the
                // no-Wi-Fi alert when Wi-Fi-only is set and the player is visible.
                if (!mIsConnected) {
                    if (UtilTools.isUseWifi(context)) {
                        if (mMediaControler != null) {
                            Log.i(TAG, "BroadcastReceiver mMediaControler.startFindTv()");
                            mMediaControler.startFindTv();
                        }
                    }
                    if (!UtilTools.isUseWifi(context)) {
                        if (mMediaControler != null) {
                            if (SettingUtils.getIsWifiOnly(mActivity) && mVideoLayout.getVisibility() == View.VISIBLE) {
                                mMediaControler.showNoWifiAlert();
                            }
                        }
                    }
                } else {
                    // Still connected but on a different network type, such as moving from mobile
                    // to Wi-Fi: TV discovery restarts.
                    if (mNetType != AndroidUtils.getNetworkType(context)) {
                        Log.i(TAG, "netWorkType change:pre: " + mNetType + ",current: " + AndroidUtils.getNetworkType(context));
                        if (mMediaControler != null) {
                            mMediaControler.startFindTv();
                        }
                    }
                }
                mIsConnected = true;
                mNetType = AndroidUtils.getNetworkType(context);
            } else {
                mIsConnected = false;
                mNetType = -1;
            }
            // The global network flag is refreshed on every broadcast; the splash handler reads it
            // to offer downloads when offline.
            BaseAppManage.appManage.networkFlag = AndroidUtils.isNetworkAvailable(mActivity);
            if (mWebView != null) {
                mWebView.setCacheMode();
            }
            if (mIsNeedRefresh) {
                mIsNeedRefresh = false;
                loadNetwordData();
            }
        }
    };

    /**
     * Each callback posts tokenRefresh to the page on the main thread, with action 1 on login and
     * account change and 3 on logout; the login flag is read from BaseAppManage when the post
     * runs.
     */
    private LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener = new LoginStatusManager.OnLoginStatusChangedListener() {
        @Override
        public void onLogined(SignOnInfo userInfo) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLogin = BaseAppManage.appManage.getLoginStatus() == 0;
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh('" + BaseAppManage.appManage.getToken() + "'," + isLogin + ",1)");
                            HiLog.d("OnLoginStatusChangedListener jsApi4Native onLogined");
                        }
                    }
                });
            }

        }

        @Override
        public void onLoginOut(SignOnInfo userInfo) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLogin = BaseAppManage.appManage.getLoginStatus() == 0;
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh('" + BaseAppManage.appManage.getToken() + "'," + isLogin + ",3)");
                            HiLog.d("OnLoginStatusChangedListener jsApi4Native onLoginOut");
                        }
                    }
                });
            }
        }

        @Override
        public void onAccountChange(CustomerInfo userInfo) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLogin = BaseAppManage.appManage.getLoginStatus() == 0;
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh('" + BaseAppManage.appManage.getToken() + "'," + isLogin + ",1)");
                            HiLog.d("OnLoginStatusChangedListener jsApi4Native onAccountChange");
                        }
                    }
                });
            }
        }
    };

    /**
     * The WeChat authorization code is passed quoted to refreshWXCode on the main thread.
     */
    private OauthLoginManager.OnOauthResultListener mOnOauthResultListener = new OauthLoginManager.OnOauthResultListener() {
        @Override
        public void onWeChatLogin(final String code) {
            HiLog.i(TAG, "onWeChatLogin " + code);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:jsApi4Native.refreshWXCode(" + jsString(code) + ")");
                }
            });
        }
    };

    /**
     * Keeps the screen on from onStart of playback until stopScreenWake runs in onRelease.
     */
    private void setDeviceWake() {
        if (mActivity != null) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void stopScreenWake() {
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Polls every 100 ms at most 15 times, so the worker waits about 1.5 s at most; it ends
     * earlier once the ad listener replaces GET_AD_WAITING.
     */
    private void waitForAdData() {
        HiLog.d(TAG, "waitForAdData");
        int waitingTime = 0;
        while (mAdErrorCode == GET_AD_WAITING && waitingTime < 15) {
            waitingTime++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private InterstitialAd mInterstitialAd;
    public AdSdk mAdSdk;

    /**
     * Creates and loads the interstitial with showType 0 and the app logo, with its listener set
     * through a static InterstitialAd method. A received ad is shown and its dismissal hides the
     * splash; a failure stores the error code so setAdImg falls back to the cached image.
     */
    private void initInterstitialAd() {
        Log.i(TAG, "initInterstitialAd ");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("showType", 0);
            jsonObject.put("logoId", BaseApiImpl.getAppLogoForAd());
            String jsonStr = jsonObject.toString();
            Log.i(TAG, "interstitialAd jsonStr " + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                mInterstitialAd = mAdSdk.initInterstitialAd(jsonStr);
                InterstitialAd.setInterstitialListener(new InterstitialListener() {
                    public void onAdFail(int iStartMode, int iErrCode) {
                        HiLog.d(TAG, "ADLog onAdFail:" + iErrCode);
                        mHasGotAdData = true;
                        mAdErrorCode = iErrCode;
                    }

                    public void onAdReceive(int iStartMode) {
                        HiLog.d(TAG, "ADLog onAdReceive iStartMode:" + iStartMode);
                        mAdErrorCode = GET_AD_SUCCESS;
                        mHasGotAdData = true;
                        // Both start modes show the ad in the same way.
                        if (iStartMode == 1) {
                            if (mInterstitialAd != null) {
                                HiLog.d(TAG, "ADLog mInterstitialAd.show() iStartMode==1");
                                mInterstitialAd.show();
                            }
                        } else {
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    public void onAdDismissed(int iStartMode) {
                        HiLog.d(TAG, "ADLog onAdDismissed   ");
                        mHandler.sendEmptyMessage(MSG_HIDE_START_IMG);
                    }

                    public void onAdPresent(int iStartMode) {
                        HiLog.d(TAG, "ADLog onAdPresent   ");
                    }

                    public void onAdClicked(int iStartMode) {

                    }
                });
                mInterstitialAd.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDownloadTask(DownloadTask task) {
    }

    /**
     * Forwards each download state change to the page as task detail JSON; start and finish also
     * send download events for EDU.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void reportDownloadCancel(DownloadTask downloadTask) {
            refresh(downloadTask, true);
        }

        @Override
        public void reportDownloadPause(DownloadTask downloadTask) {
            refresh(downloadTask, false);
        }

        @Override
        public void reportDownloadWaiting(DownloadTask downloadTask) {
            refresh(downloadTask, false);
        }

        @Override
        public void reportDownloadStart(DownloadTask downloadTask) {
            refresh(downloadTask, false);

            if (mAppType == AppTypeEnum.EDU) {

                try {
                    JSONObject eventLogReport = new JSONObject();
                    eventLogReport.put("media_id", downloadTask.getDeveloper());//媒资id
                    eventLogReport.put("video_id", downloadTask.getAppPackName());//视频id
                    eventLogReport.put("srceventcode", BusinessReportManager.EventCode.CODE_DOWNLOAD);
                    eventLogReport.put("eventcode", BusinessReportManager.EventCode.CODE_DOWNLOAD_BEGIN);

                    BusinessReportManager.getInstance(mActivity).logReport(mWebView, eventLogReport);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void reportDownloadResume(DownloadTask downloadTask) {
            refresh(downloadTask, false);
        }

        @Override
        public void reportDownloadFinish(DownloadTask downloadTask) {
            refresh(downloadTask, false);

            if (mAppType == AppTypeEnum.EDU) {

                try {
                    JSONObject eventLogReport = new JSONObject();
                    eventLogReport.put("media_id", downloadTask.getDeveloper());//媒资id
                    eventLogReport.put("video_id", downloadTask.getAppPackName());//视频id
                    eventLogReport.put("srceventcode", BusinessReportManager.EventCode.CODE_DOWNLOAD);
                    eventLogReport.put("eventcode", BusinessReportManager.EventCode.CODE_DOWNLOAD_END);

                    BusinessReportManager.getInstance(mActivity).logReport(mWebView, eventLogReport);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void reportDownloadFailed(DownloadTask downloadTask) {
            refresh(downloadTask, false);
        }

        @Override
        public void reportDownloadProgress(DownloadTask downloadTask) {
            refresh(downloadTask, false);
        }

        @Override
        public void reportDownloadPatching(DownloadTask downloadTask) {

        }

        @Override
        public void reportDownloadInstallFinish(DownloadTask downloadTask) {

        }

        // Builds the task detail JSON, overwriting its state with the not-downloaded ordinal on
        // cancel; a null detail sends nothing. The text is quoted with jsString and loaded on the
        // main thread if the web view exists.
        private void refresh(DownloadTask downloadTask, boolean isCancel) {
            JSONObject taskInfo = DownloadVideoUtil.getSingleDownloadTaskDetail(downloadTask);
            if (taskInfo != null) {
                if (isCancel) {
                    try {
                        taskInfo.put("state", DownloadVideoUtil.VideoStatusDis.VideoStatusDis_Undownload.ordinal());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final String taskDetail = taskInfo.toString();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null)
                            mWebView.loadUrl("javascript:jsApi4Native.refreshDownloadTaskDetail(" + jsString(taskDetail) + ")");
                    }
                });
            }
        }
    };
}
