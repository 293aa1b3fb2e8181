/*
 * Shows the now-playing screen for a remote sound box, mirrors the box's reported state, and sends
 * user actions back to it as control commands. Status reaches the screen as DevStatusMsg pushes
 * through EventBus or through parseStatus, which sets play state, volume, mode, total time and
 * position, then chooses which playlist the presenter loads. PlayInfoUtils calls runPlay to fill
 * the title, singer, poster and collect state. Buttons, seek bars and volume keys send commands
 * through the presenter's postCmd or CmdUtil. A one-second Timer started by initData moves the
 * position bar forward locally, counts down the mTag* guards so device reports do not overwrite a
 * local change for about five ticks, and asks for the position every fifth tick while it reads
 * zero; the static MusicAdapter is shared with the DialogMusicList singleton.
 */
package com.ms.smartsoundbox.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.CommandRespMsg;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SelfGenMsg;
import com.ms.smartsoundbox.cloud.data.content.WarningMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.constant.HandlerMessage;
import com.ms.smartsoundbox.entity.AivbInfo;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.entity.TileDetail;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.qq.event.EventQQMusicInfoRefresh;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.network.msg.BaseErrorMsg;
import com.ms.smartsoundbox.play.PlayInfo;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the presenter's view, the click listener for every control, the adapter's current-item
 * callback (didSetCurrent) and a PlayInfoUtils listener (runPlay).
 */
