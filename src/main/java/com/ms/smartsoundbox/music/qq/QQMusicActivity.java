/*
 * Hosts a QQ Music web page in a QQWebView and turns what the page reports into commands for the
 * bound soundbox. onCreate sets up the toolbar and reads the URL from the launching intent. After
 * a short delay it builds the WebView with a QQWebController: the UI listener drives the title,
 * progress bar and toolbar fade, and the business listener forwards page data to
 * jsHandleProxyData. Play requests become a song-id list in sendQQMusicH5List, which checks the
 * soundbox state, windows long lists to MAX_LIST_LEN songs, saves song info to
 * GlobalMusicListManager and sends the ids through VariableCmdUtil. A broadcast receiver lets
 * other parts of the app run JavaScript in the page or finish it, and a playing indicator is
 * animated from pushed and polled soundbox status.
 */
package com.ms.smartsoundbox.music.qq;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.detail.MusicDetailActivity;
import com.ms.smartsoundbox.detail.timing.MusicDetailTimeingActivity;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.qq.ddSdkProxyData.payload.h5SongItem;
import com.ms.smartsoundbox.music.qq.ddSdkProxyData.proxyData;
import com.ms.smartsoundbox.music.qq.ddSdkProxyData.proxyDataObj;
import com.ms.smartsoundbox.music.qq.event.EventQQLogin;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.listItem;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Also implements QQSongListDataListener for song lists that arrive outside the web page, and
 * handles clicks on the playing indicator itself.
 */
public class QQMusicActivity extends BaseActivity implements QQSongListDataListener,View.OnClickListener {

    private static final String TAG = QQMusicActivity.class.getSimpleName();;

    /**
     * Null until the delayed runnable in onCreate or refreshUrl builds it, and set back to null on
     * teardown; every use checks for null first.
     */
    private QQWebView mWebView;
    private QQWebController mWebViewController;
    private ImageView mTvsHoloLightBackbtn;
    private RelativeLayout mTvsHoloLightLayout;
    private TextView mTvsHoloTitle;
    private ProgressBar mTvsHoloLightLoading;
    /**
     * Toolbar whose white background fades in as the page scrolls; on listDetail pages it is also
     * resized to cover the status bar.
     */
    private View mActionBar;
    private ImageView mIvPlaying;

    /**
     * Registered in onCreate and unregistered in onDestroy; the null check in registerBroadRecv
     * keeps it from being registered twice.
     */
    private TVSAssistReceiver mTVSAssistRecv;

    /**
     * Page URL from the launching intent's nested "bundle" extra, or null if that extra is absent.
     * Only its text is checked, for "listDetail" and "/ugc", to choose layout and title behaviour.
     */
    private String mUrl;
    private String mProductId;
    private String mDSN;
    /**
     * Main-thread handler created in onCreate and used to delay dismissing the loading dialog.
     */
    private Handler mHandler;

    /**
     * Milliseconds between posting and building the WebView, used by both onCreate and refreshUrl.
     */
    private final long LOADWEB_DELAY = 100;
    /**
     * Frame animation taken from the playing indicator's drawable; it runs while the soundbox
     * reports play_status 1 and stops otherwise.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Kept so closeActivity shows at most one expiry dialog at a time.
     */
    private AlertDialog alertDialog;
    /**
     * Cap on how many song entries from the page go into one command; a longer list is sent as a
     * 19-entry window around the chosen song.
     */
    private static final int MAX_LIST_LEN =19;

    /**
     * Sends every song id in list order, with no playable filter, no MAX_LIST_LEN cap and no
     * soundbox state checks, unlike sendQQMusicH5List.
     */
    @Override
    public void didReceiveSonglist(List<listItem> list) {
          List<String> Ids = new ArrayList<>();
          int size = list.size();
         for(int i = 0; i < size; i++){
             Ids.add(list.get(i).songItem.songId);
         }
          VariableCmdUtil.init(this).sendQQMultiSongIds(Ids, new CmdUtil.CallBack() {
              @Override
              public void run(boolean success) {
                  // The toast is posted to the UI thread so it works whichever thread runs the
                  // command callback.
                  runOnUiThread(()->{
                      if (success){
                          ToastUtil.showToast(QQMusicActivity.this, QQMusicActivity.this.getResources().getString(R.string.sendsuccess));
                      }else{
                          ToastUtil.showToast(QQMusicActivity.this, QQMusicActivity.this.getResources().getString(R.string.sendfailed));
                      }
                  });

              }
          });
    }

