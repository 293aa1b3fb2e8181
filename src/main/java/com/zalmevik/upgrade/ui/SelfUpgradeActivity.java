/*
 * Shows the self-upgrade dialog and moves its layout through the upgrade stages: offer, download
 * progress, download failure with retry, and install. A static gate that only launch() opens, and
 * that onCreate closes again, makes any other start of this screen finish at once. The live screen
 * is kept in sInstance, and static update methods called from outside change its views through it,
 * doing nothing while it is null. Button taps send download or install messages to
 * SelfUpgradeService and report codes through Global.notify. Global supplies the target version,
 * size, description, update flag and upgrade stage that pick each layout.
 */
package com.zalmevik.upgrade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalmevik.upgrade.Global;
import com.zalmevik.upgrade.R;
import com.zalmevik.upgrade.SelfUpgradeService;
import com.zalmevik.upgrade.util.IgnoreList;
import com.zalmevik.upgrade.util.SUSLog;

public class SelfUpgradeActivity extends Activity {

    private static final String TAG = SelfUpgradeActivity.class.getSimpleName() + "Tag";

    TextView mTitle;

    /**
     * Rocket image, whose drawable is chosen by the host package name in onCreate.
     */
    RoundImageView mRoundImg;

    TextView mVersionName;

    TextView mApkSize;

    TextView mAppIntroduce;

    ProgressBar mProgressBar;

    TextView mDownloadPercentage;

    TextView mUpgradeStatus;

    TextView mForceText;

    Button mPositiveBtn;

    Button mNegativeBtn;

    /**
     * Detail area that showDownloadApkFail hides, so only the retry button is left.
     */
    LinearLayout mAreaLin;

    Resources mRes;

    /**
     * Set in onCreate only after the gate passes, and cleared in onDestroy only by that same
     * instance; every static updater reaches the views through it.
     */
    private static SelfUpgradeActivity sInstance;

    /**
     * Starts true: launch sets it false and onCreate sets it back to true under the class lock, so
     * each launch lets one onCreate through and a later start without a new launch is refused.
     */
    private static boolean sDisableSelfUpgradeActivity = true;

    /**
     * Created in onCreate and nulled in onDestroy; any message sent to it, whatever its contents,
     * broadcasts "exitaction" and finishes this screen.
     */
    public static Handler mHandler;

    /**
     * NEW_TASK lets a non-activity context such as a service start the screen; the gate is opened
     * before startActivity so the onCreate it triggers is let through.
     */
    public static void launch(Context context) {
        SUSLog.d(TAG, "launch(Context context = " + context + ")");

        Intent intent = new Intent(context, SelfUpgradeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sDisableSelfUpgradeActivity = false;
        context.startActivity(intent);
    }

    private void initFinishUIHandler() {
        //如果取消的是升级框主动取消的，就调用这个mHandler结束自升级app
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SUSLog.d(TAG, " finish app by choose upgrade");
                // The broadcast goes out before finish, so it is sent even though the screen is
                // closing.
                Intent i = new Intent("exitaction");
                SelfUpgradeActivity.this.sendBroadcast(i);
                SelfUpgradeActivity.this.finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            SUSLog.d(TAG, "onCreate(Bundle savedInstanceState = " + savedInstanceState + ")");
            // Taps outside the dialog do nothing, so it closes only through its buttons, the back
            // key or code.
            this.setFinishOnTouchOutside(false);
            // Check and reset run under the class lock so two racing starts after one launch
            // cannot both pass.
            synchronized (SelfUpgradeActivity.class) {
                if (sDisableSelfUpgradeActivity) {
                    SUSLog.d(TAG, "refuse startActivity outside of SelfUpgradeActivity");
                    finish();
                    return;
                }
                sDisableSelfUpgradeActivity = true;
            }
            // Assigned after the gate, so a refused instance never becomes the target of the
            // static updaters.
            sInstance = this;
            setContentView(R.layout.self_upgrade_layout3);

            mRes = getResources();

            mTitle = (TextView) findViewById(R.id.title);
            mRoundImg = (RoundImageView) findViewById(R.id.roundimg);
            mVersionName = (TextView) findViewById(R.id.version_name);
            mApkSize = (TextView) findViewById(R.id.apk_size);
            mAppIntroduce = (TextView) findViewById(R.id.version_introduce);
            mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
            mDownloadPercentage = (TextView) findViewById(R.id.download_percentage);
            mForceText = (TextView) findViewById(R.id.force_text);
            mPositiveBtn = (Button) findViewById(R.id.positive_btn);
            mNegativeBtn = (Button) findViewById(R.id.negative_btn);

            mAreaLin = (LinearLayout) findViewById(R.id.area_detail_info);
            // The two listed package names get the red theme for image, negative-button text and
            // progress bar; every other host package gets blue.
            if("com.zalmevik.ms.fly2tv".equals(getPackageName()) || "com.ms.smartsoundbox".equals(getPackageName())){
                mRoundImg.setImageResource(R.drawable.rocket_bg_red);
                mNegativeBtn.setTextColor(getResources().getColor(R.color.text_red));
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(this,R.drawable.progressbar_style_red));
            } else {
                mRoundImg.setImageResource(R.drawable.rocket_bg_blue);
                mNegativeBtn.setTextColor(getResources().getColor(R.color.text_blue));
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(this,R.drawable.progressbar_style_blue));
            }
            mVersionName.setText(getString(R.string.version_name, Global.getTargetVerName()));
            // Divides the byte count by 1024 * 1024 to pass megabytes to the apk_size_mb format.
            mApkSize.setText(getString(R.string.apk_size_mb,
                    Global.getApkSize() / (1024 * 1024)));

