package com.zalmevik.hiphone.webappbase.htttp;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.util.UtilTools;

/** Urls of the content server's HTTPS interfaces. */
public class HttpDataUtil {
    private static final String HOST = "https://edu.service.example";

    /** Query of whether downloaded media may still be downloaded; callers append "&media_ids=". */
    public static String getQueryUrl() {
        String token = BaseAppManage.getInstance().getSignOnInfo() == null ? "" : BaseAppManage.getInstance().getSignOnInfo().getToken();
        return HOST + "/api/download/query?deviceId=" + UtilTools.getDeviceId() + "&token=" + token;
    }
}
