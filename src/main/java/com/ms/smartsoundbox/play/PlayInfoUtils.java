/*
 * Turns each sound-box status message into a PlayInfo and pushes it to the registered listeners.
 * parseStatus first handles upgrade mode and the stop status. It then checks fixed groups of
 * four-part ids in a set order (juhaokan album, album sub id, juhaokan music, fm album, fm radio,
 * migu album, migu music) and finally the pushed variable object, calling the first loader whose
 * ids are present. The loaders query remote services on an RxJava io thread or through callbacks,
 * and they report through runListener. runListener stores the latest result and flag so
 * addListener can replay them, while venderID, mListJhk and mListXmly record the current provider
 * and passback list.
 */
package com.ms.smartsoundbox.play;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmct.cloud.sdk.bean.UniversalBean;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.entity.AivbInfo;
import com.ms.smartsoundbox.entity.MediaBody;
import com.ms.smartsoundbox.entity.MediaBody_;
import com.ms.smartsoundbox.entity.MediaDetail;
import com.ms.smartsoundbox.entity.ShowInfo;
import com.ms.smartsoundbox.entity.TileDetail;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.qq.QQContentUtil;
import com.ms.smartsoundbox.music.qq.QQDetailListsListener;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.play.data.JHK;
import com.ms.smartsoundbox.play.data.JhkRecord;
import com.ms.smartsoundbox.play.data.JhkResult;
import com.ms.smartsoundbox.play.data.Xmly;
import com.ms.smartsoundbox.play.data.XmlyResult;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.rich.czlylibary.bean.MusicInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that turns sound-box status messages into a PlayInfo for registered listeners. It
 * remembers the last result so late listeners can be told at once, and it queues the delayed
 * clear after a stop on the main looper.
 */
public class PlayInfoUtils {
    private static final String TAG = "PlayInfoUtils";
    /**
     * Created lazily by getInstance and never reset, so every caller shares one listener list and
     * one remembered result.
     */
    private static PlayInfoUtils mInstance;
    /**
     * Item-detail request address used by the three-argument loadPlayDetail_JHK and by both
     * loadPassbackJhk overloads. It is built once, from HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, when
     * the singleton is created.
     */
    private String url = "http://" + HiCloudSDKWrapper.DOMAIN_NAME_DETAIL + "/detailApi/itemInfos";
    /**
     * Last PlayInfo passed to runListener, or null after a clear. addListener replays it to a new
     * listener only when it is non-null.
     */
    private PlayInfo mLastPlayInfo;
    /**
     * The isSingle flag that went with mLastPlayInfo. It is replayed and reused together with that
     * value.
     */
    private boolean mlastIsSingle;
    /**
     * Provider of the branch parseStatus last took: "50001", "50002", "50003", "50007", "XMLY" or
     * "JHK". The upgrade-mode reset makes it empty and clean makes it null, so callers of
     * getVenderID must handle both.
     */
    private String venderID="";
    /**
     * Keyed by converKey(provider, id). Each loader checks it before any request and, on a hit,
     * reports the stored PlayInfo at once.
     */
    private Map<String, PlayInfo> mMapInfo = new HashMap<>();
    /**
     * Album TileResults stored by loadPlayList_JHK under the tile id as text. getPlayList reads it
     * with the same plain id.
     */
    private Map<String, TileResult> mMapAlbum = new HashMap<>();
    /**
     * Receivers of every runListener call. A runPlay callback must not add or remove listeners,
     * because runListener walks this ArrayList with a for-each loop, and a change during that walk
     * throws ConcurrentModificationException.
     */
    private List<Listener> mListListener = new ArrayList<>();
    /**
     * Bound to the main looper in the constructor. Every use checks for null first.
     */
    private DelayHander mHandler;
    /**
     * Current JHK passback list, rebuilt by loadPassbackJhk(List) from the details that have a
     * showInfo. parseStatus sets it to null whenever it switches to another source, and the XMLY
     * passback branch does the same.
     */
    private List<MediaDetail.Detail> mListJhk;
    /**
     * Current XMLY passback list from the favorites query. loadPlayPassback_XMLY searches it
     * before asking the server again. It stays null until that query succeeds, and
     * getPassbackPlayXMLY returns it as is.
     */
    private List<Xmly> mListXmly;