public class MusicDetailActivity extends BaseActivity implements MusicDetailContract.View, View.OnClickListener,
        setCurrentPlayListener, PlayInfoUtils.Listener {

    private static final String TAG = "MusicDetailActivity";
    private ImageButton mBtnVolumnUp;
    private ImageButton mBtnVolumnDown;
    private TextView mMusicName;
    private TextView mMusicActor;
    private TextView mTvPlayPos;
    private TextView mTvSumTime;
    private TextView mTvProvider ;
    private ImageButton mBtnPlay;
    private ImageButton mBtnMode;
    private ImageButton mBtnLast;
    private ImageButton mBtnNext;
    private ImageButton mBtnList;
    private ImageView mBtnCollect;
    private MusicDetailContract.Presenter mPresenter;
    /**
     * Last known play state. The play button sets it only when postCmd succeeds, and
     * showPlayStatus and parseStatus set it from device reports. It gates local ticking, position
     * polling, position refresh and the playlist sync in initData.
     */
    private boolean mFlag_Play = false;
    /**
     * Local play-mode code, one of HandlerMessage's PLAY_*. Device mode 0 maps to PLAY_IN_ORDER, 2 to
     * PLAY_SINGLE_CIRCLE, 1 to PLAY_RANDOM and 3 to PLAY_CIRCLE, here, in changePlayModeResult and in DialogMusicList.
     */
    private int mCurrentMode = HandlerMessage.PLAY_IN_ORDER;
    /**
     * While true, showCollectStatus takes the reported collect state without a toast. A collect
     * click sets it false so the next result is announced, and each DevStatusMsg and runPlay(null)
     * set it back to true.
     */
    private boolean isFrist = true;//是否是第一次进入界面
    /**
     * Stays true until initData first runs; the push handlers check it so loading starts once
     * after the screen opens offline or in companion mode.
     */
    private boolean isFristInitData = true;
    /**
     * The repeating one-second timer; null means stopped, and an online WifiStateMsg restarts
     * loading while it is null.
     */
    private Timer timer;
    /**
     * Set by a collect click so a successful result plays the collect animation; showCollectStatus
     * clears it after every call.
     */
    private boolean isFromUser = false;
    private SeekBar mSeekBarPos;
    private SeekBar mSeekBarVolumn;
    private int mProgress_new;
    /**
     * Bar progress at the start of a drag, or -1 when no drag is running. The handler does not
     * tick while it is set, and the drag's end sends the difference from this value.
     */
    private int mPro = -1;
    private int mTime = 0;
    /**
     * Set true when the user releases the volume bar. It stops the 0x1001 tick messages and blocks
     * position refresh in parseStatus until a status with play_status 1 clears it.
     */
    private boolean mBfrom = false;
    /**
     * mTagChangeVolume, mTagChangePos, mTagChangeModel and mTagChangeStatus are -1 when idle and 0
     * after a local change. The timer adds one each second and sets them back to -1 at 5. While
     * any of them is not -1, parseStatus leaves the position alone, and the volume guard also
     * makes showVolume ignore device volume.
     */
    private int mTagChangeVolume = -1;
    private int mTagChangePos = -1;
    private int mTagChangeModel = -1;
    private int mTagChangeStatus = -1;
    private Activity mContext;
    /**
     * Drives polling: with mFlag_Play true, a zero position makes the handler send GET_PLAYPOS
     * every fifth tick.
     */
    private boolean mBPosIsNull = true;//播放进度是否为0
    private View        mProgressContainer;
    private LinearLayout mLayoutPoster;
    private GifImageView mImagePoster;
    /**
     * Collect state currently shown by the collect button.
     */
    private boolean       mBCollect;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);
        setStatusBar();
        // Kept as a field so anonymous listeners and timer tasks can pass the activity to the
        // presenter and CmdUtil.
        mContext = this;
        findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnCollect = findViewById(R.id.btn_collect);
        mBtnCollect.setOnClickListener(this);//点击收藏
        mMusicName = findViewById(R.id.tv_title);
        mMusicActor = findViewById(R.id.tv_actor);
        mBtnVolumnUp = findViewById(R.id.btn_volumn_up);//加大音量
        mBtnVolumnUp.setOnClickListener(this);
        mSeekBarVolumn = findViewById(R.id.seekbar_volumn);
        // Dragging only sets the volume guard; the value is sent once, on release, so a drag does
        // not post a command per step.
        mSeekBarVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {//确保是由用户控制的
                    mTagChangeVolume = 0;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mBfrom = true;
                // Sends the absolute bar value as the new volume, and sets mBfrom so local
                // position ticking pauses until the box reports playing again.
                mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE, seekBar.getProgress());
            }
        });
        mBtnVolumnDown = findViewById(R.id.btn_volumn_down);//减小音量
        mBtnVolumnDown.setOnClickListener(this);

        mImagePoster   = findViewById(R.id.music_poster);
        mLayoutPoster  = findViewById(R.id.layout_poster);
        // The poster size needs measured dimensions, so it is computed in the first global layout
        // pass; the listener removes itself at once so later layouts do not resize again.
        mLayoutPoster
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mLayoutPoster
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                // The poster is a square whose side is the smaller of the layout
                                // height minus 32dp and the layout width minus 156 raw pixels. For
                                // example, at density 2 with an 800x1080 px layout: height gives
                                // 800-64=736, width gives 1080-156=924, so the side is 736.
                                int size =
                                        mLayoutPoster.getHeight()
                                                - (int)
                                                TypedValue.applyDimension(
                                                        TypedValue.COMPLEX_UNIT_DIP,
                                                        32,
                                                        getResources().getDisplayMetrics());
                                int width = mLayoutPoster.getWidth() - 156;
                                ViewGroup.LayoutParams layoutParams = mImagePoster.getLayoutParams();
                                if (width > size) {
                                    layoutParams.height = size;
                                    layoutParams.width = size;
                                } else {
                                    layoutParams.height = width;
                                    layoutParams.width = width;
                                }
                                mImagePoster.setLayoutParams(layoutParams);
                            }
                        });

        mTvProvider =   findViewById(R.id.tv_provider);//媒资来源
        mProgressContainer = findViewById(R.id.progress_container);
        mSeekBarPos = findViewById(R.id.seekbar_pos);
        // A drag records its starting progress and sends a relative seek when released.
        mSeekBarPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the position guard and the start value; progress set by
                // ticks or device reports passes through without them.
                if (fromUser) {
                    mTagChangePos = 0;//拖动停止刷新播放进度
                    if (mPro == -1) {
                        mPro = progress;//起始的时候的进度
                        Logger.d(TAG, "改变前: " + mPro);
                    }
                }
                // Runs for every progress change, user or programmatic, so the elapsed-time text
                // always follows the bar.
                mTvPlayPos.setText(converTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the start here too, in case the first onProgressChanged has not set it
                // yet; the -1 check keeps the earliest value.
                if (mPro == -1) {
                    mPro = seekBar.getProgress();//起始的时候的进度
                    Logger.d(TAG, "改变前: " + mPro);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    /**
                     * description ：设置播放进度
                     */
                    mProgress_new = seekBar.getProgress();
                    Logger.d(TAG, "该变量: " + (seekBar.getProgress() - mPro));
                    // SET_PLAYPOS gets the offset, not the target. A drag from 30 to 90 sends 60
                    // and a drag back from 90 to 30 sends -60. The callback is empty, so the
                    // result of the command is not acted on.
                    CmdUtil.init(mContext).postCmd(CtrCmd.CTR_CMD_ID.SET_PLAYPOS, seekBar.getProgress() - mPro, new CmdUtil.CallBack() {
                        @Override
                        public void run(boolean action) {

                        }
                    });
                    // Resetting to -1 lets the next drag record a new start and lets the handler
                    // tick the bar again.
                    mPro = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mTvPlayPos = findViewById(R.id.tv_play_pos);//播放时间
        mTvSumTime = findViewById(R.id.tv_sum_time);//时间总长
        mBtnMode = findViewById(R.id.btn_mode);
        mBtnMode.setOnClickListener(this);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);
        mBtnLast = findViewById(R.id.btn_last);
        mBtnLast.setOnClickListener(this);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnList = findViewById(R.id.btn_list);
        mBtnList.setOnClickListener(this);
        // Transport controls start disabled and are enabled once a playlist, a nonzero time or a
        // playing state arrives.
        setButtonPlayStatus(false);

        // mAdapter is static, so it outlives this activity and is created only once, with the
        // application context rather than the activity.
        if (mAdapter == null) {
            mAdapter = new MusicAdapter(getApplicationContext());
        }

        // The new presenter is not kept here; mPresenter is only set through setPresenter.
        new MusicDetailPresenter(this);
        // When the box is offline or in TV companion mode, onCreate returns before initData and
        // before registering with PlayInfoUtils, so runPlay is not received; loading can still
        // start later from a push in onPlayStatus.
        if (!SmartHomeMgrJhl.getInstance(mContext).isOnline) {
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.offline));
            return;
        } else if (SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle) {
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.tvcompanion_mode));
            return;
        }

        initData();

        PlayInfoUtils.getInstance().addListener(this);
    }

    /**
     * Enables or disables the play, mode, previous, next and list buttons and the position bar
     * together, dimming them to 60% alpha when disabled; the volume controls and the collect
     * button are not touched.
     */
    private void setButtonPlayStatus(boolean  isPlay ) {
        mBtnPlay.setEnabled(isPlay);
        mSeekBarPos.setEnabled(isPlay);
        mBtnMode.setEnabled(isPlay);
        mBtnLast.setEnabled(isPlay);
        mBtnNext.setEnabled(isPlay);
        mBtnList.setEnabled(isPlay);

        if (isPlay) {
            mBtnPlay.setAlpha(1f);
            mBtnMode.setAlpha(1f);
            mSeekBarPos.setAlpha(1f);
            mBtnLast.setAlpha(1f);
            mBtnNext.setAlpha(1f);
            mBtnList.setAlpha(1f);
        } else {
            mBtnPlay.setAlpha(.6f);
            mBtnMode.setAlpha(.6f);
            mSeekBarPos.setAlpha(.6f);
            mBtnLast.setAlpha(.6f);
            mBtnNext.setAlpha(.6f);
            mBtnList.setAlpha(.6f);
        }
    }

    /**
     * description ：初始化加载数据
     */
    public void initData() {
        // Cleared first, so the push handlers in onPlayStatus do not start loading a second time.
        isFristInitData = false;
        LoadingDialog.show(mContext);
        // A separate one-shot timer hides the loading dialog after 30 seconds in case no status
        // arrives; showPlayModel and showError normally dismiss it sooner.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(()->{
                    if (LoadingDialog.isShowing()) {
                        LoadingDialog.dismiss();
                    }
                });

            }
        }, 30000);
        if (mPresenter != null) {

            /**
             * 同步盒子状态如，播放进度 播放时长等
             */
            mPresenter.syncBoxStatus(mContext);
            /**
             * 根据版本同步QQ/咪咕播放列表
             */
            int version = SmartHomeMgrJhl.getInstance(this).getSoundBoxVersion();
            // The sync needs a box version of at least ver_qq_kukong and playback in progress, and
            // it picks the source from the provider the adapter already holds. QQ sync also needs
            // a logged-in QQ account, otherwise a toast asks the user to log in.
            if (version >= VersionConstants.ver_qq_kukong && mFlag_Play) {
                if (mAdapter.getProvider() != null && mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())) {
                    Logger.d(TAG, " 同步QQ音乐播放列表 ");
                    //判断是否已经登陆
                    if (QQAccountManager.getInstance(mcontext).getIsQQMusicLogined())
                        mPresenter.syncPlayList(mContext, CmdUtil.SOURCE_PROVIDER.QQ);
                    else
                        ToastUtil.showToast(mcontext, "QQ音乐未登录,请登录后再试吧");
                } else if (mAdapter.getProvider() != null && mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())) {
                    Logger.d(TAG, " 同步咪咕音乐播放列表 ");
                    mPresenter.syncPlayList(mContext, CmdUtil.SOURCE_PROVIDER.MIGU);
                }
            }
        }
        // The field is replaced without cancelling an earlier timer; the DevStatusMsg branch in
        // onPlayStatus cancels before calling here.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This task runs on the Timer thread, so UI work is posted either through
                // handler_pos or runOnUiThread.
                mTime++;
                Message msg = new Message();
                msg.what = 0x1001;
                // No tick is sent while mBfrom is set, so the position bar stays still after a
                // volume-bar release until a playing status arrives.
                if (!mBfrom) {
                    handler_pos.sendMessage(msg);
                }

                // The guards are counted on the UI thread, the same thread on which the click and
                // seek handlers set them to 0. A guard set to 0 reaches 5 after five ticks and
                // goes back to -1.
                runOnUiThread(() -> {
                if (mTagChangeVolume != -1) {
                    mTagChangeVolume++;
                    if (mTagChangeVolume >= 5) {//取消互斥状态
                        mTagChangeVolume = -1;
                    }
                }
                if (mTagChangeModel != -1) {
                    mTagChangeModel++;
                    if (mTagChangeModel >= 5) {//取消互斥状态
                        mTagChangeModel = -1;
                    }
                }
                if (mTagChangeStatus != -1) {
                    mTagChangeStatus++;
                    if (mTagChangeStatus >= 5) {//取消互斥状态
                        mTagChangeStatus = -1;
                    }
                }
                if (mTagChangePos != -1) {
                    mTagChangePos++;
                    if (mTagChangePos >= 5) {//取消互斥状态
                        mTagChangePos = -1;
                    }
                }
                });
                // time_ is -1 unless showPlayTime got a zero position; from then on it counts
                // seconds and sends 0x1002 on every fifth one. For example, time_ set to 0 becomes
                // 5 on the fifth tick, and a poll is sent.
                if (time_ >= 0) {//获取位置
                    time_++;
                    if (time_ % 5 == 0) {
                        Message msg1 = new Message();
                        msg1.what = 0x1002;
                        handler_pos.sendMessage(msg1);
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Dark status-bar icons on a white status bar, to match the light screen.
     */
    private void setStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_volumn_up:
                // The volume buttons reuse the key handling; onKeyUp does not read the event, so
                // null is passed.
                onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
                break;
            case R.id.btn_volumn_down:
                onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
                break;
            case R.id.btn_collect:
                Logger.d(TAG, "点击收藏");
                // Marks the next showCollectStatus call as user-driven, so it shows a toast and,
                // on success, the animation.
                isFrist = false;
                isFromUser = true;
                // The icon is set right away from whether the request could be posted; the final
                // state comes back through showCollectStatus. Removal clears isFromUser so no
                // animation plays.
                if (mBCollect) {
                    isFromUser = false;
                    if (mPresenter.deleteCollect()) {
                        mBtnCollect.setBackgroundResource(R.drawable.collect_0);
                    } else {
                        mBtnCollect.setBackgroundResource(R.drawable.collect_8);
                    }
                } else {
                    // A posted collect request starts the collect frame animation; the background
                    // must be set before it is cast to AnimationDrawable.
                    if (mPresenter.uploadCollect()) {
                        mBtnCollect.setBackgroundResource(R.drawable.anim_collect);
                        AnimationDrawable an = (AnimationDrawable) mBtnCollect.getBackground();
                        an.start();
                    } else {
                        mBtnCollect.setBackgroundResource(R.drawable.collect_0);
                    }
                }
                break;
            case R.id.btn_mode:
                Logger.d(TAG, "切换播放模式");
                // Suppresses device position refresh for about five ticks while the mode change is
                // pending.
                mTagChangeModel = 0;
                // Requests the next mode in a fixed cycle: PLAY_IN_ORDER asks for 2, then 3 (PLAY_CIRCLE), then 1
                // (PLAY_RANDOM), then 0 (back to PLAY_IN_ORDER). The local mode changes only when the device
                // answers. Any other value sends nothing.
                switch (mCurrentMode) {
                    case HandlerMessage.PLAY_IN_ORDER:
                        mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYMODE, 2);
                        break;
                    case HandlerMessage.PLAY_SINGLE_CIRCLE:
                        mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYMODE, 3);
                        break;
                    case HandlerMessage.PLAY_RANDOM:
                        mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYMODE, 0);
                        break;
                    case HandlerMessage.PLAY_CIRCLE:
                        mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYMODE, 1);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.btn_play:
                // The guard keeps parseStatus from refreshing the position for a few ticks. The
                // local flag and icon flip only when postCmd reports the command was sent;
                // SET_PLAYSTATE 1 plays and 0 pauses.
                mTagChangeStatus = 0;
                if (!mFlag_Play) {//停止状态
                    if (mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYSTATE, 1)) {
                        mFlag_Play = true;
                        mBtnPlay.setBackgroundResource(R.drawable.ic_pause_276x276);
                    }
                } else {
                    if (mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYSTATE, 0)) {
                        mFlag_Play = false;
                        mBtnPlay.setBackgroundResource(R.drawable.ic_play_276x276);
                    }
                }
                break;
            case R.id.btn_last:
                // SET_PLAYCURRENT with 0 for the previous track and 1 for the next.
                mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYCURRENT, 0);
                break;
            case R.id.btn_next:
                mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYCURRENT, 1);
                break;
            case R.id.btn_list:
                // On boxes newer than ver_migu_only with the QQ provider, the list needs a
                // logged-in account. It uses the globally cached QQ list, or asks the box on a
                // pool thread with PUSH_CMD_TYPE 4 when none is cached.
                int version = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
                if (version > VersionConstants.ver_migu_only && mAdapter != null && mAdapter.getProvider() != null &&
                        mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())) {
                    //判断是否已经登陆
                    if (!QQAccountManager.getInstance(mContext).getIsQQMusicLogined()) {
                        ToastUtil.showToast(mcontext, "QQ音乐未登录，请登录后再试吧");
                        return;
                    }
                    Object musicList = GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
                    // When the list is missing, this click still goes on to the empty check below,
                    // so the dialog opens only if the adapter already holds items.
                    if (musicList == null) ThreadPoolFactory.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            CmdUtil.init(mcontext).postCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 4, null);
                        }
                    });
                    if (musicList != null && musicList instanceof List) {
                        // The cached list is handed to the presenter and the adapter, and the
                        // dialog's count is updated to its size.
                        mPresenter.loadPlayList_QQ((ArrayList<String>) musicList);
                        mAdapter.setDataList((ArrayList<?>) musicList);
                        DialogMusicList.getInstance(mcontext).setMusicCount(((ArrayList<?>) musicList).size());
                    }
                }

                // The list dialog is not opened for an empty adapter; the user gets a toast
                // instead.
                if (mAdapter == null || mAdapter.getItemCount() == 0) {
                    ToastUtil.showToast(mContext, "暂无播放列表");
                    break;
                }
                // The dialog is a singleton, so its mode, presenter and adapter are set again
                // before each show.
                DialogMusicList.getInstance(mContext)
                        .setPlayMode(mCurrentMode)
                        .setPresenter(mPresenter)
                        .setAdapter(mAdapter)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the list and provider survive between instances of this screen and are shared
     * with DialogMusicList.
     */
    private static MusicAdapter mAdapter;

    /**
     * description ：设置媒资来源
     */
    @Override
    public void setProviderID(String provider) {
        if (mAdapter != null)
            mAdapter.setProvider(provider);
    }

    @Override
    public void setPlayDataList(List list) {
        /**
         * description ：设置播放列表
         */
        if (mAdapter != null) {
            mAdapter.setDataList(list);
        }
    }

    @Override
    public void setPlayDataCount(int count) {
        /**
         * description ：设置音乐DialogList数目
         */
        DialogMusicList.getInstance(mcontext).setMusicCount(count);
    }

    @Override
    public void showMusicSheet(String sheetId, List<MusicInfo> list, MusicInfo obj, String currentPlayId) {
        setButtonPlayStatus (true);
        mTvProvider.setVisibility(View.VISIBLE);
        mBtnCollect.setVisibility(View.VISIBLE);
        /**
         * description ：显示歌单
         */
        mAdapter.setProvider(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue(), currentPlayId, sheetId, list);
        mAdapter.setDataList(list);
    }

    @Override
    public void showListVoice(List<String> list, String cunrrentId, MusicInfo mInfo) {
        /**
         * description ：显示网络电台
         */
        setButtonPlayStatus (true);
        mTvProvider.setVisibility(View.VISIBLE);
        mBtnCollect.setVisibility(View.VISIBLE);
        mAdapter.setProvider(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue());
        // Passes the activity so the adapter can report the current item's index back through
        // didSetCurrent.
        mAdapter.setmCurrentId(cunrrentId, this);
        mAdapter.setDataList(list);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The placeholder title is set only when no music info came; otherwise the
                // existing title stays.
                if (mInfo == null) mMusicName.setText("我是小聚");
                Logger.d(TAG, "播放媒资:" + mMusicName.getText().toString());
            }
        });
    }

    @Override
    public void changePlayModeResult(int mode, boolean isSuccess) {
        /**
         * description ：修改播放模式的返回结果
         */
        if (isSuccess) {

            switch (mode) {
                case 1:
                    mCurrentMode = HandlerMessage.PLAY_RANDOM;
                    ToastUtil.showToast(mContext, R.string.mode_random);
                    mBtnMode.setBackgroundResource(R.drawable.ic_random);
                    break;
                case 0:
                    mCurrentMode = HandlerMessage.PLAY_IN_ORDER;
                    ToastUtil.showToast(mContext, R.string.mode_in_order);
                    mBtnMode.setBackgroundResource(R.drawable.ic_in_order);
                    break;
                case 2:
                    mCurrentMode = HandlerMessage.PLAY_SINGLE_CIRCLE;
                    ToastUtil.showToast(mContext, R.string.mode_single_circle);
                    mBtnMode.setBackgroundResource(R.drawable.ic_single_cycle);
                    break;
                case 3:
                    mCurrentMode = HandlerMessage.PLAY_CIRCLE;
                    ToastUtil.showToast(mContext, R.string.mode_circle);
                    mBtnMode.setBackgroundResource(R.drawable.ic_cycle);
                    break;
                default:
                    break;
            }
            DialogMusicList.getInstance(mcontext).setPlayMode(mCurrentMode);
        } else {
            ToastUtil.showToast(mContext, "播放模式修改失败");
        }
    }

    /**
     * description ：设置进度条与文本的可视化
     */
    @Override
    public void setProgressbarEnable (Boolean isVisible ) {
        // Posts to the UI thread so the presenter may call it from any thread; INVISIBLE keeps the
        // container's space in the layout.
        runOnUiThread(
                () -> {
                    if (isVisible) {
                        mProgressContainer.setVisibility(View.VISIBLE);
                    } else {
                        mProgressContainer.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void showError(String msg) {
        // Also dismisses the loading dialog, so a failed load does not leave it up until the
        // 30-second fallback.
        LoadingDialog.dismiss();
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void showCollectStatus(boolean isCollect) {
        if (!isFrist) {
            if (mBCollect) {
                if (isCollect) {
                    mBCollect = false;
                    ToastUtil.showToast(mContext, "已取消收藏");
                } else {
                    mBCollect = true;
                    ToastUtil.showToast(mContext, "取消收藏失败");
                }
            } else {
                if (isCollect) {
                    mBCollect = true;
                    ToastUtil.showToast(mContext, "已收藏");
                } else {
                    mBCollect = false;
                    ToastUtil.showToast(mContext, "收藏失败");
                }
            }
        } else {
            mBCollect = isCollect;
        }
        // Collected after a user action starts the animation; collected from a status shows the
        // static collect_8 frame; not collected sets the animation drawable without starting it.
        if (mBCollect) {
            if (isFromUser) {
                mBtnCollect.setBackgroundResource(R.drawable.anim_collect);
                AnimationDrawable an = (AnimationDrawable) mBtnCollect.getBackground();
                an.start();
            } else {
                mBtnCollect.setBackgroundResource(R.drawable.collect_8);
            }
        } else {
            mBtnCollect.setBackgroundResource(R.drawable.anim_collect);
        }
        isFromUser = false;
    }

    @Override
    public void showPlayStatus(boolean isPlay) {
        // Reports are ignored while the box is offline. Playing enables the controls; pausing only
        // swaps the icon and leaves them enabled.
        if (!SmartHomeMgrJhl.getInstance(this).isOnline) {
            return;
        }
        mFlag_Play = isPlay;
        if (isPlay) {
            setButtonPlayStatus (true);
            mBtnPlay.setBackgroundResource(R.drawable.ic_pause_276x276);
        } else {
            mBtnPlay.setBackgroundResource(R.drawable.ic_play_276x276);
        }
    }

    @Override
    public void showVolume(int progress) {
        // While a local volume change is pending, the device value would move the bar back, so it
        // is ignored.
        if (mTagChangeVolume == -1) {
            mSeekBarVolumn.setProgress(progress);
        }
    }

    /**
     * description ：设置播放总时长
     */
    @Override
    public void showSumTime(int time) {
        MusicDetailPresenter.playSumTime = time;
        mSeekBarPos.setMax(time);
        if (time == 0) {
            mSeekBarPos.setEnabled(false);
        } else {
            setButtonPlayStatus (true);
            mSeekBarPos.setEnabled(true);
        }
        mTvSumTime.setText(converTime(time));
    }

    /**
     * description ：将秒数转换成"分: 秒"
     */
    private String converTime(int seconds) {
        // Minutes are not capped at 60: 125 seconds gives "02: 05" and 3725 gives "62: 05".
        return String.format("%02d: %02d", seconds / 60, seconds % 60);
    }

    /**
     * description ：设置播放位置
     */
    private int time_ = -1;//置空时间戳
    @Override
    public void showPlayTime(int time) {
        MusicDetailPresenter.playPos = time;
        Logger.d("Possss", "time=" + time + " bar = " + mSeekBarPos.getProgress());
        if (time == 0) {
            // The check keeps repeated zero reports from restarting the count, so a poll still
            // goes out every fifth second.
            if (time_ < 0) time_ = 0;//获取时间戳
            mBPosIsNull = true;//标识位
        } else {
            setButtonPlayStatus (true);
            time_ = -1;//置空时间戳
            mBPosIsNull = false;//标识位
        }
        if (!SmartHomeMgrJhl.getInstance(this).isOnline) {
            return;
        }
        Log.e("pos", time + "");
        mSeekBarPos.setProgress(time);
    }

    @Override
    public void showPlayModel(int mode) {
        // A reported mode means the status arrived, so the loading dialog is dismissed. The mode
        // mapping is the same as in changePlayModeResult but without a toast.
        LoadingDialog.dismiss();
        switch (mode) {
            case 1:
                mCurrentMode = HandlerMessage.PLAY_RANDOM;
                mBtnMode.setBackgroundResource(R.drawable.ic_random);
                break;
            case 0:
                mCurrentMode = HandlerMessage.PLAY_IN_ORDER;
                mBtnMode.setBackgroundResource(R.drawable.ic_in_order);
                break;
            case 2:
                mCurrentMode = HandlerMessage.PLAY_SINGLE_CIRCLE;
                mBtnMode.setBackgroundResource(R.drawable.ic_single_cycle);
                break;
            case 3:
                mCurrentMode = HandlerMessage.PLAY_CIRCLE;
                mBtnMode.setBackgroundResource(R.drawable.ic_cycle);
                break;
            default:
                break;
        }
        DialogMusicList.getInstance(mContext).setPlayMode(mCurrentMode);
    }

    @Override
    public void showPlayList_jhk(TileDetail tileDetail, String albumID) {
        setButtonPlayStatus (true);
        mTvProvider.setVisibility(View.INVISIBLE);
        mBtnCollect.setVisibility(View.VISIBLE);
        /**
         * description ：显示聚好看或者电台的分集列表
         */
        if (tileDetail == null) {
            DialogMusicList.getInstance(mcontext).dismiss();
            return;
        }
        mAdapter.setAlbumID(albumID);
        AivbInfo aivbInfo = tileDetail.aivbInfo;
        if (aivbInfo != null) {
            String performer = "";
            if (aivbInfo.performer != null && !aivbInfo.performer.isEmpty()) performer = aivbInfo.performer;
            String text = mMusicActor.getText().toString();
            // The performer replaces the actor text only when it is empty or still the idle
            // placeholder set by runPlay, so a singer from runPlay is kept.
            if (text == null || text.isEmpty() || text.equals("小聚")) {
                mMusicActor.setText(performer);
            }
            mAdapter.setPerformer(performer);
            mAdapter.setDataList(aivbInfo.albumInfo);
            DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
        } else {
            mMusicActor.setText("");
            mAdapter.setPerformer("");
        }
    }

    @Override
    public void showPlayList_migu(List<MusicInfo> list, String albumID) {
        setButtonPlayStatus (true);
        mTvProvider.setVisibility(View.VISIBLE);
        if (list == null) {
            DialogMusicList.getInstance(mcontext).dismiss();
            mAdapter.setDataList(list);
            return;
        }
        mAdapter.setAlbumID(albumID);
        int version = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
        if (version > VersionConstants.ver_migu_only) {
            List<MusicInfo> list_temp = new ArrayList<>();
            Map<String, MusicInfo> mMap_temp = new HashMap<>();
            for (MusicInfo obj : list) {
                String musicName = obj.getMusicName();
                String singerName = obj.getSingerName();
                if (mMap_temp.get(musicName + singerName) == null) {
                    list_temp.add(obj);
                    mMap_temp.put(musicName + singerName, obj);
                }
            }
            mAdapter.setDataList(list_temp);
        } else {
            mAdapter.setDataList(list);
        }
        /**
         * description ：显示咪咕播放列表
         */
        DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
    }

    @Override
    public void showPlayList_qq_withcache(final List<localManageSongItem> list) {
        setButtonPlayStatus (true);
        Logger.d(TAG, " showPlayList_qq_cache:" + list);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvProvider.setVisibility(View.INVISIBLE);
                if (list == null || list.size() <= 0) {
                    DialogMusicList.getInstance(mcontext).dismiss();
                } else {
                    int version = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
                    if (version > VersionConstants.ver_migu_only) {
                        mAdapter.setDataList(list);
                        DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
                    }
                }
            }
        });
    }

    @Override
    public void showPlayDetail_qq_with_chache(final localManageSongItem obj) {
        setButtonPlayStatus (true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvProvider.setVisibility(View.INVISIBLE);
                mBtnCollect.setVisibility(View.VISIBLE);
                if (obj == null) return;
                mAdapter.setmCurrentId(obj.sSongId, MusicDetailActivity.this);
                Logger.d(TAG, "播放媒资:" + mMusicName.getText().toString());
            }
        });
    }

    @Override
    public void setPresenter(MusicDetailContract.Presenter presenter) {
        if (presenter == null) return;
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DialogMusicList.getInstance(mContext).dismiss();
        PlayInfoUtils.getInstance().removeListener(this);
    }

    /**
     * Loads the poster with 12-pixel rounded corners and the default poster drawable as fallback.
     */
    private void showBg(String url) {
        GlideUtils.getInstance()
                .glideLoad(
                        mContext,
                        url,
                        mImagePoster,
                        R.drawable.music_default_poster,
                        new RoundedCorners(12));
    }


    /**
     * description ： 界面更新要在主线程里面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void musicInfoRefresh(EventQQMusicInfoRefresh musicInfoRefresh) {
        String musicID = musicInfoRefresh.musicId;
        if (mAdapter != null && mAdapter.getProvider() != null && mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue()) && mAdapter.isShowed(musicID)) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(BaseErrorMsg msg) {
        if (msg.msg != null && !msg.msg.isEmpty()) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage msg) {
        /**
         * description ：推送播放详情的UI
         */
        BaseContentMessage contentMessage = msg.getContentMessage();
        if (contentMessage instanceof WifiStateMsg) {
            // An online report starts loading the first time, or again after the timer was
            // stopped, unless the box is in TV companion mode; an offline report stops the
            // one-second timer.
            if ("1".equals(((WifiStateMsg) contentMessage).getOnlineStats())) {
                // The first online report, or one after the timer was stopped, starts loading,
                // unless the device is in TV companion mode. Going offline stops the one-second timer.
                if ((isFristInitData || timer == null) && !SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle) {
                    initData();
                }
            } else if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (contentMessage instanceof DevStatusMsg) {
            // A device status should set the collect state without a toast, so isFrist is reset
            // before the status is parsed.
            isFrist = true;
            DevStatusMsg msg1 = (DevStatusMsg) contentMessage;
            // Companion mode stops local ticking; otherwise the first status starts loading,
            // cancelling any running timer first so two timers never run.
            if (msg1.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.tvcompanion_mode) == 1) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else if (isFristInitData) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                initData();
            }
            // Parsed with isUseCache false, so the box's own time values are used rather than the
            // presenter's cache.
            parseStatus(msg1, false);
        } else if (contentMessage instanceof WarningMsg) {
        } else if (contentMessage instanceof WifiStateMsg) {
        } else if (contentMessage instanceof CommandRespMsg) {
        } else if (contentMessage instanceof SelfGenMsg) {
        }

    }

    @Override
    public void parseStatus(DevStatusMsg msg, boolean isUseCache) {
        if (msg == null) {
            return;
        }
        /**
         * description ：设置播放状态
         */
        int play_status = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
        Logger.d(TAG, "播放状态: " + play_status);
        showPlayStatus(play_status == 1);
        // Set here as well because showPlayStatus returns early when offline; the flag still
        // follows the box.
        mFlag_Play = play_status == 1;
        if (play_status == 1) {//开启状态
            mBfrom = false;
        }
        /**
         * description ：设置播放音量
         */
        int volume = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.volume_value);
        Logger.d(TAG, "播放声音: " + volume);
        showVolume(volume);
        boolean volumeChanged = false;
        // mVolume starts at 0, so the first report with volume 40 counts as changed and its
        // position is skipped once.
        if (mVolume != volume) {
            mVolume = volume;
            volumeChanged = true;
        }

        /**
         * description ：设置播放模式
         */
        int playMode = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_model_status);
        Logger.d(TAG, "播放模式: " + playMode);
        showPlayModel(playMode);

        /**
         * description ：设置播放时长
         */
        int playTime = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_total_time);
        Logger.d(TAG, "播放总时长: " + playTime);
        // With cache, a cached total smaller than the reported one is kept: cached 200 and
        // reported 240 show 200.
        if (isUseCache && (MusicDetailPresenter.playSumTime < playTime)) {
            showSumTime(MusicDetailPresenter.playSumTime);
        } else {
            showSumTime(playTime);
        }

        /**
         * description ：设置播放进度
         */
        int pos = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.playpos_status);
        Logger.d(TAG, "播放进度: " + pos);
        // With cache, the cached position is used when it does not pass the cached total. Without
        // cache, the device position is taken only when no local change is pending, the box is
        // playing, mBfrom is clear and the volume did not change in this report.
        if (isUseCache && (MusicDetailPresenter.playPos <= MusicDetailPresenter.playSumTime)) {//使用缓存的播放进度
            showPlayTime(MusicDetailPresenter.playPos);
        } else if (mTagChangePos == -1 && mTagChangeVolume == -1 && mTagChangeModel == -1 && mTagChangeStatus == -1 && mFlag_Play && !mBfrom && !volumeChanged) {//本地没有正在进行的修改时才刷新进度
            showPlayTime(pos);
        }

        /**
         * description ： 获取收藏状态
         */
        if (msg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_PLAY_COLLECT_CHANGE) == 1) {//收藏状态发生改变，刷新收藏列表
            GlobalMusicListManager.getInstance().clean();
            mPresenter.loadCollect();
            setProgressbarEnable(true);
            return;
        }


        /**
         * description ：解析播放播放列表数据
         */
        int albumId1 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album1);//聚好看专辑
        int albumId2 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album2);
        int albumId3 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album3);
        int albumId4 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album4);
        // Album sources are tried in order: juhaokan, then FM, then MIGU, then the variable
        // object. A source counts as present when any of its four parts is nonzero, and
        // convert_2to1 joins the four parts into the id string.
        if (albumId1 != 0 || albumId2 != 0 || albumId3 != 0 || albumId4 != 0) {
            String albumId = CmdUtil.convert_2to1(albumId1, albumId2, albumId3, albumId4);
            Logger.d(TAG, "播放聚好看专辑: 专辑ID---" + albumId);
            setProviderID(CmdUtil.SOURCE_PROVIDER.JUHAOKAN.getStringValue());
            mPresenter.loadPlayList_jhk(albumId, "19006", CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
            setProgressbarEnable(true);
        } else {
            int fm_id1 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album1);//fm
            int fm_id2 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album2);//fm
            int fm_id3 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album3);//fm
            int fm_id4 = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album4);//fm
            if (fm_id1 != 0 || fm_id2 != 0 || fm_id3 != 0 || fm_id4 != 0) {
                String albumId = CmdUtil.convert_2to1(fm_id1, fm_id2, fm_id3, fm_id4);
                Logger.d(TAG, "播放FM 读物: 读物ID---" + albumId);
                setProviderID(CmdUtil.SOURCE_PROVIDER.FM.getStringValue());
                mPresenter.loadPlayList_jhk(albumId, "19006", CmdUtil.SOURCE_PROVIDER.FM);
                setProgressbarEnable(true);
            } else {
                int albumId1_migu = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album1);//咪咕专辑
                int albumId2_migu = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album2);
                int albumId3_migu = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album3);
                int albumId4_migu = msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album4);
                if (albumId1_migu != 0 || albumId2_migu != 0 || albumId3_migu != 0 || albumId4_migu != 0) {
                    String albumId = CmdUtil.convert_2to1(albumId1_migu, albumId2_migu, albumId3_migu, albumId4_migu);
                    Logger.d(TAG, "播放 咪咕专辑: 专辑ID-----" + albumId);
                    setProviderID(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue());
                    mPresenter.loadPlayList_migu(albumId);
                    setProgressbarEnable(true);
                } else {
                    // Without a fixed album id, the playlist comes from the variable object, and
                    // only status_type 2 is handled.
                    if (msg.getVariableObj() != null) {

                        DataUtil.variableObj obj = msg.getVariableObj();
                        // A provider other than 50007 with id type 2 or 3 and a MIGUMusicPushObj
                        // loads a MIGU sheet or voice list; id type 1 with a JHKMusic loads a
                        // juhaokan album. The progress bar is shown for types 2 and 3 even if the
                        // content has another class.
                        if (obj.status_type == 2 && obj.content_provider != 50007) {
                            Logger.i(TAG, " 新 咪咕歌单 ");
                            if (obj.content_id_type == 2 || obj.content_id_type == 3) {
                                if (obj.content instanceof DataUtil.MIGUMusicPushObj) {
                                    DataUtil.MIGUMusicPushObj mInfo = (DataUtil.MIGUMusicPushObj) obj.content;
                                    setProviderID(String.valueOf(obj.content_provider));
                                    mPresenter.loadPlayList_migu_gedan_and_voice(mInfo);
                                }
                                setProgressbarEnable(true);
                            } else if (obj.content_id_type == 1 && obj.content instanceof DataUtil.JHKMusic) {
                                Logger.i(TAG, " 新 聚好看专辑 ");
                                DataUtil.JHKMusic mInfo = (DataUtil.JHKMusic) obj.content;
                                setProviderID(String.valueOf(obj.content_provider));
                                mPresenter.loadPlayList_jhk(mInfo.albumId, "19006", CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
                                setProgressbarEnable(true);
                            }
                        }
                        // The 50007 type-3 branch needs a box version of at least ver_qq_kukong;
                        // its content is a list of song ids.
                        if (obj.status_type == 2 && obj.content_provider == 50007 && obj.content_id_type == 3) {
                            //判断QQ音乐版本
                            int versionCode = SmartHomeMgrJhl.getInstance(this).getSoundBoxVersion();
                            if (versionCode < VersionConstants.ver_qq_kukong) {
                                Logger.e(TAG, " 不支持QQ音乐! ");
                                return;
                            }
                            if (obj.content instanceof List) {
                                Logger.d(TAG, " 新 QQ音乐 ");
                                //QQ音乐歌单
                                setProgressbarEnable(true);
                                ArrayList<String> list = (ArrayList<String>) obj.content;
                                if (list.size() > 0) {
                                    mAdapter.setProvider(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue());
                                    //单选歌曲
                                    if (list.size() == 1) {
                                        //判断是否存在列表里面
                                        List<?> musicList = (ArrayList<?>) GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
                                        if (musicList == null || musicList.isEmpty()) {
                                            //没有列表，当做新的
                                            mPresenter.loadPlayList_QQ(list);
                                            mAdapter.setDataList(list);
                                            DialogMusicList.getInstance(mcontext).setMusicCount(1);
                                        } else {
                                            if (!musicList.contains(list.get(0))) {
                                                mPresenter.loadPlayList_QQ(list);
                                                mAdapter.setDataList(list);
                                            } else {
                                                mAdapter.setDataList(musicList);
                                            }
                                            DialogMusicList.getInstance(mcontext).setMusicCount(musicList.size());
                                        }
                                    } else {//列表
                                        // A multi-song list is loaded whole and its first id is
                                        // marked as current.
                                        Logger.i(TAG, " QQ音乐列表：" + list);
                                        mPresenter.loadPlayList_QQ(list);
                                        mAdapter.setDataList(list);
                                        mAdapter.setmCurrentId(list.get(0), this);
                                        DialogMusicList.getInstance(mcontext).setMusicCount(list.size());
                                    }
                                }
                            }
                        }

                    }
                    return;
                }
            }
        }

    }

    @Override
    public void showCollectList(List<Column> list) {
        /**
         * description ：获取收藏列表，校验
         */
        if (list == null || list.isEmpty()) {
            LoadingDialog.dismiss();
            return;
        }
        Column list_col = list.get(0);
        if (list_col == null) {
            LoadingDialog.dismiss();
            return;
        }
        List<Tile> list_collect = list_col.tiles;
        List<Tile> list_temp = new ArrayList<>();
        if (list_collect != null && !list_collect.isEmpty()) {
            /**
             * description ：判断不同版本，显示不同到收藏列表
             */
            for (Tile obj : list_collect) {
                // The version is checked on every tile; it gives the same answer for the whole
                // loop.
                if (SmartHomeMgrJhl.getInstance(getContext()).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {//QQ音乐版本
                    Logger.i(TAG, "QQ音乐版本");
                    if (obj != null && obj.aivbInfo != null && CmdUtil.SOURCE_PROVIDER.QQ.getStringValue().equals(obj.aivbInfo.providerId)) {
                        list_temp.add(obj);
                    }
                } else {
                    Logger.i(TAG,"非QQ音乐版本");
                    if (obj != null && obj.aivbInfo != null && CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue().equals(obj.aivbInfo.providerId)) {
                        list_temp.add(obj);
                    }
                }
            }
        }
        /**
         * description ：只替换收藏列表
         */
        if (!mAdapter.isCollect() || mAdapter.getData() == null || mAdapter.getData().isEmpty()
                || mAdapter.getData().size() < list_temp.size() || mAdapter.getData().containsAll(list_temp)) {
            mAdapter.setDataList(true, list_temp);
            DialogMusicList.getInstance(mContext).setMusicCount(mAdapter.getItemCount());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mTagChangeVolume = 0;
            int volume = mSeekBarVolumn.getProgress() + 5;//增大音量
            mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE, volume > 100 ? 100 : volume);//最大值是100
            mSeekBarVolumn.setProgress(volume > 100 ? 100 : volume);//最大值是100
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mTagChangeVolume = 0;
            int volume_d = mSeekBarVolumn.getProgress() - 5;//减小音量
            mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE, volume_d < 0 ? 0 : volume_d);
            mSeekBarVolumn.setProgress(volume_d < 0 ? 0 : volume_d);//缩小音量
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    @Override
    protected void onPause() {
        MusicDetailPresenter.lastTime = System.currentTimeMillis();
        MusicDetailPresenter.playPos = mSeekBarPos.getProgress();
        MusicDetailPresenter.playSumTime = mSeekBarPos.getMax();
        if (mPresenter != null && mPresenter instanceof MusicDetailPresenter) {
            ((MusicDetailPresenter) mPresenter).clearCollectCache();
        }
        super.onPause();
    }

    /**
     * Last volume seen in parseStatus, used to tell whether a report changed it.
     */
    private int mVolume = 0;
    /**
     * Created while the activity is built on the main thread, so it handles messages there. 0x1001
     * moves the bar one second forward when playing and not being dragged, stopping at the
     * maximum: with max 180, progress 180 would become 181 and is left as is.
     */
    private final Handler handler_pos = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1001) {
                int currentTime = mSeekBarPos.getProgress() + 1;
                int sumTime = mSeekBarPos.getMax();
                if (mFlag_Play && mPro == -1) {
                    if (currentTime <= sumTime) {
                        Log.e("pos", currentTime + "");
                        mSeekBarPos.setProgress(currentTime);
                        mTvPlayPos.setText(converTime(currentTime));
                    }
                }
            } else if (msg.what == 0x1002) {
                // While playing and the position reads zero, the box is asked for its position
                // every fifth second.
                if (mFlag_Play && mBPosIsNull) {//如果播放并且位置为0取位置接口
                    mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.GET_PLAYPOS, 0);
                }
            }
        }
    };

    /**
     * description ： 设置播放列表中当前播放的位置
     */
    @Override
    public void didSetCurrent(int index) {
        // Called by the adapter when it finds the current item, so the dialog can mark that index.
        DialogMusicList.getInstance(mContext).setCurrentIndex(index);
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void runPlay(boolean type, PlayInfo info) {
        Logger.d(TAG, "runPlay " + (info == null));
        if (info == null) {
            runOnUiThread(()->{
                setButtonPlayStatus (false);
                mAdapter.setDataList(null);

                isFrist = true;
                showCollectStatus(false);
                setProgressbarEnable(false);
                showBg("");
                mMusicActor.setText("小聚");
                mMusicName   .setText("我是小聚");
                mAdapter.setPerformer("");
                mTvProvider.setVisibility(View.INVISIBLE);
                if (null != mPresenter) {
                    mPresenter.cleanPlayInfo();
                }
            });
            return;
        }
        /**
         * description ：播放 类型
         */
        String url = info.getPosterUrl();
        String name = info.getMusicName();
        String singer = info.getMusicSinger();
        String albumid = info.getAlbumId();
        String id = info.getId();
        String provider = info.getProvider();
        Logger.d(TAG, String.format("play  %s  %s  %s\n %s", provider, name, singer, url));

        runOnUiThread(() -> {
            if (url != null && !TextUtils.isEmpty(url)) {
                showBg(url);
            }
            if (name != null && !TextUtils.isEmpty(name)) {
                mMusicName.setText(name);
            }
            if (singer != null && !TextUtils.isEmpty(singer)) {
                mMusicActor.setText(singer);
            }
            // The return only leaves this lambda; the playlist step below still runs for an info
            // without a provider.
            if (provider == null || provider.isEmpty()) {
                mBtnCollect.setVisibility(View.INVISIBLE);//收藏按钮
                setProgressbarEnable(false);
                mAdapter.setDataList(null);
                return;
            }
            mAdapter.setProvider(provider);
            // Provider 50003 shows the label and looks up the collect state by album id when there
            // is one, else by song id, each with its own type code.
            if (provider.equals(String.valueOf(50003))) {
                mTvProvider.setVisibility(View.VISIBLE);
                setProgressbarEnable(true);
                if (albumid == null || albumid.isEmpty()) {
                    mPresenter.loadCollectStatus(id, provider, "19010");
                } else {
                    mPresenter.loadCollectStatus(albumid, provider, "19009");
                }
            } else if (provider.equals("50007")) {
                // The 50007 branch reuses the global QQ list when it contains this song, shows
                // cached details when a cover is cached, and looks up the collect state by song
                // id.
                List<?> musicList = (ArrayList<?>) GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
                if (id != null && musicList != null && musicList.contains(id)) {
                    mAdapter.setDataList(musicList);
                }
                localManageSongItem obj = GlobalMusicListManager.getInstance().getCacheSongInfo(id);
                if (obj != null && !TextUtils.isEmpty(obj.sCoverUrl)) {
                    showPlayDetail_qq_with_chache(obj);
                }
                mTvProvider.setVisibility(View.INVISIBLE);
                setProgressbarEnable(true);
                mPresenter.loadCollectStatus(id, provider, "19010");

            } else if (!provider.equals("JHK") && !provider.equals("XMLY")) {
                mTvProvider.setVisibility(View.INVISIBLE);
                if (albumid == null || albumid.isEmpty()) {
                    setProgressbarEnable(false);
                    mPresenter.loadCollectStatus(id, provider, "19005");
                } else {
                    if (singer != null && !singer.isEmpty()) {
                        mAdapter.setPerformer(singer);
                    }
                    setProgressbarEnable(true);
                    mPresenter.loadCollectStatus(albumid, provider, "19006");
                }
            }
        });
        /**
         * description ：设置播放列表
         */
        if (type) {
            if (info.getId() == null || info.getId().isEmpty()) {
                return;
            }
            List<PlayInfo> list = new ArrayList<>();
            list.add(info);
            runOnUiThread(() -> {
                mAdapter.setDataList(list);
                DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
            });
        } else {
            runOnUiThread(() -> {
                mAdapter.setmCurrentId(id, MusicDetailActivity.this);
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void showTimerPlay(long time) {
    }

    @Override
    public void uploadTimerPlayDefail() {
    }
}
