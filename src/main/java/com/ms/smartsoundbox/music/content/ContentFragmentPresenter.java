/*
 * Fetches column pages and baby relation info from cloud services on a background thread and
 * delivers the results to the view on the main thread. The constructor attaches the presenter to
 * the view through setPresenter, so the view holds it before it calls loadData. loadData requests
 * with an empty metaInfo, and the view stores the metaInfo of each response and passes it back to
 * loadMoreData. loadBaby stores the first relation entry in the BabyInfo singleton and asks the
 * view to redraw it. Malformed JSON becomes an empty result object instead of an error.
 */
package com.ms.smartsoundbox.music.content;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.Relation;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentFragmentPresenter implements ContentContract.Presenter {

    private String TAG = "ContentFragmentPresenter";
    private List<Object> mData;
    private ContentContract.View mView;

    /**
     * A null view leaves mView null, and the consumers' null checks then skip every view update.
     */
    public ContentFragmentPresenter(@NonNull ContentContract.View contentView) {
        if (contentView != null) {
            mView = contentView;
            mView.setPresenter(this);
        }
    }

    @Override
    public void start() {
        mData = new ArrayList<>();
    }

    @Override
    public void loadData(long tabId, long sideBarId) {
        mView.showLoading("");
        // The request and the parsing run on the io scheduler, and the consumer runs on the main
        // thread. An exception thrown in subscribe goes to the error consumer, which closes the
        // loading state.
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                // The common request parameters from setPublic get tabId and sidebarId as strings
                // (tabId 3 becomes "3") and an empty metaInfo. loadMoreData, by contrast, sends
                // the value from the previous response.
                HashMap caller = HiCloudSDKWrapper.setPublic();
                caller.put("tabId", tabId + "");
                caller.put("sidebarId", sideBarId + "");
                caller.put("metaInfo", "");
                String result = HiCloudSDKWrapper.getVoiceBoxService().getColumns(HiCloudSDKWrapper.DOMAIN_NAME_HOME, false, caller);
                Logger.i(TAG, " index: " + tabId + " sideBarId: " + sideBarId);
                Logger.d(TAG, " content>>> " + result);
                ColumnResult columnResult;
                try {
                    Gson gson = new Gson();
                    columnResult = gson.fromJson(result, ColumnResult.class);
                    // A null parse, as Gson returns for an empty body, and malformed JSON both
                    // become an empty ColumnResult, so the success consumer still runs and closes
                    // loading.
                    if (columnResult == null) columnResult = new ColumnResult();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    columnResult = new ColumnResult();
                }
                Logger.d(TAG, columnResult.toString());
                emitter.onNext(columnResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    @Override
                    public void accept(ColumnResult columnResult) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            // metaInfo is stored before showData, so the first load-more already
                            // carries this response's value.
                            mView.changeMetaInfo(columnResult.metaInfo);
                            mView.showData(columnResult.columns);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadData error: " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });
    }

    @Override
    public void loadBaby() {
        // Same thread handling as loadData: the network call and parsing run on io, and the result
        // arrives on the main thread.
        Observable.create(new ObservableOnSubscribe<Relation>() {
            @Override
            public void subscribe(ObservableEmitter<Relation> emitter) throws Exception {
                // Uses the VIP service's own public parameters, not the ones from setPublic.
                HashMap<String, String> proxy = HiCloudSDKWrapper.setHiVipEcifServicePublic();
                String result = HiCloudSDKWrapper.getHiVipEcifService().relationList(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, proxy);
                Logger.d(TAG, "宝贝信息: " + result);
                Relation relation;
                try {
                    Gson gson = new Gson();
                    relation = gson.fromJson(result, Relation.class);
                    // A null or malformed response becomes an empty Relation instead of an error.
                    if (relation == null) relation = new Relation();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    relation = new Relation();
                }
                emitter.onNext(relation);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Relation>() {
                    @Override
                    public void accept(Relation relation) throws Exception {
                        if (relation == null) return;
                        // Only a response whose code is "0" and whose info list is non-empty
                        // changes anything. The first info entry is used, and any others are
                        // ignored.
                        if (relation.code == null || !relation.code.equals("0")) return;
                        if (relation.info == null || relation.info.isEmpty()) return;
                        Relation.Info info = relation.info.get(0);
                        // BabyInfo is a shared singleton, so the stored baby is visible outside
                        // this screen. The view then redraws its baby row.
                        BabyInfo.getInstance().setInfo(info.id, info.name, info.birthday, info.sex, info.avatar);
                        if (mView != null) {
                            mView.updataBaby();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and both the view and BabyInfo keep their
                        // previous state.
                        Logger.d(TAG, "loadBaby error: " + throwable);
                    }
                });
    }

    @Override
    public void loadMoreData(long tabId, long sideBarId, String metainfo) {
        mView.showLoading("");
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                HashMap caller = HiCloudSDKWrapper.setPublic();
                caller.put("tabId", tabId + "");
                caller.put("sidebarId", sideBarId + "");
                // metainfo is sent unchanged, so this request carries the value taken from the
                // previous response.
                caller.put("metaInfo", metainfo);
                String result = HiCloudSDKWrapper.getVoiceBoxService().getColumns(HiCloudSDKWrapper.DOMAIN_NAME_HOME, false, caller);
                Logger.d(TAG, result);
                ColumnResult columnResult;
                // Only JsonSyntaxException is caught here. A null parse result makes the toString
                // call below throw, and that sends the chain to the error consumer, like any
                // exception from getColumns.
                try {
                    Gson gson = new Gson();
                    columnResult = gson.fromJson(result, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    columnResult = new ColumnResult();
                }
                Logger.d(TAG, columnResult.toString());
                emitter.onNext(columnResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    @Override
                    public void accept(ColumnResult columnResult) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            // The new metaInfo replaces the old one. A null or empty value stops
                            // the fragment from requesting further pages.
                            mView.changeMetaInfo(columnResult.metaInfo);
                            mView.showMoreData(columnResult.columns);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadMoreData error: " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                            // Passes the columns of a fresh ColumnResult, so the view's
                            // showMoreData still runs and ends its load-more indicator.
                            mView.showMoreData(new ColumnResult().columns);
                        }
                    }
                });
    }

    @Override
    public void refreshData() {
        if (mView != null) {

        }
    }
}
