/*
 * Event object reporting a login, logout or authorization outcome, carrying its kind, its result
 * and optionally a login platform or a refresh flag. Each constructor sets type and result plus at
 * most one extra field. Any field it does not set keeps its default: platform null and isRefresh
 * false.
 */
package com.ms.smartsoundbox.music.qq.event;

import com.tencent.ai.tvs.env.ELoginPlatform;

public class EventQQLogin {
    public enum QQLogin{
        LOGIN_TYPE,
        LOGOUT_TYPE,
        DINGDANG_AUT_TYPE
    }

    public enum QQLoginResult{
        SUCCESS,
        FAILED,
        EXPIRE
    }

    public QQLogin type = null;
    public QQLoginResult result = null;
    public ELoginPlatform platform = null;
    public Boolean isRefresh = false;

    public EventQQLogin(QQLogin type,QQLoginResult result){
        this.type = type;
        this.result = result;
    }
    public EventQQLogin(QQLogin type,QQLoginResult result,ELoginPlatform platform){
         this.type=  type;
         this.result = result;
         this.platform = platform;
    }
    public EventQQLogin(QQLogin type, QQLoginResult result, boolean isRefresh){
        this.type=  type;
        this.result = result;
        this.isRefresh = isRefresh;
    }

}
