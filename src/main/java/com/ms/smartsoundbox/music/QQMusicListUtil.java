/*
 * Looks up playback details for song ids by adding request fields to the map from
 * HiCloudSDKWrapper.setPublic(), sending it through the shared VoiceBoxApiService and parsing the
 * JSON reply with Gson. The single-id lookup returns only the extended info of one track. The list
 * lookup pairs each returned entry with its requested id as a QQMergeInfo, and on success it also
 * replaces the static list that getMusicList() hands out. The service is stored by the private
 * constructor, so both lookups expect getInstance() to have run first.
 */
package com.ms.smartsoundbox.music;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmct.cloud.sdk.service.VoiceBoxApiService;
import com.ms.smartsoundbox.music.qq.response.QQMergeInfo;
import com.ms.smartsoundbox.music.qq.response.jhkserver.QQMusicExtendedInfo;
import com.ms.smartsoundbox.music.qq.response.jhkserver.jhkQQListResp;
import com.ms.smartsoundbox.music.qq.response.jhkserver.jhkQQResp;
import com.ms.smartsoundbox.music.qq.response.jhkserver.playUrl;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QQMusicListUtil {
    private static String TAG = QQMusicListUtil.class.getSimpleName();

    /**
     * The service field is static but is only filled here, so it stays null until the first
     * getInstance() call.
     */
    private QQMusicListUtil() {
        mBoxService = HiCloudSDKWrapper.getVoiceBoxService();
    }

    private static final byte[] LOCKER1 = new byte[0];
    private static QQMusicListUtil mInstance;
    /**
     * Holds the result of the last successful list lookup and is cleared and refilled in place
     * rather than replaced.
     */
    private static List<QQMergeInfo> mQQMusicList = new ArrayList<>();// song list
    private static VoiceBoxApiService mBoxService;


    public static QQMusicListUtil getInstance() {
        if (mInstance == null) {
            synchronized (LOCKER1) {
                if (mInstance == null) {
                    mInstance = new QQMusicListUtil();
                }
            }
        }
        return mInstance;
    }

    // 获取单曲
    public QQMusicExtendedInfo getMusicInfoBySongId(String songId) {
        Logger.d(TAG, "  getMusicInfoBySongId : " + songId);
        // Removes double quotes, so an id passed as "123" with its quotes is sent as 123.
        String thirdId = songId.replace("\"", "");
        HashMap<String, String> requestData = HiCloudSDKWrapper.setPublic();
        requestData.put("id", "-1");
        requestData.put("typeCode", "-1");
        requestData.put("venderId", "50007");
        requestData.put("playParam", "{}");
        requestData.put("thirdId", thirdId);//音频id 可以为音乐id
        Logger.d(TAG, "  getMusicInfoBySongId requestData : " + requestData.toString());

        // Blocking call. A null parse result, a non-zero resultCode or malformed JSON each end in
        // a null return below.
        String json = mBoxService.conductPlayUrl(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, requestData);
        Logger.d(TAG, "  qq jhk 返回数据 : " + json);
        try {
            jhkQQResp resp = new Gson().fromJson(json, jhkQQResp.class);
            if (resp != null && resp.resultCode == 0) {
                QQMusicExtendedInfo qqInfo = resp.playUrl.extendedInfo;
                Logger.d(TAG, "  qq音乐播放详情 : " + qqInfo);
                return qqInfo;
            }
        } catch (JsonSyntaxException e) {
            Logger.d(TAG, " JsonSyntaxException : " + e);
        }
        return null;
    }

    // 获取多曲
    public List<QQMergeInfo> getMusicInfoListBySongIds(List<String> songIds) {
        Logger.d(TAG, "  getMusicInfoListBySongIds : " + songIds);

        HashMap<String, String> requestData = HiCloudSDKWrapper.setPublic();
        requestData.put("productCode", "19");
        requestData.put("ids", "[-1]");
        requestData.put("typeCode", "-1");
        requestData.put("venderId", "50007");
        requestData.put("playParam", "{}");
        // List.toString() yields the bracketed, comma-separated form, e.g. [101, 102], which is
        // sent as the thirdIds value.
        requestData.put("thirdIds", songIds.toString());//音频id 可以为音乐id
        Logger.d(TAG, "  getMusicInfoListBySongIds requestData : " + requestData.toString());


        String json = mBoxService.concatUrl(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, requestData);
        Logger.d(TAG, "  qq jhk 返回数据 : " + json);
        try {
            jhkQQListResp resp = new Gson().fromJson(json, jhkQQListResp.class);
            if (resp != null && resp.resultCode == 0) {
                List<playUrl> list = resp.playUrl;
                if (list != null) {
                    List<QQMergeInfo> qqInfoList = new ArrayList<>();
                    // Replies are matched to ids by position, so a count mismatch returns null
                    // rather than pairing an entry with the wrong id. For example, 3 ids with 2
                    // entries returns null and leaves mQQMusicList unchanged.
                    if (songIds.size() != list.size())
                        return null;
                    for (int i = 0; i < list.size(); i++) {
                        playUrl qq = list.get(i);
                        QQMergeInfo info = new QQMergeInfo(qq.extendedInfo, CmdUtil.SOURCE_PROVIDER.QQ, songIds.get(i));
                        qqInfoList.add(info);
                    }

                    Logger.d(TAG, "  qq音乐播放列表详情 : " + qqInfoList);
                    // The stored list is replaced only after every entry has been built, so a
                    // lookup that fails keeps the previous list.
                    mQQMusicList.clear();
                    mQQMusicList.addAll(qqInfoList);
                    return qqInfoList;
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.d(TAG, " JsonSyntaxException : " + e);
        }
        return null;
    }

    /**
     * Returns the stored list itself, not a copy. It stays empty until a list lookup succeeds.
     */
    public List<QQMergeInfo> getMusicList() {
        return mQQMusicList;
    }
}
