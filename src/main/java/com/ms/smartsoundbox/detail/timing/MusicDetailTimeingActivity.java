/*
 * Mirrors and controls the playback of a networked speaker: device state is copied into the views,
 * and user actions go out as commands through the presenter or CmdUtil. Input arrives three ways:
 * presenter callbacks of MusicDetailContract.View, EventBus PushMessage events that reach
 * parseStatus, and PlayInfoUtils.Listener.runPlay, which carries track metadata. A one-second
 * Timer started in initData advances the seek bar locally. The same tick ages the mTag* counters,
 * which make the screen ignore device values for a few seconds after the user changes volume,
 * position, mode or play state. A second Timer turns mLStopTiming, a sleep-timer end in epoch
 * seconds, into the countdown text, and the static adapter is shared by every instance and cleared
 * on each create.
 */
package com.ms.smartsoundbox.detail.timing;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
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
import com.ms.smartsoundbox.detail.DialogMusicList;
import com.ms.smartsoundbox.detail.MusicAdapter;
import com.ms.smartsoundbox.detail.MusicDetailContract;
import com.ms.smartsoundbox.detail.MusicDetailPresenter;
import com.ms.smartsoundbox.detail.setCurrentPlayListener;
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
import com.ms.smartsoundbox.widget.selectPopup.SelectLimitPopup;
import com.ms.smartsoundbox.widget.selectPopup.SelectListCheckBoxPopup;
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
 * Acts as the view for MusicDetailPresenter, as the click handler for every control, as the
 * adapter's current-item callback, and as a PlayInfoUtils listener. Callbacks may arrive off the
 * main thread, so view updates that can come from other threads are wrapped in runOnUiThread.
 */
public class MusicDetailTimeingActivity extends BaseActivity implements MusicDetailContract.View, View.OnClickListener , setCurrentPlayListener, PlayInfoUtils.Listener {
  private static final String TAG = "MusicDetailTimeingActivity";
  private Activity mContext ;

  /**
   * Assigned only in setPresenter. onCreate builds a MusicDetailPresenter with this view but keeps
   * no reference to it, so this field is the only handle the activity has.
   */
  private MusicDetailContract.Presenter mPresenter;

  private TextView mMusicName;
  private TextView mMusicActor;
  private ImageButton mBtnVolumnUp;
  private ImageButton mBtnVolumnDown;
  private SeekBar mSeekBarVolumn;
  private SeekBar mSeekBarPos;

  private GifImageView mImagePoster;
  private LinearLayout mLayoutPoster;
  private TextView mTvProvider;

  private RelativeLayout mLayoutCollect;
  private ImageButton mIBtnCollect;

  /**
   * 播放进度
   */
  private TextView mTvPlayPos;
  /**
   * 播放总时长
   */
  private TextView mTvSumTime;
  /**
   * 播放模式
   */
  private ImageButton mBtnMode;
  private ImageButton mBtnPlay;
  private ImageButton mBtnLast;
  private ImageButton mBtnNext;
  private ImageButton mBtnList;
  /**
   * True while the device is reported or commanded to be playing. The local progress tick and the
   * position query in handler_pos run only while it is true, and initData resyncs the playlist
   * only when it is true.
   */
  private boolean mFlag_Play = false;
  /**
   * Holds one of HandlerMessage's PLAY_* codes, mapped from the device mode 0..3 in showPlayModel
   * and changePlayModeResult (0 in order, 1 random, 2 single circle, 3 circle). Any other device value leaves it
   * unchanged.
   */
  private int mCurrentMode = HandlerMessage.PLAY_IN_ORDER;
  private View mProgressContainer;

  /**
   * Static, so the same adapter and its data outlive one activity instance. onCreate builds it
   * with the application context the first time and only calls clean() on later creates.
   */
  private static MusicAdapter mAdapter;

  /**
   * The one-second tick timer from initData. Null means the tick is stopped, and onPlayStatus uses
   * that to decide whether to run initData again when the device comes back online.
   */
  private Timer timer;
  /**
   * When true, showCollectStatus takes its argument as the collect state itself. When false, after
   * a user tap, it takes the argument as the success of the toggle. DevStatusMsg and runPlay(null)
   * set it back to true.
   */
  private boolean isFrist = true;
  /**
   * Stays true until initData first runs; while it is true, incoming push messages start initData.
   */
  private boolean isFristInitData = true;
  /**
   * Tells showCollectStatus to play the collect animation instead of setting a static icon. It is
   * reset to false at the end of every showCollectStatus call.
   */
  private boolean isFromUser = false;
  /**
   * Last known collect state of the current item, as settled by showCollectStatus.
   */
  private boolean mBCollect;

  /**
   * Seek-bar position when the current user drag began, or -1 when no drag is in progress. A value
   * other than -1 pauses the local one-second advance, and it is the base of the relative offset
   * sent on release.
   */
  private int mPro =-1;
  private int mTime =0;
  /**
   * Position where the user last released the seek bar.
   */
  private int mProgress_new;
  /**
   * Set when the user finishes dragging the volume bar. While it is true, the tick sends no
   * advance message and parseStatus does not apply the device position; parseStatus clears it once
   * the device reports playing.
   */
  private boolean mBfrom = false;
  /**
   * mTagChangeVolume, mTagChangePos, mTagChangeModel and mTagChangeStatus share one scheme. -1
   * means idle and 0 marks a fresh user action. Each tick adds one, and at 5 the counter returns
   * to -1, so a value set to 0 stays active for five ticks. While volume is active, showVolume
   * ignores the device, and parseStatus applies the device position only when all four are -1.
   */
  private int mTagChangeVolume = -1;
  private int mTagChangePos= -1;
  private int mTagChangeModel = -1;
  private int mTagChangeStatus = -1;
  /**
   * True when the last reported position was 0. While it is true and playing, the 4354 message
   * asks the device for its position.
   */
  private boolean mBPosIsNull = true;

  /**
   * Polling counter for a zero position; -1 means off. showPlayTime(0) starts it at 0, each tick
   * adds one, and every multiple of 5 sends message 4354. For example 0→5 is the first query and
   * 10 the next. Any nonzero position sets it back to -1.
   */
  private int time_ = -1;

