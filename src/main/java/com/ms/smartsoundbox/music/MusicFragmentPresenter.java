/*
 * Drives the music page. Each load method runs a blocking cloud call on an RxJava io thread,
 * parses the JSON with Gson, and hands the result to the view on the Android main thread. A parse
 * failure is replaced by an empty result object, and subscriber callbacks check mView before using
 * it. syncBoxStatus reads the box status directly on the caller's thread, and postCmd delegates to
 * CmdUtil.
 */
package com.ms.smartsoundbox.music;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.LauncherWord;
import com.ms.smartsoundbox.entity.Relation;
import com.ms.smartsoundbox.entity.SideBarResult;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * 音乐 Presenter
 */
public class MusicFragmentPresenter implements MusicFragmentContract.Presenter {
    private String TAG = "MusicFragmentPresenter";
    private MusicFragmentContract.View mView;

    /**
     * Registering with the view lets it call start and the load methods; a null view leaves mView
     * null, and every later view update is skipped.
     */
    public MusicFragmentPresenter(@NonNull MusicFragmentContract.View view) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this); //将Presenter设置给View层，让View能执行Presenter层的逻辑
        }
    }

    /**
     * Has an empty body, so calling it reloads nothing.
     */
    @Override
    public void refreshData() {
    }

    @Override
    public void start() {
        // Fetches the hint word for the search box. Example: a reply with resultCode 0 and
        // objNameList ["a", "b"] shows "a"; any other code or an empty list only hides loading.
        Observable.create(new ObservableOnSubscribe<LauncherWord>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<LauncherWord> e) throws Exception {
                HashMap<String, String> jsonMap = new HashMap<>();
                jsonMap.put("objtypeSelect", "0,1");
                jsonMap.put("appType", "8");
                jsonMap.put("searchVersion", "1.3");
                String searchWord = HiCloudSDKWrapper.getVoiceBoxService().getlauncherWord(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, jsonMap);
                Logger.d(TAG, "搜索框词 >>> " + searchWord);

                // Starts as an empty object so the catch below still leaves a value to emit when
                // the JSON is malformed.
                LauncherWord launcherWord = new LauncherWord();
                try {
                    launcherWord = new Gson().fromJson(searchWord, LauncherWord.class);
                } catch (JsonSyntaxException ex) {
                    Logger.e(TAG, "error json" + ex);
                }
                e.onNext(launcherWord);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LauncherWord>() {
            @Override
            public void accept(LauncherWord launcherWord) throws Exception {
                if (mView != null) {
                    Logger.d(TAG, "VIEW != NULL");
                    mView.hideLoading();
                    if (launcherWord.resultCode == 0 && launcherWord.objNameList != null && !launcherWord.objNameList.isEmpty()) {
                        mView.showSearchWord(launcherWord.objNameList.get(0));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "launcher word error " + throwable);
                // An error only hides loading; showSearchWord is not called.
                if (mView != null) mView.hideLoading();
            }
        });
    }

    @Override
    public void syncBoxStatus(Context context) {
        Logger.d(TAG, "syncBoxStatus");
        // Runs synchronously on the calling thread and forwards the last status to the view as is.
        DevStatusMsg status = SmartHomeMgrJhl.getInstance(context).getStatusLast();//获取盒子所有状态，根据状态同步页面各个View
        if (mView != null) {
            Logger.d(TAG, "syncBoxStatus " + status);
            mView.parseStatus(status);
        }
    }


    @Override
    public void loadPlayStatus(final Context context) {
        // An offline box is not queried, and the view's loading state is left unchanged.
        if (!SmartHomeMgrJhl.getInstance(context).isOnline) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> e) {
                HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> playStatus = SmartHomeMgrJhl.getInstance(context).getSoundboxStatus();
                // Sends SET_LOGINSTATUS with value 1 on the same io thread right after reading the
                // status, so every play-status load also issues this command.
                SmartHomeMgrJhl.getInstance(context).sendLogicCTLCmdToSoundBox(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_LOGINSTATUS, 1));
                e.onNext(playStatus);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> map) throws Exception {
                Integer playStatus = map.get(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
                if (mView != null) {
                    mView.hideLoading();
                    // Only a play_status of exactly 1 counts as playing; a missing key or any
                    // other value, such as 0 or 2, shows not playing.
                    if (playStatus != null && playStatus == 1) {
                        mView.showPlayStatus(true);
                    } else {
                        mView.showPlayStatus(false);
                    }
                }
            }
        });
    }

    @Override
    public void loadData(final long tabIndex) {
        // Loading is shown before the request and hidden in both the success consumer and the
        // error consumer.
        if (mView != null)
            mView.showLoading("请稍等....");
        Observable.create(new ObservableOnSubscribe<SideBarResult>() {
            @Override
            public void subscribe(ObservableEmitter<SideBarResult> e) throws Exception {
                HashMap jsonMap = HiCloudSDKWrapper.setPublic();
                // setPublic supplies the shared request parameters, and tabIndex is added as a
                // decimal string, so 3 becomes "3".
                jsonMap.put("tabId", ""+tabIndex);
                String channel = HiCloudSDKWrapper.getVoiceBoxService().getSideBar(HiCloudSDKWrapper.DOMAIN_NAME_HOME, false, jsonMap);
                Logger.d(TAG, channel);
                SideBarResult sideBarResult;
                try {
                    sideBarResult = new Gson().fromJson(channel, SideBarResult.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    sideBarResult = new SideBarResult();
                }
                // Gson returns null for empty input, and RxJava 2 does not accept null in onNext,
                // so an empty SideBarResult is emitted in its place.
                if (sideBarResult == null) sideBarResult = new SideBarResult();
                Logger.d(TAG, sideBarResult.toString());
                e.onNext(sideBarResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SideBarResult>() {
            @Override
            public void accept(SideBarResult sideBarResult) throws Exception {
                if (mView != null) {
                    Logger.d(TAG, "VIEW != NULL");
                    mView.hideLoading();
                    mView.showData(sideBarResult);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "side bar error " + throwable);
                if (mView != null) {
                    mView.hideLoading();
                    // On error the view receives null, unlike bad JSON, which produces an empty
                    // result object.
                    mView.showData(null);
                }
            }
        });
    }


    @Override
    public void loadBaby() {
        Observable.create(new ObservableOnSubscribe<Relation>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Relation> emitter) throws Exception {
                HashMap<String, String> jsonMap = HiCloudSDKWrapper.setHiVipEcifServicePublic();
                String babyList = HiCloudSDKWrapper.getHiVipEcifService().relationList(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, jsonMap);
                Logger.d(TAG, "宝贝信息: " + babyList);
                Relation relation;
                try {
                    relation = new Gson().fromJson(babyList, Relation.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Bad JSON emits an empty Relation instead of failing the stream.
                    relation = new Relation();
                }
                emitter.onNext(relation);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Relation>() {
            @Override
            public void accept(Relation relation) throws Exception {
                // BabyInfo is updated only for code "0" with at least one entry, and only from the
                // first entry; otherwise nothing changes, and this method never calls the view.
                if (relation != null && relation.code != null && relation.code.equals("0")) {
                    if (relation.info != null && !relation.info.isEmpty()) {
                        Relation.Info info = relation.info.get(0);
                        BabyInfo.getInstance().setInfo(info.id, info.name, info.birthday, info.sex, info.avatar).changeInfo();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "baby error " + throwable);
            }
        });
    }

    @Override
    public void loadSkill() {
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                HashMap jsonMap = HiCloudSDKWrapper.setPublic();
                jsonMap.put("typeName", "aibox");
                jsonMap.put("targetType", "22");
                jsonMap.put("resourceType", "1");
                String resources = HiCloudSDKWrapper.getVoiceBoxService().activityResources(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, jsonMap);
                Logger.d(TAG, "home skill: " + resources);
                ColumnResult columnResult;
                try {
                    columnResult = new Gson().fromJson(resources, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Bad JSON emits an empty ColumnResult, which then goes through the same
                    // checks as a server reply.
                    columnResult = new ColumnResult();
                }
                emitter.onNext(columnResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ColumnResult>() {
            @Override
            public void accept(ColumnResult columnResult) throws Exception {
                // Tiles come from the first column only, so columns [A, B] show A's tiles. A
                // non-zero code, missing or empty columns, or an error all call showSkill with
                // null.
                if (columnResult != null && columnResult.resultCode == 0
                        && columnResult.columns != null && !columnResult.columns.isEmpty()) {
                    List<Tile> list = columnResult.columns.get(0).tiles;
                    if (mView != null) mView.showSkill(list);
                } else if (mView != null){
                    mView.showSkill(null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "home skill error " + throwable);
                if (mView != null) mView.showSkill(null);
            }
        });
    }

    @Override
    public boolean postCmd(Context context, final CtrCmd.CTR_CMD_ID id, final int param) {
        Logger.d(TAG, id.getValue() + ">>>>>" + param);
        // Returns CmdUtil's result directly; the flag passed to the callback is only logged, so
        // callers never see it.
        return CmdUtil.init(context).postCmd(id, param, new CmdUtil.CallBack() {
            @Override
            public void run(boolean flag) {
                Logger.d(TAG, id.getValue() + ">>>>>" + param + ">>>>>>>" + flag);
            }
        });
    }

}
