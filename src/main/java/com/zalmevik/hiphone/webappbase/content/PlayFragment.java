/*
 * Full-width player screen for a downloaded video, identified by the id passed to newInstance. In
 * onViewCreated a ContentPresenter is created with this fragment as its view and asked for the
 * download task matching the id; setDownloadTask then starts local playback on the main thread.
 * When playback completes, the player closes and the host activity finishes. Pausing the fragment
 * stores a positive play position in BaseAppManage and pauses the video, and destroying it closes
 * the player. The contract's web URL callback is ignored.
 */
package com.zalmevik.hiphone.webappbase.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.video.EduMediaController;
import com.zalmevik.hiphone.webappbase.video.EduVideoView;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.zalmevik.hitv.download.bean.DownloadTask;

public class PlayFragment extends Fragment implements ContentContract.View {
    private static final String TAG = ContentVideoFragment.class.getSimpleName();
    private ContentPresenter mContentPresenter;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can read its resources.
     */
    private Activity mActivity;
    private EduVideoView mEduVideoView;
    private ImageView mStartUpImg;
    private EduMediaController mMediaControler;
    private String mVideoId;

    private FrameLayout mVideoLayout;
    private CustomWebView mWebView;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static PlayFragment newInstance(String videoId) {
        PlayFragment fragment = new PlayFragment();
        Bundle bundle = new Bundle();
        // Read back in onCreate under the same key, which yields an empty string when the key is
        // missing.
        bundle.putString("Download_video_id", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilTools.setStatusBarColor(mActivity, mActivity.getResources().getColor(R.color.hisense_title_bar));
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideoId = bundle.getString("Download_video_id", "");
        }
        Log.d(TAG, "mVideoId   " + mVideoId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_layout, container, false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);

    }

    private void initView(View view) {
        mVideoLayout = (FrameLayout) view.findViewById(R.id.layout_video);
        ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
        // Makes the video area square by setting its height to the screen width, for example 1080
        // px on a display 1080 px wide.
        params.height = mActivity.getResources().getDisplayMetrics().widthPixels;
        mVideoLayout.setLayoutParams(params);

        mEduVideoView = (EduVideoView) view.findViewById(R.id.video_view);
        mMediaControler = (EduMediaController) view.findViewById(R.id.media_controller);

        mEduVideoView.setMediaController(mMediaControler);

        // The player area and controls stay hidden until playOfflineVideo shows them, and
        // handlePause does nothing while the area is hidden.
        mVideoLayout.setVisibility(View.INVISIBLE);
        mMediaControler.setVisibility(View.INVISIBLE);
        mStartUpImg = (ImageView) view.findViewById(R.id.img_load);
        mStartUpImg.setVisibility(View.GONE);
        setVideoListener();
        // Only setPlayVideoId is used on this presenter. It calls setDownloadTask straight away
        // when a task is found and the presenter reports the view attached.
        mContentPresenter = new ContentPresenter(this);

        mContentPresenter.setPlayVideoId(mVideoId);
        // Resets the stored resume position to 0 each time the view is set up; handlePause
        // overwrites it later.
        BaseAppManage.getInstance().setCurrentPlayPosition(0);
    }

    private void setVideoListener() {
        mEduVideoView.setVideoViewCallback(new EduVideoView.VideoViewCallback() {
            @Override
            public void beforeStartDecypt(Videos video) {

            }

            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion");
                // The player is closed before the activity finishes, so playback stops even if
                // finishing is delayed.
                mEduVideoView.closePlayer();
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onRelease() {
                Log.d(TAG, "onRelease");
            }

            @Override
            public void hideCoverLayout() {
            }
        });
    }

    public void playOfflineVideo(final DownloadTask entry) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoLayout.getVisibility() != View.VISIBLE) {
                    mVideoLayout.setVisibility(View.VISIBLE);
                }
                if (mMediaControler != null) {
                    mMediaControler.reset();
                    if (mMediaControler.getVisibility() != View.VISIBLE) {
                        mMediaControler.setVisibility(View.VISIBLE);
                    }
                }
                mVideoLayout.setBackgroundResource(0);
                mMediaControler.playLocalVideo(entry);
            }
        });
    }


    @Override
    public void setDownloadTask(DownloadTask downloadTask) {
        if(downloadTask != null){
            playOfflineVideo(downloadTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        handlePause();
    }

    private void handlePause() {
        // Acts only when the video area is shown and the view is in play mode. A position of 0 or
        // less is not stored, so the previously stored value stays.
        if (mVideoLayout.getVisibility() == View.VISIBLE && mEduVideoView != null
            && mEduVideoView.isInPlayMode()) {
            int pausePosition = mEduVideoView.getCurrentPositionToStore();
            Log.i(TAG, "onPause getCurrentPositionToStore()" + pausePosition);
            if (pausePosition > 0) {
                BaseAppManage.getInstance().setCurrentPlayPosition(pausePosition);
            }
            mEduVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "mEduVideoView onDestroy");
        // Null-checked because onDestroy can run without onViewCreated having set up the view.
        if (mEduVideoView != null) {
            mEduVideoView.closePlayer();
        }
    }

    @Override
    public void setWebUrl(String url) {
    }

    /**
     * Fragments receive no key callbacks, so the host activity must forward keys here. Keys reach
     * the controls only while they are visible; true means the controls consumed the key, and
     * false leaves it for the host.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        if (mMediaControler != null && mMediaControler.getVisibility() == View.VISIBLE) {
            if (mMediaControler.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return false;

    }
}
