/*
 * Works out which web page a content screen should show and, for signed-in users, starts an
 * automatic self-upgrade check. setContextData must run before getNetData, which reads the stored
 * context, app type, URL and flags inside a background task from TaskServiceUtil. Results go back
 * through a Handler bound to the thread that built the presenter. loadWebUrl picks the given URL
 * or the app-type default, adds the token and, for a given URL, a signature, then passes the
 * result to the view. setPlayVideoId is a separate path that looks up a download task by video id
 * for the player.
 */
package com.zalmevik.hiphone.webappbase.content;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.mvp.BasePresenter;
import com.zalmevik.hiphone.webappbase.util.BaseApiImpl;
import com.zalmevik.hiphone.webappbase.util.HttpUtil;
import com.zalmevik.hiphone.webappbase.util.TaskServiceUtil;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.upgrade.SelfUpgrader;
import com.zalmevik.upgrade.UpgradeEventHandler;

public class ContentPresenter extends BasePresenter<ContentContract.View> implements ContentContract.Presenter {

    /**
     * Built with the constructing thread's looper, so the presenter must be created on a thread
     * that has one; the view update and the upgrade call run on that thread.
     */
    private final Handler mHanlder = new Handler();
    private Context mContext;
    private AppTypeEnum mAppType;
    private String mScanWebUrl;
    private boolean mIsScanPage;
    private boolean mIsDetail;

    public ContentPresenter(ContentContract.View view) {
        super(view);
    }

    @Override
    public void setContextData(Context context, AppTypeEnum appType,String url,Boolean isScanQRPage,boolean isDetail) {
        mContext = context;
        mAppType = appType;
        mScanWebUrl =url;
        mIsScanPage = isScanQRPage;
        mIsDetail = isDetail;
    }

    @Override
    public void detachView() {
        super.detachView();
        mContext = null;
        if(mHanlder != null){
            // Clearing the queue stops a pending setWebUrl or upgrade runnable from running after
            // the view is gone.
            mHanlder.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void getNetData() {
        TaskServiceUtil.getInstance().doBackTask(new Runnable() {
            @Override
            public void run() {
                // Stays empty when there is no sign-on info; an empty token skips the upgrade
                // check, but a page is still loaded.
                String token = "";
                if (BaseAppManage.getInstance().getSignOnInfo() != null) {
                    token = BaseAppManage.getInstance().getSignOnInfo().getToken();
                }
                if (!TextUtils.isEmpty(token)) {
                    // Share-app builds and QR scan pages never run the automatic upgrade.
                    if (!UtilTools.isShareApp(mContext) && !mIsScanPage) {
                        checkUpdateAuto(token, BaseApiImpl.getAppIcon(), BaseApiImpl.getAppNameRes());
                    }
                }

                // SEARCH pages have no default URL, so they load only the URL they were given.
                if (mAppType != AppTypeEnum.SEARCH || !TextUtils.isEmpty(mScanWebUrl)) {
                    loadWebUrl(token);
                }
            }
        });
    }

    private void loadWebUrl(String token) {
        String url;
        if(mIsScanPage && !TextUtils.isEmpty(mScanWebUrl)){

            Uri.Builder builder = Uri.parse(mScanWebUrl).buildUpon();

            builder.appendQueryParameter("from", "qrcode")
                .appendQueryParameter("jhkScanQrcode", String.valueOf(1));
            url = builder.toString();
        }else if(!mIsScanPage && !TextUtils.isEmpty(mScanWebUrl)){
            Uri.Builder builder = Uri.parse(mScanWebUrl).buildUpon();
            url = builder.toString();
        }else {
            url = BaseApiImpl.getWebUrl(mAppType);
        }
        String newWebUrl = UtilTools.getBuildUrl(mContext, url, token);

        // Only URLs passed in by the caller are signed; the app-type default is used unsigned.
        if (!TextUtils.isEmpty(mScanWebUrl)) {
            newWebUrl = HttpUtil.getSignUrl(newWebUrl);
        }

        // Detail pages drop the token and signature and load the given URL exactly as passed, even
        // on a scan page.
        if(mIsDetail && !TextUtils.isEmpty(mScanWebUrl)){
            newWebUrl = mScanWebUrl;
        }

        final String finalUrl = newWebUrl;
        // The view is checked before posting, and detachView clears the handler queue, so a
        // runnable still waiting at detach time is removed.
        if (isViewAttached()) {
            mHanlder.post(new Runnable() {
                @Override
                public void run() {
                    getView().setWebUrl(finalUrl);
                }
            });
        }
    }

    private void checkUpdateAuto(final String token, final int appIcon, final int appName) {
        Log.d("checkUpdateAuto", " appName :" + appName);
        mHanlder.post(new Runnable() {
            @Override
            public void run() {
                // finishApp exits the app through UtilTools. The strategy callback stores 0 when
                // updateFlag is 0 and 1 for any other value, so 2 stores 1.
                SelfUpgrader.upgrade(mContext, token, 0, appIcon, appName, "", new UpgradeEventHandler() {

                    @Override
                    protected void finishApp() {
                        UtilTools.exit(mContext);
                    }

                    @Override
                    protected void handleLoadStrategySuccess(int targetVersion, int updateFlag) {
                        HiLog.d("handleLoadStrategySuccess(int targetVersion = " + targetVersion + ", int updateFlag = "
                            + updateFlag + ")");
                        if (updateFlag == 0) {
                            BaseAppManage.getInstance().setHavaUpdate(0);
                        } else {
                            BaseAppManage.getInstance().setHavaUpdate(1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread and does nothing when no task matches the id or the view is not
     * attached.
     */
    public void setPlayVideoId(String videoId) {
        DownloadTask downloadTask = DownloadVideoUtil.findDownloadByVideoId(videoId);
        if (downloadTask != null && isViewAttached()) {
            getView().setDownloadTask(downloadTask);
        }
    }
}