    @Override
    public void didReceiveError() {

    }

    /**
     * Receives page-level UI events from QQWebController and maps them onto the toolbar, title and
     * progress views.
     */
    private class DemoUIEventListener implements QQWebController.UIEventListener {

        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            Logger.i(TAG,"shouldOverrideUrlLoading : " + url);
            // A detail page opens in a new instance of this activity, with the URL in a nested
            // "bundle" extra plus product and device id extras. Returning true stops the current
            // WebView from navigating; false lets it load any other URL itself.
            if (url.contains("listDetail")) {
                Intent intent = new Intent(QQMusicActivity.this,QQMusicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",url);
                intent.putExtra("bundle",bundle);
                intent.putExtra("productid","YOUR_APP_KEY:YOUR_ACCESS_TOKEN");
                intent.putExtra("devid", QQAccountManager.getInstance(mcontext).getDSN());
                QQMusicActivity.this.startActivity(intent);
                return true;
            }
            return false;
        }

        /**
         * UI操作
         */
        @Override
        public void onReceiveTitle(String title) {
            // The title stays "QQ音乐" except on listDetail pages, where the page's own title
            // replaces it.
            mTvsHoloTitle.setText("QQ音乐");
            if(mUrl.contains("listDetail")){
                mTvsHoloTitle.setText(title);
            }
        }

        @Override
        public void onLoadProgress(int progress) {
            mTvsHoloLightLoading.setProgress(progress);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Fades the toolbar from transparent to opaque white over the first 150 px of scroll.
            // For example, t = 75 gives alpha 75 / 150 * 255 = 127.5, cast to 127, and any t above
            // 150 is fully opaque.
            if (t <= 0) {
                mActionBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            } else if (t > 0 && t <= 150) {
                mActionBar.setBackgroundColor(Color.argb((int) ((float) t / 150 * 255), 255, 255, 255));
            } else {
                mActionBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            }
        }

        @Override
        public void requireUISettings(String params) {
        }

        @Override
        public void onLoadStarted(String url) {
            // Timing is logged only when isDebugTime is set; each checkpoint logs the time since
            // the previous one and then restarts the clock.
            if(isDebugTime) {
                deltaTime = System.nanoTime() - startTime;
                Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----QQWebViewListener onPageStarted");
                startTime = System.nanoTime();
            }
            mTvsHoloLightLoading.setVisibility(View.VISIBLE);

        }

