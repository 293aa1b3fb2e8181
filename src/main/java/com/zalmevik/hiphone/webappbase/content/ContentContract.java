/*
 * Contract between the content screen and its presenter: the presenter is configured with
 * setContextData, loads through getNetData, and answers the view with either a page URL or a
 * download task to play.
 */
package com.zalmevik.hiphone.webappbase.content;

import android.content.Context;

import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hitv.download.bean.DownloadTask;

public interface ContentContract {

    interface View {

        void setWebUrl(String url);

        void setDownloadTask(DownloadTask downloadTask);

    }

    interface Presenter {

        void setContextData(Context context,AppTypeEnum appType,String url,Boolean isScanQRPage,boolean isDetail);
        void getNetData();

    }
}
