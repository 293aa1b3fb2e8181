/*
 * Static accessors for app identity: icon, label, name string resource, default web URL for each
 * app type, startup background and ad logo. Each one reads the global BaseAppManage application or
 * the getiBaseApi provider and swallows any exception. On failure it returns 0, "" or null, so
 * callers must handle those values.
 */
package com.zalmevik.hiphone.webappbase.util;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;

public class BaseApiImpl {
    public static int getAppIcon() {
        // 0 is the "no resource" id, returned when the application is not yet set.
        int appIcon = 0;
        try {
            appIcon = BaseAppManage.application.getApplicationInfo().icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    public static String getAppName() {
        String appName = "";
        try {
            // loadLabel returns the manifest label and falls back to the package name when no
            // label is set.
            appName = BaseAppManage.application.getApplicationInfo()
                    .loadLabel(BaseAppManage.application.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static int getAppNameRes() {
        int appName = 0;
        try {
            // The share-app check comes first; a share build of any app type gets vod_share_name.
            if (UtilTools.isShareApp(BaseAppManage.application)) {
                appName = R.string.vod_share_name;
            } else {
                // A type with no case here leaves 0. A null type makes the switch throw, which is
                // caught, so 0 is returned.
                switch (BaseAppManage.appManage.getiBaseApi().getAppType()) {
                    case SEARCH:
                        appName = R.string.vod_search_name;
                        break;
                    case SHOP:
                        appName = R.string.vod_shop_name;
                        break;
                    case VOD:
                        appName = R.string.vod_name;
                        break;
                    case EDU:
                        appName = R.string.vod_edu_name;
                        break;
                    case SMARTJU:
                        appName = R.string.vod_smart_ju_name;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getWebUrl(AppTypeEnum appTypeEnum) {
        String webUrl ="";
        try {
            // A null appTypeEnum throws inside the switch and gives "". Types with no case here,
            // such as SEARCH, also give "".
            switch (appTypeEnum) {
                case SHOP:
                    webUrl = BaseAppManage.application.getString(R.string.default_url_shop);
                    break;
                case VOD:
                    webUrl = BaseAppManage.application.getString(R.string.default_url_vod);
                    break;
                case EDU:
                    webUrl = BaseAppManage.application.getString(R.string.default_url_edu);
                    break;
                case SMARTJU:
                    webUrl = BaseAppManage.application.getString(R.string.default_url_smart_ju);
                    break;
                case ACCOUNT_LOGINED:
                    webUrl = BaseAppManage.application.getString(R.string.default_url_logined);
                    break;
                case ACCOUNT_ANONYMOUS:
                    webUrl = BaseAppManage.application.getString(R.string.default_url_anonymous);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webUrl;
    }

    public static AppTypeEnum getAppType() {
        try {
            // Returns null when the provider is not available and the call throws.
            return BaseAppManage.appManage.getiBaseApi().getAppType();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    

    public static int getAppStartUpBg() {
        int appStartUpBg = 0;
        try {
            // Any failure of the provider call returns 0 instead of a resource id.
            appStartUpBg = BaseAppManage.appManage.getiBaseApi().getAppStartUpBg();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appStartUpBg;
    }

    public static int getAppLogoForAd() {
        int appLogoForAd = 0;
        try {
            appLogoForAd = BaseAppManage.appManage.getiBaseApi().getAppLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLogoForAd;
    }
}
