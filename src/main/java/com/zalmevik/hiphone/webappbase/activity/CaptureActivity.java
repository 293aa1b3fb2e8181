/*
 * Shows a camera preview on a SurfaceView with an animated scan line, decodes codes through
 * CaptureActivityHandler, and on a result starts ScanResultActivity with the decoded text, then
 * finishes. onResume starts scanning through resumeScan. onPause, the back key and the back button
 * stop it through pauseScan. Each scan-mode resume builds a new CameraManager and opens the camera
 * either at once, if the surface still exists, or later from the surface callback. A second mode,
 * chosen by isARView, hands the camera to a Unity player through UnitySendMessage and shows
 * buttons to switch modes. initCrop maps the on-screen scan frame into camera coordinates, exposed
 * through getCropRect.
 */
package com.zalmevik.hiphone.webappbase.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.zalmevik.hicloud.edca.mobile.UnityController;
import com.zalmevik.hicloud.edca.mobile.UnityPlayerActivity;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.camera.CameraManager;
import com.zalmevik.hiphone.webappbase.decode.DecodeThread;
import com.zalmevik.hiphone.webappbase.util.SettingUtils;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.utils.BeepManager;
import com.zalmevik.hiphone.webappbase.utils.CaptureActivityHandler;
import com.zalmevik.hiphone.webappbase.utils.InactivityTimer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This activity opens the camera and scans for barcodes. A decoded result is handed
 * on to ScanResultActivity.
 */
public final class CaptureActivity extends Activity {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Null while not scanning. It is created in initCamera and quit and cleared in pauseScan.
     */
    private CaptureActivityHandler handler;

    /**
     * Replaced with a new instance on every scan-mode resume.
     */
    private CameraManager cameraManager;
    /**
     * Handler scan beep sounds and vibrations.
     */
    private BeepManager beepManager;

    private InactivityTimer inactivityTimer;
    private SurfaceView mScanSurfaceView = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private RelativeLayout mScanRelative;

    /**
     * Stays null until initCrop has run after the camera opened.
     */
    private Rect mCropRect = null;
    /**
     * Runs the delayed view changes and clicks in resumeScan on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether resumeScan opens the
     * camera directly or waits for the callback.
     */
    private boolean isHasSurface = false;
    /**
     * camera and parameter are filled only when the light button is tapped.
     */
    private Camera camera;
    private Camera.Parameters parameter;
    private ImageButton mBack;
    private ImageView mLight;
    private TextView mTextOpenLight;
    /**
     * Torch state shown by mLight. pauseScan resets it to false.
     */
    private boolean mIsLightOn = false;
    private boolean isARView = false;
    /**
     * Set when pauseScan closes the Unity camera, so the next AR resume reopens it.
     */
    private boolean isReset = false;
    /**
     * Lets only the first AR resume trigger the automatic switch to scan mode.
     */
    private boolean isFirst = true;
    private Button mScanButton;
    private Button mARButton;
    private LinearLayout mButtonLayout;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        //Keep the screen on while scanning
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Set the layout
        setContentView(R.layout.activity_capture_vod);

        //Initial view components
        mScanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        mBack = findViewById(R.id.qrscanner_back);
        mLight = findViewById(R.id.icon_light);
        mTextOpenLight = findViewById(R.id.text_open_light);
        mScanRelative = (RelativeLayout) findViewById(R.id.ll_scan_view);
        mScanButton = (Button) findViewById(R.id.btn_scan);
        mARButton = (Button) findViewById(R.id.btn_ar);
        mButtonLayout = (LinearLayout) findViewById(R.id.manage_button);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        //Set scan line
        TranslateAnimation mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        // The line sweeps from the top to the bottom of its parent in 4.5 s and restarts from the
        // top forever.
        mAnimation.setDuration(4500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(mAnimation);

        // The share app forces scan mode before processAR reads the flag.
        if (UtilTools.isShareApp(CaptureActivity.this)) {
            isARView = false;
        }
        processAR();
        initListteners();
    }