        @Override
        public void onLoadError() {

        }
        @Override
        public void onLoadFinished(String url) {
            Logger.i(TAG," onPageFinished");
            if(isDebugTime) {
                deltaTime = System.nanoTime() - startTime;
                Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----QQWebViewListener onPageFinished");
                startTime = System.nanoTime();
            }
            mTvsHoloLightLoading.setVisibility(View.GONE);

            // The loading dialog shown at the end of onCreate is dismissed 200 ms after each
            // finished load.
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                }, 200);
            }
        }

    }

    /**
     * Receives account and data events from the page; both account failures end in the expiry
     * dialog.
     */
    private class DemoBusinessEventListener implements QQWebController.BusinessEventListener {

        @Override
        public void requireCloseWebView() {
            closeActivity();
        }

        @Override
        public void onAccountInvalid() {
            closeActivity();
            // Also notifies EventBus subscribers with an EXPIRE login result.
            EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.EXPIRE));
        }

        @Override
        public void onReceiveProxyData(JSONObject data) {
            jsHandleProxyData(data);
        }

    }

    /**
     * Parses the page's proxy message with Gson into proxyData and acts on its dataObj. action and
     * dataType are checked independently, so one message can both show the expiry dialog and send
     * songs. playSong sends the chosen song plus the list, and playAll sends the list with no
     * current song. A JSON mismatch is only logged.
     */
    private void jsHandleProxyData(JSONObject data) {

        String callback = data.optString("callback");
        String id = data.optString("id");
        Logger.i(TAG, " onDataRec: " + data.toString());

        String dataObj = data.toString();

        try {
            proxyData ProxyData = (new Gson()).fromJson(dataObj, proxyData.class);
            if (ProxyData != null && ProxyData.dataObj != null) {
                proxyDataObj dataObjee = ProxyData.dataObj;
                if (dataObjee.action != null) {
                    // An unregistered device and an expired music sub-account take the same path
                    // as onAccountInvalid.
                    if ("illegalDevice".equals(dataObjee.action)) {
                        // 设备未入库
                        Logger.e(TAG, " qq_music : 设备未入库");
                        closeActivity();
                        EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.EXPIRE));

                    } else if ("musicAccountExpire".equals(dataObjee.action)) {
                        // 音乐子账号过期
                        Logger.e(TAG, " qq_music : 音乐子账号过期");
                        closeActivity();
                        EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.EXPIRE));
                    }
                }
                // Playback needs both a dataType and a payload; if either is missing, the message
                // does nothing for playback.
                if (dataObjee.dataType != null && dataObjee.myPayload != null) {
                    if ("playSong".equals(dataObjee.dataType)) {
                        // 播放当前歌曲
                        h5SongItem cur = dataObjee.myPayload.current;
                        List<h5SongItem> list = dataObjee.myPayload.songList;
                        sendQQMusicH5List(cur,list);
                    } else if ("playAll".equals(dataObjee.dataType)) {
                        // 播放全部歌曲
                        List<h5SongItem> list = dataObjee.myPayload.songList;
                        sendQQMusicH5List(null,list);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.i(TAG, " JsonSyntaxException : " + e);
        }
    }

    /**
     * Builds the id list sent to the soundbox. Three guards stop first: no bound soundbox shows a
     * dialog, and offline or TV-companion mode shows a toast. With no current song, up to the
     * first 19 entries are scanned. With a current song, its id goes first and the rest depends on
     * what the device already holds. Only entries with iPlayable != 0 are sent, so a window can
     * hold fewer than 19 ids. Song info is saved before sending, and the result is toasted on the
     * UI thread.
     */
    private void sendQQMusicH5List(h5SongItem current,List<h5SongItem> total){
        if(!SmartHomeMgrJhl.getInstance(this).soundboxExist()){
            HasNoBindSoundboxDialog.show(this);
            return;
        }
        if(!SmartHomeMgrJhl.getInstance(this).isOnline){
            ToastUtil.showToast(this, getResources().getString(R.string.offline));
            return;
        }

        if(SmartHomeMgrJhl.getInstance(this).isTvCompanionModle){
            ToastUtil.showToast(this, getResources().getString(R.string.tvcompanion_mode));
            return ;
        }
        Logger.d(TAG," current: " + current + " total: " + total);
        List<String> filteredList = new ArrayList<String>();

        // Scan start index; it stays 0 in both branches.
        int idx = 0;
        if(current == null) {
            if(total == null) {
               ToastUtil.showToast(this,"暂无数据");
               return;
            }
            int size = total.size();
            if( size == 0){
                ToastUtil.showToast(this,"暂无数据");
                return;
            }
            // The whole list is saved even though at most 19 entries are scanned for sending.
            GlobalMusicListManager.getInstance().saveSongInfoH5(total);
            if(size > MAX_LIST_LEN){
                size = MAX_LIST_LEN;
            }
            for(int i = idx; i < size; i++) {
                h5SongItem item = total.get(i);
                if( item.iPlayable != 0){
                    filteredList.add(item.sSongId);
                }
            }
            if(filteredList.size() > 0){
                // The first playable id is inserted again at index 0, giving the same layout as
                // the playSong branch, where index 0 holds the song to start and the queue
                // follows. For example, playable ids A, B, C become A, A, B, C. If none are
                // playable, an empty list is still sent.
                filteredList.add(0,filteredList.get(0));
            }
        }else {
            // The chosen song always leads the list; if total is null or empty, only this id is
            // sent.
            filteredList.add(current.sSongId);
            if (total != null && total.size() >= 1) {
                // Ids last recorded for the QQ source; the cast requires the returned list to be
                // an ArrayList.
                ArrayList<String> ids = (ArrayList<String>) GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
                boolean justcurrentplay = false;
                Logger.d(TAG,"   remote id list: " + ids);
                // The queue is resent when the recorded list is null, holds at most one id, or
                // lacks the current id. When it holds two or more ids including the current one,
                // only the current id is sent: for example, recorded [A, B, C] with current B
                // sends just [B].
                if ((ids == null || ids.size() <= 1)||ids.indexOf(current.sSongId) == -1) {
                    // remote do nothing if remote is empty
                } else {
                    Logger.d(TAG," remote list is the same with current saved list, just send current >>");
                    justcurrentplay = true;
                }
                //if need update device list or device list is empty, send full list
                if (!justcurrentplay) {
                    int size = total.size();
                    // A list of 19 or fewer goes out whole after the current id, so the current id
                    // appears again if the list contains it: current B in [A, B, C] sends [B, A,
                    // B, C].
                    if(size <= MAX_LIST_LEN){
                        for(int i = idx; i < size; i++) {
                            h5SongItem item = total.get(i);
                            if(  item.iPlayable != 0){
                                filteredList.add(item.sSongId);
                            }
                        }
                        GlobalMusicListManager.getInstance().saveSongInfoH5(total);
                    }else {
                        // indexOf relies on h5SongItem equality. When the item is not found it
                        // returns -1, and -1 / 19 is 0 in Java integer division, so the first
                        // window is used.
                        int current_index = total.indexOf(current); //每次传送19首歌，以当期歌曲为基准，偏移找到排序在偏移之后的一组数据
                        // Windows are aligned to multiples of 19, and a window that would run past
                        // the end is pulled back to the last 19 entries. For example, with size
                        // 50, index 20 gives offset 1 and entries 19 to 37. Index 40 gives offset
                        // 2 and end 57 >= 50, so entries 31 to 49 are used.
                        int offset = current_index/MAX_LIST_LEN;
                        int start = offset*MAX_LIST_LEN;
                        int end = (offset+1)*MAX_LIST_LEN;
                        // The test is >=, so a window ending exactly at size also comes here, with
                        // the same bounds: size 38 and index 20 give 19 to 38 either way.
                        if(end >= size){
                          start = size-MAX_LIST_LEN;
                          end   = size;
                        }
                        Logger.d(TAG," startIndex: " + start + " endIndex: " + end + " total: " + size);
                        ArrayList<h5SongItem> subdata = new ArrayList<>();
                        for(int i = start; i < end; i++) {
                            h5SongItem item = total.get(i);
                            if(item.iPlayable != 0){
                                subdata.add(item);
                                filteredList.add(item.sSongId);
                            }
                        }
                        // Only the playable entries of the window are saved, whereas the
                        // short-list branch saves the whole list.
                        GlobalMusicListManager.getInstance().saveSongInfoH5(subdata);
                    }
                }
            }
        }
        Logger.d(TAG, " send id list : " + filteredList);
        VariableCmdUtil.init(this).sendQQMultiSongIds(filteredList, new CmdUtil.CallBack() {
            @Override
            public void run(boolean success) {
                runOnUiThread(() -> {
                    if (success) {
                        ToastUtil.showToast(QQMusicActivity.this, QQMusicActivity.this.getResources().getString(R.string.sendsuccess));
                    } else {
                        ToastUtil.showToast(QQMusicActivity.this, QQMusicActivity.this.getResources().getString(R.string.sendfailed));
                    }
                });
            }
        });
    }


    private String LOG_TAG = QQMusicActivity.class.getSimpleName();

    /**
     * Sets up the status bar, toolbar and back button, reads the URL, then defers WebView creation
     * by LOADWEB_DELAY. The loading dialog shown last stays up until onLoadFinished dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        if (isDebugTime) {
            startTime = System.nanoTime();
        }

        // Dark status-bar icons, to suit the white status-bar colour set just below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);


        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----ImmersiveStatusbar");
            startTime = System.nanoTime();
        }

        // Allows remote WebView debugging of the page on API 19 and above in debuggable builds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----setWebContentsDebuggingEnabled");
            startTime = System.nanoTime();
        }

        setContentView(R.layout.activity_music_qq_holo);
        mActionBar = findViewById(R.id.actionbar);
        mTvsHoloLightLayout = (RelativeLayout)findViewById(R.id.qq_content);
        mTvsHoloTitle = (TextView)findViewById(R.id.tv_title);
        mTvsHoloLightLoading = (ProgressBar)findViewById(R.id.qq_music_loading);

        mIvPlaying = (ImageView)findViewById(R.id.iv_playing);
        mIvPlaying.setOnClickListener(this);
        // The cast requires the indicator's drawable in the layout to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable)mIvPlaying.getDrawable();
        mTvsHoloLightBackbtn = (ImageView)findViewById(R.id.btn_back);
        mTvsHoloLightBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and leaves the activity only when there is
                // none.
                if ((mWebView != null) && (mWebView.canGoBack())) {
                    mWebView.goBack();
                } else {
                    hideInputMethod();
                    finish();
                    setActExitTrans();
                }
            }
        });

        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----setContentView");
            startTime = System.nanoTime();
        }

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mProductId = getIntent().getStringExtra("productid");
            mDSN = getIntent().getStringExtra("devid");
            // "/ugc" pages are only logged; they get no special handling here.
            if(mUrl.contains("/ugc")){
                Logger.i(TAG,"is ugc h5");
            }
            // Detail pages draw under a translucent status bar. The toolbar grows to the
            // status-bar height plus 42 dp, e.g. 72 px + 42 × 3.0 = 198 px on a density-3 screen.
            // The progress bar and content lose their margins so the page starts at the top.
            if(mUrl.contains("listDetail")){
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                double statusBarHeight = getStateBarHeight();
                mActionBar.getLayoutParams().height = (int) (statusBarHeight + 42 * getResources().getDisplayMetrics().density);
                ViewGroup.MarginLayoutParams reslp = (ViewGroup.MarginLayoutParams) mTvsHoloLightLoading.getLayoutParams();
                reslp.setMargins(0,0,0,0);
                ViewGroup.MarginLayoutParams reslp2 = (ViewGroup.MarginLayoutParams) mTvsHoloLightLayout.getLayoutParams();
                reslp2.setMargins(0,0,0,0);
            }
        }


        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----getBundle Data");
            startTime = System.nanoTime();
        }

        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----init LoginProxy");
            startTime = System.nanoTime();
        }

        // The WebView is built and loaded in this runnable, LOADWEB_DELAY ms after posting. Until
        // then mWebView is null, so the back handlers fall through to finish and JavaScript calls
        // are dropped.
        SafeHandler safeHandler = new SafeHandler();
        safeHandler.postDelayed(new Runnable() {
            public void run() {
                if (isDebugTime) {
                    deltaTime = System.nanoTime() - startTime;
                    Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----start loadWeb SafeHandler");
                    startTime = System.nanoTime();
                }

                LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mWebView = new QQWebView(QQMusicActivity.this);
                mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                mWebView.setLayoutParams(lpParams);
                // Index 0 makes the WebView the first child, drawn beneath the layout's other
                // children.
                mTvsHoloLightLayout.addView(mWebView,0);
                mWebViewController = new QQWebController(mWebView);
                // Listeners are attached before loadURL, so events from the first load reach them.
                mWebViewController.setUIEventListener(new DemoUIEventListener());
                mWebViewController.setBusinessEventListener(new DemoBusinessEventListener());
                mWebViewController.loadURL(mUrl);

                if (isDebugTime) {
                    deltaTime = System.nanoTime() - startTime;
                    Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----end loadWeb SafeHandler");
                    startTime = System.nanoTime();
                }

            }
        }, LOADWEB_DELAY);

        registerBroadRecv();

        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----registerBroadRecv");
            startTime = System.nanoTime();
        }

        // Shown after the WebView is scheduled; onLoadFinished dismisses it 200 ms after a page
        // finishes loading.
        LoadingDialog.show(this);
    }

    /**
     * Reads the platform status_bar_height dimension, in pixels.
     */
    private int getStateBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Logger.v(TAG, "Status height:" + height);
        return height;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----Act_onStart");
            startTime = System.nanoTime();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isDebugTime) {
            deltaTime = System.nanoTime() - startTime;
            Logger.v(LOG_TAG_TIME, deltaTime / 1000000.0f + "ms----Act_onResume");
            startTime = System.nanoTime();
        }
        // Refreshes the playing indicator each time the activity returns to the foreground.
        loadPlayStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent reloads its URL in a fresh WebView; an intent without the bundle is
        // ignored.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            String uri = bundle.getString("url");
            Logger.v(LOG_TAG, "QQMusicActivity-----onNewIntent url = " + uri);
            refreshUrl(uri);
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key mirrors the toolbar back button but does not hide the keyboard;
                // returning true consumes the key.
                if ((mWebView != null) && (mWebView.canGoBack())) {
                    mWebView.goBack();
                } else {
                    finish();
                    setActExitTrans();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        Logger.v(LOG_TAG, "QQMusicActivity-----onDestroy");

        // Teardown blanks the page, clears history and detaches the WebView from its parent before
        // destroy, then nulls the field so later callbacks skip it.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        unregisterBroadRecv();

        super.onDestroy();
    }

    /**
     * Discards the current WebView the same way onDestroy does, then after LOADWEB_DELAY builds a
     * new one with fresh listeners and loads the given URL.
     */
    private void refreshUrl(String url){
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        SafeHandler safeHandler = new SafeHandler();
        safeHandler.postDelayed(new Runnable() {
            public void run() {
                LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mWebView = new QQWebView(QQMusicActivity.this);
                mWebView.setLayoutParams(lpParams);
                mTvsHoloLightLayout.addView(mWebView,0);
                mWebViewController = new QQWebController(mWebView);
                mWebViewController.setUIEventListener(new DemoUIEventListener());
                mWebViewController.setBusinessEventListener(new DemoBusinessEventListener());
                mWebViewController.loadURL(url);
            }
        }, LOADWEB_DELAY);
    }

    /**
     * Calls a page function through a javascript: URL. For example, funcName "onResult", funcParam
     * "{a:1}" and h5Id "x" give javascript:onResult({a:1},'x'). funcParam is pasted in as-is, so
     * it must already be a valid JavaScript expression. Does nothing while mWebView is null.
     */
    private void execCallbackFunction(String funcName, String funcParam, String h5Id) {
        Logger.v(LOG_TAG, "execCallbackFunction funcName = " + funcName + ", funcParam = " + funcParam);
        String urlOrJs;
        // Only an empty h5Id drops the second argument; a null h5Id fails this test and is
        // appended as 'null'.
        if ("".equals(h5Id)) {
            urlOrJs = "javascript:" + funcName + "(" + funcParam + ")";
        } else {
            urlOrJs = "javascript:" + funcName + "(" + funcParam + ",'" + h5Id + "')";
        }

        if (mWebView != null) {
            // API 19 and above use evaluateJavascript, whose result is ignored; older versions
            // load the javascript: URL instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                mWebView.evaluateJavascript(urlOrJs, new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // 此处为 js 返回的结果
                    }
                });
            }else{
                mWebView.loadUrl(urlOrJs);
            }

        }
    }

    /**
     * Same as execCallbackFunction with a numeric result code first: retCode 0 with the same
     * inputs gives javascript:onResult(0, {a:1}, 'x').
     */
    private void execCallbackFunctionV2(String funcName, int retCode, String funcParam, String h5Id) {
        Logger.v(LOG_TAG, "execCallbackFunctionV2 funcName = " + funcName + ", retCode = " + retCode + ", funcParam = " + funcParam);
        String urlOrJs;
        if ("".equals(h5Id)) {
            urlOrJs = "javascript:" + funcName + "(" + retCode + ", " + funcParam + ")";
        } else {
            urlOrJs = "javascript:" + funcName + "(" + retCode + ", " + funcParam + ", '" + h5Id + "')";
        }

        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                mWebView.evaluateJavascript(urlOrJs, new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // 此处为 js 返回的结果
                    }
                });
            }else{
                mWebView.loadUrl(urlOrJs);
            }

        }
    }

    // 重置登录状态
    private void resetLoginState() {
        // Calls the page's resetloginState function; skipped while there is no WebView.
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                mWebView.evaluateJavascript("javascript:resetloginState()", new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // 此处为 js 返回的结果
                    }
                });
            }else{
                mWebView.loadUrl("javascript:resetloginState()");
            }
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Uses the content layout's window token, so it targets the window hosting the page.
            imm.hideSoftInputFromWindow(mTvsHoloLightLayout.getWindowToken(), 0);
        }
    }

    /**
     * Runs page JavaScript or finishes the activity when asked from elsewhere in the app, chosen
     * by the intent action.
     */
    class TVSAssistReceiver extends BroadcastReceiver {

        public TVSAssistReceiver(){

        }
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.v(LOG_TAG, "TVSAssistReceiver intent action = " + intent.getAction());

            // Each action here needs its matching filter entry in registerBroadRecv; a missing
            // bundle makes the JavaScript actions do nothing.
            if (intent.getAction().equals("tvsassistExecJS")) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle != null) {
                    String funcName = bundle.getString("funcName");
                    String funcParam = bundle.getString("funcParam");
                    String h5Id = bundle.getString("h5Id");
                    execCallbackFunction(funcName, funcParam, h5Id);
                }
            } else if (intent.getAction().equals("tvsassistExecJSV2")) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle != null) {
                    String funcName = bundle.getString("funcName");
                    // getInt yields 0 when retCode is absent from the bundle.
                    int retCode = bundle.getInt("retCode");
                    String funcParam = bundle.getString("funcParam");
                    String h5Id = bundle.getString("h5Id");
                    execCallbackFunctionV2(funcName, retCode, funcParam, h5Id);
                }
            } else if(intent.getAction().equals("tvsassistFinish")){
                finish();
                setActExitTrans();
            }
        }

    }
    private void registerBroadRecv(){
        if (mTVSAssistRecv == null) {
            mTVSAssistRecv = new TVSAssistReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tvsassistFinish");
            filter.addAction("tvsassistExecJS");
            filter.addAction("tvsassistExecJSV2");
            // The receiver is not exported, so only broadcasts sent by this app arrive: from
            // Android 13 by the flag, before it by the app's own signature permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mTVSAssistRecv, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mTVSAssistRecv, filter, "com.ms.smartsoundbox.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }
    private void unregisterBroadRecv(){
        // Called from onDestroy; does nothing if the receiver was never registered.
        if (mTVSAssistRecv != null) {
            unregisterReceiver(mTVSAssistRecv);
        }
    }
    private void setActExitTrans(){
        int orientation = this.getResources().getConfiguration().orientation;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_playing) {
            int version =SmartHomeMgrJhl.getInstance(this).getSoundBoxVersion();
            // Soundbox versions strictly between ver_migu_baby and ver_qq_kukong, or from
            // ver_qq_002 up, open the timing detail screen; all others open the plain detail
            // screen.
            if ((version > VersionConstants.ver_migu_baby && version < VersionConstants.ver_qq_kukong) || (version >= VersionConstants.ver_qq_002)){
                Intent playdetail = new Intent(this, MusicDetailTimeingActivity.class);
                startActivity(playdetail);
            }else {
                Intent playdetail = new Intent(this, MusicDetailActivity.class);
                startActivity(playdetail);
            }
        }
    }

    /**
     * EventBus delivers pushed soundbox messages on the main thread. A DevStatusMsg sets the
     * indicator from play_status: 1 animates it and any other value stops it. A WifiStateMsg whose
     * online state is anything but "1" stops it, and "1" leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage event) {
        BaseContentMessage msg = event.getContentMessage();
        if (msg instanceof DevStatusMsg) {
            DevStatusMsg devStatusMsg = (DevStatusMsg) msg;
            int playStatus = devStatusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
            if (playStatus == 1) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }else if (msg instanceof WifiStateMsg){
            WifiStateMsg wifiStateMsg = (WifiStateMsg) msg;
            String onlineStats = wifiStateMsg.getOnlineStats();
            if(onlineStats == null || onlineStats.isEmpty() || ! onlineStats.equals("1")){
                animationDrawable.stop();
            }
        }
    }


    /**
     * Polls the soundbox status once on an io thread and applies play_status on the main thread.
     * When offline, the poll is skipped and the indicator is left as it is. A missing play_status
     * stops the animation.
     */
    public void loadPlayStatus(){
        if (!SmartHomeMgrJhl.getInstance(this).isOnline){
            return;
        }
        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> emitter) throws Exception {
                HashMap map = SmartHomeMgrJhl.getInstance(QQMusicActivity.this).getSoundboxStatus();
                emitter.onNext(map);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> statusMap) throws Exception {
                Integer val = statusMap.get(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
                Logger.i(TAG," is play: " + val);
                if(val != null && val == 1){
                    animationDrawable.start();
                }else {
                    animationDrawable.stop();
                }
            }
        });
    }

    /**
     * Does not finish the activity by itself. It shows a non-cancelable expiry dialog on the UI
     * thread, and the activity finishes only when the dialog's button is pressed. The isShowing
     * check keeps repeated expiry signals from stacking dialogs.
     */
    private void closeActivity() {
        // 该页面应该销毁 ， 去授权登录qq音乐
        Logger.i(TAG," h5AccountInvalid !!! ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertDialog == null || !alertDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("账号已过期");
                    builder.setMessage("当前授权QQ音乐的账号已过期，请重新授权登录吧");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QQMusicActivity.this.finish();
                        }
                    });
                    builder.setCancelable(false);
                    alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                }
            }
        });
    }


    /**
     * Stopwatch state for the optional timing logs; with isDebugTime false, none of the timing
     * branches run.
     */
    private long startTime;
    private long deltaTime;
    private boolean isDebugTime = false;
    private String LOG_TAG_TIME = "QQMusicActivity_Time";

}
