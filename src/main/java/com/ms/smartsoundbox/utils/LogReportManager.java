/*
 * Sends analytics events through an ExceptionReport client. getInstance lazily creates one
 * manager, taking the application context first so the constructor can build the report client.
 * Each public post method calls setPublic for a map of fields shared by every event of its
 * EventCode, adds its own fields, and hands the map to writeLogReport. Optional string fields are
 * added only when non-null and non-empty, while numeric fields are always written as decimal text.
 * EventCode supplies the full code plus the two halves sent as eventType and eventPos.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;

import androidx.annotation.IntRange;

import com.zalmevik.hitv.hicloud.util.ExceptionReport;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.constant.PublicValue;

import java.util.HashMap;

public class LogReportManager {

    public static final String TAG = LogReportManager.class.getSimpleName();

    private static LogReportManager mLogReportManager;
    private static ExceptionReport mLogReport;
    /**
     * Read by the constructor and by writeLogReport; while it is null, no report is sent.
     */
    private static Context mContext;

    /**
     * Private so instances come only from getInstance; if the context is still null here, the
     * client is left for writeLogReport to create on first use.
     */
    private LogReportManager() {
        if (mContext != null) {
            mLogReport = ExceptionReport.getExceptionReport(mContext, "YOUR_APP_KEY",
                    PublicValue.getInstance().getMobile_Device_Id());
        }
    }

    public static LogReportManager getInstance() {
        // Filled outside the lock and before construction, because the constructor builds the
        // report client only when a context exists.
        if (mContext == null) {
            mContext = SmartBoxApplication.getAppContext();
        }

        if (mLogReportManager == null) {
            // Double-checked: the second null test inside the lock stops two threads that both saw
            // null from creating two managers.
            synchronized (LogReportManager.class) {
                if (mLogReportManager == null) {
                    mLogReportManager = new LogReportManager();
                }
            }
        }
        return mLogReportManager;
    }

    /**
     * Drops the event silently when no context is known. Any exception from building the client or
     * sending is caught and printed, so callers never see a failure.
     */
    public void writeLogReport(HashMap<String, String> map) {
        try {
            if (mContext == null) {
                return;
            }

            if (mLogReport == null) {
                mLogReport = ExceptionReport.getExceptionReport(mContext, "YOUR_APP_KEY",
                        PublicValue.getInstance().getMobile_Device_Id());
            }

            mLogReport.reportInfo(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event carries these keys. eventcode is the full code, and eventType and eventPos are
     * its two halves: PLAY "202002" gives eventType "202" and eventPos "002". requesttime is the
     * current epoch time in milliseconds, as text.
     */
    private HashMap<String, String> setPublic(EventCode code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", PublicValue.getInstance().getMobile_Device_Id());
        map.put("appversionname", PublicValue.getInstance().getVersionName(SmartBoxApplication.getAppContext()));
        map.put("eventcode", code.getValue());
        map.put("version", "1.0");
        map.put("logstamp", "79");
        map.put("requesttime", System.currentTimeMillis() + "");
        map.put("eventPos", code.getEventPos());
        map.put("eventType", code.getEventType());

        return map;
    }

    /**
     * 手机APP应用启动日志
     */
    public void postAppStart() {
        Logger.d(TAG, "手机APP应用启动");
        writeLogReport(setPublic(EventCode.APP_START));
    }

    /**
     * 搜索内容点击日志
     */
    public void postSearchItemClick(String searchKey) {
        Logger.d(TAG, "搜索内容点击:   " + searchKey);
        HashMap<String, String> map = setPublic(EventCode.SEARCH_ITEM_CLICK);
        if (map != null) {
            // A null or empty key leaves searchkey out of the map rather than sending an empty
            // value.
            if (searchKey != null && !searchKey.isEmpty()) {
                map.put("searchkey", searchKey);
            }
        }
        writeLogReport(map);
    }

    /**
     * 播放日志
     */
    public void postPlay(String objectid, String objecttype) {

        Logger.d(TAG, " play " + objectid + " type: " + objecttype);

        HashMap<String, String> map = setPublic(EventCode.PLAY);
        if (map != null) {
            if (objectid != null && !objectid.isEmpty()) {
                map.put("objectid", objectid);
            }

            if (objecttype != null && !objecttype.isEmpty()) {
                map.put("objecttype", objecttype);
            }
        }
        writeLogReport(map);
    }

    /**
     * 广告点击日志
     */
    public void postADClick(String objectId) {
        Logger.d(TAG, "广告点击日志");
        HashMap<String, String> map = setPublic(EventCode.AD_CLICK);

        if (map != null) {
            if (objectId != null && !objectId.isEmpty()) {
                map.put("objectid", objectId);
            }
        }
        writeLogReport(map);
    }

    /**
     * 查看技能日志
     */
    public void postSkill(String objectid, String objecttype) {
        Logger.d(TAG, "查看技能日志:  " + objecttype);
        HashMap<String, String> map = setPublic(EventCode.SKILL);
        if (map != null) {
            if (objectid != null && !objectid.isEmpty()) {
                map.put("objectid", objectid);
            }

            if (objecttype != null && !objecttype.isEmpty()) {
                map.put("objecttype", objecttype);
            }
        }
        writeLogReport(map);
    }
    /*
    用户登录、退出日志
     */
    public void postLogin() {
        Logger.d(TAG, "登录成功");

        // Login and logout share EventCode.LOGIN and differ only in eventresult: "1" here, "0" in
        // postLogOut.
        HashMap<String , String> map= setPublic(EventCode.LOGIN);
        if (map != null) {
            map.put("eventresult", "1");
        }
        writeLogReport(map);
    }
    public void postLogOut() {
        Logger.d(TAG, "退出");

        HashMap<String , String> map= setPublic(EventCode.LOGIN);
        if (map != null) {
            map.put("eventresult", "0");
        }
        writeLogReport(map);
    }

    /**
     *  APP使用时长日志
     */
    public void postUseTime( long duration)  {
        Logger.d(TAG, "app 使用时长：" + duration);
        HashMap<String , String> map = setPublic(EventCode.APP_USE_TIME);
        if (map != null) {
            // The duration is written exactly as passed; its unit is whatever the caller measured.
            map.put("duration", duration+"");
        }
        writeLogReport(map);
    }

    /**
     * 配网相关
     */
    public void postMatchNetwork(@IntRange(from=0,to=1) int result, long duration, String wifiName, String sdeviceid) {
        // @IntRange is checked only by lint, so any int still reaches the map as decimal text
        // under eventresult.
        Logger.d(TAG, "配网信息：结果" + result + ",  耗时 " + duration +", "+ wifiName +", "+sdeviceid);

        HashMap<String , String> map = setPublic(EventCode.MATCH_NETWORK);
        if (map != null) {
            map.put("eventresult", result + "");
            map.put("duration", duration + "");
            if (wifiName != null && !wifiName.isEmpty()) {
                map.put("wifiname", wifiName);
            }

            if (sdeviceid != null && !sdeviceid.isEmpty()) {
                map.put("sdeviceid", sdeviceid);
            }
        }
        writeLogReport(map);
    }

    /**
     * 搜索结果点击日志
     */
    public void postSearchResultClick(String objectId, String objecttype) {
        Logger.d(TAG, "搜索结果点击:  " + objecttype);
        HashMap<String, String> map = setPublic(EventCode.SEARCH_RESULT_CLICK);
        if (map != null) {
            if (objectId != null && !objectId.isEmpty()) {
                map.put("objectid", objectId);
            }

            if (objecttype != null && !objecttype.isEmpty()) {
                map.put("objecttype", objecttype);
            }
        }
        writeLogReport(map);
    }

    /**
     * 习惯养成操作日志
     */
    public void postCustomOperate(String actionType) {
        Logger.d(TAG, "习惯养成操作");
        HashMap<String , String> map = setPublic(EventCode.CUSTOM_OPERATE);
        if (map != null) {
            if (actionType != null && !actionType.isEmpty()) {
                map.put("actiontype", actionType);
            }
        }
        writeLogReport(map);
    }

    /**
     * 导航栏点击日志
     */
    public void postNavigateClick(long navId, String navName) {
        Logger.d(TAG, "导航栏点击: " + navName);
        HashMap<String , String> map = setPublic(EventCode.NAVIGATE_CLICK);
        if (map != null) {
            // navId is always sent; the tab name goes under the eventresult key, not navname, so
            // receivers read it there.
            map.put("navid", navId + "");
            if (navName != null && !navName.isEmpty()) {
                map.put("eventresult", navName);
            }
        }
        writeLogReport(map);
    }

    /**
     * 侧边栏点击
     */
    public void postSiderBatClick(long navid, String navname, long channelid, String channelname) {
        Logger.d(TAG, "频道栏点击: " + navname + "/" + channelname);

        HashMap<String , String> map = setPublic(EventCode.SIDER_TAB_CLICK);
        if (map != null) {
            // Both ids are always sent, even when zero; names are added only when non-empty.
            map.put("navid", navid + "");
            map.put("channelid", channelid + "");

            if (navname != null && !navname.isEmpty()) {
                map.put("navname", navname);
            }
            if (channelname != null && !channelname.isEmpty()) {
                map.put("channelname", channelname);
            }
        }
        writeLogReport(map);
    }

    /**
     * 推荐位点击
     */
    public void postRecommendClick(long navid, String navname, long channelid, String channelname, int columnId, String columnname, long objectId, String objecttype) {
        Logger.d(TAG, "推荐位点击: " + navname + "/" + channelname + "/" + columnname + "/" + objecttype);

        HashMap<String , String> map = setPublic(EventCode.RECOMMEND_CLICK);
        if (map != null) {
            // All four numeric ids are always sent, and the four strings only when non-empty.
            map.put("navid", navid + "");
            map.put("channelid", channelid + "");
            map.put("columnid", columnId + "");
            map.put("objectid", objectId + "");

            if (objecttype != null && !objecttype.isEmpty()) {
                map.put("objecttype", objecttype);
            }

            if (navname != null && !navname.isEmpty()) {
                map.put("navname", navname);
            }

            if (channelname != null && !channelname.isEmpty()) {
                map.put("channelname", channelname);
            }

            if (columnname != null && !columnname.isEmpty()) {
                map.put("columnname", columnname);
            }
        }
        writeLogReport(map);
    }

    /**
     * 进入商城有关日志
     */
    public void postIntoShopping() {
        // Logs an empty message and sends only the common fields.
        Logger.d(TAG, "");
        writeLogReport(setPublic(EventCode.INTO_SHOPPING));
    }

    /**
     * Generic builder: adds each of eventresult, objectid, objecttype and searchkey only when its
     * argument is non-empty, then sends the map like the public methods do.
     */
    private void postLog(EventCode code, String searchKey, String objectId, String objectType, String eventResult) {
        HashMap<String, String> map = setPublic(code);
        if (map != null) {
            if (eventResult != null && !eventResult.isEmpty()) {
                map.put("eventresult", eventResult);
            }

            if (objectId != null && !objectId.isEmpty()) {
                map.put("objectid", objectId);
            }

            if (objectType != null && !objectType.isEmpty()) {
                map.put("objecttype", objectType);
            }

            if (searchKey != null && !searchKey.isEmpty()) {
                map.put("searchkey", searchKey);
            }
        }

        writeLogReport(map);
    }


    /**
     * Each constant holds a six-digit code string, which getEventType and getEventPos split at its
     * midpoint.
     */
    public enum EventCode {
        APP_USE_TIME("200001"),
        MATCH_NETWORK("201000"),
        APP_START("202000"),
        SEARCH_ITEM_CLICK("202001"),
        PLAY("202002"),
        AD_CLICK("202003"),
        SKILL("202004"),
        LOGIN("202005"),
        SEARCH_RESULT_CLICK("202006"),
        CUSTOM_OPERATE("203001"),
        NAVIGATE_CLICK("204000"),
        SIDER_TAB_CLICK("204001"),
        RECOMMEND_CLICK("204002"),
        INTO_SHOPPING("205000");

        private String code;

        EventCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return code;
        }

        public String getEventPos() {
            // For an odd length, length / 2 rounds down, so the second half gets the extra
            // character: "12345" gives type "12" and pos "345".
            int length = code.length();
            return code.substring(length / 2, length);
        }

        public String getEventType() {
            int length = code.length();
            return code.substring(0, length / 2);
        }
    }

}
