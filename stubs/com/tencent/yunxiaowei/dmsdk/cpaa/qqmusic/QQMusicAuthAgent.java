// Stand-in for com.tencent.yunxiaowei.dmsdk.cpaa.qqmusic.QQMusicAuthAgent (Tencent DingDang SDK): the QQ Music app
// link used to authorise QQ Music; it keeps the app's settings.
package com.tencent.yunxiaowei.dmsdk.cpaa.qqmusic;

import android.content.Context;

public class QQMusicAuthAgent {
    private final Context context;
    private final String appId;
    private final String privateKey;
    private final String callbackScheme;
    private final String downloadUrl;

    public QQMusicAuthAgent(Context context, String appId, String privateKey, String callbackScheme, String downloadUrl) {
        this.context = context;
        this.appId = appId;
        this.privateKey = privateKey;
        this.callbackScheme = callbackScheme;
        this.downloadUrl = downloadUrl;
    }
}
