/*
 * Opens an external companion app by package name when it is installed, or else asks the user in a
 * dialog whether to open its download page. It keeps the Activity passed to the public
 * constructor, which the launch intents and the dialog both use; the dialog casts it back to
 * Activity.
 */
package com.ms.smartsoundbox.smarthome;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.ms.smartsoundbox.widget.Dialog;

public class HXJUtils {
    Context mContext;
    /**
     * Leaves mContext null; outside callers can only use the Activity constructor.
     */
    private HXJUtils(){

    }
    public HXJUtils(Activity context){
        mContext=context;
    }


    public void gotoHXJApp(){
        // checkPackInfo returns null for a missing package, which decides between launching the
        // app and prompting.
        PackageInfo info=checkPackInfo("com.hismart.easylink");
        if(info!=null){
            startHXJAPP(mContext.getPackageManager().getLaunchIntentForPackage("com.hismart.easylink"));
        }else {
           new Dialog.Builder2((Activity) mContext)
                   .setBlackText("未检测到慧享家应用，添加智能家居设备控制需要安装慧享家应用，是否跳转到下载页面进行下载？")
                   .setButtonRight("去下载", new Dialog.ClickListener() {
                       @Override
                       public void onClick(View v) {
                           gotoDownloadUrl();
                       }
                   })
                   .setCanceledOnTouchOutside(false)
                   .setSize(840, 0)
                   .show();
        }

    }
    /**
     * A plain VIEW intent, so whichever app on the device handles web links opens the download
     * page.
     */
    private void gotoDownloadUrl(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.hismart.easylink");
        intent.setData(content_url);
        mContext.startActivity(intent);
    }
    private void startHXJAPP(String strPackageName,String strClassName){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(strPackageName, strClassName);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mContext.startActivity(intent);
    }
    private void startHXJAPP(Intent intent){
        // NEW_TASK runs the external app in its own task, and RESET_TASK_IF_NEEDED brings that
        // task back to its launch state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mContext.startActivity(intent);
    }
    /**
     * A NameNotFoundException is caught and logged, so a missing app yields null instead of an
     * exception.
     */
    private PackageInfo checkPackInfo(String packName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
