/*
 * Records a short voice clip while a button is held, plays it back, and passes it to a listener
 * for saving. init builds the dialog and sets up the shared RecordManager for 16 kHz, 16-bit MP3;
 * its result callback stores the finished file. Pressing the record button starts recording and a
 * one-second timer that updates the elapsed-time labels and stops at 30 seconds; releasing stops
 * it and shows the playback and save controls. Save shows a loading dialog and hands the popup,
 * the file and the seconds to the Linstener. dismiss stops any timer, releases playback, closes
 * both dialogs and drops the singleton.
 */
package com.ms.smartsoundbox.skillcustom.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SkillViocePopup implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "BoxToDoPopup";
    private static SkillViocePopup mInstance;
    private Dialog mDialog;
    private RecordManager mRrecord = RecordManager.getInstance();
    SkillCustomActivity mActivity;
    private ImageView iv_voice;
    private LinearLayout layout_iv_tv;
    private TextView tv_save;
    TextView tv_sum_time;
    TextView tv_time;
    private String fileName;// 文件名称（没有路径）
    private File mFile;
    /**
     * Counts the seconds recorded. It is increased on the Timer thread, shown on the UI thread,
     * and passed to save as the clip length.
     */
    int mTim = 0;
    private Timer mTimer;
    private TimerTask mTask;

    private SkillViocePopup() {
    }

    public static SkillViocePopup getInstance() {
        if (mInstance == null) {
            mInstance = new SkillViocePopup();
        }
        return mInstance;
    }

    /**
     * Returns early for a null or finishing activity and leaves the dialog unbuilt.
     */
    private void init(SkillCustomActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_skill_voice);
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_save = mDialog.findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        layout_iv_tv = mDialog.findViewById(R.id.layout_iv_tv);
        iv_voice = mDialog.findViewById(R.id.iv_voice);
        tv_sum_time = mDialog.findViewById(R.id.tv_sum_time);
        tv_time = mDialog.findViewById(R.id.tv_time);
        iv_voice.setOnClickListener(this);
        // Recorder setup failures are only logged, so the dialog still opens.
        try {
            mRrecord.init(SmartBoxApplication.getInstance(), true);
            mRrecord.changeFormat(RecordConfig.RecordFormat.MP3);
            mRrecord.changeRecordConfig(mRrecord.getRecordConfig().setSampleRate(16000));
            mRrecord.changeRecordConfig(mRrecord.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
            // mFile changes only when the recorder delivers a result. Until then, playback and
            // save see the earlier file, or null.
            mRrecord.setRecordResultListener(new RecordResultListener() {
                @Override
                public void onResult(File result) {
                    Logger.d(TAG, "mp3 path: " + result.getPath());
                    Logger.d(TAG, "mp3 name: " + result.getName());
                    mFile = result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, e.getMessage());
        }
        // The popup starts with only the record button in use: the playback row and save are
        // hidden, and the timer label is invisible but still takes up its space.
        layout_iv_tv.setVisibility(View.GONE);
        tv_time.setVisibility(View.INVISIBLE);
        tv_save.setVisibility(View.GONE);
        mDialog.findViewById(R.id.iv_start_voice).setOnTouchListener(this);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    public void show(SkillCustomActivity mActivity) {
        try {
            this.mActivity = mActivity;
            if (mDialog == null) {
                init(mActivity);
            }
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * A non-null timer means a recording is running, so closing mid-recording stops it. mInstance
     * is cleared so that getInstance builds a fresh popup next time.
     */
    public void dismiss() {
        if (mTimer != null) {
            stopRecorder();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Also closes the loading dialog that save opened.
        LoadingDialog.dismiss();
        mInstance = null;
    }

    private Linstener linstener;

    public SkillViocePopup setLinstener(Linstener linstener) {
        this.linstener = linstener;
        return mInstance;
    }

    private MediaPlayer mediaPlayer;
    private long lastTime;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // The loading dialog stays up until dismiss runs, which the listener can reach
                // through the popup it receives.
                LoadingDialog.show(mActivity, "正在保存录音...");
                try {
                    if (linstener != null) {
                        linstener.save(mInstance, mFile, mTim);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_blank:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_voice:
                // Does nothing until a recording has produced a file, and refuses while a clip is
                // still playing.
                if (mFile == null) {
                    return;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    ToastUtil.showToast(mActivity, "正在播放, 请播放完再点击!");
                    return;
                }
                // Swaps in the playing icon. It is swapped back on completion, or right away if
                // the player cannot be created.
                GlideUtils.getInstance().glideLoad(mActivity, R.drawable.voice_72, iv_voice);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // MediaPlayer.create returns null when the file cannot be prepared; that case is
                // handled just below.
                mediaPlayer = MediaPlayer.create(mActivity, Uri.parse(mFile.getAbsolutePath()));
                if (mediaPlayer == null) {
                    ToastUtil.showToast(mActivity, "播放错误");
                    GlideUtils.getInstance().glideLoad(mActivity, R.drawable.ic_sound, iv_voice);
                    return;
                }
                mediaPlayer.start();
                // Returning false makes MediaPlayer go on to call the completion listener, so the
                // icon is restored after an error too.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {// 错误响应
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtil.showToast(mActivity, "播放错误");
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Glide rejects loads for a destroyed activity, so the icon reset is
                        // skipped in that case.
                        if (!mActivity.isDestroyed()) {
                            GlideUtils.getInstance().glideLoad(mActivity,R.drawable.ic_sound, iv_voice);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Recording lasts as long as the press: down starts it and up stops it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下语音录制按钮时
                Logger.d(TAG, "down");
                startRecorder();
                break;
            case MotionEvent.ACTION_UP: // 松开手势时执行录制完成
                Logger.e(TAG, " up");
                stopRecorder();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Resets the counter and shows only the running time label before the recorder starts.
     */
    private void startRecorder() {
        try {
            mTim = 0;
            layout_iv_tv.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.GONE);
            fileName = String.valueOf(System.currentTimeMillis());
            mRrecord.start();
            // %02d pads to two digits, so 0 shows 00:00 and 7 shows 00:07. The minutes part is
            // fixed because recording stops at 30 seconds.
            tv_sum_time.setText(String.format("00:%02d", mTim));
            tv_time.setText(String.format("00:%02d", mTim));
            // stopRecorder nulls both the timer and the task, so each recording gets fresh ones; a
            // cancelled TimerTask cannot be scheduled again.
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTask == null) {
                mTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread, so the label updates are posted
                        // to the UI thread.
                        mTim++;
                        mActivity.runOnUiThread(() -> {
                            tv_sum_time.setText(String.format("00:%02d", mTim));
                            tv_time.setText(String.format("00:%02d", mTim));
                        });
                        // On the thirtieth tick, about 30 seconds after the press, recording ends
                        // even if the finger is still down.
                        if (mTim >= 30) {
                            stopRecorder();
                        }
                    }
                };
            }
            mTimer.schedule(mTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * Cancels the task and the timer under a lock, because this runs both from the Timer thread at
     * 30 seconds and from the UI thread on release. The view changes are posted to the main thread
     * for the same reason.
     */
    final void stopRecorder() {
        Logger.d(TAG, "stopRecorder");
        synchronized (this) {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mTimer != null) {
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
        }
        mActivity.runOnUiThread(() -> {
            tv_time.setVisibility(View.GONE);
            layout_iv_tv.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.VISIBLE);
        });
        mRrecord.stop();
    }

    /**
     * save receives the popup itself, the last recorded file (null if none has arrived), and the
     * elapsed seconds.
     */
    public interface Linstener {
        void save(SkillViocePopup mSkillViocePopup, File file, int tim);
    }
}