    /**
     * Private, so the single instance comes only from getInstance.
     */
    private PlayInfoUtils() {
        if (mHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandler.getLooper().quitSafely();
            } else {
                mHandler.getLooper().quit();
            }
            mHandler = null;
        }
        // The handler is bound to the main Looper so the delayed clear in parseStatus runs on the
        // same thread as the listeners.
        mHandler = new DelayHander(Looper.getMainLooper());
    }

    /**
     * Resets the remembered result and calls each listener with (false, null) directly rather than
     * through runListener. The stored fields were just set to those same values, so a listener
     * added afterwards gets no replay.
     */
    public void clean() {
        mLastPlayInfo = null;
        mlastIsSingle = false;
        venderID=null;
        if (mListListener != null) {
            for (Listener listener : mListListener) {
                if (listener != null) {
                    listener.runPlay(false, null);
                }
            }
        }
    }

    /**
     * Builds the instance on the first call, without synchronization. Later calls return that same
     * object.
     */
    public static PlayInfoUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PlayInfoUtils();
        }
        return mInstance;
    }

    /**
     * Returns venderID as left by the last parseStatus branch or reset. The value may be "", null
     * or one of the provider strings, and each call also writes it to the error log.
     */
    public String getVenderID(){
        Logger.e(TAG,"venderID "+venderID);
        return venderID;
    }

    /**
     * Adds the listener and, if a result is remembered, calls it at once with the stored flag and
     * info, so a late listener learns the current item without waiting for the next status.
     * ArrayList.add keeps duplicates, so a listener registered twice is notified twice.
     */
    public void addListener(Listener listener) {
        mListListener.add(listener);

        if (mLastPlayInfo != null) {
            Logger.d(TAG, "mlastIsSingle " + mlastIsSingle);
            Logger.d(TAG, "mLastPlayInfo " + mLastPlayInfo);
            listener.runPlay(mlastIsSingle, mLastPlayInfo);
        }
    }

    /**
     * Removes one occurrence of the listener. A listener that was never added is ignored.
     */
    public void removeListener(Listener listener) {
        if (mListListener != null && !mListListener.isEmpty()) {
            mListListener.remove(listener);
        }
    }

    /**
     * Central notifier. It stores info and isSingle first, so the replay in addListener and the
     * reuse branches in parseStatus see this result, and then it calls runPlay on each non-null
     * listener. The row value is only logged. info may be null (a clear or missing ids) or an
     * empty PlayInfo (a failed lookup).
     */
    private void runListener(int row, boolean isSingle, PlayInfo info) {
        Logger.d(TAG," row "+row);
        Logger.d(TAG, "runListener info " + (info == null));
        mLastPlayInfo = info;
        mlastIsSingle = isSingle;
        if (mListListener != null && !mListListener.isEmpty()) {
            for (Listener listener : mListListener) {
                if (listener != null) {
                    listener.runPlay(isSingle, info);
                }
            }
        }
    }

    /**
     * Decides what is playing from one status message. Each path ends in a single loader call, a
     * single runListener call or a silent return. The groups are checked in a fixed order, and the
     * first group whose four parts are present and non-zero wins. A value of -1 in any part of a
     * group the walk reaches stops it and reports (false, null).
     */
    public void parseStatus(DevStatusMsg message) {
        Logger.d(TAG,"parseStatus ");
        if (message == null) {
            Logger.e(TAG, "message is null");
            return;
        }
        // Upgrade mode overrides every other value. The global music list and all remembered state
        // are cleared, and listeners get (true, null), which also stores true as the last flag.
        if (message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.upgrade_mode) == 1) {
            //升级模式下清空播放信息
            Logger.d(TAG, "clean play music");
            GlobalMusicListManager.getInstance().clean();
            mLastPlayInfo = null;
            venderID="";
            mListJhk=null;
            mListXmly=null;
            runListener(172, true, mLastPlayInfo);
            return;
        }

        // Status 2 schedules the clear instead of notifying at once. After 5000 ms DelayHander
        // nulls mLastPlayInfo and sends (true, null). Each stop status queues one more message.
        int play_status = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
        if (play_status == 2) {
            Logger.e(TAG, "hander run ");
            //延迟5s后清空播放信息
            if (mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(DelayHander.MSG_HANDLE_STOP), 5000);
            }
            return;
        }
        // Any later status that is neither a stop nor upgrade mode removes every pending clear. A
        // stop followed within five seconds by another status therefore leaves the listeners'
        // current item in place.
        if (mHandler != null && mHandler.hasMessages(DelayHander.MSG_HANDLE_STOP)) {
            mHandler.removeMessages(DelayHander.MSG_HANDLE_STOP);
        }
        // A value of 1 marks a collect change. The Migu loader and the QQ cache-hit path then
        // report isSingle false, and the no-data fallback below returns silently.
        int notify_play_collect_change = message.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_PLAY_COLLECT_CHANGE);
        boolean play_collect = notify_play_collect_change == 1;
        Logger.d(TAG, "play collect " + play_collect);

        // Each id arrives as four separate status values, which CmdUtil.convert_2to1 joins into
        // one id string later. The album group carries the album id and the album_one group the
        // sub id.
        int juhaokan_album1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album1);
        int juhaokan_album2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album2);
        int juhaokan_album3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album3);
        int juhaokan_album4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album4);
        int juhaokan_album_one1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album_one1);
        int juhaokan_album_one2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album_one2);
        int juhaokan_album_one3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album_one3);
        int juhaokan_album_one4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_album_one4);

        //只要1个没值，就返回
        if (juhaokan_album1 == -1 || juhaokan_album2 == -1 || juhaokan_album3 == -1 || juhaokan_album4 == -1) {
            runListener(195, false, null);
            return;
        }
        // Same missing-value rule for the sub-id parts. Both groups must be complete before either
        // one is used.
        if (juhaokan_album_one1 == -1 || juhaokan_album_one2 == -1 || juhaokan_album_one3 == -1 || juhaokan_album_one4 == -1) {
            runListener(199, false, null);
            return;
        }

        // Worked cases: album and sub-id parts both non-zero go to the last else, with both ids.
        // An all-zero album with a non-zero sub id goes to the sub-id branch. An all-zero sub id
        // sends the walk on to the juhaokan_music group even when the album parts are non-zero,
        // because the inner test looks only at the sub id.
        if ((juhaokan_album1 == 0 && juhaokan_album2 == 0 && juhaokan_album3 == 0 && juhaokan_album4 == 0)
                || (juhaokan_album_one1 == 0 && juhaokan_album_one2 == 0 && juhaokan_album_one3 == 0 && juhaokan_album_one4 == 0)) {
            //如果聚好看专辑子ID为0，再判断聚好看歌曲
            if (juhaokan_album_one1 == 0 && juhaokan_album_one2 == 0 && juhaokan_album_one3 == 0 && juhaokan_album_one4 == 0) {
                // Read only when no JHK sub id is present. A song id here goes to the two-argument
                // loader, which reports isSingle true.
                int juhaokan_music1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_music1);
                int juhaokan_music2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_music2);
                int juhaokan_music3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_music3);
                int juhaokan_music4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.juhaokan_music4);

                if (juhaokan_music1 == -1 || juhaokan_music2 == -1 || juhaokan_music3 == -1 || juhaokan_music4 == -1) {
                    runListener(232, false, null);
                    return;
                }

                // All four parts zero means there is no JHK song either, so the fm groups are
                // tried next.
                if (juhaokan_music1 == 0 && juhaokan_music2 == 0 && juhaokan_music3 == 0 && juhaokan_music4 == 0) {
                    //再判断电台
                    int fm_album1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album1);
                    int fm_album2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album2);
                    int fm_album3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album3);
                    int fm_album4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album4);
                    int fm_album_one1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album_one1);
                    int fm_album_one2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album_one2);
                    int fm_album_one3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album_one3);
                    int fm_album_one4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_album_one4);

                    // The fm groups follow the JHK album pattern: -1 anywhere reports (false,
                    // null), and both groups must be complete before a branch is chosen.
                    if (fm_album1 == -1 || fm_album2 == -1 || fm_album3 == -1 || fm_album4 == -1) {
                        runListener(258, false, null);
                        return;
                    }
                    if (fm_album_one1 == -1 || fm_album_one2 == -1 || fm_album_one3 == -1 || fm_album_one4 == -1) {
                        runListener(262, false, null);
                        return;
                    }

                    // Selects the same way as for JHK albums. Both ids non-zero give an album plus
                    // sub-id call, a zero album with a sub id gives the sub id alone, and a zero
                    // sub id moves on to the fm_radio group.
                    if ((fm_album1 == 0 && fm_album2 == 0 && fm_album3 == 0 && fm_album4 == 0)
                            || (fm_album_one1 == 0 && fm_album_one2 == 0 && fm_album_one3 == 0 && fm_album_one4 == 0)) {
                        if (fm_album_one1 == 0 && fm_album_one2 == 0 && fm_album_one3 == 0 && fm_album_one4 == 0) {
                            int fm_radio1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_radio1);
                            int fm_radio2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_radio2);
                            int fm_radio3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_radio3);
                            int fm_radio4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.fm_radio4);

                            // A radio id, when present, goes to the two-argument loader under
                            // "50001". All zeros move the walk on to the Migu groups.
                            if (fm_radio1 == -1 || fm_radio2 == -1 || fm_radio3 == -1 || fm_radio4 == -1) {
                                runListener(199, false, null);
                                return;
                            }
                            if (fm_radio1 == 0 && fm_radio2 == 0 && fm_radio3 == 0 && fm_radio4 == 0) {
                                //判断咪咕
                                int migu_album1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album1);
                                int migu_album2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album2);
                                int migu_album3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album3);
                                int migu_album4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album4);
                                int migu_album_one1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album_one1);
                                int migu_album_one2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album_one2);
                                int migu_album_one3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album_one3);
                                int migu_album_one4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_album_one4);

                                // The Migu groups repeat the rule: -1 in either group reports
                                // (false, null) before any id is built.
                                if (migu_album1 == -1 || migu_album2 == -1 || migu_album3 == -1 || migu_album4 == -1) {
                                    runListener(195, false, null);
                                    return;
                                }
                                if (migu_album_one1 == -1 || migu_album_one2 == -1 || migu_album_one3 == -1 || migu_album_one4 == -1) {
                                    runListener(199, false, null);
                                    return;
                                }

                                // These two tests come in the reverse order of the JHK and fm
                                // tests but select the same way. A zero sub id falls through to
                                // migu_music. A zero album with a sub id gives a single Migu item
                                // (isSingle true). Both present give an album call with isSingle
                                // false.
                                if ((migu_album_one1 == 0 && migu_album_one2 == 0 && migu_album_one3 == 0 && migu_album_one4 == 0)
                                        || (migu_album1 == 0 && migu_album2 == 0 && migu_album3 == 0 && migu_album4 == 0)) {
                                    if (migu_album_one1 == 0 && migu_album_one2 == 0 && migu_album_one3 == 0 && migu_album_one4 == 0) {

                                        // For the migu_music parts, -1 reports (false, null). All
                                        // zero means no id group carried a value, so the pushed
                                        // variable object is examined next.
                                        int migu_music1 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_music1);
                                        int migu_music2 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_music2);
                                        int migu_music3 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_music3);
                                        int migu_music4 = message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.migu_music4);

                                        if (migu_music1 == -1 || migu_music2 == -1 || migu_music3 == -1 || migu_music4 == -1) {
                                            runListener(199, false, null);
                                            return;
                                        }

                                        if (migu_music1 == 0 && migu_music2 == 0 && migu_music3 == 0 && migu_music4 == 0) {
                                            //判断音频推送是否有数据
                                            DataUtil.variableObj variableObj = message.getVariableObj();
                                            // Pushed content is examined only when every id group
                                            // is zero. The branches are tested in order on
                                            // status_type, content_provider and content_id_type. A
                                            // null object skips straight to the collect and
                                            // play-status fallbacks below.
                                            if (variableObj != null) {
                                                //无咪咕音乐，获取音频推送
                                                if (variableObj.status_type == 2&&variableObj.content_provider !=50007) {
                                                    // For status_type 2 from a provider other than
                                                    // 50007: content_id_type 2 or 3 with a Migu push
                                                    // object selects Migu, and content_id_type 1 with a
                                                    // JHKMusic object selects the JHK album loader.
                                                    // Anything else ends at the (false, null) report
                                                    // below.
                                                    if ((variableObj.content_id_type == 2 || variableObj.content_id_type == 3)
                                                            && variableObj.content instanceof DataUtil.MIGUMusicPushObj) {
                                                        // The Migu push branch records its provider and
                                                        // drops both passback lists before the lookup, as
                                                        // the id branches do.
                                                        venderID="50003";
                                                        mListJhk = null;
                                                        mListXmly = null;
                                                        Logger.i(TAG, " 新 咪咕歌单 ");
                                                        DataUtil.MIGUMusicPushObj miguMusicPushObj = (DataUtil.MIGUMusicPushObj) variableObj.content;
                                                        // Push type 1 carries a playlist object: its
                                                        // currentPlayId is looked up with isSingle false,
                                                        // under the push's own provider converted to text.
                                                        // Type 2 carries a list, and its first entry is
                                                        // looked up under "50003". An empty list returns
                                                        // without notifying.
                                                        if (miguMusicPushObj.type == 1 && miguMusicPushObj.content instanceof DataUtil.MIGUMusicPushObj.MIGUGeDan) {
                                                            DataUtil.MIGUMusicPushObj.MIGUGeDan miguGeDan = (DataUtil.MIGUMusicPushObj.MIGUGeDan) miguMusicPushObj.content;
                                                            loadPlayDetail_Migu(false, play_collect, String.valueOf(variableObj.content_provider), "", miguGeDan.currentPlayId);
                                                            return;
                                                        } else if (miguMusicPushObj.type == 2 && miguMusicPushObj.content instanceof List) {
                                                            List list = (ArrayList) miguMusicPushObj.content;
                                                            if (list != null && !list.isEmpty()) {
                                                                loadPlayDetail_Migu(false, play_collect, "50003", "", (String) list.get(0));
                                                            }
                                                            return;
                                                        }
                                                    } else if (variableObj.content_id_type == 1 && variableObj.content instanceof DataUtil.JHKMusic) {
                                                        //聚好看音乐
                                                        venderID="50002";
                                                        mListJhk = null;
                                                        mListXmly = null;
                                                        Logger.i(TAG, " 新 聚好看专辑 ");
                                                        DataUtil.JHKMusic jhkMusic = (DataUtil.JHKMusic) variableObj.content;
                                                        // The JHK push goes through the three-argument
                                                        // loader, so its album id and song id are requested
                                                        // together and the result is reported with isSingle
                                                        // false.
                                                        loadPlayDetail_JHK(String.valueOf(variableObj.content_provider), jhkMusic.albumId, jhkMusic.songId);
                                                        return;
                                                    }
                                                    // Reached when status_type is 2 but the content type
                                                    // and object class match none of the cases above,
                                                    // including a Migu push whose type is neither 1 nor
                                                    // 2.
                                                    runListener(369, false, null);
                                                    return;
                                                }else if(variableObj.status_type == 2&&variableObj.content_provider ==50007
                                                        &&variableObj.content_id_type == 3){  //QQ 音乐
                                                    venderID="50007";
                                                    mListJhk = null;
                                                    mListXmly = null;
                                                    // QQ lookups need a sound-box version at or above
                                                    // VersionConstants.ver_qq_kukong. An older box gets
                                                    // (true, null), and no lookup is made.
                                                    if(SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion()<VersionConstants.ver_qq_kukong){   //版本过低不支持酷控音乐 提示
                                                        Logger.e(TAG," 不支持QQ音乐! ");
                                                        runListener(371, true, null);
                                                        return ;
                                                    }

                                                    // Content that is not a List returns with no
                                                    // notification, and so does an empty list. Only the
                                                    // first song id is looked up.
                                                    if(!(variableObj.content instanceof List<?>)){
                                                        return ;
                                                    }
                                                    Logger.d(TAG," 新 QQ音乐 ");
                                                    ArrayList<String> qqMusicList = (ArrayList<String>)variableObj.content;
                                                    if(qqMusicList.size()>0){
                                                        loadPlayDetail_QQ(play_collect,"50007",qqMusicList.get(0));  //只取第一个播放
                                                    }
                                                    return;
                                                }else if (variableObj.status_type == 4&&variableObj.content_id_type == 4
                                                        &&variableObj.content instanceof DataUtil.PassbackMusic){
                                                    // A passback push names its source in vender. "XMLY"
                                                    // clears only mListJhk and "JHK" clears only
                                                    // mListXmly, so the matching cached list survives
                                                    // and can answer without a request when the push is
                                                    // not flagged isUpData. Any other vender returns
                                                    // silently.
                                                    DataUtil.PassbackMusic  passback =(DataUtil.PassbackMusic)variableObj.content;
                                                    if(passback!=null){
                                                        String vender = passback.vender;
                                                        if(vender!=null&&!vender.isEmpty()){
                                                           if(vender.equals("XMLY")){
                                                               venderID="XMLY";
                                                               mListJhk = null;
                                                               loadPlayPassback_XMLY(passback);
                                                           }else if(vender.equals("JHK")){
                                                               venderID="JHK";
                                                               mListXmly = null;
                                                               loadPlayPassback_JHK(passback);
                                                           }
                                                        }
                                                    }
                                                    return;
                                                }else if(variableObj.status_type == 1&&
                                                        message.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status) == 1){
                                                    //使用上一次的播放信息
                                                    runListener(417, true, mLastPlayInfo);
                                                    return;
                                                }
                                            }
                                            // Fallbacks when nothing identifies the item: a
                                            // collect change or play status 0 returns without
                                            // notifying anyone.
                                            if (play_collect) {
                                                return;
                                            }

                                            if (play_status == 2) {
                                                return;
                                            }

                                            if (play_status == 0) {
                                                return;
                                            }
                                            // With nothing remembered, listeners get an empty
                                            // PlayInfo with isSingle true instead of null.
                                            // Otherwise the last result is sent again with its own
                                            // flag.
                                            if (mLastPlayInfo == null) {
                                                //如果最后播放不为空，就用最后播放的状态
                                                runListener(431, true, new PlayInfo());
                                                return;
                                            } else {
                                                runListener(434, mlastIsSingle, mLastPlayInfo);
                                                return;
                                            }
                                        } else {
                                            //咪咕单曲
                                            venderID="50003";
                                            // Every id branch records its provider in venderID and
                                            // drops both passback lists, because those lists
                                            // belong to an earlier passback source.
                                            mListJhk = null;
                                            mListXmly = null;
                                            // The four migu_music parts become one song id. It is
                                            // looked up as a single item with an empty albumId,
                                            // but a collect change still makes the report
                                            // non-single.
                                            String songid = CmdUtil.convert_2to1(migu_music1, migu_music2, migu_music3, migu_music4);
                                            Logger.d(TAG, "播放 咪咕歌曲: " + songid);
                                            loadPlayDetail_Migu(true, play_collect, "50003", "", songid);
                                            return;
                                        }
                                    } else {
                                        //咪咕专辑子ID
                                        venderID="50003";
                                        mListJhk = null;
                                        mListXmly = null;
                                        // A Migu sub id with no album id is reported as a single
                                        // item.
                                        String subId = CmdUtil.convert_2to1(migu_album_one1, migu_album_one2, migu_album_one3, migu_album_one4);
                                        Logger.d(TAG, "播放 咪咕专辑: 子ID---- " + subId);
                                        loadPlayDetail_Migu(true, play_collect, "50003", "", subId);
                                        return;
                                    }
                                } else {
                                    //露出专辑和子ID
                                    venderID="50003";
                                    mListJhk = null;
                                    mListXmly = null;
                                    // Album plus sub id: only the sub id is looked up, the album
                                    // id is copied into the result's albumId, and isSingle is
                                    // false.
                                    String albumId = CmdUtil.convert_2to1(migu_album1, migu_album2, migu_album3, migu_album4);
                                    Logger.d(TAG, "播放 咪咕专辑: 专辑ID-----"+albumId);
                                    String subId = CmdUtil.convert_2to1(migu_album_one1, migu_album_one2, migu_album_one3, migu_album_one4);
                                    Logger.d(TAG, "播放 咪咕专辑: 子ID---- " + subId);
                                    loadPlayDetail_Migu(false, play_collect, "50003",albumId, subId);
                                    return;
                                }
                            } else {
                                //露出电台ID
                                venderID="50001";
                                mListJhk = null;
                                mListXmly = null;
                                // The radio id goes to the two-argument loader, which always
                                // requests it with typeCode "19005".
                                String fmId = CmdUtil.convert_2to1(fm_radio1, fm_radio2, fm_radio3, fm_radio4);
                                Logger.d(TAG, "播放FM 电台: " + fmId);
                                loadPlayDetail_JHK("50001", fmId);
                                return;
                            }
                        } else {
                            //露出FM读物
                            venderID="50001";
                            mListJhk = null;
                            mListXmly = null;
                            // The fm sub id is passed with an empty album id, so the
                            // three-argument loader sends the single-id body with "19009".
                            String subId = CmdUtil.convert_2to1(fm_album_one1, fm_album_one2, fm_album_one3, fm_album_one4);
                            Logger.d(TAG, "播放FM 读物: 子ID " + subId);
                            loadPlayDetail_JHK("50001", "", subId);
                            return;
                        }
                    } else {
                        //露出FM读物ID
                        venderID="50001";
                        mListJhk = null;
                        mListXmly = null;
                        // fm album and sub id are sent together as one MediaBody, and the result
                        // is reported with isSingle false.
                        String fmAlbumId = CmdUtil.convert_2to1(fm_album1, fm_album2, fm_album3, fm_album4);
                        Logger.d(TAG, "播放FM 读物: 读物ID---" + fmAlbumId);
                        String subId = CmdUtil.convert_2to1(fm_album_one1, fm_album_one2, fm_album_one3, fm_album_one4);
                        Logger.d(TAG, "播放FM 读物: 子ID " + subId);
                        loadPlayDetail_JHK("50001", fmAlbumId, subId);
                        return;
                    }
                } else {
                    //露出聚好看歌曲
                    venderID="50002";
                    mListJhk = null;
                    mListXmly = null;
                    // The JHK song id goes to the two-argument loader, which requests it with
                    // typeCode "19005" and reports isSingle true.
                    String subId = CmdUtil.convert_2to1(juhaokan_music1, juhaokan_music2, juhaokan_music3, juhaokan_music4);
                    Logger.d(TAG, "播放聚好看歌曲: " + subId);
                    loadPlayDetail_JHK("50002", subId);
                    return;
                }
            } else {
                //露出聚好看专辑子ID
                venderID="50002";
                mListJhk = null;
                mListXmly = null;
                // The JHK sub id alone goes to the three-argument loader with an empty album id,
                // giving a "19009" body and isSingle false.
                String subId = CmdUtil.convert_2to1(juhaokan_album_one1, juhaokan_album_one2, juhaokan_album_one3, juhaokan_album_one4);
                Logger.d(TAG, "播放聚好看专辑: 专辑子ID---" + subId);
                loadPlayDetail_JHK("50002", "", subId);
                return;
            }
        } else {
            //露出聚好看专辑
            venderID="50002";
            mListJhk = null;
            mListXmly = null;
            // Album and sub id together go to the three-argument loader as one MediaBody.
            String albumId = CmdUtil.convert_2to1(juhaokan_album1, juhaokan_album2, juhaokan_album3, juhaokan_album4);
            Logger.d(TAG, "播放聚好看专辑: 专辑ID---" + albumId);
            String subId = CmdUtil.convert_2to1(juhaokan_album_one1, juhaokan_album_one2, juhaokan_album_one3, juhaokan_album_one4);
            Logger.d(TAG, "播放聚好看专辑: 专辑子ID---" + subId);
            loadPlayDetail_JHK("50002", albumId, subId);
            return;
        }
    }

    /**
     * Cache key is the id, a dash, then the provider. For example converKey("50002", "123") gives
     * "123-50002", and a null id gives "null-50002".
     */
    private String converKey(String provider, String id) {
        return id + "-" + provider;
    }

    /**
     * 通过id 获取播放信息
     *
     * @param detailId
     */
    private void loadPlayDetail_JHK(String provider, String albumid, String detailId) {
        // Three-argument lookup, used for albums with sub ids, single sub ids and JHK pushes. It
        // checks mMapInfo under the detail id and rejects the call when both ids are empty.
        // Otherwise it requests item details on an io thread and reports on the main thread,
        // always with isSingle false.
        Logger.d(TAG, "loadPlayDetail_JHK : provider " + provider + "  id " + albumid + "  detailId  " + detailId);
        PlayInfo playInfo = mMapInfo.get(converKey(provider, detailId));
        if (playInfo != null) {
            runListener(454, false, playInfo);
            return;
        }
        // With neither id there is nothing to request, so an empty PlayInfo is reported at once
        // rather than null.
        if ((albumid == null || albumid.isEmpty()) && (detailId == null || detailId.isEmpty())) {
            //专辑ID和子ID必须得有一个
            runListener(458, false, new PlayInfo());
            return;
        }

        Observable.create(new ObservableOnSubscribe<UniversalBean>() {
            public void subscribe(ObservableEmitter<UniversalBean> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                List<Object> list = new ArrayList<>();
                // Request body by case: both ids give MediaBody(album, detail), detail alone gives
                // MediaBody_(detail, "19009"), and album alone gives MediaBody_(album, "19006").
                // For example, albumid "" and detailId "42" send a one-item list built from 42 and
                // "19009".
                if ((albumid != null && !albumid.isEmpty()) && (detailId != null && !detailId.isEmpty())) {
                    // Ids must be decimal strings that fit in an int. Otherwise parseInt throws
                    // inside subscribe, and the error consumer reports an empty PlayInfo.
                    MediaBody mediaBody = new MediaBody(Integer.parseInt(albumid), Integer.parseInt(detailId));
                    list.add(mediaBody);
                } else if (detailId != null && !detailId.isEmpty()) {
                    MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(detailId), "19009");
                    list.add(mediaBody);
                } else if (albumid != null && !albumid.isEmpty()) {
                    MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(albumid), "19006");
                    list.add(mediaBody);
                }
                // The list is sent as a JSON array string under "medias", asking for the first
                // page of up to 30 items.
                map.put("medias", new Gson().toJson(list));
                map.put("pageNum", "0");
                map.put("pageSize", "30");
                // Blocking call on the io thread. A null reply is replaced with an empty
                // UniversalBean because RxJava 2 rejects null in onNext, so the consumer always
                // receives an object.
                UniversalBean universalBean = HiCloudServiceFactory.getUniversalService().get(url, map, true);
                if (universalBean == null) {
                    universalBean = new UniversalBean();
                }
                emitter.onNext(universalBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UniversalBean>() {
            @Override
            public void accept(UniversalBean bean) {
                if (!bean.isSuccess()) {
                    Logger.d(TAG, "jhk :" + bean.getErrorMsg());
                    runListener(496, false, new PlayInfo());
                    return;
                }
                String result = bean.getResult();
                Logger.d(TAG, "jhk :" + result);
                // Runs on the main thread. If Gson throws here, RxJava passes the exception to the
                // error consumer below, which reports an empty PlayInfo. A null or empty medias
                // list is reported the same way.
                MediaDetail mediaDetail = new Gson().fromJson(result, MediaDetail.class);
                if (mediaDetail == null || mediaDetail.medias == null || mediaDetail.medias.isEmpty()) {
                    runListener(532, false, new PlayInfo());
                    return;
                }
                // Only the first returned media is used. The provider comes from the reply's
                // aivbInfo, not from the provider argument, and albumId is the albumid argument,
                // which may be empty. A missing aivbInfo or showInfo leaves the matching fields
                // null.
                MediaDetail.Detail detail = mediaDetail.medias.get(0);
                String typeCode = detail.typeCode;

                String performer = null;
                String providerId = null;
                String frontPic = null;
                String title = null;
                MediaDetail.Detail.AivbInfo aivbInfo = detail.aivbInfo;
                if (aivbInfo != null) {
                    performer = aivbInfo.performer;
                    providerId = aivbInfo.providerId;
                }
                MediaDetail.Detail.ShowInfo showInfo = detail.showInfo;
                if (showInfo != null) {
                    frontPic = showInfo.frontPic;
                    title = showInfo.title;
                }
                PlayInfo info = new PlayInfo().setId(detail.id).setProvider(providerId).setPosterUrl(frontPic).
                        setTypeCode(typeCode).setMusicName(title).setMusicSinger(performer).setAlbumId(albumid);
                runListener(520, false, info);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "jhk error " + throwable);
                runListener(521, false, new PlayInfo());
            }
        });
    }

    /**
     * 通过id 获取播放信息
     *
     * @param albumid
     */
    private void loadPlayDetail_JHK(String provider, String albumid) {
        // Two-argument lookup for a single id from the fm_radio or juhaokan_music groups. The id
        // is always requested with typeCode "19005", and every outcome (cache hit, failure or
        // success) is reported with isSingle true.
        Logger.d(TAG, "loadPlayDetail_JHK : provider " + provider + "  id " + albumid);
        PlayInfo playInfo = mMapInfo.get(converKey(provider, albumid));
        if (playInfo != null) {
            runListener(541, true, playInfo);
            return;
        }

        Observable.create(new ObservableOnSubscribe<TileResult>() {
            public void subscribe(ObservableEmitter<TileResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                map.put("id", albumid);
                map.put("typeCode", "19005");
                map.put("pageNum", "0");
                map.put("pageSize", "30");
                // getItemDetail returns raw JSON text. Bad JSON and a null parse both become an
                // empty TileResult, so the consumer's resultCode and tileDetail checks decide
                // whether the lookup failed.
                String result = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, map);
                Logger.d(TAG, result);
                TileResult resultBean;
                try {
                    resultBean = new Gson().fromJson(result, TileResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    resultBean = new TileResult();
                }
                if (resultBean == null) {
                    resultBean = new TileResult();
                }
                emitter.onNext(resultBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TileResult>() {
            @Override
            public void accept(TileResult result) {
                if (result == null || result.resultCode != 0 || result.tileDetail == null) {
                    runListener(602, true, new PlayInfo());
                    return;
                }
                TileDetail detail = result.tileDetail;
                String title = null;
                String frontPic = null;
                String musicSinger = null;
                ShowInfo showInfo = detail.showInfo;
                if (showInfo != null) {
                    title = showInfo.title;
                    frontPic = showInfo.frontPic;
                }

                AivbInfo aivbInfo = detail.aivbInfo;
                if (aivbInfo != null) {
                    musicSinger = aivbInfo.performer;
                }
                // Unlike the three-argument loader, this one takes the provider from its argument,
                // fixes the type code to "19005" and leaves albumId empty.
                PlayInfo info = new PlayInfo().setId(detail.id).setProvider(provider).setPosterUrl(frontPic).
                        setTypeCode("19005").setMusicName(title).setMusicSinger(musicSinger).setAlbumId("");
                runListener(590, true, info);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "jhk detail error " + throwable);
                runListener(603, true, new PlayInfo());
            }
        });
    }

    /**
     * 通过id 获取播放信息
     */
    private void loadPlayDetail_Migu(boolean isSingle, boolean isplayCollect, String provider, String albumId, String detailId) {
        // Migu lookup through MiguContentUtil. The flag sent is isSingle && !isplayCollect for a
        // cache hit, a success and a failure alike. For example (true, false) gives true, while a
        // collect change or an album call gives false. A failure reports an empty PlayInfo.
        Logger.d(TAG, "loadPlayDetail_Migu : fromSingle " + isSingle + " provider " + provider + "  albumid " + albumId + "  detailId  " + detailId);
        PlayInfo playInfo = mMapInfo.get(converKey(provider, detailId));
        if (playInfo != null) {
            runListener(614, isSingle&&!isplayCollect, playInfo);
            return;
        }
        MiguContentUtil.getInstance().getMusic(detailId, new MiguDetailListener() {
            public void onSuccess(MusicInfo musicInfo) {
                // Provider and albumId come from the arguments. The id, names and picture come
                // from the returned MusicInfo.
                PlayInfo playInfo = new PlayInfo().setId(musicInfo.getMusicId()).setAlbumId(albumId).setMusicSinger(musicInfo.getSingerName())
                        .setMusicName(musicInfo.getMusicName()).setPosterUrl(musicInfo.getPicUrl()).setProvider(provider);
                runListener(620, isSingle&&!isplayCollect, playInfo);
            }
            public void onFailed(String errcode, String errmessage) {
                runListener(633, isSingle&&!isplayCollect, new PlayInfo());
            }
        });
    }

    private void loadPlayDetail_QQ(boolean isplayCollect,String provider,String songId){
        Logger.d(TAG,"loadPlayDetail_QQ : provider "+provider+"  id "+songId);
        // QQ lookup. A cache hit reports !isplayCollect, but results from the song cache or from
        // the QQ service are always reported with isSingle false.
        PlayInfo playInfo = mMapInfo.get(converKey(provider, songId));
        if (playInfo != null) {
            runListener(642, !isplayCollect, playInfo);
            return;
        }
        //先从缓存中获取
        localManageSongItem cacheSongInfo = GlobalMusicListManager.getInstance().getCacheSongInfo(songId);
        // The global song cache is used only when its entry has a cover URL. An entry without one
        // falls through to a fresh request for that single id.
        if(cacheSongInfo!=null&&!TextUtils.isEmpty(cacheSongInfo.sCoverUrl)){
            playInfo = new PlayInfo().setProvider(provider).setId(cacheSongInfo.sSongId).setAlbumId("").
                    setMusicName(cacheSongInfo.sSongName).setMusicSinger(cacheSongInfo.sSingerName).setPosterUrl(cacheSongInfo.sCoverUrl);
            runListener(647, false, playInfo);
        }else{
            List<String> songIdList=new ArrayList<>();
            songIdList.add(songId);
            QQContentUtil.getInstance(SmartBoxApplication.getAppContext()).getMultiSongDetail(songIdList, new QQDetailListsListener() {
                // An error from the QQ service is reported as an empty PlayInfo.
                public void didReceivedErr() {
                    Logger.d("qq_music","error");
                    runListener(660, false, new PlayInfo());
                }
                public void didLoadList(List<localManageSongItem> songList) {
                    // An empty song list produces no notification, so listeners keep the previous
                    // item.
                    if(songList.size()>=1){
                        localManageSongItem _musicInfo=songList.get(0);
                        PlayInfo _playInfo = new PlayInfo().setProvider(provider).setId(_musicInfo.sSongId).setAlbumId("").
                                setMusicName(_musicInfo.sSongName).setMusicSinger(_musicInfo.sSingerName).setPosterUrl(_musicInfo.sCoverUrl);
                        runListener(666, false, _playInfo);
                    }
                }
            },false);
        }

    }


    /**
     * Resolves the current XMLY passback item by id. The cached mListXmly is searched first when
     * the push is not flagged isUpData. On a miss, or when the push is flagged, the favorites list
     * is fetched again, stored and searched the same way.
     */
    private void loadPlayPassback_XMLY(final DataUtil.PassbackMusic passbackMusic) {
        //优先判断passback数据是否有更新过，如果没更新过，就在本地寻找数据
        if (mListXmly != null && !mListXmly.isEmpty() && !passbackMusic.isUpData) {
            // Items with a null or empty id are skipped, and the first item whose id equals the
            // pushed id is used.
            Xmly target=null;
            for (Xmly item:mListXmly){
                String id= item.id;
                if(id==null||id.isEmpty()){
                    continue;
                }
                if(id.equals(passbackMusic.id)){
                    target=item;
                    break;
                }
            }
            // isSingle is true only when the list has exactly one entry. For example, a three-item
            // list containing the pushed id reports (false, info).
            if(target!=null){
                PlayInfo playInfo = new PlayInfo().setProvider("XMLY").setMusicName(target.title).setId(target.id);
                runListener(698, mListXmly.size() == 1, playInfo);
                return;
            }
        }

        Observable.create(new ObservableOnSubscribe<XmlyResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<XmlyResult> emitter) throws Exception {
                // Favorites query keyed by the signed-on customer id, or by an empty program id
                // when getSignonInfo returns null. It uses the VIP service, not the item-detail
                // service.
                HashMap map = HiCloudSDKWrapper.setVIPPublic();
                map.put("programId", SmartBoxApplication.getInstance().getSignonInfo() != null
                        ? SmartBoxApplication.getInstance().getSignonInfo().getCustomerId() + "" : "");
                map.put("contentType", "ContentTransfer");
                map.put("productCode", "HISVB");
                String result = HiCloudSDKWrapper.getVIPCloudService().favoriteQuery(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.d(TAG, "passback play list >>> " + result);
                XmlyResult xmlyBean = null;
                try {
                    xmlyBean = new Gson().fromJson(result, XmlyResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    xmlyBean = new XmlyResult();
                }catch (Exception e){
                    e.printStackTrace();
                }
                emitter.onNext(xmlyBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<XmlyResult>() {
            @Override
            public void accept(XmlyResult result) {
                // Only the first record's passback list is used. An empty reply or list reports an
                // empty PlayInfo. Otherwise the new list replaces mListXmly before the search, so
                // the next push without isUpData can be answered locally.
                if (result == null || result.resultCode != 0 || result.records == null || result.records.isEmpty()) {
                    runListener(772, false, new PlayInfo());
                    return;
                }

                List<Xmly> passback = result.records.get(0).passback;
                if (passback == null || passback.isEmpty()) {
                    runListener(747, false, new PlayInfo());
                    return;
                }
                mListXmly = passback;
                //判断数据当前播放位置是否一致
                Xmly target=null;
                for (Xmly item:mListXmly){
                    String id= item.id;
                    if(id==null||id.isEmpty()){
                        continue;
                    }
                    if(id.equals(passbackMusic.id)){
                        target=item;
                        break;
                    }
                }
                if(target!=null){
                    PlayInfo playInfo = new PlayInfo().setProvider("XMLY").setMusicName(target.title).setId(target.id);
                    runListener(760, mListXmly.size() == 1, playInfo);
                }else {
                    // A fetched list without the pushed id reports an empty PlayInfo but keeps the
                    // list.
                    runListener(766, false, new PlayInfo());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "xmly passback error " + throwable);
                runListener(773, false, new PlayInfo());
            }
        });
    }

    /**
     * JHK passback. The pushed item is resolved first by loadPassbackJhk. The whole favorites list
     * is then refreshed in the background, unless a cached list exists and the push is not flagged
     * isUpData. The refresh only updates mListJhk and mMapAlbum and never notifies listeners.
     */
    private void loadPlayPassback_JHK(DataUtil.PassbackMusic passbackMusic) {
        //优先判断新的passback数据
        loadPassbackJhk(passbackMusic);
        if (mListJhk != null && !mListJhk.isEmpty() && !passbackMusic.isUpData) {
            //数据不需要更新时，不再重新加载列表
            return;
        }

        Observable.create(new ObservableOnSubscribe<JhkResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<JhkResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setVIPPublic();
                map.put("programId", SmartBoxApplication.getInstance().getSignonInfo() != null
                        ? SmartBoxApplication.getInstance().getSignonInfo().getCustomerId() + "" : "");
                map.put("contentType", "ContentTransfer");
                map.put("productCode", "HISVB");
                String result = HiCloudSDKWrapper.getVIPCloudService().favoriteQuery(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.d(TAG, "passback play list >>> " + result);
                JhkResult jhkResult = null;
                try {
                    jhkResult = new Gson().fromJson(result, JhkResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    jhkResult = new JhkResult();
                }catch (Exception e){
                    e.printStackTrace();
                }
                emitter.onNext(jhkResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JhkResult>() {
            @Override
            public void accept(JhkResult result) {
                // Failures here are silent because the current item was already reported by the
                // single-item lookup above.
                if (result == null || result.resultCode != 0 || result.records == null || result.records.isEmpty()) {
                    return;
                }

                JhkRecord jhkRecord = result.records.get(0);
                if (jhkRecord == null || jhkRecord.passback == null || jhkRecord.passback.isEmpty()) {
                    return;
                }
                //优先判断数据是否需要更新
                boolean isupdata = true;
                // isupdata starts false only when the cached list has the same size as the new
                // one. Any item whose id differs from the cached item at the same index, or has an
                // unknown type code, sets it back to true. For example, cached ids [10, 20]
                // against album ids "10", "21" mark the list as changed at index 1.
                if (mListJhk != null && !mListJhk.isEmpty() && (mListJhk.size() == jhkRecord.passback.size())) {
                    isupdata = false;
                }
                //判断每个id 和上一次是否一致
                List<Object> list = new ArrayList();
                // Items with an empty type code or a missing id are skipped, but i still advances,
                // so ids are compared by position in the passback list, not in the built request
                // list.
                for (int i = 0; i < jhkRecord.passback.size(); i++) {
                    JHK passbackItem = jhkRecord.passback.get(i);
                    String typecode = passbackItem.typecode;
                    if (typecode == null || typecode.isEmpty()) {
                        continue;
                    }
                    // "19005" and "19006" items are requested by album id with their own type
                    // code. "19006" items also start an album tile fetch through loadPlayList_JHK,
                    // which is skipped when mMapAlbum already has an entry under converKey(vender,
                    // albumid).
                    if (typecode.equals("19005")) {//电台
                        //取出albumid
                        if (passbackItem.albumid == null || passbackItem.albumid.isEmpty()) {
                            continue;
                        }

                        if (mListJhk == null || mListJhk.isEmpty() || mListJhk.size() <= i || !passbackItem.albumid.equals("" + mListJhk.get(i).id)) {
                            isupdata = true;
                        }

                        // Integer.parseInt throws for a non-numeric or out-of-range id. The
                        // exception leaves this consumer, and RxJava hands it to the error
                        // consumer, which only logs it and leaves mListJhk unchanged.
                        MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(passbackItem.albumid), passbackItem.typecode);
                        list.add(mediaBody);
                    } else if (typecode.equals("19006")) {//专辑
                        //取出albumid
                        if (passbackItem.albumid == null || passbackItem.albumid.isEmpty()) {
                            continue;
                        }

                        if (mListJhk == null || mListJhk.isEmpty() || mListJhk.size() <= i || !passbackItem.albumid.equals("" + mListJhk.get(i).id)) {
                            isupdata = true;
                        }

                        MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(passbackItem.albumid), passbackItem.typecode);
                        list.add(mediaBody);
                        loadPlayList_JHK(passbackItem.vender, passbackItem.albumid);
                    } else if (typecode.equals("19009")) {//歌曲
                        //优先用albumid
                        if (passbackItem.albumid != null && !passbackItem.albumid.isEmpty() && passbackItem.songid != null && !passbackItem.songid.isEmpty()) {
                            // "19009" items use both ids in a MediaBody when both are present,
                            // then the album id alone as "19006", then the song id alone as
                            // "19009". This is the same order loadPassbackJhk uses for a single
                            // push.
                            if (mListJhk == null || mListJhk.isEmpty() || mListJhk.size() <= i || !passbackItem.albumid.equals("" + mListJhk.get(i).id)) {
                                isupdata = true;
                            }
                            MediaBody mediaBody = new MediaBody(Integer.parseInt(passbackItem.albumid), Integer.parseInt(passbackItem.songid));
                            list.add(mediaBody);
                        } else if (passbackItem.albumid != null && !passbackItem.albumid.isEmpty()) {
                            if (mListJhk == null || mListJhk.isEmpty() || mListJhk.size() <= i || !passbackItem.albumid.equals("" + mListJhk.get(i).id)) {
                                isupdata = true;
                            }
                            MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(passbackItem.albumid), "19006");
                            list.add(mediaBody);
                        } else if (passbackItem.songid != null && !passbackItem.songid.isEmpty()) {
                            if (mListJhk == null || mListJhk.isEmpty() || mListJhk.size() <= i || !passbackItem.songid.equals("" + mListJhk.get(i).id)) {
                                isupdata = true;
                            }
                            MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(passbackItem.songid), "19009");
                            list.add(mediaBody);
                        }
                    } else {
                        //数据异常
                        Logger.d(TAG, "passback jhk error");
                        isupdata = true;
                    }
                }

                //更新数据
                if (isupdata) {
                    // Only a changed list is requested again. An unchanged one keeps the current
                    // mListJhk.
                    loadPassbackJhk(list);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "jhk passback error " + throwable);
            }
        });
    }

    /**
     * 通过id 获取播放信息
     *
     * @param passbackMusic
     */
    private void loadPassbackJhk(DataUtil.PassbackMusic passbackMusic) {
        // A push for the id already shown is answered from mLastPlayInfo without a request, so
        // repeated passback statuses for the same item do not fetch again.
        if (mLastPlayInfo != null) {
            String id = mLastPlayInfo.getId();
            if (id != null && !id.isEmpty()) {
                if (id.equals(passbackMusic.id)) {
                    runListener(886, false, mLastPlayInfo);
                    return;
                }
            }
        }

        final List<Object> list = new ArrayList<>();
        String typeCode = passbackMusic.typeCode;
        // typeCode must not be null, since a switch on a null String throws NullPointerException.
        // "19005" is requested by id, and "19009" by the id and id1 pair or whichever one is
        // present. "19006" or any other code adds nothing, so the empty-list check reports an
        // empty PlayInfo.
        switch (typeCode) {
            case "19005":
                MediaBody_ mediaBody = new MediaBody_(Integer.parseInt(passbackMusic.id), typeCode);
                list.add(mediaBody);
                break;
            case "19006":
                break;
            case "19009":
                if (passbackMusic.id != null && !passbackMusic.id.isEmpty() && passbackMusic.id1 != null && !passbackMusic.id1.isEmpty()) {
                    MediaBody mediaBody_ = new MediaBody(Integer.parseInt(passbackMusic.id), Integer.parseInt(passbackMusic.id1));
                    list.add(mediaBody_);
                } else if (passbackMusic.id != null && !passbackMusic.id.isEmpty()) {
                    MediaBody_ mediaBody__ = new MediaBody_(Integer.parseInt(passbackMusic.id), "19006");
                    list.add(mediaBody__);
                } else if (passbackMusic.id1 != null && !passbackMusic.id1.isEmpty()) {
                    MediaBody_ mediaBody__ = new MediaBody_(Integer.parseInt(passbackMusic.id1), "19009");
                    list.add(mediaBody__);
                }
                break;
        }

        if (list.isEmpty()) {
            runListener(914, false, new PlayInfo());
            return;
        }

        Observable.create(new ObservableOnSubscribe<UniversalBean>() {
            public void subscribe(final ObservableEmitter<UniversalBean> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                map.put("medias", new Gson().toJson(list));
                map.put("pageNum", "0");
                map.put("pageSize", "30");
                UniversalBean universalBean = HiCloudServiceFactory.getUniversalService().get(url, map, true);
                if (universalBean == null) {
                    universalBean = new UniversalBean();
                }
                emitter.onNext(universalBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UniversalBean>() {
            @Override
            public void accept(UniversalBean bean) {
                if (!bean.isSuccess()) {
                    Logger.d(TAG, "jhk :" + bean.getErrorMsg());
                    runListener(942, false, new PlayInfo());
                    return;
                }
                String result = bean.getResult();
                Logger.d(TAG, "jhk :" + result);
                MediaDetail mediaDetail = new Gson().fromJson(result, MediaDetail.class);
                if (mediaDetail == null || mediaDetail.medias == null || mediaDetail.medias.isEmpty()) {
                    runListener(978, false, new PlayInfo());
                    return;
                }
                MediaDetail.Detail detail = mediaDetail.medias.get(0);
                String typeCode = detail.typeCode;

                String performer = null;
                String providerId = null;
                String frontPic = null;
                String title = null;
                MediaDetail.Detail.AivbInfo aivbInfo = detail.aivbInfo;
                if (aivbInfo != null) {
                    performer = aivbInfo.performer;
                    providerId = aivbInfo.providerId;
                }
                MediaDetail.Detail.ShowInfo showInfo = detail.showInfo;
                if (showInfo != null) {
                    frontPic = showInfo.frontPic;
                    title = showInfo.title;
                }
                // The provider falls back to "50001" only when the reply has no providerId and its
                // type code is "19005". Otherwise the reply's providerId is used, even when it is
                // empty. albumId is always the pushed id.
                PlayInfo info = new PlayInfo().setId(detail.id).setProvider((providerId == null || providerId.isEmpty()) && typeCode != null && !typeCode.isEmpty() &&
                        typeCode.equals("19005") ? "50001" : providerId).setPosterUrl(frontPic).
                        setMusicName(title).setMusicSinger(performer).setTypeCode(typeCode).setAlbumId(passbackMusic.id);
                runListener(966, false, info);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "jhk error " + throwable);
                runListener(943, false, new PlayInfo());
            }
        });
    }

    /**
     * Fetches details for every item of a built passback list and replaces mListJhk with those
     * that have a showInfo. A failure, an empty reply or a parse error leaves the previous list in
     * place, and no listener is notified.
     */
    private void loadPassbackJhk(final List<Object> list) {
        Observable.create(new ObservableOnSubscribe<UniversalBean>() {
            public void subscribe(final ObservableEmitter<UniversalBean> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                Logger.d(TAG, "load passback list :" + new Gson().toJson(list));
                map.put("medias", new Gson().toJson(list));
                map.put("pageNum", "0");
                map.put("pageSize", "30");
                UniversalBean universalBean = HiCloudServiceFactory.getUniversalService().get(url, map, true);
                if (universalBean == null) {
                    universalBean = new UniversalBean();
                }
                emitter.onNext(universalBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UniversalBean>() {
            @Override
            public void accept(UniversalBean bean) {
                if (!bean.isSuccess()) {
                    Logger.d(TAG, "jhk :" + bean.getErrorMsg());
                    return;
                }
                String result = bean.getResult();
                MediaDetail mediaDetail = new Gson().fromJson(result, MediaDetail.class);
                if (mediaDetail == null || mediaDetail.medias == null || mediaDetail.medias.isEmpty()) {
                    return;
                }
                // A new list is assigned instead of clearing the old one, so a list already handed
                // out by getPassbakPlayJHK keeps its old contents.
                mListJhk = new ArrayList<>();
                for (MediaDetail.Detail detail : mediaDetail.medias) {
                    // Entries without a showInfo are dropped, so mListJhk can be shorter than the
                    // request list.
                    if (detail == null || detail.showInfo == null) {
                        continue;
                    }
                    mListJhk.add(detail);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "jhk passback list error " + throwable);
            }
        });
    }

    /**
     * // 获取最新的播放列表，专辑或者单曲
     */
    public List<MediaDetail.Detail> getPassbakPlayJHK() {
        // Never returns null. With no list it returns a new empty ArrayList; otherwise it returns
        // mListJhk itself.
        return mListJhk == null ? new ArrayList<MediaDetail.Detail>() : mListJhk;
    }

    /**
     * // 获取最新的播放列表，专辑或者单曲
     */
    public List<Xmly> getPassbackPlayXMLY() {
        // May return null before the first successful XMLY favorites fetch, or after parseStatus
        // clears the list.
        return mListXmly;
    }

    /**
     * 获取聚好看的列表，每次专辑改变就更新
     */
    private void loadPlayList_JHK(String provider, String albumid) {
        // Fetches an album tile with typeCode "19006" and caches it for getPlayList. The request
        // runs on an io thread, the result is stored on the main thread, and listeners are not
        // told.
        Logger.d(TAG, "loadPlayDetail_JHK : provider " + provider + "  id " + albumid);
        if (mMapAlbum.get(converKey(provider, albumid)) != null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<TileResult>() {
            public void subscribe(ObservableEmitter<TileResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                map.put("id", albumid);
                map.put("typeCode", "19006");
                map.put("pageNum", "0");
                map.put("pageSize", "30");
                String result = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, map);
                Logger.d(TAG, "load passback album :" + result);
                TileResult resultBean;
                try {
                    resultBean = new Gson().fromJson(result, TileResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    resultBean = new TileResult();
                }
                emitter.onNext(resultBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TileResult>() {
            @Override
            public void accept(TileResult result) {
                if (result == null || result.resultCode != 0 || result.tileDetail == null) {
                    return;
                }
                TileDetail detail = result.tileDetail;
                // Stored under the tile's id as text, so id 123 becomes key "123", the form
                // getPlayList reads.
                mMapAlbum.put(detail.id + "", result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(TAG, "jhk album error " + throwable);
            }
        });
    }

    /**
     * 获取缓存的的播放列表，专辑或者单曲
     */
    public TileResult getPlayList(String provider, String albumId) {
        // Looks the album up by albumId alone and returns null until loadPlayList_JHK has stored
        // that album.
        Logger.d(TAG, "mmap album :" + mMapAlbum.toString());
        return mMapAlbum.get(albumId);
    }

    /**
     * Runs on the main looper, so the listeners notified here are called on the main
     * thread.
     */
    class DelayHander extends Handler {
        /**
         * The only message type. parseStatus posts it on a stop status and removes it on any later
         * non-stop status.
         */
        public static final int MSG_HANDLE_STOP = 1;

        public DelayHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs 5000 ms after a stop status unless it was removed. It clears the remembered
            // item and sends (true, null), so listeners added later get no replay.
            if (msg.what == MSG_HANDLE_STOP) {
                mLastPlayInfo = null;
                runListener(82, true, mLastPlayInfo);
            }
        }
    }

    /**
     * Receiver of play updates. info is null for a clear, upgrade mode or missing ids, and an
     * empty PlayInfo when a lookup failed. isSingle carries the flag the chosen branch or loader
     * passed to runListener.
     */
    public interface Listener {
        void runPlay(boolean isSingle, PlayInfo info);
    }
}
