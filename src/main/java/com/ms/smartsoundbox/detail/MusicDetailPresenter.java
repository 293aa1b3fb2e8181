/*
 * Acts as the presenter behind a music detail screen of a sound box, linking a View with cloud
 * services, music SDKs and the box command channel. Cloud requests run inside RxJava Observables
 * on the io scheduler, and their results reach the View on the Android main thread; the MIGU and
 * QQ lookups report through their own SDK callbacks instead. Shared state links the calls:
 * syncBoxStatus stores the Context that later commands and toasts use, mAlbum_old stops the same
 * album from loading twice, and loadCollectStatus records the program id, provider and content
 * type that uploadCollect and deleteCollect later act on. The favorite state for each id is cached
 * in mCollectStatus until an upload, a delete or clearCollectCache drops it, and the timer-stop
 * setting is stored as a favorite record of content type TimerPlay.
 */
package com.ms.smartsoundbox.detail;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmct.cloud.sdk.bean.UniversalBean;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.detail.data.TimerPlay;
import com.ms.smartsoundbox.detail.data.TimerPlayModeResult;
import com.ms.smartsoundbox.detail.data.TimerPlayResult;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.MediaDetail;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.entity.collect.VipResult;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.qq.QQContentUtil;
import com.ms.smartsoundbox.music.qq.QQDetailListsListener;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.bean.QuerySheetMusicInfo;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the contract's presenter; mView is the only link to the UI, and most result handlers
 * skip their UI work when it is null.
 */
public class MusicDetailPresenter implements MusicDetailContract.Presenter {
    private final String TAG = "MusicDetailPresenter";
    /**
     * Set only by the constructor and never replaced, so a presenter built with a null view stays
     * without one.
     */
    private MusicDetailContract.View mView;

    /**
     * Null until syncBoxStatus runs; uploadTimerPlay, loadPlayList_QQ and the MIGU error toasts
     * all use whatever value it holds at that moment.
     */
    private Context mContext;

    /**
     * Registers itself with the view through setPresenter; when the argument is null, neither
     * mView nor the back link is set.
     */
    public MusicDetailPresenter(MusicDetailContract.View View) {
        if (View != null) {
            mView = View;
            mView.setPresenter(this);
        }
    }

    //缓存播放信息，二次进入使用
    static class CollectObj {
        /**
         * One cached favorite lookup, stored in mCollectStatus under its program id; of its fields
         * only isCollect is read back, by loadCollectStatus on a cache hit.
         */
        public String id;
        public String provider;
        public String content;

        public CollectObj(String id, String provider, String content, boolean isCollect) {
            this.id = id;
            this.provider = provider;
            this.content = content;
            this.isCollect = isCollect;
        }

        /**
         * True when the favorite query for this id returned resultCode 0 and at least one record.
         */
        boolean isCollect;
    }

    //播放进度缓存
    public static int playPos = 0;
    public static int playSumTime;
    public static long lastTime = 0;
    /**
     * Static, so it is shared by every presenter instance; holds the MIGU id list last passed to
     * showListVoice, replaced only when a new list brings ids it lacks.
     */
    private static List<String> miguList;
    //缓存播放信息
    private HashMap<String, Object> mCachedPlayInfos = new HashMap<>();
    /**
     * Keyed by program id; entries are added by a loadCollectStatus reply, removed after an upload
     * or delete of that id, and cleared all at once by clearCollectCache.
     */
    private HashMap<String, CollectObj> mCollectStatus = new HashMap<>();

    //缓存当前播放列表收藏信息
    private String mProgramID;
    /**
     * With mProgramID and mContentType, the target of the most recent loadCollectStatus call;
     * uploadCollect and deleteCollect build their request bodies from these three fields.
     */
    private String mProvider;
    private String mContentType;

    /**
     * After this call uploadCollect and deleteCollect return false until loadCollectStatus runs
     * again, and clearing mAlbum_old lets the next album request load even when its id matches the
     * last one.
     */
    public void cleanPlayInfo() {
        this.mProgramID = null;
        this.mProvider = null;
        this.mContentType = null;
        mAlbum_old = null;
    }