  /**
   * Created with the no-argument Handler constructor while the activity is being built, so
   * messages are handled on the main thread, where touching the seek bar and text views is
   * allowed.
   */
  private Handler handler_pos = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 4353){
        // 每秒本地推进一次播放进度
        int _time_ = mSeekBarPos.getProgress()+1;
        if (mFlag_Play && mPro == -1){
          if (_time_<=mSeekBarPos.getMax()){
            Log.e("pos",""+_time_);
            mSeekBarPos.setProgress(_time_);
            mTvPlayPos.setText(converTime(_time_));
          }
        }
      }else if (msg.what == 4354){
        // 进度为0时向音箱查询播放进度
        if (mFlag_Play && mBPosIsNull){
          // Only queries the device; the answer returns through showPlayTime, which stops this
          // polling once it is nonzero.
          mPresenter.postCmd(mContext,CtrCmd.CTR_CMD_ID.GET_PLAYPOS,0);
        }
      }
    }
  };

  /**
   * Volume from the previous parseStatus call, used to spot a volume change inside a status
   * message.
   */
  private int mVolume = 0;

  /**
   * Binds views and listeners, creates or clears the shared adapter, and builds the presenter. It
   * then returns early when the device is offline or in TV companion mode, so initData and the
   * PlayInfoUtils registration happen only in the normal case. onDestroy still removes the
   * listener either way.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_detail_timing);
    setStatusBar();
    mContext = this;
    findViewById(R.id.btn_back).setOnClickListener(this);

    mMusicName = findViewById(R.id.tv_title);
    mMusicActor = findViewById(R.id.tv_actor);

    mBtnVolumnUp = findViewById(R.id.btn_volumn_up);
    mBtnVolumnUp.setOnClickListener(this);
    mSeekBarVolumn = findViewById(R.id.seekbar_volumn);
    mSeekBarVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          // A user drag marks the volume as changing, so device volume reports are ignored for the
          // next five ticks.
          mTagChangeVolume = 0;
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, mBfrom pauses the local position advance until the device reports playing
        // again. The absolute volume from the bar is then sent.
        mBfrom =true;
        mPresenter.postCmd(mContext,CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE,seekBar.getProgress());
      }
    });
    mBtnVolumnDown = findViewById(R.id.btn_volumn_down);
    mBtnVolumnDown.setOnClickListener(this);

    mImagePoster = findViewById(R.id.music_poster);
    mLayoutPoster =findViewById(R.id.layout_poster);

    mLayoutPoster.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed first so the sizing runs once, after the first layout pass.
        mLayoutPoster.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The poster becomes a square whose side is the smaller of layout height minus 32dp and
        // layout width minus 156px. Example: 1080×900 px at density 3 gives height 900−96=804 and
        // width 924, so the side is 804.
        final int height = mLayoutPoster.getHeight() -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        final int width = mLayoutPoster.getWidth() - 156;
        ViewGroup.LayoutParams lp = mImagePoster.getLayoutParams();
        if(width>height){
          lp.height = height;
          lp.width = height;
        }else{
          lp.height = width;
          lp.width = width;
        }
        mImagePoster.setLayoutParams(lp);
      }
    });

    mTvProvider = findViewById(R.id.tv_provider);

    mLayoutCollect=findViewById(R.id.layout_collect);
    mLayoutCollect.setOnClickListener(this);
    mIBtnCollect = findViewById(R.id.ibtn_collect);
    mIBtnCollect.setOnClickListener(this);

    findViewById(R.id.layout_timing).setOnClickListener(this);
    mTvTiming = (TextView)findViewById(R.id.tv_timing);
    mProgressContainer = findViewById(R.id.progress_container);
    mSeekBarPos = findViewById(R.id.seekbar_pos);
    mSeekBarPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          // mPro set stops the local one-second advance during the drag.
          mTagChangePos = 0;
          // The first user change records the start position if onStartTrackingTouch has not
          // already done so.
          if(mPro==-1){
            mPro =progress;
            Logger.d(TAG,"改变前: "+mPro);
          }
        }
        // Runs for programmatic changes too, so device updates and the local tick also refresh the
        // position text.
        mTvPlayPos.setText(converTime(progress));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        if(mPro==-1){
          mPro =seekBar.getProgress();
          Logger.d(TAG,"改变前: "+mPro);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        try {
          mProgress_new = seekBar.getProgress();
          Logger.d(TAG,"该变量: "+(seekBar.getProgress()-mPro));
          // SET_PLAYPOS sends the offset from the drag start, not the target. Example: dragging
          // from 30 to 90 sends 60, and from 90 to 30 sends −60. The callback ignores the result.
          CmdUtil.init(mContext).postCmd(CtrCmd.CTR_CMD_ID.SET_PLAYPOS,
                  (seekBar.getProgress()-mPro), new CmdUtil.CallBack() {
                    @Override
                    public void run(boolean success) {
                    }
                  });

          // Back to -1, so the local one-second advance resumes.
          mPro = -1;
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });

    mTvPlayPos = findViewById(R.id.tv_play_pos);
    mTvSumTime = findViewById(R.id.tv_sum_time);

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

    // Controls stay dimmed until a list, a playing state, a nonzero total time or a nonzero
    // position reports content.
    setButtonPlayStatus(false);

    if(null==mAdapter) mAdapter = new MusicAdapter(getApplicationContext());
    else mAdapter.clean();

    // The presenter gets this view through its constructor; mPresenter is filled only through
    // setPresenter.
    new MusicDetailPresenter(this);

    // Offline or TV companion mode shows a toast and skips initData and listener registration.
    if(!SmartHomeMgrJhl.getInstance(mContext).isOnline){
      ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
      return;
    }
    if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
      ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
      return;
    }
    initData();
    PlayInfoUtils.getInstance().addListener(this);
  }

  /**
   * Enables or disables the transport controls and dims them to 0.6 alpha. mBtnList takes part
   * only in the alpha change; its enabled state is never set here, so it can always be tapped.
   */
  private void setButtonPlayStatus(boolean enable)
  {
    mBtnPlay.setEnabled(enable);
    mSeekBarPos.setEnabled(enable);
    mBtnMode.setEnabled(enable);
    mBtnLast.setEnabled(enable);
    mBtnNext.setEnabled(enable);

    if( enable )
    {
      mBtnPlay.setAlpha(1.0f);
      mBtnMode.setAlpha(1.0f);
      mSeekBarPos.setAlpha(1.0f);
      mBtnLast.setAlpha(1.0f);
      mBtnNext.setAlpha(1.0f);
      mBtnList.setAlpha(1.0f);
    }
    else
    {
      mBtnPlay.setAlpha(0.6f);
      mBtnMode.setAlpha(0.6f);
      mSeekBarPos.setAlpha(0.6f);
      mBtnLast.setAlpha(0.6f);
      mBtnNext.setAlpha(0.6f);
      mBtnList.setAlpha(0.6f);
    }
  }

  /**
   * Shows the loading dialog with a 30-second fallback dismiss, asks the presenter for box status
   * and the sleep timer, and resyncs the playlist when needed. It then starts the one-second tick.
   * Each call makes a new tick Timer; the DevStatusMsg path cancels the old one first.
   */
  public void initData() {
    // Cleared first so push messages that arrive during the sync do not start initData again.
    isFristInitData = false;
    LoadingDialog.show(mContext);
    //启动计时器:30秒后关闭加载弹窗
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        MusicDetailTimeingActivity.this.runOnUiThread(() -> {
          if (LoadingDialog.isShowing())
            LoadingDialog.dismiss();
        });
      }
    }, 30000);
    if (null != mPresenter) {
      mPresenter.syncBoxStatus(mContext);
      mPresenter.loadTimerPlay();
      // The playlist is resynced only on firmware at or above ver_qq_kukong while playing. The
      // adapter's provider picks the source, and a QQ sync also needs a logged-in account.
      if (SmartHomeMgrJhl.getInstance(MusicDetailTimeingActivity.this).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong
              && mFlag_Play){
        if ( null != mAdapter.getProvider()
                && mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())){
          Logger.d(TAG, " 同步QQ音乐播放列表 ");
          if (QQAccountManager.getInstance(mcontext).getIsQQMusicLogined()) {
            mPresenter.syncPlayList(mContext ,CmdUtil.SOURCE_PROVIDER.QQ);
          }else{
            ToastUtil.showToast(mcontext,"QQ音乐未登录,请登录后再试吧");
          }
        }else if ( null != mAdapter.getProvider()
                && mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())){
          Logger.d(TAG, " 同步咪咕音乐播放列表 ");
          mPresenter.syncPlayList(mContext, CmdUtil.SOURCE_PROVIDER.MIGU);
        }
      }
    }
    // Runs on the Timer's own thread. It sends messages and hands the counters to the UI thread,
    // so the view updates and counter changes happen there.
    timer = new Timer();
    // Starts with no delay and repeats every 1000 ms until onDestroy or an offline or TV-mode
    // message cancels it.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        mTime++;
        Message msg = new Message();
        msg.what = 4353;
        // While mBfrom is set, the local advance message is withheld.
        if (!mBfrom){
          handler_pos.sendMessage(msg);
        }
        runOnUiThread(() -> {
        if (mTagChangeVolume != -1){
          mTagChangeVolume++;
          if (mTagChangeVolume >= 5){
            mTagChangeVolume = -1;
          }
        }
        if (mTagChangeModel != -1){
          mTagChangeModel++;
          if (mTagChangeModel >= 5){
            mTagChangeModel = -1;
          }
        }
        if (mTagChangeStatus != -1){
          mTagChangeStatus++;
          if (mTagChangeStatus >= 5){
            mTagChangeStatus = -1;
          }
        }
        if (mTagChangePos != -1){
          mTagChangePos++;
          if (mTagChangePos >= 5){
            mTagChangePos = -1;
          }
        }
        });
        // Drives the zero-position polling described at time_; it does nothing while time_ is -1.
        if (time_ >= 0){
          time_ ++;
          if (time_%5 == 0){
            Message msg_time = new Message();
            msg_time.what = 4354;
            handler_pos.sendMessage(msg_time);
          }
        }
      }
    },0,1000);

  }
  /**
   * Shows the sleep-timer countdown, or the "关闭" text when no timer is set.
   */
  TextView mTvTiming;
  private void setStatusBar()
  {
    // Dark status-bar icons over the white status-bar color set next.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
  }
  /**
   * Handles every tappable control. Play, mode and volume taps also start the matching mTag*
   * counter, so the device's next few reports do not undo the local change.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back://返回
        finish();
        break;
      case R.id.layout_collect://收藏
      case R.id.ibtn_collect://收藏
        Logger.d(TAG, "点击收藏");
        // A tap switches showCollectStatus into toggle-result mode and requests the animated icon.
        isFrist = false;
        isFromUser = true;
        // Already collected means delete. The icon changes right away from the presenter's
        // boolean, and the final state comes later through showCollectStatus.
        if (mBCollect) {
          isFromUser = false;

          if (mPresenter.deleteCollect()) {
            mIBtnCollect.setBackgroundResource(R.drawable.collect_0);
          } else {
            mIBtnCollect.setBackgroundResource(R.drawable.collect_8);
          }
        } else {
          if (mPresenter.uploadCollect()) {
            mIBtnCollect.setBackgroundResource(R.drawable.anim_collect);
            AnimationDrawable drawable = (AnimationDrawable) mIBtnCollect.getBackground();
            drawable.start();
          } else {
            mIBtnCollect.setBackgroundResource(R.drawable.collect_0);
          }
        }

        break;
      // The on-screen volume buttons reuse the key-up handler with a null event, so onKeyUp must
      // not read the event for volume keys.
      case R.id.btn_volumn_up:
        onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
        break;
      case R.id.btn_volumn_down:
        onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        break;
      case R.id.btn_mode://切换播放模式
        Logger.d(TAG, "切换播放模式");
        // Mode cycles by device value: in order sends 2 (single circle), single circle sends 3
        // (circle), circle sends 1 (random), random sends 0 (in order). mCurrentMode and the icon
        // change only when changePlayModeResult or showPlayModel reports back.
        mTagChangeModel = 0;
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
        }
        break;
      case R.id.btn_last://上一首
        // Argument 0 steps to the previous track and 1 to the next.
        mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYCURRENT, 0);
        break;
      case R.id.btn_play://播放/暂停
        // The icon and mFlag_Play flip only when postCmd reports the command was sent.
        mTagChangeStatus = 0;
        if (!mFlag_Play) {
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
      case R.id.btn_next://下一首
        mPresenter.postCmd(mContext, CtrCmd.CTR_CMD_ID.SET_PLAYCURRENT, 1);
        break;
      case R.id.btn_list://播放列表
        // On firmware above ver_migu_only with a QQ provider, a login is required. With no cached
        // QQ list, the device is asked in the background (PUSH_CMD_TYPE with 4) and the tap
        // continues with whatever the adapter holds. With a cached list, that list is loaded and
        // shown.
        if(SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion()> VersionConstants.ver_migu_only){
          if ( null != mAdapter && null != mAdapter.getProvider() &&
              mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())){
            if (!QQAccountManager.getInstance(mContext).getIsQQMusicLogined()) {
              ToastUtil.showToast(mcontext,"QQ音乐未登录，请登录后再试吧");
              return;
            }
            Object songInfos = GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
            Runnable run = new Runnable() {
              @Override
              public void run() {
                CmdUtil.init(mcontext).postCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 4,null);
              }
            };
            if ( null == songInfos )
              ThreadPoolFactory.getPool().execute(run);
            if ( null != songInfos && songInfos instanceof List){
              List<String> qq_list = (ArrayList)songInfos;
              mPresenter.loadPlayList_QQ(qq_list);
              mAdapter.setDataList(qq_list);
              DialogMusicList.getInstance(mcontext).setMusicCount(qq_list.size());
            }
          }
        }

        // The JHK vendor replaces the adapter data with the passback list from PlayInfoUtils; a
        // null list leaves a count of whatever the adapter reports.
        if ( null != PlayInfoUtils.getInstance().getVenderID() &&
                !PlayInfoUtils.getInstance().getVenderID().isEmpty() &&
                PlayInfoUtils.getInstance().getVenderID().equals("JHK")){
          List playJHK = PlayInfoUtils.getInstance().getPassbakPlayJHK();
          mAdapter.setDataList(playJHK);
          Logger.d(TAG, "playJHK size " + (playJHK == null ? 0 : playJHK.size()));
          DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
        }
        // An empty adapter gives a toast instead of the dialog.
        if( mAdapter == null || mAdapter.getItemCount() == 0 ){
          ToastUtil.showToast(mContext,"暂无播放列表");
          return;
        }
        DialogMusicList.getInstance(mContext).setPresenter(mPresenter).setPlayMode(mCurrentMode).setAdapter(mAdapter).show();
        break;
      case R.id.layout_timing:
        // Preset list positions 0..6: off, 10 to 50 minutes in steps of 10, and one hour; click()
        // below depends on this order.
        final ArrayList<String> data = new ArrayList<>();
        data.add("关闭");
        data.add("10分钟");
        data.add("20分钟");
        data.add("30分钟");
        data.add("40分钟");
        data.add("50分钟");
        data.add("1小时");
        SelectListCheckBoxPopup.getInstance(mContext).setData(data, -1)
                .setAdapterManager(new SelectListCheckBoxPopup.AdapterManager<String>() {
                  @Override
                  public void convert(RecyclerView.Adapter adapter, BaseRecyclerAdapter.Holder holder, String item, int position, boolean isCheck) {
                    final TextView textView = holder.setText(R.id.tv_content, item);
                    // Row heights are raw pixels: 156 for the first row and 132 for the rest.
                    if (position == 0) {
                      ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                      lp.height = 156;
                      holder.itemView.setLayoutParams(lp);
                      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    }else{
                      ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                      lp.height = 132;
                      holder.itemView.setLayoutParams(lp);
                      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    }

                    if (isCheck) {
                      View initView = holder.initView(R.id.iv_checkbox);
                      initView.setBackgroundResource(R.drawable.radio_on);
                    } else {
                      View initView = holder.initView(R.id.iv_checkbox);
                      initView.setBackgroundResource(R.drawable.radio_off);
                    }
                  }

                  @Override
                  public boolean click(int position, String item) {
                    // Converts the preset to an end time in epoch seconds; 0 means off. Example:
                    // position 3 at now = 1,000,000 ms gives (1,000,000 + 1,800,000) / 1000 =
                    // 2,800.
                    if (position == 0){
                      mLStopTiming =0;
                    }else if (position <6) {
                      mLStopTiming = (System.currentTimeMillis() + position * 10* 60 * 1000) / 1000;
                    }else if (position == 6) {
                      mLStopTiming = (System.currentTimeMillis() + 60 * 60 * 1000) / 1000;
                    }
                    // Uploaded before the local countdown starts; if the upload fails,
                    // uploadTimerPlayDefail turns the countdown off again.
                    mPresenter.uploadTimerPlay(mLStopTiming);
                    if (mLStopTiming > 0)
                    {
                      MusicDetailTimeingActivity.this.stopCountDown();
                      MusicDetailTimeingActivity.this.startCountDown();
                    }
                    else{
                      MusicDetailTimeingActivity.this.stopCountDown();
                    }
                    return true;
                  }

                  @Override
                  public int getLayoutID() {
                    return R.layout.item_recyclerview_text_;
                  }
                }).setBottom("", "", new SelectListCheckBoxPopup.BottomListener() {
                    @Override
                    public boolean click() {
                      // Hour wheel entries "00" through "24", 25 values, so the wheel index equals
                      // the hour.
                      ArrayList<String> startData = new ArrayList<>();
                      final int hour = 24;
                      for (int i=0;i<=hour;i++){
                        startData.add(String.format("%02d",i));
                      }
                      SelectLimitPopup.getInstance().setListener(new SelectLimitPopup.Listener() {
                        @Override
                        public void ensure(int pos1_data1, String data1, int pos2_data2, String data2) {
                          long mStopTiming=0;
                          // For hour 0 the minute wheel starts at "01", so index pos2 means pos2+1
                          // minutes. Example: hour 0, index 4 ("05") gives 5 minutes; hour 2,
                          // index 15 gives 2 h 15 min.
                          if(pos1_data1==0){//0小时时间不能为0分钟
                            mStopTiming = (pos1_data1 * 60 * 60 * 1000 +(pos2_data2 + 1) * 60 * 1000 +
                                    System.currentTimeMillis()) / 1000;
                          }else {
                            mStopTiming = (pos1_data1 * 60 * 60 * 1000 + pos2_data2 * 60 * 1000 +
                                    System.currentTimeMillis()) / 1000;
                          }
                          mLStopTiming = mStopTiming;
                          mPresenter.uploadTimerPlay(mStopTiming);
                          MusicDetailTimeingActivity.this.stopCountDown();
                          MusicDetailTimeingActivity.this.startCountDown();
                        }
                      }).setOnWheelSelected(new SelectLimitPopup.SelectListener() {
                                              @Override
                                              public List<String> selected(int pos, String currentData) {
                                                // Builds the minute wheel for the chosen hour: hour
                                                // 0 gives 01..59, hour 24 gives only "00" (the loop
                                                // starts at 60, past 59), and any other hour gives
                                                // 00..59. The longest timer is therefore 24:00.
                                                int minute = 59;
                                                ArrayList<String> listdata = new ArrayList<>();
                                                int firstMinute;
                                                if (pos == 0){
                                                  firstMinute = 1;
                                                }else if(pos == hour){
                                                  firstMinute = minute + 1;
                                                  listdata.add("00");
                                                }else {
                                                  firstMinute = 0;
                                                }
                                                for (int jjj=firstMinute ;jjj<=minute;jjj++){
                                                  listdata.add(String.format("%02d",jjj));
                                                }
                                                return listdata;
                                              }
                                            })
                              .setStartData(startData).setCanCycle(false)
                              .setSelect(0, 0).show(mContext);
                      return true;
                    }
                }).show();
        break;
      default:
        break;
    }
  }
  /**
   * Tags the shared adapter with a provider id string; parseStatus calls it before each list load.
   */
  @Override
  public void setProviderID(String id) {
      if (null != mAdapter){
        mAdapter.setProvider(id);
      }
  }

  @Override
  public void setPlayDataList(List data) {
    if (null != mAdapter){
      mAdapter.setDataList(data);
    }
  }

  @Override
  public void setPlayDataCount(int count) {
    // Passes the presenter's item count to the list dialog singleton.
    DialogMusicList.getInstance(mcontext).setMusicCount(count);
  }

  /**
   * 显示播放列表 - 听歌
   *
   * @param list
   */
  @Override
  public void showMusicSheet(String sheetId, List<MusicInfo> list , MusicInfo info, String currentPlayId) {
    setButtonPlayStatus(true);
    mTvProvider.setVisibility(View.VISIBLE);
    mIBtnCollect.setVisibility(View.VISIBLE);
    mLayoutCollect.setVisibility(View.VISIBLE);
    mAdapter.setProvider(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue(),currentPlayId,sheetId,list);
    mAdapter.setDataList(list);
  }

  /**
   * 显示语音列表
   *
   * @param list
   */
  @Override
  public void showListVoice(List<String> list, String id , MusicInfo info ) {
    setButtonPlayStatus(true);
    mTvProvider.setVisibility(View.VISIBLE);

    mIBtnCollect.setVisibility(View.VISIBLE);
    mLayoutCollect.setVisibility(View.VISIBLE);
    mAdapter.setProvider(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue());
    mAdapter.setmCurrentId(id,this);
    mAdapter.setDataList(list);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (info == null){
          mMusicName.setText("音频");
       }
        Logger.d(TAG, "播放媒资:" + mMusicName.getText().toString());
      }
    });
  }

  /**
   * 改变播放模式
   *
   * @param mode
   */
  @Override
  public void changePlayModeResult(int mode, boolean result) {
    if (result) {
      switch (mode) {
        case 0:
          mCurrentMode = HandlerMessage.PLAY_IN_ORDER;
          ToastUtil.showToast(mContext, R.string.mode_in_order);
          mBtnMode.setBackgroundResource(R.drawable.ic_in_order);
          break;
        case 1:
          mCurrentMode = HandlerMessage.PLAY_RANDOM;
          ToastUtil.showToast(mContext, R.string.mode_random);
          mBtnMode.setBackgroundResource(R.drawable.ic_random);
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
      }
      DialogMusicList.getInstance(mcontext).setPlayMode(mCurrentMode);
    }else{
      ToastUtil.showToast(mContext,"播放模式修改失败");
    }
  }

  /**
   * 加载数据中
   *
   * @param v
   */
  @Override
  public void setProgressbarEnable(Boolean isVisible) {
    // Posted to the UI thread so the presenter can call it from any thread; INVISIBLE keeps the
    // view's layout space.
    runOnUiThread(() -> {
      if (isVisible)
        mProgressContainer.setVisibility(View.VISIBLE);
      else
        mProgressContainer.setVisibility(View.INVISIBLE);
    });
  }

  /**
   * 错误
   *
   * @param msg
   */
  @Override
  public void showError(String msg) {
    // Any error also ends the initial loading dialog.
    LoadingDialog.dismiss();
    ToastUtil.showToast(mContext, msg);
  }

  /**
   * 显示收藏操作的结果
   *
   * @param isCollect
   */
  @Override
  public void showCollectStatus(boolean isCollect) {
    if (!isFrist) {
      if (mBCollect) {
        if (isCollect) {
          ToastUtil.showToast(mContext, "已取消收藏");
          mBCollect = false;
        } else {
          ToastUtil.showToast(mContext, "取消收藏失败");
          mBCollect = true;
        }
      } else {
        if (isCollect) {
          ToastUtil.showToast(mContext, "已收藏");
          mBCollect = true;
        } else {
          ToastUtil.showToast(mContext, "收藏失败");
          mBCollect = false;
        }
      }
    } else {
      mBCollect = isCollect;
    }
    if (mBCollect) {
      if (isFromUser)
      {
        mIBtnCollect.setBackgroundResource(R.drawable.anim_collect);
        AnimationDrawable drawable = (AnimationDrawable)mIBtnCollect.getBackground();
        drawable.start();
      }
      else
        mIBtnCollect.setBackgroundResource(R.drawable.collect_8);
    } else
      mIBtnCollect.setBackgroundResource(R.drawable.anim_collect);
    isFromUser = false;
  }

  /**
   * 显示播放状态
   *
   * @param isPlaying
   */
  @Override
  public void showPlayStatus(boolean isPlaying) {
    // Ignored while offline. Playing enables the controls; paused changes only the icon and never
    // disables them.
    if(!SmartHomeMgrJhl.getInstance(this).isOnline){
      return;
    }
      mFlag_Play = isPlaying;
      if (isPlaying) {
        setButtonPlayStatus(true);

        mBtnPlay.setBackgroundResource(R.drawable.ic_pause_276x276);
      } else{
        mBtnPlay.setBackgroundResource(R.drawable.ic_play_276x276);
      }
  }

  /**
   * 显示音量
   *
   * @param vol
   */
  @Override
  public void showVolume(int vol) {
    // Device volume is dropped while a local change is still within its five-tick window.
    if (mTagChangeVolume == -1) {
      mSeekBarVolumn.setProgress(vol);
    }
  }

  /**
   * 显示总时长
   *
   * @param playSumTime
   */
  @Override
  public void showSumTime(int playSumTime) {
    MusicDetailPresenter.playSumTime = playSumTime;
    mSeekBarPos.setMax(playSumTime);
    if (0 == playSumTime)
      mSeekBarPos.setEnabled(false);
    else
    {
      setButtonPlayStatus(true);
      mSeekBarPos.setEnabled(true);
    }
    mTvSumTime.setText(converTime(playSumTime));
  }

  /**
   * Formats seconds as minutes and seconds with a space after the colon and no hour field.
   * Example: 125 gives "02: 05", and 3725 gives "62: 05".
   */
  private String converTime(int time)
  {
    return String.format("%02d: %02d",time / 60,time % 60);
  }

  /**
   * 显示播放时间
   *
   * @param time
   */
  @Override
  public void showPlayTime(int time) {
    MusicDetailPresenter.playPos = time;
    Logger.d("Possss","time="+time+" bar = "+mSeekBarPos.getProgress());
      if (time == 0){
        if (time_ < 0){
          time_ = 0;
        }
        mBPosIsNull = true;
      }else{
        setButtonPlayStatus(true);
        time_ = -1;
        mBPosIsNull = false;
      }

    if(!SmartHomeMgrJhl.getInstance(this).isOnline){
      return;
    }
    Log.e("pos",""+time);
    mSeekBarPos.setProgress(time);
  }

  /**
   * 显示播放模式
   *
   * @param mode
   */
  @Override
  public void showPlayModel(int mode) {
    // Any mode report ends the loading dialog. The mode maps as 0 in order, 1 random, 2 single
    // circle, 3 circle, without a toast, and unknown values keep the previous mode.
    LoadingDialog.dismiss();
      switch (mode) {
        case 0:
          mCurrentMode = HandlerMessage.PLAY_IN_ORDER;
          mBtnMode.setBackgroundResource(R.drawable.ic_in_order);
          break;
        case 1:
          mCurrentMode = HandlerMessage.PLAY_RANDOM;
          mBtnMode.setBackgroundResource(R.drawable.ic_random);
          break;
        case 2:
          mCurrentMode = HandlerMessage.PLAY_SINGLE_CIRCLE;
          mBtnMode.setBackgroundResource(R.drawable.ic_single_cycle);
          break;
        case 3:
          mCurrentMode = HandlerMessage.PLAY_CIRCLE;
          mBtnMode.setBackgroundResource(R.drawable.ic_cycle);
          break;
      }
    DialogMusicList.getInstance(mContext).setPlayMode(mCurrentMode);
  }

  /**
   * 显示播放列表 - 聚好看
   *
   * @param list
   */
  @Override
  public void showPlayList_jhk(TileDetail list, String jhkID) {
    setButtonPlayStatus(true);
    mTvProvider.setVisibility(View.INVISIBLE);
    mIBtnCollect.setVisibility(View.VISIBLE);
    mLayoutCollect.setVisibility(View.VISIBLE);
    if (null == list){
      DialogMusicList.getInstance(mcontext).dismiss();
      return;
    }
    mAdapter.setAlbumID(jhkID);
    AivbInfo info = list.aivbInfo;
    if (null == info){
      mMusicActor.setText("");
      mAdapter.setPerformer("");
      return;
    }
    String PerformerText ="";
    if (null != info.performer && !info.performer.isEmpty())
      PerformerText =info.performer;

    final String actor = mMusicActor.getText().toString();
    if ( null == actor || actor.isEmpty() || actor.equals("小聚"))
      mMusicActor.setText(PerformerText);
    mAdapter.setPerformer(PerformerText);
    mAdapter.setDataList(info.albumInfo);
    DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
  }

  /**
   * 显示播放列表 - 咪咕
   *
   * @param list
   */
  @Override
  public void showPlayList_migu(List<MusicInfo> list, String MiguId) {
    setButtonPlayStatus(true);
    mTvProvider.setVisibility(View.VISIBLE);
    if (null == list){
      DialogMusicList.getInstance(mcontext).dismiss();
      mAdapter.setDataList(list);
      return;
    }
    mAdapter.setAlbumID(MiguId);
    if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only){
      // 按歌名+歌手去重
      List<MusicInfo> list_temp = new ArrayList<>();
        Map<String,MusicInfo> map = new HashMap<>();
        for(MusicInfo musicInfo :list){
          String key = musicInfo.getMusicName()+musicInfo.getSingerName();
          MusicInfo  m2 = map.get(key);
         if(null==m2 ){
           list_temp.add(musicInfo);
           map.put(key,musicInfo);
         }
        }
      mAdapter.setDataList(list_temp);
    }else
      mAdapter.setDataList(list);
    DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
  }

  @Override
  public void showPlayList_qq_withcache(List<localManageSongItem> list) {
    // setButtonPlayStatus runs on the caller's thread and the rest on the UI thread. An empty or
    // null cache closes the dialog, and rows are applied only above ver_migu_only.
    setButtonPlayStatus(true);
    Logger.d(TAG, " showPlayList_qq_cache:" + list);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mTvProvider.setVisibility(View.INVISIBLE);
        if (null == list || 0 >= list.size()){
          DialogMusicList.getInstance(mcontext).dismiss();
          return;
        }
        if( SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion()>VersionConstants.ver_migu_only){
          mAdapter.setDataList(list);
          DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
        }
      }
    });
  }

  @Override
  public void showPlayDetail_qq_with_chache(localManageSongItem songItem) {
    // Marks the cached QQ song as the adapter's current item; runPlay calls it when the cache
    // holds a cover URL.
    setButtonPlayStatus(true);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mTvProvider.setVisibility(View.INVISIBLE);
        mIBtnCollect.setVisibility(View.VISIBLE);
        mLayoutCollect.setVisibility(View.VISIBLE);
        if (null == songItem){
          return;
        }
        mAdapter.setmCurrentId(songItem.sSongId,MusicDetailTimeingActivity.this);
        Logger.d(TAG, "播放媒资:" + mMusicName.getText().toString());
      }
    });
  }
  @Override
  public void setPresenter(MusicDetailContract.Presenter presenter) {
    // A null presenter is ignored, so an existing one is never cleared.
    if (null == presenter)
      return;
    mPresenter = presenter;
  }

  @Override
  protected void onDestroy() {
    // Stops both timers, closes the list dialog singleton and unregisters from PlayInfoUtils.
    super.onDestroy();
    if (null != timer){
      timer.cancel();
      timer = null;
    }
    stopCountDown();
    DialogMusicList.getInstance(mContext).dismiss();
    PlayInfoUtils.getInstance().removeListener(this);
  }

  private void showBg(String url) {
    // Loads the poster with 12px rounded corners and the default poster as placeholder; runPlay
    // passes "" when playback ends.
    GlideUtils.getInstance().glideLoad(mContext,url, mImagePoster, R.drawable.music_default_poster, new RoundedCorners(12));
  }

  /**
   * QQ音乐信息更新提醒
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void musicInfoRefresh(EventQQMusicInfoRefresh event) {
      String songId = event.musicId;
      if (mAdapter != null ){
        if (mAdapter.getProvider() != null &&
                mAdapter.getProvider().equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())){
          if (mAdapter.isShowed(songId)){
            mAdapter.notifyDataSetChanged();
          }
        }
      }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlayStatus(BaseErrorMsg message) {
    if (message.msg != null){
      message.msg.isEmpty();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlayStatus(PushMessage message) {
    // Routes device pushes. Only WifiStateMsg and DevStatusMsg have effects here.
    BaseContentMessage msg = message.getContentMessage();

    // Going online starts initData the first time or after the tick was stopped, and not in TV
    // companion mode. Going offline stops the one-second tick.
    if (msg instanceof WifiStateMsg) { // 判断是否是连接消息
      WifiStateMsg stateMsg = (WifiStateMsg) msg;
      String state = stateMsg.getOnlineStats();
      if ("1".equals(state)) {//在线
        if (isFristInitData || timer == null)
          if (SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
          } else
          initData();
      }else{
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
      }
    } else if (msg instanceof DevStatusMsg) { // 判断是否是状态消息
      // A status push resets collect handling to state mode, so results that follow are taken as
      // the plain state.
      isFrist = true;
      DevStatusMsg status = (DevStatusMsg) msg;
      // TV companion mode (1) stops the tick. Otherwise, before the first initData, any old tick
      // is cancelled and initData runs. The status is then parsed in either case.
      int tv_mode = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.tvcompanion_mode);
      if (tv_mode == 1){
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
      }else if (isFristInitData){
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
        initData();
      }
      parseStatus(status ,false);
    } else if (msg instanceof WarningMsg) {//判断是否是告警消息

    } else if (msg instanceof WifiStateMsg) {

    } else if (msg instanceof CommandRespMsg) {//判断是否是命令响应

    } else if (msg instanceof SelfGenMsg) {//判断是否是自生成响应

    }
  }

  @Override
  public void parseStatus(DevStatusMsg status,boolean isLocal) {
    if (null == status)
      return ;
    int crd_num = status.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_TIMER_PLAY_CHANGE);
    Logger.e(TAG, "timer crd "+crd_num);

    if (crd_num != 0){//定时播放
      if (null != mPresenter ) {
        mPresenter.loadTimerPlay();
      }
    }
    // 播放状态
    int play_status = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
    Logger.d(TAG,"播放状态: "+play_status);
    showPlayStatus(play_status == 1);
    // Set again here because showPlayStatus returns before setting it while offline.
    mFlag_Play = play_status ==1;
    if (play_status ==1)
      mBfrom =false;

    // 播放音量
    int volume = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.volume_value);
    Logger.d(TAG,"播放声音: "+volume);
    showVolume(volume);
    // A volume change in this message suppresses the device position below.
    boolean isChanged =false;
    if (mVolume != volume){
      mVolume = volume;
      isChanged =true;
    }

    //播放模式
    int mode = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_model_status);
    Logger.d(TAG,"播放模式: "+mode);
    showPlayModel(mode);

    // 播放总时长
    int play_total_time = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_total_time);
    Logger.d(TAG,"播放总时长: "+play_total_time);
    // Locally, the smaller cached total wins. Example: cached 200 and reported 240 show 200;
    // cached 260 and reported 240 show 240.
    if (isLocal && MusicDetailPresenter.playSumTime < play_total_time)
      showSumTime(MusicDetailPresenter.playSumTime);
    else
      showSumTime(play_total_time);

    // 播放进度
    int playpos_status = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.playpos_status);
    Logger.d(TAG,"播放进度: "+playpos_status);
    // Locally, the cached position is used when it does not exceed the cached total. Otherwise the
    // device position is applied only when no mTag* counter is active, the device is playing,
    // mBfrom is clear and the volume did not change.
    if (isLocal && MusicDetailPresenter.playPos <= MusicDetailPresenter.playSumTime){
      showPlayTime(MusicDetailPresenter.playPos);
    }
    else if ( mTagChangePos == -1 && mTagChangeVolume == -1 && mTagChangeModel == -1
            && mTagChangeStatus == -1 && mFlag_Play && !mBfrom ){
      if (!isChanged) {
        showPlayTime(playpos_status);
      }
    }
    int notify_play_collect_change = status.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_PLAY_COLLECT_CHANGE);
    String id;

    // Clears the shared collect cache, reloads the collect list and stops, so no content source is
    // handled in this pass.
    if (notify_play_collect_change ==1){
      //清除收藏缓存，重新获取收藏列表
      GlobalMusicListManager.getInstance().clean();
      mPresenter.loadCollect();
      setProgressbarEnable(true);
      return;
    }

        // 播放聚好看专辑
        int juhaokan_album1 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album1);
        int juhaokan_album2 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album2);
        int juhaokan_album3 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album3);
        int juhaokan_album4 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album4);

        // Any nonzero part selects this source. The four values are combined into one id string by
        // CmdUtil.convert_2to1, and the same pattern repeats for FM and MIGU below.
        if (juhaokan_album1 != 0 || juhaokan_album2 != 0 || juhaokan_album3 != 0 || juhaokan_album4 != 0){
          id = CmdUtil.convert_2to1(juhaokan_album1,juhaokan_album2,juhaokan_album3,juhaokan_album4);
          Logger.d(TAG,"播放聚好看专辑: 专辑ID"+"---"+id);
          setProviderID(CmdUtil.SOURCE_PROVIDER.JUHAOKAN.getStringValue());
          mPresenter.loadPlayList_jhk(id,"19006", CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
          setProgressbarEnable(true);
          return;
        }
        //播放FM读物
        int fm_album1 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album1);
        int fm_album2 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album2);
        int fm_album3 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album3);
        int fm_album4 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album4);

        if (fm_album1 != 0 || fm_album2 != 0 || fm_album3 != 0 || fm_album4!= 0){
          id = CmdUtil.convert_2to1(fm_album1,fm_album2,fm_album3,fm_album4);
          Logger.d(TAG,"播放FM 读物: 读物ID"+"---"+id);
          setProviderID(CmdUtil.SOURCE_PROVIDER.FM.getStringValue());
          mPresenter.loadPlayList_jhk(id,"19006", CmdUtil.SOURCE_PROVIDER.FM);

          setProgressbarEnable(true);
          return;
        }
        // 播放咪咕专辑
        int migu_album1 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album1);
        int migu_album2 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album2);
        int migu_album3 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album3);
        int migu_album4 = status.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album4);

        if (migu_album1 != 0 || migu_album2 != 0|| migu_album3 != 0 || migu_album4 != 0){
          id = CmdUtil.convert_2to1(migu_album1,migu_album2,migu_album3,migu_album4);
          Logger.d(TAG,"播放 咪咕专辑: 专辑ID-----"+id);
          setProviderID(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue());
          mPresenter.loadPlayList_migu(id);
          setProgressbarEnable(true);
          return;
        }

      // For pushed content (status_type 2), a provider other than 50007 loads a MIGU sheet for id
      // types 2 or 3, or a JHK album for type 1. Provider 50007 with id type 3 is handled as a QQ
      // song list and needs firmware at or above ver_qq_kukong.
      if (null == status.getVariableObj() )
        return;
      DataUtil.variableObj vo = status.getVariableObj();
      if (vo.status_type == 2 && vo.content_provider != 50007)// 推送
      {
        Logger.i(TAG," 新 咪咕歌单 ");
        //播放新的媒资 - 咪咕歌单 -- 歌单
        if (vo.content_id_type == 2 || vo.content_id_type == 3) {
          if (vo.content instanceof DataUtil.MIGUMusicPushObj) {
            DataUtil.MIGUMusicPushObj obj = (DataUtil.MIGUMusicPushObj) vo.content;
            setProviderID(String.valueOf(vo.content_provider));
            mPresenter.loadPlayList_migu_gedan_and_voice(obj);
          }
          setProgressbarEnable(true);
        } else if (vo.content_id_type == 1) { // 聚好看 — 专辑
          if (vo.content instanceof DataUtil.JHKMusic) {
            Logger.i(TAG," 新 聚好看专辑 ");
            DataUtil.JHKMusic jhkMusic = (DataUtil.JHKMusic) vo.content;
            setProviderID(String.valueOf(vo.content_provider));
            mPresenter.loadPlayList_jhk(jhkMusic.albumId, "19006", CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
            setProgressbarEnable(true);
          }
        }
      }else if (vo.status_type == 2 && vo.content_provider == 50007 && vo.content_id_type ==3){
        boolean version_support_qq = SmartHomeMgrJhl.getInstance(this).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong;
        if (!version_support_qq){
          Logger.e(TAG," 不支持QQ音乐! ");
          return;
        }
        if (vo.content instanceof List) {
          Logger.d(TAG, " 新 QQ音乐 ");
          setProgressbarEnable(true);
          ArrayList<String> qq_data = (ArrayList) vo.content;
          if (0 < qq_data.size()){
            mAdapter.setProvider(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue());

            // For one pushed song, the cached QQ list is shown when it already contains the song.
            // Otherwise, or with no cache, the single song is loaded alone with a count of 1.
            if (qq_data.size() == 1 ){//单个
              List<String> temp_list = (ArrayList)GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
              if (temp_list==null || temp_list.isEmpty()){
                mPresenter.loadPlayList_QQ(qq_data);
                mAdapter.setDataList(qq_data);
                DialogMusicList.getInstance(mcontext).setMusicCount(1);
              } else if ( temp_list.contains(qq_data.get(0)) ){
                mAdapter.setDataList(temp_list);
                DialogMusicList.getInstance(mcontext).setMusicCount(temp_list.size());
              }else {
                mPresenter.loadPlayList_QQ(qq_data);
                mAdapter.setDataList(qq_data);
                DialogMusicList.getInstance(mcontext).setMusicCount(1);
              }
            }else {//多个
              // With several songs, the cached list (or the pushed one when none is cached) is shown
              // and the first pushed song becomes the current item.
              List<String> temp_list = (ArrayList)GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);
              if (temp_list == null)
                temp_list = qq_data;
              Logger.i(TAG," QQ音乐列表："+qq_data);
              mPresenter.loadPlayList_QQ(temp_list);
              mAdapter.setDataList(temp_list);
              mAdapter.setmCurrentId(qq_data.get(0),this);
              DialogMusicList.getInstance(mcontext).setMusicCount(temp_list.size());
            }
          }
        }
      }
  }

  @Override
  public void showCollectList(List<Column> data) {
    if (null == data || data.isEmpty()){
      LoadingDialog.dismiss();
      return;
    }
    Column column = data.get(0);
    if (null == column) {
      LoadingDialog.dismiss();
      return;
    }
    List<Tile> collectList = column.tiles;
    List<Tile> collectListTemp = new ArrayList<>();
    if (null != collectList && !collectList.isEmpty()) {
      for (Tile tile : collectList) {
        if (SmartHomeMgrJhl.getInstance(getContext()).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {
          Logger.i(TAG, "QQ音乐版本");
          if (tile != null && tile.aivbInfo != null) {
            if (CmdUtil.SOURCE_PROVIDER.QQ.getStringValue().equals(tile.aivbInfo.providerId))
              collectListTemp.add(tile);
          }
        } else {
          Logger.i(TAG, "非QQ音乐版本");
          if (tile != null && tile.aivbInfo != null) {
            if (CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue().equals(tile.aivbInfo.providerId))
              collectListTemp.add(tile);
          }
        }
      }
    }
    // The adapter switches to collect data only when it is not in collect mode, is empty, holds
    // fewer rows than the filtered list, or already contains every filtered tile.
    if( !mAdapter.isCollect() || mAdapter.getData() == null || mAdapter.getData().isEmpty()||
            mAdapter.getData().size() <collectListTemp.size() || mAdapter.getData().containsAll(collectListTemp) ){
      mAdapter.setDataList(true, collectListTemp);
      DialogMusicList.getInstance(mContext).setMusicCount(mAdapter.getItemCount());
    }
  }

  /**
   * End of the sleep timer in epoch seconds; 0 means no timer.
   */
  long mLStopTiming=0;
  @Override
  public void showTimerPlay(long stopTime) {
    Logger.d(TAG, "stopTimer:"+(stopTime));
    Logger.d(TAG, "nowTimer:"+((System.currentTimeMillis()/1000)));
    // stopTime is an epoch time in seconds, and delayTimer is the number of whole seconds left.
    // Example: 3725 left gives hour 1, minute 62−60=2, second 5, shown as "01:02:05"; 125 left
    // gives "02:05".
    long delayTimer =(stopTime*1000-System.currentTimeMillis())/1000;
    // A future end time is stored and the countdown restarts from it; a past or zero one turns the
    // timer off and shows "关闭".
    if (delayTimer>0){
      mLStopTiming =stopTime;
      long leftMinute =delayTimer/60;
      long leftHour =delayTimer/3600;

      runOnUiThread(()-> {
        long leftSecond = delayTimer - (leftMinute*60);
        long leftMinute_temp_minute = leftMinute - (leftHour*60);
        Logger.d(TAG, "timerplay  "+stopTime+ "  hour "+leftHour+" minute "+leftMinute_temp_minute);
        if (leftHour <= 0){//只显示分钟：秒
          mTvTiming.setText(String.format("%02d:%02d",leftMinute,leftSecond));
        }else { //显示小时：分钟：秒
          mTvTiming.setText(String.format("%02d:%02d:%02d",leftHour,leftMinute_temp_minute,leftSecond));
        }
      });
      stopCountDown();
      startCountDown();
    }else {
      mLStopTiming= 0;
      stopCountDown();
    }

  }

  @Override
  public void uploadTimerPlayDefail() {
    ToastUtil.showToast(mContext,"设置失败，请重试！");
    mLStopTiming = 0;
    stopCountDown();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量加
      return true;
    }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//音量减
      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量加
      mTagChangeVolume = 0;
      int volume = mSeekBarVolumn.getProgress() + 5;
      mPresenter.postCmd(mContext,CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE,volume > 100 ? 100 : volume);
      mSeekBarVolumn.setProgress(volume > 100 ? 100 : volume);
      return true;
    }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//音量减
      mTagChangeVolume = 0;
      int volume = mSeekBarVolumn.getProgress() - 5;
      mPresenter.postCmd(mContext,CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE,volume < 0? 0 : volume);
      mSeekBarVolumn.setProgress(volume < 0? 0 : volume);
      return true;
    }else if (keyCode ==KeyEvent.KEYCODE_BACK){//物理返回键

      finish();
    }
    return false;
  }

  @Override
  protected void onPause() {
    //退出Activity把当前时间进行保存
    MusicDetailPresenter.lastTime = System.currentTimeMillis();
    //进度保存
    MusicDetailPresenter.playPos = mSeekBarPos.getProgress();
    //总时间保存
    MusicDetailPresenter.playSumTime = mSeekBarPos.getMax();
    if (null != mPresenter && mPresenter instanceof MusicDetailPresenter)
      ((MusicDetailPresenter) mPresenter).clearCollectCache();
    super.onPause();
  }

  @Override
  public void didSetCurrent(int index) {
      DialogMusicList.getInstance(mContext).setCurrentIndex(index);
  }

  @Override
  public void runPlay(boolean isSingle,PlayInfo playInfo) {
    Logger.d(TAG,"isSingle "+isSingle);

    if ( null == playInfo){
      mContext.runOnUiThread(()->{
        setButtonPlayStatus(false);
        mAdapter.setDataList(null);
        isFrist = true;
        showCollectStatus(false);
        setProgressbarEnable(false);
        showBg("");
        mMusicActor.setText("小聚");
        mMusicName.setText("音频");
        mAdapter.setPerformer("");
        mTvProvider.setVisibility(View.INVISIBLE);
        if (mPresenter != null)
        mPresenter.cleanPlayInfo();
      });

      return;
    }
    String url = playInfo.getPosterUrl();
    String name = playInfo.getMusicName();
    String muciSinger = playInfo.getMusicSinger();
    String albumId = playInfo.getAlbumId();
    String id = playInfo.getId();
    String provider = playInfo.getProvider();
    String typeCode = playInfo.getTypeCode();
    Logger.d(TAG, String.format("play  provider: %s  musicName : %s  musicSinger : %s\n %s",provider,name,muciSinger,url));
    Logger.d(TAG, String.format("play  id : %s  albumId : %s  typeCode : %s",id ,albumId,typeCode));
    mContext.runOnUiThread(()-> {
        if (null != url && !TextUtils.isEmpty(url))
          showBg(url);
        if (null != name && !TextUtils.isEmpty(name))
          mMusicName.setText(name);
        if ( null != muciSinger && !TextUtils.isEmpty(muciSinger)) {
          mMusicActor.setText(muciSinger);
        }else
          mMusicActor.setText("");
        if (provider == null || provider.isEmpty()){
          mIBtnCollect.setVisibility(View.INVISIBLE);
          mLayoutCollect.setVisibility(View.INVISIBLE);
          setProgressbarEnable(false);
            mAdapter.setDataList(null);
          return;
        }
        mAdapter.setProvider(provider);
        String mVenderID= PlayInfoUtils.getInstance().getVenderID();
        if (mVenderID != null && !mVenderID.isEmpty() &&
                ( (mVenderID.equals("JHK"))|| (mVenderID.equals("XMLY")) ) ){
          if (mVenderID.equals("JHK")){
            mIBtnCollect.setVisibility(View.VISIBLE);
            mLayoutCollect.setVisibility(View.VISIBLE);
            //聚好看
            if (null != typeCode && !typeCode.isEmpty()){
              // The type code picks what is looked up: 19005 uses id with no spinner, 19006 uses
              // id with the spinner, and 19009 uses albumId as a 19006 lookup.
              if (typeCode.equals("19005")) { // 请求单曲收藏状态
                setProgressbarEnable(false);
                mPresenter.loadCollectStatus(id, provider, "19005");
              }else if (typeCode.equals("19006")) { // 请求专辑收藏状态
                setProgressbarEnable(true);
                mPresenter.loadCollectStatus(id, provider, "19006");
              }else if (typeCode.equals("19009")) { // 专辑内单曲
                setProgressbarEnable(true);
                mPresenter.loadCollectStatus(albumId, provider, "19006");
              }
            }
            List playJHK = PlayInfoUtils.getInstance().getPassbakPlayJHK();
            if ( playJHK ==null)
              Logger.e(TAG, "passbakPlayJHK ==null");
            else
              Logger.e(TAG, "passbakPlayJHK size " + (playJHK.size()));
            runOnUiThread(() -> {
              mAdapter.setmCurrentId(id, MusicDetailTimeingActivity.this);
              mAdapter.setAlbumID(albumId);
              mAdapter.setDataList(playJHK);
              DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
            });
          }else if ( mVenderID.equals("XMLY") ){
            mTvProvider.setVisibility(View.INVISIBLE);
            setProgressbarEnable(true);
            mIBtnCollect.setVisibility(View.INVISIBLE);
            mLayoutCollect.setVisibility(View.INVISIBLE);
            List playXMLY = PlayInfoUtils.getInstance().getPassbackPlayXMLY();
            runOnUiThread(() -> {
              mAdapter.setDataList(playXMLY);
              DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
             });
            if (!isSingle)
              runOnUiThread(() -> {
                mAdapter.setmCurrentId(id, MusicDetailTimeingActivity.this);
                mAdapter.notifyDataSetChanged();
              });
          }
        }else {
          mIBtnCollect.setVisibility(View.VISIBLE);
          mLayoutCollect.setVisibility(View.VISIBLE);
          // Provider 50003 looks up 19009 by album id when one exists, otherwise 19010 by item id.
          if (provider.equals("50003")){
            mTvProvider.setVisibility(View.VISIBLE);
            setProgressbarEnable(true);
            if (albumId != null && !albumId.isEmpty()) {
              mPresenter.loadCollectStatus(albumId, provider, "19009");
            } else{
              mPresenter.loadCollectStatus(id, provider, "19010");
            }
          } else if (provider.equals("50007")) {//处理QQ音乐
            mIBtnCollect.setVisibility(View.VISIBLE);
            mLayoutCollect.setVisibility(View.VISIBLE);
            List<String> cache_list = null;
            cache_list =(ArrayList)GlobalMusicListManager.getInstance().getMusicList(CmdUtil.SOURCE_PROVIDER.QQ);

            // The cached QQ list is used only when it contains the current id, and a cached cover
            // URL also marks the song current through showPlayDetail_qq_with_chache.
            if (null != cache_list && (null!=id && cache_list.contains(id) ))
              mAdapter.setDataList(cache_list);
            localManageSongItem songItem = GlobalMusicListManager.getInstance().getCacheSongInfo(id);
            if (songItem != null && !TextUtils.isEmpty(songItem.sCoverUrl)){
              showPlayDetail_qq_with_chache(songItem);
            }
            mTvProvider.setVisibility(View.INVISIBLE);
            setProgressbarEnable(true);
            mPresenter.loadCollectStatus( id, provider, "19010");
            if (!isSingle)
              runOnUiThread(() -> {
                mAdapter.setmCurrentId(id, MusicDetailTimeingActivity.this);
                mAdapter.notifyDataSetChanged();
              });

            if (!isSingle)
              runOnUiThread(() -> {
                mAdapter.setmCurrentId(id, MusicDetailTimeingActivity.this);
                mAdapter.notifyDataSetChanged();
              });
          } else {
            mIBtnCollect.setVisibility(View.VISIBLE);
            mLayoutCollect.setVisibility(View.VISIBLE);

            mTvProvider.setVisibility(View.INVISIBLE);
            // Other providers are split by albumId: with one, the album's collect status (19006)
            // is requested and the singer becomes the performer; without one, the single item's
            // status (19005).
            if ( null != albumId && !albumId.isEmpty() ){//专辑
              if (null != muciSinger && !muciSinger.isEmpty())
                mAdapter.setPerformer(muciSinger);
              setProgressbarEnable(true);
              mPresenter.loadCollectStatus(albumId, provider, "19006");
            } else{//单曲
              setProgressbarEnable(false);
              mPresenter.loadCollectStatus(id, provider, "19005");
            }
            if (!isSingle)
              runOnUiThread(() -> {
                mAdapter.setmCurrentId(id, MusicDetailTimeingActivity.this);
                mAdapter.notifyDataSetChanged();
              });
          }
        }
    });
    // A single track without an id keeps whatever list the UI block left.
    if (isSingle){
      if (null == playInfo.getId() || playInfo.getId().isEmpty()){
        return;
      }
      // 单曲：列表只显示当前这一条
      ArrayList<PlayInfo> data_new = new ArrayList<>();
      data_new.add(playInfo);
      // Queued after the UI block above, so this one-item list replaces any list set there.
      runOnUiThread(() -> {
        mAdapter.setDataList(data_new);
        DialogMusicList.getInstance(mcontext).setMusicCount(mAdapter.getItemCount());
      });
    }

  }
  /**
   * Cancels the countdown task and its Timer. The text changes to "关闭" only when mLStopTiming is 0
   * or less, so a stop-then-start keeps the current text. It is also called from the Timer thread,
   * which is why the text update is posted.
   */
  public void stopCountDown() {
  if (mTaskTiming != null) {
    mTaskTiming.cancel();
    mTaskTiming = null;
  }
  if (mTimerTiming != null) {
    mTimerTiming.cancel();
    mTimerTiming = null;
  }
      runOnUiThread(() -> {
        if (mLStopTiming <= 0)
          mTvTiming.setText("关闭");
      });
  }
  /**
   * Task and Timer of the sleep-timer countdown; both are null when no countdown runs.
   */
  private TimerTask mTaskTiming;
  private Timer mTimerTiming;
  /**
   * Needs mLStopTiming set first, and an end time already past turns the timer off. Otherwise the
   * remaining time is redrawn every second, starting one second from now. Example: 125 s left
   * shows "02:05", and 3600 s gives hour 1, minute 60−60=0 and second 0, shown as "01:00:00".
   */
  public void startCountDown() {
    long delayTimer = (mLStopTiming * 1000  - System.currentTimeMillis())/1000;
    if(delayTimer<=0){
      mLStopTiming= 0;
      stopCountDown();
      return;
    }
    if(mTimerTiming == null)
      mTimerTiming = new Timer();
      mTaskTiming = new TimerTask() {
      @Override
      public void run() {
        long delayTimer_run = (mLStopTiming * 1000  - System.currentTimeMillis())/1000;
        // On reaching zero, the task cancels its own Timer through stopCountDown and the text
        // becomes "关闭".
        if(delayTimer_run<=0){
          mLStopTiming= 0;
          stopCountDown();
          return;
        }
        long leftMinute_ =delayTimer_run/60;
        long leftHour_ =delayTimer_run/3600;

        runOnUiThread(() -> {
          long leftSecond_run = delayTimer_run - (leftMinute_ * 60);
          long leftMinute_run_minute = leftMinute_ - (leftHour_ * 60);
          Logger.d(TAG, "timerplay  "+delayTimer_run+ "  hour "+leftHour_+" minute "+leftMinute_run_minute);
          if (leftHour_ <= 0){//只显示分钟：秒
            mTvTiming.setText(String.format("%02d:%02d",leftMinute_,leftSecond_run));
          }else { //显示小时：分钟：秒
            mTvTiming.setText(String.format("%02d:%02d:%02d",leftHour_,leftMinute_run_minute,leftSecond_run));
          }
        });

      }
    };
    mTimerTiming.schedule(mTaskTiming, 1000, 1000);
  }

  @Override
  public Context getContext() {
    return this;
  }

}