    private void processAR() {
        Log.d(TAG, "UtilTools.getDeviceId():" + UtilTools.getDeviceId());
        // Both branches clear isARView, so after processAR returns, the onResume that follows
        // takes the scan branch of resumeScan.
        if (isARView) {
            isARView = false;
            // The Unity side calls back through this listener: it opens web pages, finishes this
            // activity, and reads and stores a game count under "KEY_AR_PREFS". It also asks for
            // the current token and device id.
            UnityController.getInstance().setArListener(new UnityController.ARListener() {
                @Override
                public void openHtml5(String url) {
                    UtilTools.openH5Url(CaptureActivity.this, url);
                }

                @Override
                public void backToMainActivity() {
                    CaptureActivity.this.finish();
                }

                @Override
                public String readGameCount() {
                    return SettingUtils.getCustomValue(CaptureActivity.this, "KEY_AR_PREFS");
                }

                @Override
                public void saveGameCount(String value) {
                    SettingUtils.saveCustomValue(CaptureActivity.this, "KEY_AR_PREFS", value);
                }

                @Override
                public String getToken() {
                    return BaseAppManage.getInstance().getToken();
                }

                @Override
                public String getDeviceId() {
                    return UtilTools.getDeviceId();
                }
            });
            // Passes the device id to the Unity object "UnityAPI" through its "SendID" method.
            UnityPlayer.UnitySendMessage("UnityAPI", "SendID", UtilTools.getDeviceId());
            mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            isARView = false;
            mButtonLayout.setVisibility(View.GONE);
        }
    }