    //定时停止播放时间
    private long mLastStopTime;
    /**
     * The first record from the last loadTimerPlay reply; when present, uploadTimerPlay reuses its
     * content type, url, product code, provider and wxpushsrc, and only the stop time is new.
     */
    private TimerPlayResult mTimerPlayRecord;

    /**
     * Queries the favorite records of content type TimerPlay for the signed-on customer and shows
     * the stop time from the first record's passback; missing records or passback show 0.
     */
    @Override
    public void loadTimerPlay() {
        Observable.create(new ObservableOnSubscribe<TimerPlayModeResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<TimerPlayModeResult> emitter) throws Exception {
                HashMap<String, String> params = HiCloudSDKWrapper.setVIPPublic();
                // Without sign-on info the query goes out with an empty programId rather than
                // being skipped.
                if (SmartBoxApplication.getInstance().getSignonInfo() == null) {
                    params.put("programId", "");
                } else {
                    params.put("programId", "" + SmartBoxApplication.getInstance().getSignonInfo().getCustomerId());
                }
                params.put("contentType", "TimerPlay");
                params.put("productCode", "HISVB");
                String jsonStr = HiCloudSDKWrapper.getVIPCloudService().favoriteQuery(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, params);
                Logger.d(TAG, "timerPlay : " + jsonStr);
                TimerPlayModeResult timerPlay = null;
                // A JSON syntax error yields an empty result, while any other exception leaves
                // null, which the next step replaces, so onNext never gets null, which RxJava 2
                // would reject.
                try {
                    timerPlay = new Gson().fromJson(jsonStr, TimerPlayModeResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    timerPlay = new TimerPlayModeResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(timerPlay != null ? timerPlay : new TimerPlayModeResult());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TimerPlayModeResult>() {
                    @Override
                    public void accept(TimerPlayModeResult timerPlayResult) throws Exception {
                        if (mView != null) {
                            if (timerPlayResult.records == null || timerPlayResult.records.isEmpty()) {
                                mView.showTimerPlay(0);
                                return;
                            }
                            // Stored even when its passback is null, so a following
                            // uploadTimerPlay still reuses this record's fields.
                            mTimerPlayRecord = timerPlayResult.records.get(0);
                            if (mTimerPlayRecord == null || mTimerPlayRecord.passback == null) {
                                mView.showTimerPlay(0);
                                return;
                            }
                            long lastStopTime = mTimerPlayRecord.passback.stopTime;
                            // Only a changed stop time reaches the view. Example: mLastStopTime
                            // starts at 0; a reply of 3600 is shown and stored, a second reply of
                            // 3600 is skipped, and a reply of 0 on the first load shows nothing at
                            // all.
                            if (mLastStopTime != lastStopTime) {
                                mLastStopTime = lastStopTime;
                                mView.showTimerPlay(lastStopTime);
                            }
                        }
                    }
                });
    }

    /**
     * Uploads a stop time wrapped as a TimerPlay passback, then, once the server reports errorCode
     * 0, tells the box through a NOTIF_CHANGE command that the timer changed.
     */
    @Override
    public void uploadTimerPlay(final long time) {
        Observable.create(new ObservableOnSubscribe<TimerPlayModeResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<TimerPlayModeResult> emitter) throws Exception {
                TimerPlay timerPlay = new TimerPlay();
                timerPlay.stopTime = time;
                String programId = "";
                if (SmartBoxApplication.getInstance().getSignonInfo() != null) {
                    programId = "" + SmartBoxApplication.getInstance().getSignonInfo().getCustomerId();
                }
                RecordBody recordBody;
                // With no record loaded yet, a new record is built with "0" in the url, provider
                // and wxpushsrc fields.
                if (mTimerPlayRecord == null) {
                    recordBody = new RecordBody()
                            .setContentType("TimerPlay")
                            .setDetail_url("0")
                            .setPassback(timerPlay)
                            .setProductCode("HISVB")
                            .setProgram_id(programId)
                            .setProvider("0")
                            .setWxpushsrc("0");
                } else {
                    //更新
                    recordBody = new RecordBody()
                            .setContentType(mTimerPlayRecord.contentType)
                            .setDetail_url(mTimerPlayRecord.detail_url)
                            .setPassback(timerPlay)
                            .setProductCode(mTimerPlayRecord.productCode)
                            .setProgram_id(programId)
                            .setProvider(mTimerPlayRecord.provider)
                            .setWxpushsrc(Integer.toString(mTimerPlayRecord.wxpushsrc));
                }
                String body = HiCloudSDKWrapper.setVIPPublic(recordBody);
                String jsonStr = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, body);
                Logger.d(TAG, "upload timerPlay >>> " + jsonStr);
                TimerPlayModeResult result = null;
                // Only JsonSyntaxException is caught here; other exceptions leave subscribe and
                // arrive at the error consumer, which reports the failure to the view.
                try {
                    result = new Gson().fromJson(jsonStr, TimerPlayModeResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new TimerPlayModeResult();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TimerPlayModeResult>() {
                    @Override
                    public void accept(TimerPlayModeResult showResult) throws Exception {
                        // A null result or a nonzero errorCode counts as a failed upload, and then
                        // no command is sent to the box.
                        if (showResult == null || showResult.errorCode != 0) {
                            if (mView != null) {
                                mView.uploadTimerPlayDefail();
                            }
                            return;
                        }
                        // The last argument encodes the timer state: time 0 gives 1 and any other
                        // time, for example 1800, gives 2.
                        CtrCmd ctrCmd = new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_TIMER_PLAY_CHANGE, time != 0 ? 2 : 1);
                        // Uses the Context stored by syncBoxStatus, so that call must come first
                        // for this command to have one.
                        CmdUtil.init(mContext).postCmd(ctrCmd, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mView != null) {
                            mView.uploadTimerPlayDefail();
                        }
                    }
                });
    }

    /**
     * Makes the next loadCollectStatus for any id query the server instead of answering from the
     * cache.
     */
    public void clearCollectCache() {
        mCollectStatus.clear();
    }

    /**
     * Requests the current play position with GET_PLAYPOS and parameter 0; no callback is passed,
     * so nothing here receives the reply.
     */
    public void getPlayPos(Context context) {
        if (context == null) {
            return;
        }
        Logger.d(TAG, "获取播放进度");
        CmdUtil.init(context).postCmd(CtrCmd.CTR_CMD_ID.GET_PLAYPOS, 0, null);
    }

    /**
     * Stores the Context first, because the later command and upload calls read mContext, then
     * shows the last cached device status and asks for the play position.
     */
    @Override
    public void syncBoxStatus(Context context) {
        this.mContext = context;
        DevStatusMsg status = SmartHomeMgrJhl.getInstance(context).getStatusLast();
        if (mView != null) {
            mView.parseStatus(status, true);
        }
        getPlayPos(context);
    }

    /**
     * Shows the cached play list for the given source, or, when none is cached yet, asks the box
     * to push it again.
     */
    @Override
    public void syncPlayList(final Context context, CmdUtil.SOURCE_PROVIDER play_type) {
        Object music = GlobalMusicListManager.getInstance().getMusicList(play_type);
        if (music == null) {
            //重新订阅
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        CmdUtil.init(context).postCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 4, null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // The QQ cache is expected to be a List of ids and the MIGU cache a String[] or the pushed
        // MIGUMusicPushObj. The array is copied into a mutable ArrayList. Any other provider or
        // value type does nothing.
        if (play_type == CmdUtil.SOURCE_PROVIDER.QQ) {
            if (music instanceof List<?>) {
                // Unchecked cast: the elements are taken to be String ids without checking each
                // one.
                List<String> qq_list = (ArrayList<String>) music;
                loadPlayList_QQ(qq_list);
            }
        } else if (play_type == CmdUtil.SOURCE_PROVIDER.MIGU) {
            if (music instanceof String[]) {
                List<String> migu_list = new ArrayList<>(Arrays.asList((String[]) music));
                loadPlayList_migu(migu_list);
            } else if (music instanceof DataUtil.MIGUMusicPushObj) {
                loadPlayList_migu_gedan_and_voice((DataUtil.MIGUMusicPushObj) music);
            }
        }
    }

    /**
     * Last album id requested by loadPlayList_jhk or loadPlayList_migu(String); both share it, so
     * an album loaded by one is also skipped by the other.
     */
    private String mAlbum_old;

    /**
     * Loads the first page of an album from the detail service, and for four type codes also its
     * favorite status.
     */
    @Override
    public void loadPlayList_jhk(final String albumID, final String typeCode, CmdUtil.SOURCE_PROVIDER provider_type) {
        if (albumID == null || albumID.isEmpty()) {
            mAlbum_old = null;
            return;
        }
        // Example: "A1" loads, a second "A1" returns here, "B2" loads, and a null or empty id
        // resets the field so "A1" loads again.
        if (mAlbum_old != null && !mAlbum_old.isEmpty() && mAlbum_old.equals(albumID)) {
            return;
        }
        mAlbum_old = albumID;
        if (mView != null) {
            mView.setProviderID(provider_type.getStringValue());
        }
        // typeCode must not be null, since equals is called on it; for other codes the favorite
        // target fields keep their earlier values.
        if (typeCode.equals("19009") ||
                typeCode.equals("19006") ||
                typeCode.equals("19004") ||
                typeCode.equals("19008")) {
            // Only the FM source keeps its own provider string; JUHAOKAN and every other source
            // query as JUHAOKAN.
            if (provider_type == CmdUtil.SOURCE_PROVIDER.FM) {
                loadCollectStatus(albumID, CmdUtil.SOURCE_PROVIDER.FM.getStringValue(), TypeCode.getContentType(typeCode));
            } else if (provider_type == CmdUtil.SOURCE_PROVIDER.JUHAOKAN) {
                loadCollectStatus(albumID, CmdUtil.SOURCE_PROVIDER.JUHAOKAN.getStringValue(), TypeCode.getContentType(typeCode));
            } else {
                loadCollectStatus(albumID, CmdUtil.SOURCE_PROVIDER.JUHAOKAN.getStringValue(), TypeCode.getContentType(typeCode));
            }
        }

        Logger.d(TAG, "loadPlayList_jhk: " + albumID);
        Observable.create(new ObservableOnSubscribe<TileResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<TileResult> emitter) throws Exception {
                HashMap<String, String> params = HiCloudSDKWrapper.setPublic();
                params.put("id", albumID);
                params.put("typeCode", typeCode);
                // Page 0 with size 30, so at most the first 30 entries of the album are requested.
                params.put("pageNum", "0");
                params.put("pageSize", "30");
                String jsonStr = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, params);
                Logger.d(TAG, jsonStr);
                TileResult detailInfo;
                try {
                    detailInfo = new Gson().fromJson(jsonStr, TileResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    detailInfo = new TileResult();
                }
                Logger.d(TAG, detailInfo.toString());
                emitter.onNext(detailInfo);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TileResult>() {
                    @Override
                    public void accept(TileResult showRecommendItemDetail) throws Exception {
                        if (showRecommendItemDetail == null || mView == null) {
                            return;
                        }
                        // A nonzero resultCode shows the same error text as a thrown exception,
                        // and no list reaches the view.
                        if (showRecommendItemDetail.resultCode != 0) {
                            mView.showError("获取播放列表失败");
                            return;
                        }
                        mView.showPlayList_jhk(showRecommendItemDetail.tileDetail, albumID);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mView != null) {
                            mView.showError("获取播放列表失败");
                        }
                    }
                });
    }

    /**
     * Loads up to 30 songs of a MIGU album through the SDK callback; failures are only logged,
     * while an exception thrown by the call itself shows a toast.
     */
    @Override
    public void loadPlayList_migu(final String albumID) {
        if (albumID == null || albumID.isEmpty()) {
            mAlbum_old = null;
            return;
        }
        if (mAlbum_old != null && !mAlbum_old.isEmpty() && mAlbum_old.equals(albumID)) {
            return;
        }
        mAlbum_old = albumID;
        if (mView != null) {
            mView.setProviderID(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue());
        }
        Logger.d(TAG, "loadPlayList_migu: " + albumID);
        try {
            // The SDK is called with page 1 and size 30 for this album.
            HttpClientManager.getAlbumMusicByAlbumId(albumID, 1, 30, new ResultCallback<AlbumMusicResult>() {
                @Override
                public void onStart() {
                    Logger.d(TAG, "咪咕专辑--开始");
                }

                @Override
                public void onSuccess(AlbumMusicResult albumMusicResult) {
                    // The list is handed to the view as returned, without filtering empty entries.
                    List<MusicInfo> infos = albumMusicResult.getMusicInfoList();
                    if (mView != null) {
                        mView.showPlayList_migu(infos, albumID);
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    Logger.d(TAG, "咪咕专辑--失败: " + message);
                }

                @Override
                public void onFinish() {
                    Logger.d(TAG, "咪咕专辑--结束");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "音乐信息初始化失败，请为设备重新配网");
        }
    }
    /**
     * Dispatches a pushed MIGU object: type 1 with song-sheet content loads that sheet, type 2
     * with list content loads the id list, and any other combination does nothing. The argument
     * must not be null.
     */
    @Override
    public void loadPlayList_migu_gedan_and_voice(DataUtil.MIGUMusicPushObj miguMusicPushObj) {
        if (miguMusicPushObj.type == 1) {
            if (miguMusicPushObj.content instanceof DataUtil.MIGUMusicPushObj.MIGUGeDan) {
                DataUtil.MIGUMusicPushObj.MIGUGeDan gedan = (DataUtil.MIGUMusicPushObj.MIGUGeDan) miguMusicPushObj.content;

                final String geDanId = gedan.geDanId;
                final String currentPlayId = gedan.currentPlayId;
                // A missing sheet id stops here, before any SDK call.
                if (geDanId == null || geDanId.isEmpty()) {
                    Logger.e(TAG, " null migu gedan, return");
                    return;
                }
                try {
                    // Offset and count go as strings, "0" and "20", so at most 20 songs of the
                    // sheet are requested.
                    HttpClientManager.findSongByMusicSheetId(geDanId, "0", "20", new ResultCallback<QuerySheetMusicInfo>() {
                        @Override
                        public void onStart() {
                            Logger.d(TAG, "咪咕歌单获取开始");
                        }

                        @Override
                        public void onSuccess(QuerySheetMusicInfo querySheetMusicInfo) {
                            if (mView != null) {
                                ArrayList<MusicInfo> miguInfos = querySheetMusicInfo.getMusicInfos();
                                ArrayList<MusicInfo> infos = new ArrayList<>();
                                MusicInfo now = null;
                                if (miguInfos != null && !miguInfos.isEmpty()) {
                                    // Drops null songs and songs with an empty id or name, and
                                    // marks as current the last kept song whose id equals
                                    // currentPlayId. Example: ids a, "", b with currentPlayId b
                                    // give a list of a and b, with b as current.
                                    for (MusicInfo info : miguInfos) {
                                        if (info == null
                                                || info.getMusicId() == null || info.getMusicId().isEmpty()
                                                || info.getMusicName() == null || info.getMusicName().isEmpty()) {
                                            continue;
                                        }
                                        if (info.getMusicId().equals(currentPlayId)) {
                                            now = info;
                                        }
                                        infos.add(info);
                                    }
                                }
                                // When no song matches, now stays null, and the view still gets
                                // the raw currentPlayId.
                                mView.showMusicSheet(geDanId, infos, now, currentPlayId);
                            }
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            Logger.d(TAG, message);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, "音乐信息初始化失败，请为设备重新配网");
                }
            }
        } else if (miguMusicPushObj.type == 2) {
            if (miguMusicPushObj.content instanceof List<?>) {
                // Unchecked cast: the content is taken to be a list of String ids.
                List<String> migu_list = (ArrayList<String>) miguMusicPushObj.content;
                if (migu_list == null || migu_list.isEmpty()) {
                    return;
                }
                loadPlayList_migu(migu_list);
            }
        }
    }

    /**
     * Shows a MIGU id list with its first id as the current song; the provider id is sent to the
     * view before the empty check, so an empty list still switches it.
     */
    private void loadPlayList_migu(final List<String> miguArr) {
        if (mView != null) {
            mView.setProviderID(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue());
        }
        if (miguArr == null || miguArr.isEmpty()) {
            return;
        }
        if (miguList == null || miguList.isEmpty()) {
            // Keeps a reference to the caller's list, not a copy.
            miguList = miguArr;
        } else {
            // A list already covered keeps the old one. Example: stored a, b, c and new b, c keep
            // a, b, c, with b as current; new c, d replace it with c, d.
            if (miguList.containsAll(miguArr)) {
                //不更新数据
                Logger.d(TAG, miguList.toString());
                Logger.d(TAG, miguArr.toString());
            } else {
                miguList = miguArr;
            }
        }
        // The first id of the new list is the current song, even when the stored list is kept.
        final String currentId = miguArr.get(0);
        // Content type 19010 is used for the favorite lookup of a single MIGU song.
        loadCollectStatus(currentId, CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue(), "19010");
        try {
            HttpClientManager.findMusicInfoByid(currentId, new ResultCallback<MusicinfoResult>() {
                @Override
                public void onStart() {
                    Logger.d(TAG, " load music migu start");
                }

                @Override
                public void onSuccess(MusicinfoResult musicinfoResult) {
                    // The song's details go to the view with the stored list, which can be longer
                    // than the list passed in.
                    MusicInfo miguInfo = musicinfoResult.getMusicInfo();
                    mView.showListVoice(miguList, currentId, miguInfo);
                }

                @Override
                public void onFailed(String code, String message) {
                    Logger.d(TAG, " load music migu failed: " + code + "  " + message);
                }

                @Override
                public void onFinish() {
                    Logger.d(TAG, " load music migu finished ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "音乐信息初始化失败，请为设备重新配网");
        }
    }

    /**
     * Asks QQContentUtil for the details of the given ids and shows them; errors are only logged.
     */
    @Override
    public void loadPlayList_QQ(List<String> infosInt) {
        if (mView != null) {
            mView.setProviderID(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue());
        }
        // Uses the Context stored by syncBoxStatus; the meaning of the last flag is defined by
        // QQContentUtil.
        QQContentUtil.getInstance(this.mContext).getMultiSongDetail(infosInt, new QQDetailListsListener() {
            @Override
            public void didLoadList(List<localManageSongItem> infos) {
                if (mView != null) {
                    mView.showPlayList_qq_withcache(infos);
                }
            }

            @Override
            public void didReceivedErr() {
                Logger.d("qq_music", "error");
            }
        }, true);
    }

    /**
     * Sends a control command to the box and returns what CmdUtil's postCmd returns; the reply
     * arrives later in the callback.
     */
    @Override
    public boolean postCmd(Context context, final CtrCmd.CTR_CMD_ID id, final int param) {
        Logger.d(TAG, id.getValue() + ">>>>>" + param);
        return CmdUtil.init(context).postCmd(id, param, new CmdUtil.CallBack() {
            @Override
            public void run(boolean sucess) {
                Logger.d(TAG, id.getValue() + ">>>>>" + param + ">>>>>>>" + sucess);
                // Only SET_PLAYMODE passes its result on, with the requested mode and the success
                // flag; the other ids listed get no handling.
                if (id == CtrCmd.CTR_CMD_ID.SET_PLAYMODE) {
                    //切换播放模式
                    mView.changePlayModeResult(param, sucess);
                } else if (id == CtrCmd.CTR_CMD_ID.SET_PLAYPOS ||
                        id == CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE ||
                        id == CtrCmd.CTR_CMD_ID.SET_VOLUMESTATUS ||
                        id == CtrCmd.CTR_CMD_ID.SET_PLAYCURRENT) {

                } else if (id == CtrCmd.CTR_CMD_ID.SET_PLAYSTATE) {
                    //播放控制
                }
            }
        });
    }

    /**
     * Records the favorite target first, so upload and delete act on this id even when the cache
     * answers, then shows the cached state or queries the server.
     */
    @Override
    public void loadCollectStatus(final String program_id, final String provider, String contentType) {
        this.mProgramID = program_id;
        this.mProvider = provider;
        this.mContentType = contentType;
        // A cached entry answers without a network call, including a cached false.
        if (mCollectStatus.get(program_id) != null) {
            CollectObj obj = mCollectStatus.get(program_id);
            if (mView != null) {
                mView.showCollectStatus(obj.isCollect);
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                HashMap<String, String> params = HiCloudSDKWrapper.setVIPPublic();
                params.put("programId", program_id);
                params.put("provider", provider);
                params.put("productCode", "HISVB");
                params.put("contentType", contentType);
                String jsonStr = HiCloudSDKWrapper.getVIPCloudService().favoriteQuery(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, params);
                Logger.d(TAG, "收藏状态获取 >>> " + jsonStr);
                CollectResult collectResult;
                try {
                    collectResult = new Gson().fromJson(jsonStr, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    collectResult = new CollectResult();
                }
                emitter.onNext(collectResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectResult>() {
                    @Override
                    public void accept(CollectResult collectResult) throws Exception {
                        if (mView != null) {
                            boolean isCollect = false;
                            // Collected only when resultCode is 0 and records is non-empty.
                            // Example: resultCode 0 with one record gives true, resultCode 0 with
                            // no records gives false.
                            if (collectResult != null && collectResult.resultCode == 0 && collectResult.records != null && !collectResult.records.isEmpty()) {
                                isCollect = true;
                            }
                            // The reply is cached only when a view exists, since the put sits
                            // inside the view check.
                            mCollectStatus.put(program_id, new CollectObj(program_id, provider, contentType, isCollect));
                            mView.showCollectStatus(isCollect);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returns false when no target was recorded; otherwise it starts the upload and returns true
     * at once, so true means the request started, not that it succeeded.
     */
    @Override
    public boolean uploadCollect() {
        if (mProgramID == null || mProgramID.isEmpty()) {
            return false;
        }
        // Captured now, so the reply drops the cache entry for this id even if mProgramID changes
        // or is cleared by cleanPlayInfo before it arrives.
        final String uploadProgramId = mProgramID;
        Observable.create(new ObservableOnSubscribe<VipResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipResult> emitter) throws Exception {
                RecordBody body = new RecordBody()
                        .setContentType(mContentType)
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(mProgramID)
                        .setProvider(mProvider)
                        .setWxpushsrc("0");
                String text = HiCloudSDKWrapper.setVIPPublic(body);
                String jsonStr = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, text);
                Logger.d(TAG, "上传收藏 >>> " + jsonStr);
                VipResult vipResult;
                try {
                    vipResult = new Gson().fromJson(jsonStr, VipResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipResult = new VipResult();
                }
                emitter.onNext(vipResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipResult>() {
                    @Override
                    public void accept(VipResult vipResult) throws Exception {
                        if (mView != null) {
                            // The shown status follows this upload's result; the cached entry
                            // is dropped so the next loadCollectStatus asks the server again.
                            mView.showCollectStatus(vipResult != null && vipResult.resultCode == 0);
                        }
                        mCollectStatus.remove(uploadProgramId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        return true;
    }

    /**
     * Same shape as uploadCollect, but it calls favoriteDelete; returns false without a target and
     * true once the request is started.
     */
    @Override
    public boolean deleteCollect() {
        if (mProgramID == null || mProgramID.isEmpty()) {
            return false;
        }
        // Captured for the same reason as in uploadCollect, so the removal targets the id that was
        // deleted.
        final String deleteProgramId = mProgramID;
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                RecordBody body = new RecordBody()
                        .setContentType(mContentType)
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(mProgramID)
                        .setProvider(mProvider)
                        .setWxpushsrc("0");
                String text = HiCloudSDKWrapper.setVIPPublic(body);
                String jsonStr = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, text);
                Logger.d(TAG, "删除收藏 >>> " + jsonStr);
                CollectResult collectResult;
                try {
                    collectResult = new Gson().fromJson(jsonStr, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    collectResult = new CollectResult();
                }
                emitter.onNext(collectResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectResult>() {
                    @Override
                    public void accept(CollectResult collectResult) throws Exception {
                        if (mView != null) {
                            // showCollectStatus receives true exactly when the delete reply
                            // reports resultCode 0.
                            mView.showCollectStatus(collectResult != null && collectResult.resultCode == 0);
                            try {
                                // The entry removed is the one for the deleted item. Its removal
                                // makes the next loadCollectStatus for that id query the server
                                // again.
                                mCollectStatus.remove(deleteProgramId);
                            } catch (Exception e) {

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        return true;
    }

    /**
     * Loads the first page of up to 30 favorites with collection type HISVB and content type
     * 19010, and hands the columns to the view.
     */
    @Override
    public void loadCollect() {
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ColumnResult> emitter) throws Exception {
                HashMap<String, String> param = HiCloudSDKWrapper.setPublic();
                param.put("collectionType", "HISVB");
                param.put("contentType", "19010");
                param.put("pageNum", "0");
                param.put("pageSize", "30");
                // Uses the DOMAIN_NAME_vip constant, which is a separate field from
                // DOMAIN_NAME_VIP used by the other favorite calls.
                String jsonStr = HiCloudSDKWrapper.getVoiceBoxService().getFavoriteContent(HiCloudSDKWrapper.DOMAIN_NAME_vip, false, param);
                Logger.d(TAG, "我的收藏 >>> " + jsonStr);
                ColumnResult columnResult;
                try {
                    columnResult = new Gson().fromJson(jsonStr, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    columnResult = new ColumnResult();
                }
                emitter.onNext(columnResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    @Override
                    public void accept(ColumnResult columnResult) throws Exception {
                        if (mView == null) {
                            return;
                        }
                        // Missing columns and request errors both give the view null, not an empty
                        // list.
                        if (columnResult != null && columnResult.columns != null) {
                            List<Column> columns = columnResult.columns;
                            mView.showCollectList(columns);
                        } else {
                            mView.showCollectList(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mView != null) {
                            mView.showCollectList(null);
                        }
                    }
                });
    }

    /**
     * Built once when the presenter is created, from the detail domain constant.
     */
    private String url = "http://" + HiCloudSDKWrapper.DOMAIN_NAME_DETAIL + "/detailApi/itemInfos";

    /**
     * Requests item infos from the detail API through the universal service, with an empty media
     * list and page 0 of size 30.
     */
    @Override
    public void loadPlayList_fix() {
        Observable.create(new ObservableOnSubscribe<UniversalBean>() {
            @Override
            public void subscribe(ObservableEmitter<UniversalBean> emitter) throws Exception {
                HashMap<String, String> param = HiCloudSDKWrapper.setPublic();
                List<String> medias = new ArrayList<>();
                // Gson turns the empty list into the JSON text "[]".
                param.put("medias", new Gson().toJson(medias));
                param.put("pageNum", "0");
                param.put("pageSize", "30");
                UniversalBean bean = HiCloudServiceFactory.getUniversalService().get(url, param, true);
                // A null response is replaced with a fresh bean, so the success check below does
                // not meet null.
                if (bean == null) {
                    bean = new UniversalBean();
                }
                emitter.onNext(bean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UniversalBean>() {
                    @Override
                    public void accept(UniversalBean bean) throws Exception {
                        // An unsuccessful bean only logs its error message.
                        if (!bean.isSuccess()) {
                            Logger.d(TAG, "jhk :" + bean.getErrorMsg());
                            return;
                        }
                        String result = bean.getResult();
                        Logger.d(TAG, "jhk :" + result);
                        MediaDetail mediaDetail = new Gson().fromJson(result, MediaDetail.class);
                        if (mediaDetail != null && mediaDetail.medias != null) {
                            boolean empty = mediaDetail.medias.isEmpty();
                        }
                    }
                });
    }

    /**
     * Empty: this presenter loads data only through its explicit load and sync methods.
     */
    @Override
    public void start() {

    }
}
