/*
 * Wraps one MediaPlayer at a time behind the controller's MediaPlayerControl interface.
 * setVideoURI releases any old player, builds a new one and prepares it asynchronously. Until
 * onPrepared runs, start and seekTo only record mStartWhenPrepared and mSeekWhenPrepared, which
 * the prepared listener then applies. While playing, a main-thread check every 500 ms compares the
 * position with the end position and ends playback early through the same onCompleted path as a
 * natural finish. mLastPosition and mLastDuration let the store getters answer after release.
 */
package com.zalmevik.hiphone.webappbase.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.listener.PlayNextListerner;

/**
 * The page's video surface: plays a url with MediaPlayer, drives EduMediaController (loading,
 * completion, error) and reports to its VideoViewCallback. Playback stops at the end position
 * given by setEndPlayDuration (skipping the tail).
 */
public class EduVideoView extends SurfaceView implements EduMediaController.MediaPlayerControl {
    /**
     * Milliseconds between end checks, so playback can run up to about this long past the end
     * position.
     */
    private static final int CHECK_INTERVAL = 500;

    /** Player events for the page. */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullScreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);

        void onCompletion(MediaPlayer mediaPlayer);

        void onRelease();

        void hideCoverLayout();

        void beforeStartDecypt(Videos currentVideo);
    }

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private EduMediaController mController;
    private VideoViewCallback mCallback;
    private PlayNextListerner mPlayNextListener;
    private AppTypeEnum mAppType;
    private Uri mUri;
    private Videos mVideo;
    /**
     * Set only in onPrepared and cleared by release; together with a non-null player it makes
     * isInPlayMode true.
     */
    private boolean mPrepared;
    /**
     * Pending start: applied when preparation finishes, cleared by pause, errors, completion and
     * closePlayer.
     */
    private boolean mStartWhenPrepared;
    /**
     * Seek target in ms kept while unprepared; 0 means none, so a seek to the very start is never
     * deferred.
     */
    private int mSeekWhenPrepared;
    private boolean mSeeking;
    private boolean mFullscreen;
    private boolean mFillScreen = true;
    private boolean mPlayLocalVideo;
    /**
     * End position in ms; 0 or less disables the early stop.
     */
    private int mEndPlayDuration;
    private int mVideoLayoutHeight;
    private int mBufferPercentage;
    private int mLastPosition;
    private int mLastDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself until the position reaches mEndPlayDuration, and keeps polling while
     * paused so a resumed video is still checked.
     */
    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                mLastPosition = mMediaPlayer.getCurrentPosition();
                // Example: with the end at 60000 ms, a check reading 60200 ms pauses the player
                // and reports completion, so the tail is not played.
                if (mEndPlayDuration > 0 && mLastPosition >= mEndPlayDuration) {
                    mMediaPlayer.pause();
                    onCompleted(mMediaPlayer);
                    // Returning here ends the polling loop; start posts it again.
                    return;
                }
            }
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public EduVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface may appear before or after the player exists, so the display is attached
        // both here and in openVideo.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
                // Only the display is detached; the player and its position are kept.
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
    }

    public void setMediaController(EduMediaController controller) {
        mController = controller;
        // Two-way link: the controller drives playback through this view's MediaPlayerControl
        // methods.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    public void setPlayNextListerner(PlayNextListerner listener) {
        mPlayNextListener = listener;
    }

    public void setAppType(AppTypeEnum appType) {
        mAppType = appType;
    }

    public void setPlayLocalVideo(boolean playLocalVideo) {
        mPlayLocalVideo = playLocalVideo;
    }

    public void setVideoLayoutHeight(int height) {
        mVideoLayoutHeight = height;
    }

    public void setVideoURI(Uri uri, Videos video) {
        mUri = uri;
        mVideo = video;
        // A new video starts from the beginning, and any seek recorded before this call is
        // dropped.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Releasing first keeps at most one player and stops the old end check.
        release();
        if (mUri == null) {
            return;
        }
        if (mCallback != null) {
            mCallback.beforeStartDecypt(mVideo);
        }
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    // Cached so getDurationToStore can still answer after release.
                    mLastDuration = mp.getDuration();
                    if (mController != null) mController.hideLoading();
                    // The pending seek runs before start, so playback begins at the saved
                    // position.
                    if (mSeekWhenPrepared > 0) seekTo(mSeekWhenPrepared);
                    if (mStartWhenPrepared) start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onCompleted(mp);
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Drops the pending start. Returning true marks the error handled, which keeps
                    // MediaPlayer from also calling the completion listener.
                    mStartWhenPrepared = false;
                    if (mController != null) {
                        mController.hideLoading();
                        mController.showError();
                    }
                    return true;
                }
            });
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        if (mCallback != null) mCallback.onBufferingStart(mp);
                        if (mController != null) mController.showLoading();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        if (mCallback != null) mCallback.onBufferingEnd(mp);
                        if (mController != null) mController.hideLoading();
                    }
                    return false;
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    mBufferPercentage = percent;
                }
            });
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mSeeking = false;
                }
            });
            mMediaPlayer.setDataSource(getContext(), mUri);
            if (mHolder != null) mMediaPlayer.setDisplay(mHolder);
            // Asynchronous: onPrepared later sets mPrepared and applies the pending seek and
            // start.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (mController != null) mController.showError();
        }
    }

    private void onCompleted(MediaPlayer mp) {
        // Shared by natural completion and the early stop: it ends polling and clears the pending
        // start.
        mHandler.removeCallbacks(mEndCheck);
        mStartWhenPrepared = false;
        if (mController != null) mController.showComplete();
        if (mCallback != null) mCallback.onCompletion(mp);
        // Auto-advance happens only for local videos with a next listener set.
        if (mPlayLocalVideo && mPlayNextListener != null) mPlayNextListener.playNext();
    }

    private void release() {
        mHandler.removeCallbacks(mEndCheck);
        if (mMediaPlayer != null) {
            // Runs only when a player exists, so onRelease fires only when one was actually
            // released.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
            mSeeking = false;
            if (mCallback != null) mCallback.onRelease();
        }
    }

    @Override
    public void start() {
        // While unprepared nothing plays yet; the flag set below makes onPrepared start it.
        if (isInPlayMode()) {
            mMediaPlayer.start();
            // Removing before posting leaves exactly one polling loop, even after repeated start
            // calls.
            mHandler.removeCallbacks(mEndCheck);
            mHandler.post(mEndCheck);
            if (mCallback != null) mCallback.onStart(mMediaPlayer);
        }
        // Set in both cases, so a video opened later with setVideoURI also starts once prepared,
        // unless pause or closePlayer clears it first.
        mStartWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (isInPlayMode() && mMediaPlayer.isPlaying()) {
            // Saved for getCurrentPositionToStore.
            mLastPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            if (mCallback != null) mCallback.onPause(mMediaPlayer);
        }
        mStartWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        // -1 signals an unknown duration while unprepared.
        return isInPlayMode() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlayMode() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlayMode()) {
            // isSeeking reports true until the seek-complete listener clears it.
            mSeeking = true;
            mMediaPlayer.seekTo(pos);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlayMode() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Stays at the last value the player reported, from 0 to 100.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /** Full screen turns the activity to landscape and tells the page to resize. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only on leaving full screen: restores the height from setVideoLayoutHeight. If no height
        // was stored, the layout stays as it is.
        if (!fullscreen && mVideoLayoutHeight > 0 && getLayoutParams() != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = mVideoLayoutHeight;
            setLayoutParams(params);
        }
        if (mCallback != null) mCallback.onScaleChange(fullscreen);
    }

    @Override
    public void closePlayer() {
        if (mMediaPlayer != null) {
            // Saves the position before release so it can still be stored once the player is gone.
            mLastPosition = mMediaPlayer.getCurrentPosition();
        }
        mStartWhenPrepared = false;
        release();
    }

    @Override
    public boolean isInPlayMode() {
        return mMediaPlayer != null && mPrepared;
    }

    @Override
    public void setEndPlayDuration(int time) {
        mEndPlayDuration = time;
    }

    @Override
    public int getDurationToStore() {
        // After release these fall back to the values cached at prepare, pause, the end check or
        // close.
        return isInPlayMode() ? mMediaPlayer.getDuration() : mLastDuration;
    }

    @Override
    public int getCurrentPositionToStore() {
        return isInPlayMode() ? mMediaPlayer.getCurrentPosition() : mLastPosition;
    }

    @Override
    public boolean isSeeking() {
        return mSeeking;
    }

    @Override
    public void hideCoverLayout() {
        if (mCallback != null) mCallback.hideCoverLayout();
    }

    /** true fills the whole screen, false keeps the video's aspect ratio. */
    @Override
    public void changeFullscreenType(boolean shouldBothTrue) {
        // requestLayout reruns onMeasure with the new mode.
        mFillScreen = shouldBothTrue;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Aspect fit applies only when the video size is known. Otherwise, or in fill mode, the
        // view takes the full size its parent allows.
        if (!mFillScreen && mMediaPlayer != null && mMediaPlayer.getVideoWidth() > 0 && mMediaPlayer.getVideoHeight() > 0) {
            int vw = mMediaPlayer.getVideoWidth(), vh = mMediaPlayer.getVideoHeight();
            // Compares aspect ratios by cross-multiplying: a wider video keeps the width and
            // shrinks the height. Example: a 1920x1080 video in a 1080x1920 view gives 1920*1920 >
            // 1080*1080, so height = 1080*1080/1920 = 607.
            if (vw * height > width * vh) {
                height = width * vh / vw;
            } else {
                // A taller video keeps the height. Example: a 720x1280 video in a 1920x1080 view
                // gives 720*1080 < 1920*1280, so width = 1080*720/1280 = 607.
                width = height * vw / vh;
            }
        }
        setMeasuredDimension(width, height);
    }
}