            String versionIntroduce = Global.getTargetVerDescribe();
            // With an empty or null description the view keeps its layout visibility; only a
            // non-empty one is made visible and filled.
            if (TextUtils.isEmpty(versionIntroduce)) {
                SUSLog.d(TAG, "introduce is empty");
            } else {
                mAppIntroduce.setVisibility(View.VISIBLE);
                mAppIntroduce.setText(getString(R.string.version_introduce, versionIntroduce));
            }

            // Flag 2 hides the negative button and resizes the positive one with fixed width and
            // margin dimensions; any other flag value takes the else branch and shows both.
            if (2 ==Global.getUpdateFlag()) {
                //强制升级
                mForceText.setVisibility(View.VISIBLE);
                mForceText.setText(R.string.force_upgrade_reminder);
                mNegativeBtn.setVisibility(View.GONE);
                mPositiveBtn.setVisibility(View.VISIBLE);
                // The cast assumes the button's parent is a LinearLayout; the same width and
                // margin are set again in showDownloadApkFail and initInstallReminder.
                LinearLayout.LayoutParams positiveBtnParam = (LinearLayout.LayoutParams) mPositiveBtn.getLayoutParams();
                positiveBtnParam.width = getResources().getDimensionPixelOffset(R.dimen.webdemen_231);
                positiveBtnParam.leftMargin = getResources().getDimensionPixelOffset(R.dimen.webdemen_28);
                mPositiveBtn.setLayoutParams(positiveBtnParam);
            } else {
                //拱用户选择 -- 询问酱紫
                mForceText.setVisibility(View.VISIBLE);
                mForceText.setText(R.string.force_upgrade_reminder_2);
                mNegativeBtn.setVisibility(View.VISIBLE);
            }
            // Built last, so an exception above finishes the screen before mHandler is set.
            initFinishUIHandler();
        } catch (Exception e) {
            SUSLog.d(TAG, "onCreate exception");
            e.printStackTrace();
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            SUSLog.d(TAG, "onStart()");
            // onStart runs again each time the screen returns to the foreground, so STAGE_DOWNLOADED
            // rebuilds the install button and STAGE_OFFERED re-binds the upgrade buttons. Other stages
            // leave the layout from onCreate as it is.
            switch (Global.getUpgradeStage()) {
                case Global.STAGE_DOWNLOADED:
                    // apk was downloaded, show install reminder
                    initInstallReminder();
                    break;
                case Global.STAGE_OFFERED:
                    //update requirements like activity has not begin downloaded
                    initUpgradeReminder();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SUSLog.d(TAG, "onStart exception");
            e.printStackTrace();
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SUSLog.d(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SUSLog.d(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SUSLog.d(TAG, "onStop()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SUSLog.d(TAG, "onRestart()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SUSLog.d(TAG, "outState = " + outState);
    }

    @Override
    protected void onDestroy() {
        try {
            SUSLog.d(TAG, "onDestroy()");
            // When this is the live instance, clearing both statics makes every static updater and
            // any sender of mHandler no-ops once it is gone. super.onDestroy sits outside the try,
            // so it runs even if logging throws.
            if (sInstance == this) {
                sInstance = null;
                mHandler = null;
            }
        } catch (Exception e) {
            SUSLog.d(TAG, "onDestroy exception");
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            SUSLog.d(TAG, "onBackPressed()");
            // With flag 1, back counts as an ignore: it records the rule and version like the
            // ignore button, then finishes and skips super. With flag 2, it reports 10 if the
            // package was already downloaded (STAGE_DOWNLOADED) and 17 otherwise, then lets super close
            // the screen.
            if (1 == Global.getUpdateFlag()) {
                SUSLog.d(TAG, "User ignore");
                Global.notify(17);
                // Add rule to ignore list, so that SUS will not trigger for
                // the specific version.
                SUSLog.d(TAG, "record user's ignore times");
                IgnoreList.record(Global.getRuleId(), Global.getTargetVerCode());
                finish();
                return;
            } else if (2 == Global.getUpdateFlag()) {
                if (Global.STAGE_DOWNLOADED == Global.getUpgradeStage()) {
                    SUSLog.d(TAG, "user cancel after system install UI was started or install fail");
                    Global.notify(10);
                } else {
                    SUSLog.d(TAG, "user cancel before system install UI was started");
                    Global.notify(17);
                }
            }
            // 当取消安装时，不finishActivity，直接调用super执行默认操作
            super.onBackPressed();
        } catch (Exception e) {
            // Reached if notify, record or super throws; nothing here finishes the screen in that
            // case.
            SUSLog.d(TAG, "onBackPressed exception");
            e.printStackTrace();
        }
    }

    /**
     * Called from onStart at STAGE_OFFERED, so listeners are set again on each return to the
     * foreground; setOnClickListener replaces the earlier listener rather than adding one.
     */
    private void initUpgradeReminder() {
        SUSLog.d(TAG, "initUpgradeReminder()");
        Global.getApkStoragePath();

        mTitle.setText(R.string.new_version_reminder);
        //同意
        mPositiveBtn.setText(R.string.upgrade2);
        mPositiveBtn.setVisibility(View.VISIBLE);

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    SUSLog.d(TAG, "User confirm download");
                    //done user confirm signal to notify start download
                    Global.notify(16);

                    // The download itself is requested from the service by message; this screen
                    // only sends the request.
                    SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.MSG_DOWNLOAD);

                    // Flag 1 closes the dialog once the download is requested; flag 2 keeps it
                    // open and makes the button INVISIBLE, which keeps its space and stops further
                    // taps.
                    if (1 == Global.getUpdateFlag()) {
                        finish();
                    } else if (2 == Global.getUpdateFlag()) {
                        mPositiveBtn.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    SUSLog.d(TAG, "PositiveButton exception");
                    e.printStackTrace();
                }
            }
        });

        // The ignore action is wired only for flag 1; for other flags the negative button keeps
        // the state onCreate gave it.
        if (1 == Global.getUpdateFlag()) {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(R.string.ignore);
            // only non-force upgrade need negative button
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        SUSLog.d(TAG, "User ignore");
                        // done user ignore signal to tell up layer to reset status
                        Global.notify(17);
                        // Add rule to ignore list, so that SUS will not trigger for
                        // the specific version.
                        SUSLog.d(TAG, "record user's ignore times");
                        // Records the same rule and version pair as the back key does for flag 1,
                        // so both paths lead to the same ignore-list entry.
                        IgnoreList.record(Global.getRuleId(), Global.getTargetVerCode());
                        finish();
                    } catch (Exception e) {
                        SUSLog.d(TAG, "NegativeButton exception");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Resolves the string resource through the live instance first; with no instance the call does
     * nothing.
     */
    public static void showDownloadBegin(int upgradeStatusId) {
        if (sInstance != null) {
            showDownloadBegin(sInstance.getString(upgradeStatusId));
        }
    }

    /**
     * Puts the dialog in progress mode: bar and percentage shown, reminder text and both buttons
     * gone.
     */
    public static void showDownloadBegin(String upgradeStatus) {
        SUSLog.d(TAG, "showDownloadBegin(String upgradeStatus = " + upgradeStatus + ")");
        if (sInstance != null) {
            sInstance.mProgressBar.setVisibility(View.VISIBLE);
            sInstance.mDownloadPercentage.setVisibility(View.VISIBLE);
            sInstance.mForceText.setVisibility(View.GONE);
            sInstance.mNegativeBtn.setVisibility(View.GONE);
            sInstance.mPositiveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The value goes straight to the bar and into the current_progress string, so it should lie
     * within the bar's max (100 unless the layout sets another); for example 42 fills the bar to
     * 42 and is formatted into the percentage text.
     */
    public static void updateDownloadProgress(int progress) {
        SUSLog.d(TAG, "updateDownloadProgress(int progress = " + progress + ")");
        if (sInstance != null) {
            sInstance.mProgressBar.setProgress(progress);
            sInstance.mDownloadPercentage.setText(sInstance.getString(
                    R.string.current_progress, progress));
        }
    }


    public static void showDownloadSuccess() {
        SUSLog.d(TAG, "showDownloadSuccess()");
    }


    /**
     * Leaves a single retry button: negative button and detail area hidden, positive button
     * resized like the forced layout and given a listener that replaces the earlier one.
     */
    public static void showDownloadApkFail() {
        SUSLog.d(TAG, "showDownloadApkFail()");
        if (sInstance != null) {
            sInstance.mNegativeBtn.setVisibility(View.GONE);
            sInstance.mPositiveBtn.setVisibility(View.VISIBLE);
            sInstance.mAreaLin.setVisibility(View.GONE);
            LinearLayout.LayoutParams positiveBtnParam = (LinearLayout.LayoutParams) sInstance.mPositiveBtn.getLayoutParams();
            positiveBtnParam.width = sInstance.getResources().getDimensionPixelOffset(R.dimen.webdemen_231);
            positiveBtnParam.leftMargin = sInstance.getResources().getDimensionPixelOffset(R.dimen.webdemen_28);
            sInstance.mPositiveBtn.setLayoutParams(positiveBtnParam);
            sInstance.mPositiveBtn.setText(R.string.retry); // show retry after download exception
            sInstance.mPositiveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SUSLog.d(TAG, "download retry");

                    // Retry reuses MSG_DOWNLOAD, the same one the first download confirmation sends.
                    SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.MSG_DOWNLOAD);

                    sInstance.mPositiveBtn.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * reset reminder status and show that user can start install
     */
    public static void initInstallReminder() {
        SUSLog.d(TAG, "initInstallReminder()");
        // Acts only with a live instance and flag 1 or 2; it is called from onStart at
        // STAGE_DOWNLOADED and, being public and static, may also be called from outside.
        if (sInstance != null
                && (2 == Global.getUpdateFlag() || 1 == Global.getUpdateFlag())) {
            sInstance.mProgressBar.setVisibility(View.GONE);
            sInstance.mDownloadPercentage.setVisibility(View.GONE);
            sInstance.mNegativeBtn.setVisibility(View.GONE);

            sInstance.mPositiveBtn.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams positiveBtnParam = (LinearLayout.LayoutParams) sInstance.mPositiveBtn.getLayoutParams();
            positiveBtnParam.width = sInstance.getResources().getDimensionPixelOffset(R.dimen.webdemen_231);
            positiveBtnParam.leftMargin = sInstance.getResources().getDimensionPixelOffset(R.dimen.webdemen_28);
            sInstance.mPositiveBtn.setLayoutParams(positiveBtnParam);
            sInstance.mPositiveBtn.setText(R.string.install_begin);
            // The button stays visible after a tap, so MSG_INSTALL can be sent again if the
            // install does not finish.
            sInstance.mPositiveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        SUSLog.d(TAG, "user choose upgrade");

                        // ready to install, start system install UI
                        SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.MSG_INSTALL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}
