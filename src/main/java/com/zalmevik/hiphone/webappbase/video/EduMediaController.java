/*
 * A playback controller overlay that sits on top of a video view. It inflates its control layout
 * and drives a MediaPlayerControl, which it casts to EduVideoView when it starts a stream. Taps,
 * double taps, swipes, keys and seekbar drags become play, pause, seek, volume and brightness
 * changes. View updates go through a main-looper Handler whose message codes show or hide the
 * bars, the loading spinner, the error view and the complete view, and refresh progress about once
 * per second. Host code sets the app type, player and web view, then calls initPlayData and
 * updateCurrentVideo. Share, download, collect, VIP and push-to-TV actions are forwarded to the
 * web page as javascript: URLs, or sent over a JmDNS-found connection.
 */
package com.zalmevik.hiphone.webappbase.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.adapter.PlayListAdapter;
import com.zalmevik.hiphone.webappbase.adapter.QualityListAdapter;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.DetailsPage;
import com.zalmevik.hiphone.webappbase.bean.VideoTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.connection.Connection;
import com.zalmevik.hiphone.webappbase.connection.JmdnsFindUtil;
import com.zalmevik.hiphone.webappbase.connection.MessageHandler;
import com.zalmevik.hiphone.webappbase.connection.NetworkDiscovery;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.listener.PlayNextListerner;
import com.zalmevik.hiphone.webappbase.util.AndroidUtils;
import com.zalmevik.hiphone.webappbase.util.ScreenListener;
import com.zalmevik.hiphone.webappbase.util.ScreenUtil;
import com.zalmevik.hiphone.webappbase.util.SettingUtils;
import com.zalmevik.hiphone.webappbase.util.TaskServiceUtil;
import com.zalmevik.hiphone.webappbase.util.ToastUtil;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.utils.BusinessReportManager;
import com.zalmevik.hiphone.webappbase.view.CommonDialog;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.ms.fly2tv.widget.H5Interface;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.jmdns.ServiceInfo;

import org.json.JSONObject;

public class EduMediaController extends FrameLayout implements PlayNextListerner {

    public static final String TAG = "EduMediaController";

    /**
     * Milliseconds the bars stay up after showControlForTime before a FADE_OUT message hides them.
     * The lock button uses the same delay before HIDE_LOCK_BUTTON.
     */
    private static final int sDefaultTimeout = 5000;
    /**
     * Seekbar range is 0..1000, and progress is position * 1000 / duration. For example, 30,000 ms
     * into a 120,000 ms video gives 250. The SHOW_PROGRESS loop also uses this value as its 1000
     * ms tick.
     */
    public static final int MAX_SEEKBAR = 1000;

    /**
     * Message codes handled by mHandler. Public show/hide methods only post these, so the view
     * work runs on the main looper.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SHOW_LOADING = 3;
    private static final int HIDE_LOADING = 4;
    private static final int SHOW_ERROR = 5;
    private static final int HIDE_ERROR = 6;
    private static final int SHOW_COMPLETE = 7;
    private static final int HIDE_COMPLETE = 8;
    private static final int CHECK_PLAY_STATUS = 9;
    private static final int HIDE_LOCK_BUTTON = 10;

    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_COMPLETE = 5;
    /**
     * Gesture direction, fixed into mControlTouch on the first qualifying move of a touch; -1
     * means not yet decided.
     */
    private static final int VERTICAL_TOUCH = 1;
    private static final int HORIZONTAL_TOUCH = 2;
    /**
     * Codes passed to showNetworkTip. Only DISCONNECT and MOBILE have branches there; anything
     * else does nothing.
     */
    private static final int NETTYPE_DISCONNECT = 0;
    private static final int NETTYPE_WIFI = 1;
    private static final int NETTYPE_MOBILE = 2;

    private Activity mActivity;
    private MediaPlayerControl mPlayer;
    private AudioManager mAudioManager;
    /**
     * Snapshot of discovered services taken from JmdnsFindUtil when the push button is tapped;
     * pushToTv indexes into it.
     */
    private List<ServiceInfo> mServiceInfos = new ArrayList<>();

    /**
     * Whether the title and bottom bars are treated as shown. On ACTION_DOWN it decides whether a
     * single tap hides the bars or shows them.
     */
    private boolean mShowing = true;
    private boolean mLockShowing = true;
    private boolean mScalable = false;
    /**
     * Set by updateCurrentVideo. After "play on mobile data" is accepted, it chooses between
     * restarting the stream at mPlayPosition and resuming through handlePlay.
     */
    private boolean mIsVideoSourceChange;
    private boolean mIsFullScreen = false;
    /**
     * Recomputed from mAppType in initPlayData and updateCurrentVideo. It picks the red styling,
     * the 4-column grid list, the push handler and the full-screen button set.
     */
    private boolean mIsVOD = false;
    /**
     * Remembers that entering full screen hid the remote pop, so leaving full screen shows it
     * again only in that case.
     */
    private boolean mIsPopHide = false;


