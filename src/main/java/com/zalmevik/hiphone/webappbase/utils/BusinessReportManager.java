/*
 * Sends usage reports to JavaScript in a CustomWebView by loading javascript: URLs. The play-event
 * methods build one string from an event-code pair, global flags from BaseAppManage, their own
 * arguments, and network and skip-header values from UtilTools, with "','" between the pieces.
 * loadUrl then passes that string as the arguments of jsApi4Native.reportPlayActionLog. Each load
 * is posted to a main-looper Handler, so reports can start on any thread while the WebView is used
 * only on the main thread.
 */
package com.zalmevik.hiphone.webappbase.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;

import org.json.JSONObject;

public class BusinessReportManager {
    private static final String TAG = "BusinessReportManager";
    /**
     * Closes one single-quoted string and opens the next, so "210000','220000" inside
     * reportPlayActionLog('...') becomes the two arguments '210000' and '220000'.
     */
    private static final String COMMA = "','";
    static private BusinessReportManager sManager;
    private Context mContext;
    public static class EventCode {
        public static final String CODE_DETAIL =  "210000";
        public static final String CODE_VIDEO_START = "220000";
        public static final String CODE_VIDEO_COMPLETE = "220001";
        public static final String CODE_PUSH_TV = "220002";
        public static final String CODE_VIDEO_PAUSE = "220003";

        public static final String CODE_DOWNLOAD = "222001";
        public static final String CODE_DOWNLOAD_BEGIN = "222002";
        public static final String CODE_DOWNLOAD_END = "222003";
    }


    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private BusinessReportManager(Context context) {
        this.mContext = context;
    }

    /**
     * Created on the first call with that call's Context; later calls return the same object and
     * ignore their Context argument.
     */
    public static BusinessReportManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new BusinessReportManager(context);
        }
        return sManager;
    }

    /**
     * Eleven arguments in order: detail code, event code, auto-play, free-time, media id,
     * duration, current time, play mode, file-play, network type, skip-header type. Only mediaId
     * passes through escapeJsString.
     */
    public void reportPlayStartActionLog(CustomWebView webView, String mediaId, int duration, int currentTime, int playMode) {
        StringBuilder sb = new StringBuilder();
        sb.append(EventCode.CODE_DETAIL);
        sb.append(COMMA);
        sb.append(EventCode.CODE_VIDEO_START);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsAutoPlay());
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFreeTime());
        sb.append(COMMA);
        sb.append(escapeJsString(mediaId));
        sb.append(COMMA);
        sb.append(duration);
        sb.append(COMMA);
        sb.append(currentTime);
        sb.append(COMMA);
        sb.append(playMode);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFilePlay());
        sb.append(COMMA);
        sb.append(UtilTools.getNetWorkType(mContext));
        sb.append(COMMA);
        sb.append(UtilTools.getSkipHeaderType(mContext));
        loadUrl(webView, sb.toString());
    }

    /**
     * Same eleven-field layout as the start report, with the complete event code.
     */
    public void reportPlayCompleteActionLog(CustomWebView webView, String mediaId, int duration, int currentTime, int playMode) {
        StringBuilder sb = new StringBuilder();
        sb.append(EventCode.CODE_DETAIL);
        sb.append(COMMA);
        sb.append(EventCode.CODE_VIDEO_COMPLETE);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsAutoPlay());
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFreeTime());
        sb.append(COMMA);
        sb.append(escapeJsString(mediaId));
        sb.append(COMMA);
        sb.append(duration);
        sb.append(COMMA);
        sb.append(currentTime);
        sb.append(COMMA);
        sb.append(playMode);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFilePlay());
        sb.append(COMMA);
        sb.append(UtilTools.getNetWorkType(mContext));
        sb.append(COMMA);
        sb.append(UtilTools.getSkipHeaderType(mContext));
        loadUrl(webView, sb.toString());
    }

    /**
     * Seven fields only: it stops after currentTime, with no play mode, file-play, network or
     * skip-header values.
     */
    public void reportPushToTvActionLog(CustomWebView webView, String mediaId, int duration, int currentTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(EventCode.CODE_DETAIL);
        sb.append(COMMA);
        sb.append(EventCode.CODE_PUSH_TV);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsAutoPlay());
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFreeTime());
        sb.append(COMMA);
        sb.append(escapeJsString(mediaId));
        sb.append(COMMA);
        sb.append(duration);
        sb.append(COMMA);
        sb.append(currentTime);
        loadUrl(webView, sb.toString());
    }

    /**
     * Same eleven-field layout as the start report, with the pause event code.
     */
    public void reportVideoPlayPauseActionLog(CustomWebView webView, String mediaId, int duration, int currentTime, int playMode) {
        StringBuilder sb = new StringBuilder();
        sb.append(EventCode.CODE_DETAIL);
        sb.append(COMMA);
        sb.append(EventCode.CODE_VIDEO_PAUSE);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsAutoPlay());
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFreeTime());
        sb.append(COMMA);
        sb.append(escapeJsString(mediaId));
        sb.append(COMMA);
        sb.append(duration);
        sb.append(COMMA);
        sb.append(currentTime);
        sb.append(COMMA);
        sb.append(playMode);
        sb.append(COMMA);
        sb.append(BaseAppManage.getInstance().getIsFilePlay());
        sb.append(COMMA);
        sb.append(UtilTools.getNetWorkType(mContext));
        sb.append(COMMA);
        sb.append(UtilTools.getSkipHeaderType(mContext));
        loadUrl(webView, sb.toString());
    }

    public void logReport(final CustomWebView webView, JSONObject report) {
        Log.d(TAG, "reportDownloadStartLog:" + report.toString());
        // already a complete script, so it is not wrapped in reportPlayActionLog
        final String url = "javascript:jsApi4Native.logReport('"+escapeJsString(report.toString())+"')";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private void loadUrl(final CustomWebView webView, final String urlString) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // urlString is inserted here without escaping, so callers must already have
                // escaped free text and put COMMA between fields.
                String url = "javascript:jsApi4Native.reportPlayActionLog('" + urlString + "')";
                Log.d(TAG, "loadUrl:" + url);
                webView.loadUrl(url);
            }
        });
    }

}