    private void initListteners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressBack();
            }
        });

        mLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is fetched from the current CameraManager on each tap. Its parameters
                // are read, the flash mode is changed, and they are written back. Torch mode keeps
                // the light on continuously rather than flashing.
                camera = cameraManager.getCamera();
                parameter = camera.getParameters();
                if (mIsLightOn) {
                    mLight.setImageResource(R.drawable.icon_light_off_vod);
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameter);
                    mTextOpenLight.setVisibility(View.VISIBLE);
                    mIsLightOn = false;
                } else {
                    mLight.setImageResource(R.drawable.icon_light_on_vod);
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameter);
                    mTextOpenLight.setVisibility(View.INVISIBLE);
                    mIsLightOn = true;
                }
            }
        });

        mScanButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the current mode before clearing the flag makes pauseScan tear down
                // whichever mode was running. resumeScan then starts scanning.
                pauseScan();
                isARView = false;
                resumeScan();
            }
        });

        mARButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AR activity is started only when the network flag is set. REORDER_TO_FRONT
                // brings an already running UnityPlayerActivity forward instead of creating
                // another.
                if (BaseAppManage.appManage.isNetworkFlag()) {
                    Intent startAR = new Intent(CaptureActivity.this, UnityPlayerActivity.class);
                    startAR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startAR.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    CaptureActivity.this.startActivity(startAR);
                } else {
                    Toast.makeText(CaptureActivity.this, R.string.qrscanner_camera_no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token reaches Unity only in AR mode, with network, and only when it is non-empty.
        if (isARView && BaseAppManage.appManage.isNetworkFlag()
                && !TextUtils.isEmpty(BaseAppManage.getInstance().getToken())) {
            UnityPlayer.UnitySendMessage("UnityAPI", "SendToken", BaseAppManage.getInstance().getToken());
        }
        resumeScan();
    }

    private void resumeScan() {
        if (isARView) {
            // After one second, the preview and scan views are hidden so the AR buttons sit on
            // top.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hide the scan views and bring the buttons to the front
                    mScanSurfaceView.setVisibility(View.GONE);
                    mScanRelative.setVisibility(View.GONE);
                    mButtonLayout.bringToFront();
                }
            }, 1000);
            // isReset was set by pauseScan, so the Unity camera is reopened only after it was
            // closed there.
            if (isReset) {
                UnityPlayer.UnitySendMessage("UnityAPI", "OpenCamera", "");
                isReset = false;
            }
            if (isFirst) {
                isFirst = false;
                // On the first AR resume, tapping the scan button after 500 ms runs pauseScan,
                // switches to scan mode and runs resumeScan.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanButton.performClick();
                    }
                }, 500);
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1500);
            // handler is cleared so that initCamera builds a fresh CaptureActivityHandler for the
            // new CameraManager.
            cameraManager = new CameraManager(getApplication());
            handler = null;
            if (isHasSurface) {
                //The activity was paused but not stopped, so the surface still exists.
                initCamera(mScanSurfaceView.getHolder());
            } else {
                // The callback opens the camera in surfaceCreated once the surface exists.
                mScanSurfaceView.getHolder().addCallback(callback);
            }
            mScanRelative.setVisibility(View.VISIBLE);
            mScanSurfaceView.setVisibility(View.VISIBLE);
            inactivityTimer.onResume();
        }
    }

    @Override
    protected void onPause() {
        pauseScan();
        super.onPause();
    }

    private void pauseScan() {
        Log.d(TAG, "pauseScan");
        if (isARView) {
            UnityPlayer.UnitySendMessage("UnityAPI", "CloseCamera", "");
            isReset = true;
        } else {
            // Decoding is stopped through the handler before the camera driver is closed below.
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }
            inactivityTimer.onPause();
            beepManager.close();
            cameraManager.closeDriver();
            // Closing the camera turns the torch off, so the light controls go back to off.
            mIsLightOn = false;
            mLight.setImageResource(R.drawable.icon_light_off_vod);
            mTextOpenLight.setVisibility(View.VISIBLE);
            // The callback is removed only while no surface exists, so a surface created after
            // pausing does not open the camera.
            if (!isHasSurface) {
                mScanSurfaceView.getHolder().removeCallback(callback);
            }
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (isARView) {

        }
        super.onDestroy();
    }

    /**
     * 扫码完成后的返回动作
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        // Only the decoded text is used. The Bundle argument is ignored.
        inactivityTimer.onActivity();
        String result = rawResult.getText();
        Intent intent = new Intent();
        intent.putExtra("KEY_SCAN_URL", result);
        intent.putExtra("KEY_IS_SCAN", true);
        intent.setClass(this, ScanResultActivity.class);
        startActivity(intent);
        // Finishing removes the scanner, so going back from the result screen does not return
        // here.
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // surfaceCreated only logs a null holder and passes it on, so a null holder ends here.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Stops a second openDriver when the surface callback arrives after the camera was already
        // opened.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler and crop rectangle are set up only after openDriver succeeds, because
            // initCrop reads the camera resolution.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, DecodeThread.ALL_MODE);
            }
            initCrop();
        } catch (IOException ioe) {
            Log.d(TAG, ioe.toString());
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.d(TAG, "Unexpected error initializing camera " + e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Both the OK button and cancelling the dialog finish the activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.qrscanner_camera_error_msg));
        builder.setPositiveButton(getResources().getString(R.string.qrscanner_camera_error_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (holder == null) {
                Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
            }
            // The flag keeps a repeated surfaceCreated from opening the camera twice.
            if (!isHasSurface) {
                isHasSurface = true;
                initCamera(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the flag makes the next resume wait for a new surfaceCreated.
            isHasSurface = false;
            if (camera != null) {
                cameraManager.startPreview();
            }
        }
    };

    /**
     * Posts a restart_preview message to the decode handler after delayMS milliseconds. It does
     * nothing when not scanning.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * 初始化截取的矩形区域
     */
    private void initCrop() {
        // The resolution's y is used as the width and its x as the height, so the axes are swapped
        // relative to the Point. For example, Point(1920, 1080) gives cameraWidth 1080 and
        // cameraHeight 1920.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the window top. Subtracting the status bar height gives
        // the top offset that is scaled against the container below.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Reads the status_bar_height dimen id from com.android.internal.R$dimen by reflection and
     * converts it to pixels. Any failure returns 0.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isARView) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isARView) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops scanning and finishes the activity, and the event is consumed. Other
        // keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pressBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion events are reported as not handled.
        return false;
    }

    private void pressBack() {
        // Scanning stops before finish, so the camera is released without waiting for onPause.
        pauseScan();
        finish();
    }
}