    private int mState = STATE_LOADING;
    private RelativeLayout mTitleLayout;
    private ViewGroup errorLayout;
    private View mBottomControlLayout;
    private RelativeLayout mControllerLayout;
    private RelativeLayout mFullLayout;
    private LinearLayout mNormalLayout;
    private LinearLayout mBackLayout;
    private ProgressBar mLoadProgress;
    private SeekBar mSeekBar;
    private TextView mErrorTv;
    private TextView mFullTimeTx;
    private LinearLayout mFullScreenTimeLayout;
    private TextView mFullDurationTx;
    private TextView mPortaitTimeTx;
    private LinearLayout mSmallScreenTimeLayout;
    private TextView mPortaitDurTx;
    private ImageView mCenterPlayIv;
    private TextView mPushTx, mSelectCourse;
    private TextView mTitleTv;
    private TextView mShareTx;
    private TextView mVideoCountInfoTv;
    private TextView mQualityTx, mSizeToPlayTv;
    private TextView mVipTipTx;
    private Button mVipTipBtn;
    private Button mNotWifiCancel;
    private Button mPlayNextButton;
    private LinearLayout mNotWifiPlay;
    private LinearLayout mNotWifiAlertLayout;
    private LinearLayout mVipTipLayout;
    private LinearLayout mQiyiTipLayout;
    private LinearLayout mFullTypeChooseLayout;
    private ImageView mZoomOutImg, mPushTvImg;
    private ImageView mLockImg;
    private ImageView mShareImg;
    private ImageView mCenterTipImg;
    private TextView mCenterTipTx;
    private RelativeLayout mCenterTipLayout;
    private RecyclerView mClassRecyclerview;
    private ImageView mZoomInImg;
    private LinearLayout mChooseVideoLayout, mChooseVideoTitleLayout;
    private RelativeLayout mQualityLayout;
    private Button mFullPersentButton, mFullScreenButton;
    private RecyclerView mQualityRecyclerview;
    private ImageView mDownloadFullScreenImg;
    private ImageView mDownloadImg, mCollectImg;
    private PlayListAdapter mPlayListAdapter;
    /**
     * Index into mVideoList of the item being played. Reports read the video id from this index,
     * and the play list highlights it.
     */
    private int mPlayIndex;
    private List<Videos> mVideoList;
    private PlayListAdapter.OnClassClickListener mOnClassListener;
    private QualityListAdapter mQualityAdapter;
    private QualityListAdapter.OnQualityChangeListener mQualityListener;
    private Videos mCurrentVideo;
    private DetailsPage mDetailsPage;
    private String mTitle;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private ScreenListener mScreenListener;
    /**
     * Current gesture direction, VERTICAL_TOUCH or HORIZONTAL_TOUCH. It is reset to -1 on
     * ACTION_UP and ACTION_CANCEL.
     */
    private int mControlTouch = -1;
    private GestureDetector mGestureDetector;
    /**
     * Video length in seconds taken from the video metadata. setProgress multiplies it by 1000 as
     * a last-resort duration when neither the player nor BaseAppManage knows one.
     */
    private int mTimeLength;
    private int mScreenWidth, mScreenHeight;
    private boolean mHasClickCenterPlay = false;
    private int mVenderId;
    private String mVenderName;
    private int mMediaCollectStatus = -1; // 0 未收藏 1 已收藏
    /**
     * mPlayPosition is the start offset in ms for the current item, and mEndPlayPosition is the
     * tail length subtracted from the duration for skip-tail decisions. mOldPlayPosition and
     * mCurrentPlayPosition are compared by CHECK_PLAY_STATUS and are also used as the position in
     * reports.
     */
    private int mPlayPosition, mOldPlayPosition, mCurrentPlayPosition;
    private int mEndPlayPosition;
    private final int MEDIA_COLLECTED = 1; //收藏
    private final int MEDIA_UNCOLLECTED = 0;//取消收藏
    private int mRecentVideoId;//历史视频id
    private String mMediaId;
    /**
     * When false, hideControlBar and the HIDE_* messages leave the bars on screen. Pausing and
     * double taps clear it; playing and ordinary taps set it again.
     */
    private boolean mNeedHideControl = true;
    private CustomWebView mWebView;
    /**
     * Tap timing state for isSecondClick: the time of the first tap of a pair, and how many taps
     * have been counted since.
     */
    private long mFirstClickTime = 0;
    private int mClickCount = 0;
    private AppTypeEnum mAppType;
    /**
     * True while a downloaded file plays. It skips network checks and the loading spinner, forces
     * the full-screen layout, and leaves the back key to the host.
     */
    private boolean mPlayLocalVideo = false;
    /**
     * Color resource id for the position text in the swipe tip: red for VOD, green otherwise, as
     * set by updateUI.
     */
    private int mDurationFontColor = R.color.color_19cf8d;
    private boolean mIsBought;
    /**
     * While true, touches are swallowed except taps that toggle the lock icon in full screen, and
     * keys are swallowed except volume. The back button is ignored in full screen.
     */
    private boolean mIsLock;
    /**
     * One listener for every control button wired in initControllerView; it dispatches on the
     * clicked view id.
     */
    private View.OnClickListener mHandleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_lock) {
                // Locking hides the bars, and because mIsLock is now true, hideControlBar
                // schedules the lock icon to fade. Unlocking cancels that pending fade so the icon
                // stays, then shows the bars for the default timeout.
                mIsLock = !mIsLock;
                if (mIsLock) {
                    mLockImg.setImageResource(R.drawable.hold_lock_vod);
                    hideControlBar();
                } else {
                    mHandler.removeMessages(HIDE_LOCK_BUTTON);
                    mLockImg.setImageResource(R.drawable.hold_unlock_vod);
                    showControlForTime();
                }
                Log.i(TAG, "lock" + mIsLock);

            } else if (v.getId() == R.id.share_course_img || v.getId() == R.id.share_course) {
                // Full screen is left before the page's share function is called; without a web
                // view only the exit happens.
                if (mIsFullScreen) {
                    quitFullScreen();
                }
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:jsApi4Native.clickShareButton()");
                }
            } else if (v.getId() == R.id.select_course) {
                // The course list and the quality list are mutually exclusive. Opening one hides
                // the bars, cancels FADE_OUT and closes the other; closing it brings back the lock
                // icon if no list is still open.
                if (mChooseVideoLayout.getVisibility() != View.VISIBLE) {
                    hideControlBarShowList();
                    mChooseVideoLayout.setVisibility(View.VISIBLE);
                    mQualityLayout.setVisibility(View.GONE);
                } else {
                    showLockImage();
                    mChooseVideoLayout.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.img_zoom_out || v.getId() == R.id.img_zoom_in) {
                // Flips the flag, re-lays out the controls, then tells the player to change its
                // own size.
                mIsFullScreen = !mIsFullScreen;
                updateFullScreen();
                if (mPlayer != null) {
                    mPlayer.setFullscreen(mIsFullScreen);
                }
            } else if (v.getId() == R.id.center_play_btn) {
                doPauseOrPlay();
                showControlForTime(sDefaultTimeout);
            } else if (v.getId() == R.id.layout_back_btn) {
                //横向显示先退出全屏
                if (mIsFullScreen && !mPlayLocalVideo) {
                    // In full screen with a streamed video, back only leaves full screen, and does
                    // nothing while locked. Otherwise a real BACK key is injected through a
                    // Runnable handed to TaskServiceUtil.doBackTask;
                    // Instrumentation.sendKeyDownUpSync may not be called from the main thread.
                    if (!mIsLock) {
                        quitFullScreen();
                    } else {
                        return;
                    }
                } else {

                    TaskServiceUtil.getInstance().doBackTask(new Runnable() {
                        @Override
                        public void run() {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                    });
                }
            } else if (v.getId() == R.id.btn_vip_tip) {
                Log.i(TAG, "mIsFullScreen " + mIsFullScreen);
                if (mIsFullScreen) {
                    quitFullScreen();
                }
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:jsApi4Native.goToVipPage()");
                }

            } else if (v.getId() == R.id.video_quality_tv) {
                if (mQualityLayout.getVisibility() != View.VISIBLE) {
                    hideControlBarShowList();
                    mQualityLayout.setVisibility(View.VISIBLE);
                    mChooseVideoLayout.setVisibility(View.GONE);
                } else {
                    showLockImage();
                    mQualityLayout.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.cancel_button) {
                mNotWifiAlertLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.not_wifi_play_layout) {
                // "Play anyway" on mobile data persistently clears the wifi-only setting, restores
                // the control layout and hides the cover. It then restarts at the stored start and
                // tail positions when the source changed, or resumes through handlePlay.
                SettingUtils.setIsWifiOnly(mActivity, false);
                updateWifiModeUI();
                mPlayer.hideCoverLayout();
                mNotWifiAlertLayout.setVisibility(View.GONE);
                if (mIsVideoSourceChange) {
                    startPlayVideo(mPlayPosition, mEndPlayPosition);
                } else {
                    handlePlay();
                }
            } else if (v.getId() == R.id.play_next_button) {
                // A manual next is marked as not auto-play and flagged for a play report before
                // the host listener picks the next video.
                if (mPlayNextListerner != null) {
                    BaseAppManage.getInstance().setIsAutoPlay(0);
                    BaseAppManage.getInstance().setNeedReportPlay(true);
                    mPlayNextListerner.playNext();
                }

            } else if (v.getId() == R.id.download_imageView || v.getId() == R.id.download_imageView_full) {
                // Builds a JSON description of the current media and video, taking size and URL
                // from the first play way. The JSON text is passed to the page as a quoted string
                // literal. JSONException from put, and any exception while reading the video
                // fields, end in the catch below and send nothing.
                quitFullScreen();
                Log.d(TAG, " mCurrentVideo.getVideoIdMd5(): " + mCurrentVideo.getVideo_md5());
                if (mWebView != null) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject() {{
                            put("media_id", mMediaId);
                            put("video_id", mCurrentVideo.getDb_id());
                            put("mediaImg", mDetailsPage.getImage_post_url());
                            put("videoSize", mCurrentVideo.getPlay_ways()[0].getFile_size());
                            put("title", mCurrentVideo.getTitle());
                            put("media_title", mDetailsPage.getTitle());
                            put("videoIdMd5", mCurrentVideo.getVideo_md5());
                            put("mRealPlayUrl", mCurrentVideo.getPlay_ways()[0].getVideo_play_url());
                            put("video_index", mCurrentVideo.getVideo_index());
                        }};

                        String compressedData = jsonObject.toString();
                        Log.d(TAG, "doDownloadTask: " + compressedData);
                        // pass the data as a quoted JS string literal so quotes in titles cannot break out
                        mWebView.loadUrl("javascript:jsApi4Native.doDownloadTask("
                                + JSONObject.quote(compressedData) + ")");
                    } catch (Exception e) {
                        Log.d(TAG, "Gson().toJson error ");
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "doDownloadTask mWebView=null ");
                }

            } else if (v.getId() == R.id.collect_imageView) {
                // Flips the local flag before the page answers; refreshCollectImage later sets the
                // status and icon from the page's value. From the initial -1 the first tap gives
                // 0, because -1 is not MEDIA_UNCOLLECTED.
                mMediaCollectStatus = mMediaCollectStatus == MEDIA_UNCOLLECTED ? MEDIA_COLLECTED : MEDIA_UNCOLLECTED;
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:jsApi4Native.toggleCollection()");
                    Log.d(TAG, "setUserVisibleHint toggleCollection()");
                }
            } else if (v.getId() == R.id.full_screen_button) {
                // The two buttons form a segmented toggle: the chosen one gets the highlighted
                // drawable. true is passed for the full-screen fill and false for the percent
                // fill.
                mFullScreenButton.setBackgroundResource(R.drawable.shape_button_right_radius_chosen);
                mFullPersentButton.setBackgroundResource(R.drawable.shape_button_left_radius_normal);
                mPlayer.changeFullscreenType(true);
            } else if (v.getId() == R.id.full_percent_button) {
                mFullScreenButton.setBackgroundResource(R.drawable.shape_button_right_radius_normal);
                mFullPersentButton.setBackgroundResource(R.drawable.shape_button_left_radius_chosen);
                mPlayer.changeFullscreenType(false);
            }

        }
    };


    public EduMediaController(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads uvv_scalable (default false) before init, and recycles the TypedArray as required once
     * the attribute is read.
     */
    public EduMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EduMediaController);
        mScalable = a.getBoolean(R.styleable.EduMediaController_uvv_scalable, false);
        a.recycle();
        init(context);
    }

    /**
     * Share, VIP, download, collect and VOD push do nothing beyond logging, or leaving full
     * screen, until a web view is set here.
     */
    public void setWebView(CustomWebView webView) {
        this.mWebView = webView;
    }

    /**
     * The context is cast to Activity, so inflating from any other context throws
     * ClassCastException. The layout is inflated into this view, screen size is cached for gesture
     * scaling, and a screen-state listener is registered.
     */
    private void init(Context context) {
        mActivity = (Activity) context;
        LayoutInflater inflate = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.uvv_player_controller, this);
        initControllerView(view);

        mScreenWidth = ScreenUtil.getScreenWidth(mActivity);
        mScreenHeight = ScreenUtil.getScreenHeight(mActivity);
        mScreenListener = new ScreenListener(mActivity);
        mScreenListener.register(new ScreenListener.ScreenStateListener() {

            @Override
            public void onUserPresent() {
                Log.i(TAG, "onUserPresent");
                if (mPlayer != null) {
                    HiLog.d("handlePlay: hideCoverLayout");
                    mPlayer.hideCoverLayout();
                }
                handlePlay();
            }

            @Override
            public void onScreenOn() {
                Log.i(TAG, "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.i(TAG, "onScreenOff");
                if (mPlayer.isPlaying()) {
                    Log.i(TAG, "pause");
                    mPlayer.pause();
                } else {
                    Log.i(TAG, "closePlayer");
                    mPlayer.closePlayer();
                }
            }
        });

    }

    /**
     * Undoes the registration made in init; the host calls this when the controller is no longer
     * used.
     */
    public void unregistScreenListener() {
        if (mScreenListener != null) {
            mScreenListener.unRegister();
        }
    }

    /**
     * Does nothing unless BaseAppManage.isSafe is set. A fresh AsyncTask is created per call
     * because an AsyncTask instance can run only once.
     */
    public void startFindTv() {
        Log.i(TAG, "FindTvTask startFindTv　" + BaseAppManage.isSafe);
        if (!BaseAppManage.isSafe) {
            return;
        }
        FindTvTask task = new FindTvTask();
        task.execute();
    }

    private class FindTvTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "FindTvTask");
            //查询tv列表
            JmdnsFindUtil.getInstance().findServers(new NetworkDiscovery.OnFoundListener() {
                @Override
                public void onFound(ServiceInfo info) {
                    if (info != null && info.getInet4Addresses() != null && info.getInet4Addresses().length > 0)
                        Log.d(TAG, "FindTvTask info:'" + info.getInet4Addresses()[0]);
                    else
                        Log.d(TAG, "FindTvTask info=null'");
                }
            });

            return null;
        }
    }

    /**
     * Pauses and shows the mobile-data prompt without checking the network itself; callers decide
     * when it applies.
     */
    public void showNoWifiAlert() {
        Log.i(TAG, "showNoWifiAlert mIsVOD　" + mIsVOD);
        if (mPlayer != null) {
            mPlayer.pause();
        }
        showNetworkTip(NETTYPE_MOBILE);
    }

    /**
     * Disconnected: hide the spinner and bars, then toast. Mobile: pause, show the file size via
     * byte2String when it is known (otherwise a generic prompt, with a red button for VOD), show
     * the alert, and reduce the controls to the title bar.
     */
    private void showNetworkTip(int type) {
        switch (type) {
            case NETTYPE_DISCONNECT:
                hideLoading();
                hideControlBar();
                ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.net_no_connect));
                break;
            case NETTYPE_MOBILE:
                mPlayer.pause();
                long size = mCurrentVideo.getCurrentPlayWays().getFile_size();
                Log.i(TAG, "getFile_size size　" + size);
                if (size > 0) {
                    mSizeToPlayTv.setText(UtilTools.byte2String(size));
                } else {
                    mSizeToPlayTv.setText(mActivity.getString(R.string.not_wifi_to_play));
                    if (mIsVOD) {
                        mNotWifiPlay.setBackgroundResource(R.drawable.shape_button_play_red);
                    }
                }

                mNotWifiAlertLayout.setVisibility(View.VISIBLE);
                updateNotWifiModeUI();
                break;
            default:
                break;
        }
    }

    /**
     * Inflating with a root returns that root, so v is this view, and v.findViewById and
     * findViewById search the same tree.
     */
    private void initControllerView(View v) {
        mTitleLayout = (RelativeLayout) v.findViewById(R.id.title_part);
        mBottomControlLayout = v.findViewById(R.id.control_layout);
        mLoadProgress = (ProgressBar) v.findViewById(R.id.progressbar_wait);
        errorLayout = (ViewGroup) v.findViewById(R.id.error_layout);
        mErrorTv = (TextView) v.findViewById(R.id.error_text);

        mZoomOutImg = (ImageView) v.findViewById(R.id.img_zoom_out);
        mCenterPlayIv = (ImageView) v.findViewById(R.id.center_play_btn);
        mBackLayout = (LinearLayout) v.findViewById(R.id.layout_back_btn);

        mFullLayout = (RelativeLayout) v.findViewById(R.id.layout_right_full);
        mNormalLayout = (LinearLayout) v.findViewById(R.id.layout_right_normal);
        mClassRecyclerview = (RecyclerView) v.findViewById(R.id.recycler_list);
        mQualityRecyclerview = (RecyclerView) v.findViewById(R.id.recycler_quality);
        mPushTvImg = (ImageView) v.findViewById(R.id.push_tv_img);
        mPushTx = (TextView) v.findViewById(R.id.push_tv);
        mSelectCourse = (TextView) v.findViewById(R.id.select_course);
        mLockImg = (ImageView) v.findViewById(R.id.img_lock);
        mPortaitTimeTx = (TextView) v.findViewById(R.id.tx_portait_time);
        mPortaitDurTx = (TextView) v.findViewById(R.id.tx_portait_duration);
        mTitleTv = (TextView) v.findViewById(R.id.tv_title);
        // Shared by stringForTime, which clears the builder on every call.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Full-screen-only views start hidden; updateFullScreen switches them when the mode
        // changes.
        mTitleTv.setVisibility(View.GONE);
        mShareImg = (ImageView) v.findViewById(R.id.share_course_img);
        mShareTx = (TextView) v.findViewById(R.id.share_course);
        mCenterTipLayout = (RelativeLayout) findViewById(R.id.layout_center_control);
        mCenterTipImg = (ImageView) findViewById(R.id.play_control_type);
        mCenterTipTx = (TextView) findViewById(R.id.play_control_title);
        mQiyiTipLayout = (LinearLayout) findViewById(R.id.layout_qiyi_tip);
        mVideoCountInfoTv = (TextView) v.findViewById(R.id.video_count_info_textView);
        mFullTimeTx = (TextView) v.findViewById(R.id.tx_fullscreen_time);
        mFullDurationTx = (TextView) v.findViewById(R.id.tx_fullscreen_duration);
        mQualityTx = (TextView) v.findViewById(R.id.video_quality_tv);
        mZoomInImg = (ImageView) v.findViewById(R.id.img_zoom_in);
        mFullTimeTx.setVisibility(View.GONE);
        mFullDurationTx.setVisibility(View.GONE);
        mQualityTx.setVisibility(View.GONE);
        mZoomInImg.setVisibility(View.GONE);
        mVipTipLayout = (LinearLayout) v.findViewById(R.id.layout_vip_tip);
        mChooseVideoLayout = (LinearLayout) v.findViewById(R.id.choose_video_layout);
        mChooseVideoTitleLayout = (LinearLayout) v.findViewById(R.id.choose_video_title_layout);
        mVipTipTx = (TextView) v.findViewById(R.id.tx_vip_tip);
        mVipTipBtn = (Button) v.findViewById(R.id.btn_vip_tip);
        mNotWifiCancel = (Button) v.findViewById(R.id.cancel_button);
        mNotWifiPlay = (LinearLayout) v.findViewById(R.id.not_wifi_play_layout);
        mNotWifiAlertLayout = (LinearLayout) v.findViewById(R.id.layout_not_wifi_alert);
        mFullScreenTimeLayout = (LinearLayout) findViewById(R.id.fullscreen_time_layout);
        mSmallScreenTimeLayout = (LinearLayout) findViewById(R.id.portait_time_layout);
        mSizeToPlayTv = (TextView) v.findViewById(R.id.size_to_play_textView);
        mPlayNextButton = (Button) v.findViewById(R.id.play_next_button);
        mQualityLayout = (RelativeLayout) findViewById(R.id.quality_layout);
        mDownloadFullScreenImg = (ImageView) findViewById(R.id.download_imageView_full);
        mDownloadImg = (ImageView) findViewById(R.id.download_imageView);
        mControllerLayout = (RelativeLayout) v.findViewById(R.id.controller_layout);
        mCollectImg = (ImageView) findViewById(R.id.collect_imageView);
        mFullPersentButton = (Button) v.findViewById(R.id.full_percent_button);
        mFullScreenButton = (Button) v.findViewById(R.id.full_screen_button);
        mFullTypeChooseLayout = (LinearLayout) v.findViewById(R.id.full_type_choose_layout);

        mLockImg.setOnClickListener(mHandleClickListener);
        mShareImg.setOnClickListener(mHandleClickListener);
        mShareTx.setOnClickListener(mHandleClickListener);
        mSelectCourse.setOnClickListener(mHandleClickListener);
        mZoomOutImg.setOnClickListener(mHandleClickListener);
        mZoomInImg.setOnClickListener(mHandleClickListener);
        mCenterPlayIv.setOnClickListener(mHandleClickListener);
        mBackLayout.setOnClickListener(mHandleClickListener);
        mVipTipBtn.setOnClickListener(mHandleClickListener);
        mQualityTx.setOnClickListener(mHandleClickListener);
        mNotWifiCancel.setOnClickListener(mHandleClickListener);
        mNotWifiPlay.setOnClickListener(mHandleClickListener);
        mPlayNextButton.setOnClickListener(mHandleClickListener);
        mDownloadFullScreenImg.setOnClickListener(mHandleClickListener);
        mDownloadImg.setOnClickListener(mHandleClickListener);
        mCollectImg.setOnClickListener(mHandleClickListener);
        mFullPersentButton.setOnClickListener(mHandleClickListener);
        mFullScreenButton.setOnClickListener(mHandleClickListener);
        // mMediaCollectStatus is still -1 at this point, so the icon always starts in the
        // uncollected drawable until refreshCollectImage runs.
        if (mMediaCollectStatus == MEDIA_COLLECTED) {
            mCollectImg.setBackgroundResource(R.drawable.collected);
        } else {
            mCollectImg.setBackgroundResource(R.drawable.collect);
        }
        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // The maximum is set after the listener, so the 0..1000 scale is in place before any
        // progress is written.
        mSeekBar.setMax(MAX_SEEKBAR);
    }

    public void setClassClickLisener(PlayListAdapter.OnClassClickListener listener) {
        this.mOnClassListener = listener;
    }

    private PlayNextListerner mPlayNextListerner;

    public String getMediaId() {
        return mMediaId;
    }

    public AppTypeEnum getAppType() {
        return mAppType;
    }

    public int getVenderId() {
        return mVenderId;
    }

    public String getVenderName() {
        return mVenderName;
    }

    /**
     * A null page is ignored. mAppType must already be set, because mIsVOD is derived here and
     * picks the push handler. The vendor name is the first list entry, "" for an empty array, and
     * unchanged when the array is null. updateUI is posted, so it runs on the main looper after
     * the current message.
     */
    public void initPlayData(DetailsPage mDetailsPage) {
        if (mDetailsPage == null) {
            return;
        }
        mPlayLocalVideo = false;
        this.mNeedHideControl = true;
        mIsVOD = mAppType == AppTypeEnum.VOD;
        this.mDetailsPage = mDetailsPage;
        mTitle = mDetailsPage.getTitle();
        mVideoList = mDetailsPage.getVideos();
        mMediaId = mDetailsPage.getId();
        Log.i(TAG, "initPlayData mIsVOD　" + mIsVOD);
        PushToTvListener pushToTvListener = new PushToTvListener();
        PushVODToTvListener pushVODToTvListener = new PushVODToTvListener();
        if (mIsVOD) {
            mPushTvImg.setOnClickListener(pushVODToTvListener);
            mPushTx.setOnClickListener(pushVODToTvListener);
        } else {
            mPushTvImg.setOnClickListener(pushToTvListener);
            mPushTx.setOnClickListener(pushToTvListener);
        }
        mVenderId = mDetailsPage.getVender_id();
        if (mDetailsPage.getMobile_vender_list() != null) {
            mVenderName = mDetailsPage.getMobile_vender_list().length > 0 ? mDetailsPage.getMobile_vender_list()[0].getVender_name() : "";
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Applies VOD or default styling, the count label and the play list, then resets the play
     * index to 0. The play list adapter is built once; later calls only swap in the new list and
     * bought flag. START_APP videos get no list at all.
     */
    public void updateUI() {
        Log.i(TAG, "updateUI mIsVOD　" + mIsVOD);
        int padding = mActivity.getResources().getDimensionPixelOffset(R.dimen.webdemen_16);
        Drawable webProgressIcon;
        if (mIsVOD) {
            webProgressIcon = getResources().getDrawable(R.drawable.progressbar_vod);
            webProgressIcon.setBounds(0, 0, padding, padding);
            mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_background_media_red));
            mSeekBar.setThumb(getResources().getDrawable(R.drawable.shape_progressbar_thumb_red));
            mDurationFontColor = R.color.color_ec1d39;
            mNotWifiPlay.setBackgroundResource(R.drawable.shape_button_play_red);
            mChooseVideoTitleLayout.setVisibility(View.VISIBLE);
        } else {
            webProgressIcon = getResources().getDrawable(R.drawable.progressbar_edu);
            webProgressIcon.setBounds(0, 0, padding, padding);
            mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_background_media_vod));
            mSeekBar.setThumb(getResources().getDrawable(R.drawable.shape_progressbar_thumb_vod));
            mDurationFontColor = R.color.color_19cf8d;
            mChooseVideoTitleLayout.setVisibility(View.GONE);
            mNotWifiPlay.setBackgroundResource(R.drawable.shape_button_play);
        }
        mLoadProgress.setIndeterminateDrawable(webProgressIcon);
        updateFullScreen();
        if (mDetailsPage != null) {
            // The denominator prefers video_total and falls back to total: with video_total 0 and
            // total 12, the label uses 12.
            mVideoCountInfoTv.setText(mActivity.getResources().getString(R.string.video_count_info,
                    mDetailsPage.getCurrent(),
                    mDetailsPage.getVideo_total() > 0 ? mDetailsPage.getVideo_total() : mDetailsPage.getTotal()));
        }

        if (!(BaseAppManage.getInstance().getVideoType() == VideoTypeEnum.START_APP)) {
            //启动应用没有播放列表
            if (mPlayListAdapter == null) {
                mClassRecyclerview.setHasFixedSize(true);
                if (mIsVOD) {
                    // VOD lists are a 4-column grid; others are a single vertical list.
                    mClassRecyclerview.setLayoutManager(new GridLayoutManager(mActivity, 4));
                } else {
                    mClassRecyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
                }
                mPlayListAdapter = new PlayListAdapter(mActivity, mVideoList, mPlayIndex, mIsBought, mIsVOD);
                mClassRecyclerview.setAdapter(mPlayListAdapter);
                mPlayListAdapter.setItemClickListener(new PlayListAdapter.OnClassClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        BaseAppManage.getInstance().setIsAutoPlay(0);
                        BaseAppManage.getInstance().setNeedReportPlay(true);
                        mCurrentPlayPosition = mPlayer.getCurrentPosition();
                        mRecentVideoId = mVideoList.get(mPlayIndex).getDb_id();
                        setPlayIndex(position);
                        Log.i(TAG, "updateUI mAppType　" + mAppType);
                        if (mCurrentVideo != null) {
                            BusinessReportManager.getInstance(mActivity).reportPlayCompleteActionLog(
                                    mWebView, mMediaId, mRecentVideoId, mCurrentPlayPosition,
                                    mCurrentVideo.getCurrentPlayWays().getVideo_quality());
                            if (mAppType == AppTypeEnum.VOD && UtilTools.isShareApp(mActivity)) {
                                HashMap<String, String> logMap = new HashMap<>();
                                logMap.put("mediaid", mMediaId);
                                logMap.put("duration", String.valueOf(mCurrentPlayPosition));
                                logMap.put("eventtype", "233");
                                logMap.put("eventpos", "000");
                                Log.i(TAG, " reportVideoPlayCompletion logMap:" + logMap.toString());
                                H5Interface.writeLogReport(logMap);
                            }
                        }
                        if (mOnClassListener != null) {
                            mOnClassListener.onItemClick(position);
                        }
                    }
                });
            } else {
                mPlayListAdapter.updateVideoList(mVideoList, mIsBought);
            }
        }

        // Every updateUI call resets the highlighted item and the title to index 0.
        setPlayIndex(0);
    }

    /**
     * Flags a start-play report, moves the highlight, and builds the title as mTitle plus "-" plus
     * the adapter's class title when that is non-empty. For example, "Math" and "Unit 1" give
     * "Math-Unit 1".
     */
    public void setPlayIndex(int index) {
        BaseAppManage.getInstance().setNeedReportStartPlay(true);
        mPlayIndex = index;
        if (mPlayListAdapter != null) {
            mPlayListAdapter.setPlayIndex(mPlayIndex);
        }

        if (mPlayListAdapter != null && !TextUtils.isEmpty(mPlayListAdapter.getClassTitle())) {
            mTitleTv.setText(mTitle + "-" + mPlayListAdapter.getClassTitle());
        } else {
            mTitleTv.setText(mTitle);
        }
    }

    /**
     * Closes the player, shows the tip overlay on a solid background and ignores touches until
     * startPlayVideo clears mNotHandleTouch. Type 0 is the bind limit with a disabled button
     * showing the stored phone or a placeholder; 1 is trial ended with a buy button; 2 is sold out
     * with the button hidden; other values only show the overlay.
     */
    public void showVipTipView(int tipType) {
        mPlayer.closePlayer();
        mVipTipLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.color.background_gradient_start);
        mNotHandleTouch = true;
        switch (tipType) {
            case 0:
                mVipTipBtn.setEnabled(false);
                mVipTipTx.setText(getResources().getString(R.string.account_bind_reach_limit));
                String phone = SettingUtils.getCustomValue(mActivity, "KEY_ACCOUNT_BIND_PHONE");
                if (TextUtils.isEmpty(phone)) {
                    phone = getResources().getString(R.string.account_bind_phone_no);
                }
                mVipTipBtn.setText(getResources().getString(R.string.account_bind_phone, phone));
                break;
            case 1:
                mVipTipBtn.setEnabled(true);
                mVipTipTx.setText(getResources().getString(R.string.try_watch_end));
                mVipTipBtn.setText(getResources().getString(R.string.buy_vips));
                break;
            case 2:
                mVipTipBtn.setVisibility(View.GONE);
                mVipTipTx.setText(getResources().getString(R.string.sold_out_cannot_play));
                break;
            default:
                break;
        }
        hideControlBar();
        hideCenterView();

    }

    public void setOnQualityListener(QualityListAdapter.OnQualityChangeListener qualityListener) {
        this.mQualityListener = qualityListener;
    }

    /**
     * Stores the positions and the video. For non-Qiyi videos with autoPlay it refreshes progress
     * from the metadata length, then starts only if handleWifiOnly did not block. Qiyi videos show
     * their tip instead. The quality adapter is created once and then updated, and the final lines
     * clear any VIP overlay and the lock.
     */
    public void updateCurrentVideo(Videos video, int playPosition, int endPlayPosition, boolean autoPlay, boolean isVideoSourceChange) {
        Log.i(TAG, "updateCurrentVideo " + video);
        mIsVideoSourceChange = isVideoSourceChange;
        mIsVOD = mAppType == AppTypeEnum.VOD;
        this.mCurrentVideo = video;
        Log.i(TAG, "updateCurrentVideo index " + mCurrentVideo.getVideo_index());
        mEndPlayPosition = endPlayPosition;
        mPlayPosition = playPosition;
        if (mCurrentVideo != null && !mCurrentVideo.isQiyi()) {
            if (autoPlay) {
                mTimeLength = mCurrentVideo.getTime_length();
                setProgress();
                int isWifi = SettingUtils.getIsNoWifiPlay(mActivity);
                Log.i(TAG, "updateCurrentVideo isNoWifiPlay " + isWifi);
                if (isWifi != NETTYPE_MOBILE) {
                    mHasClickCenterPlay = true;
                }
                // handleWifiOnly returns true when it showed a network tip instead; only a false
                // result lets playback start.
                if (!handleWifiOnly()) {
                    updateWifiModeUI();
                    startPlayVideo(playPosition, endPlayPosition);
                }
            }
        }
        if (mCurrentVideo != null && mCurrentVideo.isQiyi()) {
            mQiyiTipLayout.setVisibility(View.VISIBLE);
        } else {
            mQiyiTipLayout.setVisibility(View.GONE);
        }
        if (mCurrentVideo != null) {
            if (mQualityAdapter == null) {
                mQualityRecyclerview.setHasFixedSize(true);
                mQualityRecyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
                mQualityAdapter = new QualityListAdapter(mActivity, mCurrentVideo, mIsVOD);
                mQualityRecyclerview.setAdapter(mQualityAdapter);
                mQualityAdapter.setQualityChangeListener(mQualityListener);
            } else {
                mQualityAdapter.setVideoInfo(mCurrentVideo);
            }
            Log.i(TAG, "getVideo_quality " + mCurrentVideo.getCurrentPlayWays().getVideo_quality());
            if (mQualityTx != null) {
                mQualityTx.setText(mActivity.getResources().getString(UtilTools.getVideoQualityName(mCurrentVideo.getCurrentPlayWays().getVideo_quality())));
            }
        }

        // Background 0 removes the color set by showVipTipView.
        setBackgroundResource(0);
        mVipTipLayout.setVisibility(View.GONE);
        mIsLock = false;

    }

    /**
     * Needs both a video and a player, and the player must be an EduVideoView, since the cast
     * throws otherwise. Touch handling is re-enabled and the spinner queued. A positive start
     * offset is applied before start, and the tail length is passed so the player knows where the
     * tail begins.
     */
    private void startPlayVideo(int playPosition, int endPlayPosition) {
        if (mCurrentVideo != null && mPlayer != null) {
            mNotHandleTouch = false;
            showLoading();
            Uri uri = mCurrentVideo.getRealPlayUri();
            EduVideoView playerView = (EduVideoView) mPlayer;
            playerView.setAppType(mAppType);
            playerView.setVideoURI(uri, mCurrentVideo);
            playerView.setPlayNextListerner(this);
            playerView.requestFocus();
            if (playPosition > 0) {
                playerView.seekTo(playPosition);
            }
            playerView.setPlayLocalVideo(false);
            playerView.setEndPlayDuration(endPlayPosition);
            playerView.start();
        }
    }

    @Override
    public void playNext() {
        Log.d(TAG, "playNext ");
        if (mPlayNextListerner != null) {
            mPlayNextListerner.playNext();
        }
    }

    /**
     * VOD push is handled by the page: full screen is left first, then the page function is
     * called.
     */
    private class PushVODToTvListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mWebView != null) {
                quitFullScreen();
                mWebView.loadUrl("javascript:jsApi4Native.pushToTvByNative()");
                Log.i(TAG, "javascript:jsApi4Native.pushToTvByNative()　");
            } else {
                Log.i(TAG, "mWebView == null not pushToTvByNative()　");
            }
        }

    }

    /**
     * Reads the discovered services. None: start a new search and show an OK-only notice. One:
     * push to it at once. Several: show a single-choice list with the first preselected, where
     * picking pushes and dismisses. A null list only starts a new search.
     */
    private class PushToTvListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mServiceInfos = JmdnsFindUtil.getInstance().getmServiceInfo();
            if (mServiceInfos != null) {

                if (mServiceInfos.size() == 0) {

                    HiLog.d("mServiceInfos.size():" + mServiceInfos.size());

                    startFindTv();

                    //取消按钮不显示

                    final CommonDialog tipDialog = new CommonDialog(mActivity, mActivity.getResources().getString(R.string.pushtotv_title), getResources().getString(R.string.pushtotv));
                    tipDialog.setCancelable(true);
                    tipDialog.setCancelBtnGone();
                    //确定按钮点击事件
                    tipDialog.setPositiveButton(mActivity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tipDialog.dismiss();
                                }
                            });
                    tipDialog.show();
                } else if (mServiceInfos.size() == 1) {
                    //推送
                    pushToTv(0);
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.push_tv_choose));
                } else if (mServiceInfos.size() > 1) {

                    String[] itemNames = new String[mServiceInfos.size()];
                    for (int i = 0; i < mServiceInfos.size(); i++) {
                        itemNames[i] = mServiceInfos.get(i).getName();
                    }
                    //弹出选择列表
                    new AlertDialog.Builder(mActivity, 3)
                            .setTitle(mActivity.getString(R.string.push_tv_title))
                            .setSingleChoiceItems(itemNames, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pushToTv(which);
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                HiLog.d("mServiceInfos.size(): startFindTv " + mServiceInfos);
                //重新搜索
                startFindTv();
            }
        }
    }

    /**
     * Pushes to the service at position using its first IPv4 address and port. It reports the
     * push, and once connected sends a map with the media id, play index and current position; if
     * reading the player throws, "0" is sent for both. A reply of the same type shows success and
     * either saves the position and pauses, or closes the player.
     */
    private void pushToTv(int position) {
        // Out-of-range or null selections, and services without an IPv4 address, are ignored.
        if (mServiceInfos == null || position < 0 || position >= mServiceInfos.size()) {
            return;
        }
        if (mServiceInfos.get(position).getInet4Addresses() == null
                || mServiceInfos.get(position).getInet4Addresses().length == 0) {
            return;
        }
        mCurrentPlayPosition = mPlayer.getCurrentPosition();
        mRecentVideoId = mVideoList.get(mPlayIndex).getDb_id();
        BusinessReportManager.getInstance(mActivity).reportPushToTvActionLog(mWebView, mMediaId, mRecentVideoId, mCurrentPlayPosition);
        // Uses the first IPv4 address of the chosen service.
        Log.d(TAG, " Inet4Addresses :" + mServiceInfos.get(position).getInet4Addresses()[0] + "  getPort() " + mServiceInfos.get(position).getPort());

        // 建立连接通道

        JmdnsFindUtil.getInstance().connectToServer(mServiceInfos.get(position).getInet4Addresses()[0], mServiceInfos.get(position).getPort(), new Connection.ConnectionListener() {
            @Override
            public void onConnection() {
                // 请求播放当前视频
                JmdnsFindUtil.getInstance().send(new HashMap<String, String>() {{
                    put("type", "JuEdu");
                    put("mediaid", mMediaId);
                    try {
                        put("meidaclass", String.valueOf(mPlayIndex));
                        put("startpos", String.valueOf(mPlayer.getCurrentPosition()));
                    } catch (Exception e) {
                        Log.e(TAG, "pushToTv", e);
                        put("meidaclass", "0");
                        put("startpos", "0");
                    }
                }});
            }
        });
        JmdnsFindUtil.getInstance().setHandler(new MessageHandler() {
            @Override
            public void onMessage(String type, JSONObject message) {
                Log.i(TAG, "push success " + type + ",message:" + message);
                if ("JuEdu".equals(type)) {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.push_success));
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            Log.i(TAG, "mPlayer.getCurrentPosition() " + mPlayer.getCurrentPosition());
                            BaseAppManage.getInstance().setCurrentPlayPosition(mPlayer.getCurrentPosition());
                            mPlayer.pause();
                        } else {
                            mPlayer.closePlayer();
                            hideLoading();
                        }
                    }
                }
            }

        });
    }

    /**
     * Call this before showControlForTime, touch handling or key dispatch, which call mPlayer
     * without a null check.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void showControlForTime() {
        showControlForTime(sDefaultTimeout);
    }

    public void setSeekBarEnabled(boolean enabled) {
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
    }

    /**
     * 显示控制台
     *
     * @param timeout the period before the controllers will be dismissed when currently showing.
     */
    public void showControlForTime(int timeout) {
        // While the mobile-data alert is up, only the title-only layout is restored. Otherwise the
        // bars are shown, the progress loop is kicked, and FADE_OUT is rescheduled. The fade is
        // queued only while playing and for a non-zero timeout, so a paused video or a timeout of
        // 0 keeps the bars until the next tap.
        if (mNotWifiAlertLayout.getVisibility() == View.VISIBLE) {
            updateNotWifiModeUI();
        } else {
            if (!mShowing) {
                setProgress();
                mShowing = true;
            }
            updatePausePlay();
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            if (mTitleLayout.getVisibility() != View.VISIBLE) {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
            if (mBottomControlLayout.getVisibility() != View.VISIBLE) {
                mBottomControlLayout.setVisibility(View.VISIBLE);
            }
            if (mIsFullScreen) {
                showLockImage();
            }
            // update the progress bar right away

            mHandler.sendEmptyMessage(SHOW_PROGRESS);

            // The message is obtained before the old ones are removed; it is not yet queued, so
            // removeMessages does not touch it.
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            Log.d(TAG, "isPlaying " + mPlayer.isPlaying());
            if (mPlayer.isPlaying()) {
                if (timeout != 0) {
                    mHandler.sendMessageDelayed(msg, timeout);
                }
            }
        }
    }

    public void resetLockStatus() {
        mIsLock = false;
        mLockImg.setImageResource(R.drawable.hold_unlock_vod);
    }

    /**
     * showLockImage still refuses while a list is open. A timeout of 0 leaves the icon with no
     * scheduled hide.
     */
    public void showLockForTime(int timeout) {
        if (!mLockShowing) {
            mLockShowing = true;
        }
        showLockImage();
        Message msg = mHandler.obtainMessage(HIDE_LOCK_BUTTON);
        if (timeout != 0) {
            mHandler.removeMessages(HIDE_LOCK_BUTTON);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Does nothing while mNeedHideControl is false, so a paused or double-tapped state keeps its
     * bars. The center button is hidden only in play mode. While locked, the lock icon stays and
     * fades after the default timeout.
     */
    public void hideControlBar() {
        Log.d(TAG, "hideControlBar ");
        if (mNeedHideControl) {
            mTitleLayout.setVisibility(View.GONE);
            mBottomControlLayout.setVisibility(View.GONE);
            if (isPlaying()) {
                mCenterPlayIv.setVisibility(View.INVISIBLE);
            }
            if (!mIsLock) {
                mLockImg.setVisibility(View.GONE);
            } else {
                showLockForTime(sDefaultTimeout);
            }
            mChooseVideoLayout.setVisibility(View.GONE);
            mQualityLayout.setVisibility(View.GONE);

            mShowing = false;
        }
    }

    /**
     * Unlike hideControlBar, this ignores mNeedHideControl and cancels FADE_OUT; a pending fade
     * would run hideControlBar and close the list that is being opened.
     */
    public void hideControlBarShowList() {
        mHandler.removeMessages(FADE_OUT);
        mTitleLayout.setVisibility(View.GONE);
        mBottomControlLayout.setVisibility(View.GONE);
        if (isPlaying()) {
            mCenterPlayIv.setVisibility(View.INVISIBLE);
        }
        mLockImg.setVisibility(View.GONE);
        mShowing = false;
    }

    /**
     * The lock icon appears only when neither the course list nor the quality list is open.
     */
    private void showLockImage() {
        if ((mChooseVideoLayout.getVisibility() != View.VISIBLE) && (mQualityLayout.getVisibility() != View.VISIBLE)) {
            mLockImg.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows one of the spinner, play button or error view and hides the others it conflicts with.
     * The error text is chosen from the network state only when the error view first appears.
     * Other ids do nothing.
     */
    private void showCenterView(int id) {
        if (id == R.id.progressbar_wait) {
            if (mLoadProgress.getVisibility() != View.VISIBLE) {
                mLoadProgress.setVisibility(View.VISIBLE);
            }
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.center_play_btn) {
            if (mCenterPlayIv.getVisibility() != View.VISIBLE) {
                mCenterPlayIv.setVisibility(View.VISIBLE);
            }
            if (mLoadProgress.getVisibility() == View.VISIBLE) {
                mLoadProgress.setVisibility(View.GONE);
            }
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.error_layout) {
            if (errorLayout.getVisibility() != View.VISIBLE) {
                errorLayout.setVisibility(View.VISIBLE);
                if (!UtilTools.isNetworkConnected(getContext())) {
                    mErrorTv.setText(R.string.error_net_tip);
                } else {
                    mErrorTv.setText(R.string.error_play_tip);
                }
            }
            if (mLoadProgress.getVisibility() == View.VISIBLE) {
                mLoadProgress.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Leaves the center play button alone; only the error view and spinner are hidden.
     */
    private void hideCenterView() {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
        }
        if (mLoadProgress.getVisibility() == View.VISIBLE) {
            mLoadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Restores placeholder times, empty progress, the play icon and the uncollected icon.
     * mMediaCollectStatus itself is not changed.
     */
    public void reset() {
        mPortaitTimeTx.setText(mActivity.getResources().getString(R.string.position_progress_time));
        mPortaitDurTx.setText(mActivity.getResources().getString(R.string.origin_progress_time));
        mSeekBar.setProgress(0);
        mCenterPlayIv.setImageResource(R.drawable.play_icon_vod);
        mCollectImg.setBackgroundResource(R.drawable.collect);
        setVisibility(View.VISIBLE);
    }

    /**
     * Truncates to whole seconds and drops the hour field when it is zero. For example, 3,725,000
     * ms gives "1:02:05" and 65,400 ms gives "01:05". The shared builder makes this main-thread
     * only.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns 0 and changes nothing while there is no player, the user drags or the player seeks.
     * If the player reports position 0, the stored position is used; the duration falls back from
     * the player to BaseAppManage to mTimeLength*1000. If no duration is known, the bar is
     * untouched and "00:00" is shown.
     */
    private int setProgress() {
        Log.i(TAG, "setProgress mTimeLength " + mTimeLength);
        if (mPlayer == null || mDragging || mPlayer.isSeeking()) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        if (position == 0 && BaseAppManage.getInstance().getCurrentPlayPosition() > 0) {
            position = BaseAppManage.getInstance().getCurrentPlayPosition();
        }
        Log.i(TAG, "setProgress getCurrentPosition" + mPlayer.getCurrentPosition() + " positon "
                + position + " getCurrentPlayPosition " + BaseAppManage.getInstance().getCurrentPlayPosition());
        int duration = mPlayer.getDuration();
        if (duration <= 0 && BaseAppManage.getInstance().getDuration() > 0) {
            duration = BaseAppManage.getInstance().getDuration();
        }
        if (duration <= 0 && mTimeLength > 0) {
            duration = mTimeLength * 1000;
        }
        if (mSeekBar != null) {

            if (duration > 0) {
                // The long avoids int overflow: 1000 * position passes Integer.MAX_VALUE at about
                // 2,147,484 ms, roughly 36 minutes. For example, 45,000 of 180,000 gives 250.
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent 0..100 times 10 lands on the same 0..1000 scale.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        String timeDur = stringForTime(duration);
        mPortaitDurTx.setText(timeDur);
        mFullDurationTx.setText(timeDur);
        String time = stringForTime(position) + "/";
        mPortaitTimeTx.setText(time);
        mFullTimeTx.setText(time);
        // Each progress refresh pauses the player if the parent view is no longer visible.
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                if (parent.getVisibility() != View.VISIBLE && mPlayer != null) {
                    mPlayer.pause();
                    Log.i(TAG, "pause on hide");
                }
            }
        }
        return position;
    }

    // when set, touch events are consumed without being handled
    private boolean mNotHandleTouch;

    /**
     * Carries the ACTION_DOWN outcome to ACTION_UP. When a tap showed the bars with timeout 0, UP
     * rearms the default fade; when the tap hid them, UP leaves them hidden.
     */
    boolean handled = false;

    /**
     * Every event is consumed, so views behind the controller never see touches. mNotHandleTouch
     * short-circuits everything while the VIP tip is shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        HiLog.d(TAG, "OnTouch " + event + ",lock " + mIsLock + ",mNotHandleTouch " + mNotHandleTouch + " lsq curX:" + mNewX + " mOldX:" + mOldX);
        if (mNotHandleTouch) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While locked, a tap only toggles the lock icon, and only in full screen; moves
                // and releases are swallowed below.
                if (mIsLock) {
                    if (mIsFullScreen) {
                        if (mLockImg.getVisibility() == View.VISIBLE) {
                            mLockShowing = false;
                            mLockImg.setVisibility(View.GONE);
                        } else {
                            showLockForTime(sDefaultTimeout);
                        }
                    }
                    return true;
                }

                mDragging = false;
                mTouchChanged = false;

                // A second tap within 500 ms toggles play/pause and shows the bars, keeping them
                // until doPauseOrPlay decides. While the mobile-data alert is up, it only disables
                // hiding.
                if (isSecondClick()) {
                    mNeedHideControl = false;
                    if (mNotWifiAlertLayout.getVisibility() != View.VISIBLE) {
                        mShowing = false;
                        doPauseOrPlay();
                        showControlForTime(sDefaultTimeout);
                        handled = true;
                    }
                    break;
                } else {
                    mNeedHideControl = true;
                }

                mNewX = mOldX = event.getX();
                mNewY = mOldY = event.getY();

                // A single tap toggles the bars. Showing uses timeout 0 here, so the fade timer
                // starts from the matching ACTION_UP.
                if (mShowing) {
                    hideControlBar();
                    handled = true;
                } else {
                    mChooseVideoLayout.setVisibility(View.GONE);
                    mQualityLayout.setVisibility(View.GONE);
                    showControlForTime(0);
                    handled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsLock) {
                    return true;
                }
                mNeedHideControl = true;
                mNewX = event.getX();
                mNewY = event.getY();

                float distanceY = mOldY - mNewY;
                float distanceX = mOldX - mNewX;
                // Moves under 20 px in total x plus y since the last processed point are ignored.
                // The origin is not advanced, so small moves add up until they cross the
                // threshold.
                if ((Math.abs(distanceY) + Math.abs(distanceX)) < 20) {
                    return false;
                }
                // The direction is chosen once per gesture by the larger axis of the first
                // qualifying move, and a later diagonal drift cannot switch it.
                if (mControlTouch == -1) {
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        mControlTouch = VERTICAL_TOUCH;
                    } else {
                        mControlTouch = HORIZONTAL_TOUCH;
                    }
                }

                if (mControlTouch == VERTICAL_TOUCH) {
                    // The right half changes volume and the left half brightness. distanceY is old
                    // minus new, so moving up gives a positive value and raises the level.
                    if (mOldX > mScreenWidth / 2.0) {
                        onVolumeSilde(distanceY);
                    } else {
                        onBrightnessSlide(distanceY);
                    }
                } else if (mControlTouch == HORIZONTAL_TOUCH) {
                    // -distanceX is positive for a rightward move, which seeks forward. No target
                    // is accumulated while the player is still seeking.
                    mCenterTipLayout.setVisibility(View.VISIBLE);
                    if (!mPlayer.isSeeking()) {
                        mDragging = true;
                        handleSpeed(-distanceX);
                    }

                }

                // Advancing the origin makes the next deltas incremental rather than measured from
                // where the finger went down.
                mOldX = mNewX;
                mOldY = mNewY;
                break;
            case MotionEvent.ACTION_UP:
                mCenterTipLayout.setVisibility(View.GONE);
                if (mIsLock) {
                    return true;
                }
                if (!handled) {
                    handled = false;
                    showControlForTime(sDefaultTimeout);
                }
                // A horizontal drag ends with one seek to the accumulated target. The target is
                // cleared so the next drag reads a fresh position.
                if (mDragging) {
                    if (mPlayer != null) {
                        hideControlBar();
                        mPlayer.seekTo(mTempCurrentPositon);
                        mTempCurrentPositon = 0;
                    }
                    mDragging = false;
                }

                mTouchChanged = false;
                mControlTouch = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards the gesture and hides the bars without seeking.
                mCenterTipLayout.setVisibility(View.GONE);
                if (mIsLock) {
                    return true;
                }
                mTouchChanged = false;
                mControlTouch = -1;
                hideControlBar();
                break;

        }
        return true;
    }


    /**
     * The first tap stamps the time. A second tap within 500 ms returns true and resets the count.
     * For taps at 0 and 300 ms the second returns true; for taps at 0 and 700 ms, the gap over 500
     * resets the count, so the 700 ms tap becomes a new first tap.
     */
    private boolean isSecondClick() {
        if (mFirstClickTime != 0) {
            if (System.currentTimeMillis() - mFirstClickTime > 500) {
                mClickCount = 0;
            }
        }
        mClickCount++;
        if (mClickCount == 1) {
            mFirstClickTime = System.currentTimeMillis();
        } else if (mClickCount == 2) {
            mClickCount = 0;
            Long longTime = System.currentTimeMillis() - mFirstClickTime;
            Log.v(TAG, "Double minus " + longTime);
            if (System.currentTimeMillis() - mFirstClickTime < 500) {//双击事件
                Log.v(TAG, "Double click");
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds of video per pixel of horizontal drag, computed by handleSpeed.
     */
    private float mMoveStep;

    /**
     * A drag across the full screen width covers 80% of the duration. For example, 1,080 px and
     * 3,600,000 ms give about 2,666.7 ms per px, so 100 px moves about 266,667 ms. The start
     * position is captured on the first move, the target is clamped to 0..duration, and the
     * seekbar, time texts and center tip follow the target.
     */
    private void handleSpeed(float distance) {
        // The step is computed at the start of each drag, and again while it is not yet positive.
        if (!mTouchChanged || Float.compare(mMoveStep, 0f) != 1) {
            mMoveStep = 0;
            if (mPlayer.getDuration() <= 0) {
                if (BaseAppManage.getInstance().getDuration() > 0) {
                    mMoveStep = (float) ((((float)BaseAppManage.getInstance().getDuration()) / mScreenWidth) * 0.8);
                }
            } else {
                mMoveStep = (float) ((((float) mPlayer.getDuration()) / mScreenWidth) * 0.8);
            }
        }
        //记录当前位置
        if (!mTouchChanged) {
            mTouchChanged = true;
            if (mTempCurrentPositon <= 0) {
                mTempCurrentPositon = mPlayer.getCurrentPosition();
            }
            if (mTempCurrentPositon == 0 && BaseAppManage.getInstance().getCurrentPlayPosition() > 0) {
                mTempCurrentPositon = BaseAppManage.getInstance().getCurrentPlayPosition();
            }
        }
        int duration = mPlayer.getDuration();
        if (duration <= 0 && BaseAppManage.getInstance().getDuration() > 0) {
            duration = BaseAppManage.getInstance().getDuration();
        }
        // The compound assignment converts the float result back to int, so the fraction of each
        // move is dropped.
        mTempCurrentPositon += distance * mMoveStep;
        Log.i(TAG, "lsq mMoveStep " + mMoveStep + " duration " + duration + " mScreenWidth " + mScreenWidth);
        if (mTempCurrentPositon < 0) {
            mTempCurrentPositon = 0;
        } else if (mTempCurrentPositon > duration) {
            mTempCurrentPositon = duration;
        }
        BaseAppManage.getInstance().setNeedHideByHandler(true);
        showLoading();
        // While paused, the target is also stored in BaseAppManage, so setProgress and handlePlay
        // pick it up as the position.
        if (!mPlayer.isPlaying()) {
            Log.i(TAG, "!mPlayer.isPlaying() " + mTempCurrentPositon);
            BaseAppManage.getInstance().setCurrentPlayPosition(mTempCurrentPositon);
        } else {
            Log.i(TAG, "mPlayer.isPlaying() " + mTempCurrentPositon);
        }

        // With duration 600,000 and a 30,000 ms tail, any target above 570,000 marks the tail as
        // not to be skipped; targets at or below clear the mark.
        if (mTempCurrentPositon > (mPlayer.getDuration() - mEndPlayPosition)) {
            BaseAppManage.getInstance().setNoNeedSkipTail(true);
        } else {
            BaseAppManage.getInstance().setNoNeedSkipTail(false);
        }
        if (duration > 0) {
            mSeekBar.setProgress((int) ((long) mTempCurrentPositon * MAX_SEEKBAR / duration - 0));
        }
        mCenterTipImg.setVisibility(GONE);
        String positionText = stringForTime(mTempCurrentPositon);
        String durationText = stringForTime(duration) + "";
        // The color resource is written as its decimal int into the font tag, and only the
        // position part is colored.
        String fontColor = mActivity.getResources().getColor(mDurationFontColor) + "";
        String open = "<font color='" + fontColor + "'>";
        String close = "</font>";
        String sum = open + positionText + close + "/" + durationText;
        mCenterTipTx.setText(Html.fromHtml(sum));
        String time = stringForTime(mTempCurrentPositon) + "/";
        if (mPortaitTimeTx != null) {
            mPortaitTimeTx.setText(time);
        }
        if (mPortaitTimeTx != null) {
            mFullTimeTx.setText(time);
        }
    }

    /**
     * Last processed touch point; ACTION_DOWN sets it and each processed move advances it.
     */
    private float mOldX, mNewX, mOldY, mNewY;

    /**
     * A negative window brightness means "follow the system", so the value is first seeded from
     * the system setting scaled from 0..255 to 0..1, or 0 if the setting is missing. Half the
     * screen height spans the full range: with a height of 1,920 px, a 96 px swipe up adds 0.1.
     * The result is clamped to 0..1.
     */
    private void onBrightnessSlide(float f) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        if (lp.screenBrightness < 0) {
            ContentResolver contentResolver = mActivity.getContentResolver();
            int systemBrightness;
            try {
                systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                systemBrightness = 0;
            }
            lp.screenBrightness = systemBrightness * (1f / 255);
        }
        lp.screenBrightness += f * 2 / (mScreenHeight);
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0) {
            lp.screenBrightness = 0;
        }
        mActivity.getWindow().setAttributes(lp);
        mCenterTipLayout.setVisibility(View.VISIBLE);
        mCenterTipTx.setText(((int) (lp.screenBrightness * 100)) + "%");
        mCenterTipImg.setImageDrawable(getResources().getDrawable(R.drawable.brightness_vod));
        mCenterTipImg.setVisibility(View.VISIBLE);
    }

    /**
     * 实际精确度值
     */
    private float mCurrentVolume;

    /**
     * Half the screen height spans the whole volume range. For example, a maximum of 15 and a
     * height of 1,920 px make a 128 px swipe up add 2 levels. The value is clamped to 0..max, and
     * the shown percent uses the unrounded float.
     */
    private void onVolumeSilde(float f) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mActivity.getSystemService(
                    Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null) {
            int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The float keeps fractional steps between moves, because setStreamVolume takes only
            // whole levels. It is re-read from the system while it is 0 or no longer matches the
            // system level.
            if (mCurrentVolume == 0 || (int) mCurrentVolume != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            mCurrentVolume += f * 2 * streamMaxVolume / mScreenHeight;

            if (mCurrentVolume > streamMaxVolume) {
                mCurrentVolume = streamMaxVolume;
            } else if (mCurrentVolume < 0) {
                mCurrentVolume = 0;
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) mCurrentVolume, 0);
            mCenterTipLayout.setVisibility(View.VISIBLE);
            mCenterTipImg.setImageDrawable(getResources().getDrawable(R.drawable.sound_vod));
            mCenterTipTx.setText(((int) (mCurrentVolume / (float) streamMaxVolume * 100)) + "%");
            mCenterTipImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bars but returns false, so the trackball event still reaches other handlers.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showControlForTime(sDefaultTimeout);
        return false;
    }

    /**
     * While locked, only volume keys get through. Back pressed in full screen leaves full screen
     * for streamed video; for a local file it returns false so the host handles back, since local
     * playback is always full screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown" + event);
        if (mIsLock && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && mIsFullScreen) {
            if (mPlayLocalVideo) {
                return false;
            } else {
                quitFullScreen();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * uniqueDown ignores key repeats and key-up events, so holding a toggle key flips play state
     * only once. The play and pause keys act only when the state would change, and all media keys
     * are consumed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "dispatchEvent " + event);
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseOrPlay();
                showControlForTime(sDefaultTimeout);
                if (mCenterPlayIv != null) {
                    mCenterPlayIv.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePausePlay();
                showControlForTime(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
                showControlForTime(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // don't show the controller for volume adjustment!
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu hide the bars and are consumed here, except back in full screen, which
            // goes on to onKeyDown and the host to leave full screen (unless locked).
            if (uniqueDown) {
                hideControlBar();
            }
            return keyCode == KeyEvent.KEYCODE_MENU || !mIsFullScreen || super.dispatchKeyEvent(event);
        } else {
            showControlForTime(sDefaultTimeout);
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Does nothing when not in full screen, so it is called freely before page actions.
     */
    private void quitFullScreen() {
        if (mIsFullScreen) {
            mIsFullScreen = false;
            updateFullScreen();
            mPlayer.setFullscreen(mIsFullScreen);
        }

    }

    /**
     * While playing, the pause icon is shown. Otherwise the play icon is shown unless the spinner
     * or the VIP tip is visible, in which case the icon is left as it was.
     */
    private void updatePausePlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mCenterPlayIv.setImageResource(R.drawable.pause_icon_vod);
            mCenterPlayIv.setVisibility(View.VISIBLE);
        } else if (mLoadProgress.getVisibility() != View.VISIBLE && mVipTipLayout.getVisibility() != View.VISIBLE) {
            mCenterPlayIv.setImageResource(R.drawable.play_icon_vod);
            mCenterPlayIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between the full-screen and normal control sets and re-anchors the seekbar: full
     * width at the top in full screen, between the center button and the time labels otherwise.
     * VOD swaps download and next for the collect button. An open mobile-data alert keeps the
     * right-side layout hidden.
     */
    void updateFullScreen() {
        HiLog.i(TAG, "mIsFullScreen = " + mIsFullScreen + "  mIsVOD = " + mIsVOD);
        if (mIsFullScreen) {
            if (UtilTools.isShareApp(mActivity)) {
                //先隐藏pop
                mIsPopHide = true;
                H5Interface.hidePopRemote();
            }
            mFullLayout.setVisibility(View.VISIBLE);
            mNormalLayout.setVisibility(View.GONE);
            mTitleTv.setVisibility(View.VISIBLE);
            showLockImage();
            if (mIsVOD && UtilTools.isSpecialTypeScreen()) {
                mFullTypeChooseLayout.setVisibility(View.VISIBLE);
            } else {
                mFullTypeChooseLayout.setVisibility(View.GONE);
            }
            mPortaitTimeTx.setVisibility(View.INVISIBLE);
            mPortaitDurTx.setVisibility(View.INVISIBLE);
            mZoomOutImg.setVisibility(View.INVISIBLE);
            mFullTimeTx.setVisibility(View.VISIBLE);
            mFullDurationTx.setVisibility(View.VISIBLE);
            mZoomInImg.setVisibility(View.VISIBLE);
            mQualityTx.setVisibility(View.VISIBLE);
            mSelectCourse.setVisibility(View.VISIBLE);
            mPlayNextButton.setVisibility(View.VISIBLE);
            if (mNotWifiAlertLayout.getVisibility() == View.VISIBLE) {
                mFullLayout.setVisibility(View.GONE);
            }
            mFullScreenTimeLayout.setVisibility(View.VISIBLE);
            mSmallScreenTimeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
            //对齐父布局顶部
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            //删除相对右边的位置
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.LEFT_OF, 0);
            //横屏进度条根布局时等宽
            params.width = LayoutParams.MATCH_PARENT;
            mSeekBar.setLayoutParams(params);
            mZoomInImg.setVisibility(View.GONE);
            if (mIsVOD) {
                mZoomInImg.setVisibility(View.GONE);
                mPlayNextButton.setVisibility(View.GONE);
                mDownloadFullScreenImg.setVisibility(View.GONE);
                mCollectImg.setVisibility(View.VISIBLE);
            } else {
                mPlayNextButton.setVisibility(View.VISIBLE);
                mDownloadFullScreenImg.setVisibility(View.VISIBLE);
                mCollectImg.setVisibility(View.GONE);
            }

        } else {
            if (UtilTools.isShareApp(mActivity) && mIsPopHide) {
                Log.i(TAG, "showPopRemote ");
                mIsPopHide = false;
                H5Interface.showPopRemote();
            }
            mTitleTv.setVisibility(View.GONE);
            mFullLayout.setVisibility(View.GONE);
            mNormalLayout.setVisibility(View.VISIBLE);
            mLockImg.setVisibility(View.GONE);
            mSelectCourse.setVisibility(View.GONE);
            mFullTypeChooseLayout.setVisibility(View.GONE);
            if (mNotWifiAlertLayout.getVisibility() == View.VISIBLE) {
                mNormalLayout.setVisibility(View.GONE);
            }

            //竖屏进度条根布局wrap
            mFullScreenTimeLayout.setVisibility(View.GONE);
            mSmallScreenTimeLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();

            // Anchor 0 clears the top alignment added for full screen before centering vertically.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            //竖屏进度条根布局wrap
            params.width = LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.RIGHT_OF, mCenterPlayIv.getId());
            //位于竖屏时间布局左侧
            params.addRule(RelativeLayout.LEFT_OF, mSmallScreenTimeLayout.getId());
            mPortaitTimeTx.setVisibility(View.VISIBLE);
            mPortaitDurTx.setVisibility(View.VISIBLE);
            mZoomOutImg.setVisibility(View.VISIBLE);
            mFullTimeTx.setVisibility(View.GONE);
            mFullDurationTx.setVisibility(View.GONE);
            mZoomInImg.setVisibility(View.GONE);
            mQualityTx.setVisibility(View.GONE);
            mQualityLayout.setVisibility(View.GONE);
            mChooseVideoLayout.setVisibility(View.GONE);
            mPlayNextButton.setVisibility(View.GONE);
            // In normal mode VOD never shows the right-side layout; updateWifiModeUI keeps to the
            // same rule.
            if (mIsVOD) {
                mNormalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "1" means collected; anything else, null included, means uncollected. The icon change is
     * posted, so it runs on the main looper whichever thread calls.
     */
    public void refreshCollectImage(String collected) {
        mMediaCollectStatus = TextUtils.equals(collected, "1") ? MEDIA_COLLECTED : MEDIA_UNCOLLECTED;
        if (mCollectImg != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaCollectStatus == MEDIA_COLLECTED) {
                        mCollectImg.setBackgroundResource(R.drawable.collected);
                    } else {
                        mCollectImg.setBackgroundResource(R.drawable.collect);
                    }
                }
            });
        } else {
            HiLog.d("mCollectImg=null");
        }
    }

    /**
     * Unlike the zoom buttons, this changes the layout only and does not call
     * mPlayer.setFullscreen.
     */
    void toggleButtons(boolean fullScreen) {
        mIsFullScreen = fullScreen;
        updateFullScreen();
    }

    boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Play mode rather than isPlaying, so a paused stream counts and keeps its center button when
     * the bars hide.
     */
    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isInPlayMode();
    }

    /**
     * Pausing keeps the bars on screen and reports the pause except for EDU videos. Playing
     * re-enables hiding and resumes or starts, unless handleWifiOnly blocks it with a tip.
     */
    private void doPauseOrPlay() {
        if (mPlayer.isPlaying()) {
            BaseAppManage.getInstance().setNeedReportPlay(false);
            mPlayer.pause();
            mNeedHideControl = false;
            Log.i(TAG, "pause reportPlayActionLog getVideoType:" + BaseAppManage.getInstance().getVideoType());
            if (BaseAppManage.getInstance().getVideoType() != VideoTypeEnum.EDU) {
                reportVideoPlayPause();
            }
        } else {
            mNeedHideControl = true;
            mHasClickCenterPlay = true;
            if (!handleWifiOnly()) {
                updateWifiModeUI();
                handlePlay();
            }
        }
        updatePausePlay();
    }

    /**
     * The report is sent only when the video, list, player and web view are all set; otherwise
     * only a log line is written.
     */
    private void reportVideoPlayPause() {
        if (mCurrentVideo != null && mVideoList != null && mPlayer != null && mWebView != null) {
            mCurrentPlayPosition = mPlayer.getCurrentPosition();
            mRecentVideoId = mVideoList.get(mPlayIndex).getDb_id();
            BusinessReportManager.getInstance(mActivity).reportVideoPlayPauseActionLog(mWebView, mMediaId,
                    mRecentVideoId, mCurrentPlayPosition, mCurrentVideo.getCurrentPlayWays().getVideo_quality());
        } else {
            Log.i(TAG, " reportVideoPlayPause something is null");
        }
    }

    /**
     * Resumes a player already in play mode; otherwise the stream is restarted from the position
     * stored in BaseAppManage with the current tail length.
     */
    private void handlePlay() {
        if (mPlayer != null && mPlayer.isInPlayMode()) {
            HiLog.d("handlePlay:" + mPlayer.isInPlayMode());
            mPlayer.start();
        } else {
            HiLog.d("handlePlay startPlayVideo");
            startPlayVideo(BaseAppManage.getInstance().getCurrentPlayPosition(), mEndPlayPosition);
        }
    }

    /**
     * Returns true when it blocked playback and showed a tip: with no network, or on a non-Wi-Fi
     * network while the wifi-only setting is on. Local files always return false.
     */
    private boolean handleWifiOnly() {
        if (!mPlayLocalVideo) {
            if (!AndroidUtils.isNetworkAvailable(mActivity)) {
                showNetworkTip(NETTYPE_DISCONNECT);
                return true;
            } else if (!AndroidUtils.isWifiConnected(mActivity)) {
                if (SettingUtils.getIsWifiOnly(mActivity)) {
                    showNetworkTip(NETTYPE_MOBILE);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * The back button stays enabled even when the controller is disabled, so the user can still
     * leave.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mBackLayout.setEnabled(true);
    }

    /**
     * Bound to the main looper, so messages sent from any thread update views on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hideControlBar();
                    break;
                // The next tick is timed to the next whole second of playback: at 12,340 ms the
                // delay is 660 ms. The loop stops while dragging, while the bars are hidden or
                // when playback is paused.
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, MAX_SEEKBAR - (pos % MAX_SEEKBAR));
                    }
                    break;
                case HIDE_LOCK_BUTTON:
                    mLockShowing = false;
                    mLockImg.setVisibility(View.GONE);
                    break;
                // Loading shows the bars and, for streams only, the spinner.
                case SHOW_LOADING:
                    showControlForTime();
                    if (!mPlayLocalVideo) {
                        showCenterView(R.id.progressbar_wait);
                    }
                    break;
                // The three hide codes share one path, which acts only while mNeedHideControl is
                // true, so a paused user's bars survive a buffering end.
                case HIDE_LOADING:
                case HIDE_COMPLETE:
                case HIDE_ERROR:
                    Log.i(TAG, "mNeedHideControl:" + mNeedHideControl);
                    if (mNeedHideControl) {
                        hideControlBar();
                        hideCenterView();
                    }
                    break;
                case SHOW_ERROR:
                    showControlForTime();
                    showCenterView(R.id.error_layout);
                    break;
                case SHOW_COMPLETE:
                    showCenterView(R.id.center_play_btn);
                    mCenterPlayIv.setImageResource(R.drawable.play_icon_vod);
                    break;
                // Stall check: if the position moved less than 200 ms in the last second, it
                // checks again a second later. Once it moves, the spinner is hidden if
                // BaseAppManage asked for it, and the check ends either way. For example, 5,000
                // then 5,150 rechecks; 5,000 then 6,000 ends it.
                case CHECK_PLAY_STATUS:


                    mOldPlayPosition = mCurrentPlayPosition;
                    mCurrentPlayPosition = mPlayer.getCurrentPosition();
                    if (Math.abs(mOldPlayPosition - mCurrentPlayPosition) < 200) {
                        mHandler.sendEmptyMessageDelayed(CHECK_PLAY_STATUS, 1000);
                    } else {
                        if (BaseAppManage.getInstance().isNeedHideByHandler()) {
                            //隐藏菊花
                            hideLoading();
                            mHandler.removeMessages(CHECK_PLAY_STATUS);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether the current horizontal drag has already captured its starting position.
     */
    private boolean mTouchChanged = false;
    /**
     * Seek target in ms accumulated by handleSpeed; it is cleared after the seek on release.
     */
    private int mTempCurrentPositon = 0;

    /**
     * Set during a swipe or seekbar drag; setProgress and the progress loop stand still while it
     * is true.
     */
    private boolean mDragging;
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Both values are reset when a drag starts.
        int newPosition = 0;
        boolean change = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            change = false;
            if (mPlayer == null || mPlayer.isSeeking()) {
                return;
            }
            newPosition = (int) ((long) mPlayer.getDuration() * bar.getProgress() / MAX_SEEKBAR);
            showControlForTime();
            mDragging = true;
            // stop progress updates while the user drags the seekbar
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mPlayer == null || !fromuser || mPlayer.isSeeking()) {
                return;
            }
            long duration = mPlayer.getDuration();
            long newposition = (duration * progress) / MAX_SEEKBAR;
            newPosition = (int) newposition;
            change = true;
            String time = stringForTime(newPosition) + "/";
            if (mPortaitTimeTx != null) {
                mPortaitTimeTx.setText(time);
            }
            if (mPortaitTimeTx != null) {
                mFullTimeTx.setText(time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer == null || mPlayer.isSeeking()) {
                return;
            }
            hideControlBar();
            if (mPlayer.getDuration() > 0) {
                mSeekBar.setProgress((int) ((long) newPosition * MAX_SEEKBAR / mPlayer.getDuration()));
            }
            updatePausePlay();
            if (change) {
                if (newPosition > mPlayer.getDuration() - mEndPlayPosition) {
                    BaseAppManage.getInstance().setNoNeedSkipTail(true);
                }
                mPlayer.seekTo(newPosition);
                String time = stringForTime(newPosition) + "/";
                if (mPortaitTimeTx != null) {
                    mPortaitTimeTx.setText(time);
                }
                if (mFullTimeTx != null) {
                    mFullTimeTx.setText(time);
                }
            }
            mShowing = mTitleLayout.getVisibility() == View.VISIBLE;
        }
    };


    /**
     * A SHOW_LOADING already queued is not queued again, but each call starts another stall check
     * one second later.
     */
    public void showLoading() {
        Log.i(TAG, "showLoading ");
        if (!mHandler.hasMessages(SHOW_LOADING)) {
            mHandler.sendEmptyMessage(SHOW_LOADING);
        }
        mHandler.sendEmptyMessageDelayed(CHECK_PLAY_STATUS, 1000);
    }


    /**
     * The cover stays while the mobile-data alert is visible, so the alert is not uncovered onto a
     * blank video.
     */
    public void hideLoading() {
        Log.i(TAG, " hideLoading ");
        mHandler.sendEmptyMessage(HIDE_LOADING);
        if (!(mNotWifiAlertLayout.getVisibility() == View.VISIBLE)) {
            if (mPlayer != null) {
                mPlayer.hideCoverLayout();
            }
        }
    }

    /**
     * Posted through mHandler like the other show/hide calls, so it may be called from any thread.
     */
    public void showError() {
        mHandler.sendEmptyMessage(SHOW_ERROR);
    }


    public void hideError() {
        mHandler.sendEmptyMessage(HIDE_ERROR);
    }


    public void showComplete() {
        mHandler.sendEmptyMessage(SHOW_COMPLETE);
    }


    public void hideComplete() {
        mHandler.sendEmptyMessage(HIDE_COMPLETE);
    }


    public void setTitleTv(String title) {
        mTitleTv.setText(title);
    }


    public void setIsBought(boolean mIsBought) {
        this.mIsBought = mIsBought;
    }

    /**
     * Replaces whatever the error layout holds with the inflated resource.
     */
    public void setOnErrorView(int resId) {
        errorLayout.removeAllViews();
        LayoutInflater.from(mActivity).inflate(resId, errorLayout, true);
    }

    public void setOnErrorView(View view) {
        errorLayout.removeAllViews();
        errorLayout.addView(view);
    }

    public void setOnErrorViewClick(OnClickListener clickListener) {
        errorLayout.setOnClickListener(clickListener);
    }

    /**
     * Turns the download task into a Videos object by parsing the string form of its detail with
     * Gson, then plays its local URL in full screen. Local mode is set first so the network checks
     * and spinner are skipped. Without a player, only the title and layout change.
     */
    public void playLocalVideo(DownloadTask downloadTask) {
        mPlayLocalVideo = true;
        Videos localVideos;
        Gson gson = new Gson();
        String videoStr = DownloadVideoUtil.getSingleDownloadTaskDetail(downloadTask).toString();
        localVideos = gson.fromJson(videoStr, Videos.class);
        Log.d(TAG, "videoStr " + videoStr);
        HiLog.d(TAG, "playOfflineVideo  :" + gson.toJson(DownloadVideoUtil.getSingleDownloadTaskDetail(downloadTask)));

        mTitleTv.setText(localVideos.getTitle());
        String realPlayUrl = localVideos.getRealPlayUrl();
        HiLog.d(TAG, "playOfflineVideo  url:" + realPlayUrl);

        EduVideoView playerView = (EduVideoView) mPlayer;
        if (playerView != null) {
            playerView.setVideoURI(Uri.parse(realPlayUrl), localVideos);
            playerView.setPlayNextListerner(this);
            playerView.requestFocus();
            playerView.start();
            playerView.setPlayLocalVideo(true);
            playerView.setFullscreen(true);
        }
        updateLocalFileModeUI();
    }

    /**
     * Forces full screen if needed, then hides the right-side layouts, course selector, quality
     * label and next button, which have no use for a single local file.
     */
    public void updateLocalFileModeUI() {
        if (!mIsFullScreen) {
            mIsFullScreen = true;
            updateFullScreen();
        }
        mFullLayout.setVisibility(View.GONE);
        mNormalLayout.setVisibility(View.GONE);
        mSelectCourse.setVisibility(View.GONE);
        mQualityTx.setVisibility(View.GONE);
        mPlayNextButton.setVisibility(View.GONE);
    }

    /**
     * Leaves only the title bar visible while the mobile-data prompt is shown; local playback then
     * reapplies its own layout.
     */
    public void updateNotWifiModeUI() {
        mTitleLayout.setVisibility(View.VISIBLE);
        mFullLayout.setVisibility(View.GONE);
        mNormalLayout.setVisibility(View.GONE);
        mBottomControlLayout.setVisibility(View.GONE);
        if (mPlayLocalVideo) {
            updateLocalFileModeUI();
        }
    }

    /**
     * Reverses updateNotWifiModeUI: hides the alert and restores the layout for the current mode.
     * VOD never gets the normal right-side layout.
     */
    public void updateWifiModeUI() {
        if (mNotWifiAlertLayout.getVisibility() == View.VISIBLE) {
            mNotWifiAlertLayout.setVisibility(View.GONE);
        }
        if (mIsFullScreen) {
            mFullLayout.setVisibility(View.VISIBLE);
            mNormalLayout.setVisibility(View.GONE);
        } else {
            if (!mIsVOD) {
                mNormalLayout.setVisibility(View.VISIBLE);
            }
            mFullLayout.setVisibility(View.GONE);
            if (!mIsVOD) {
                mNormalLayout.setVisibility(View.VISIBLE);
            }
        }
        mCenterPlayIv.setVisibility(View.VISIBLE);
        mBottomControlLayout.setVisibility(View.VISIBLE);
        if (mPlayLocalVideo) {
            updateLocalFileModeUI();
        }
    }

    /**
     * Set before initPlayData and updateCurrentVideo, which derive mIsVOD from it.
     */
    public void setAppType(AppTypeEnum appType) {
        this.mAppType = appType;
    }

    public void setPlayNextListerner(PlayNextListerner playNextListerner) {
        this.mPlayNextListerner = playNextListerner;
    }

    /**
     * The playback contract this controller drives. startPlayVideo and playLocalVideo additionally
     * require the object to be an EduVideoView.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void setFullscreen(boolean fullscreen);

        void closePlayer();

        boolean isInPlayMode();

        void setEndPlayDuration(int time);

        int getDurationToStore();

        int getCurrentPositionToStore();

        boolean isSeeking();

        void hideCoverLayout();

        void changeFullscreenType(boolean shouldBothTrue);
    }
}
