/*
 * Loads album, song-sheet, play-state and favourite data for an album screen and passes each
 * result to the view given in the constructor. HttpClientManager requests report back through
 * ResultCallback. The HiCloudSDKWrapper and soundbox calls run as blocking work inside an RxJava
 * Observable on an io thread, and their results are delivered on the Android main thread.
 * Responses are parsed with Gson, and parse failures are mostly replaced by empty result objects
 * so the view still gets something to show. Album and sheet loads each have a first-page method
 * and a paged "more" method, all with page size 30, and the view reference is the only state they
 * share.
 */
package com.ms.smartsoundbox.album;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.entity.collect.VipResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.MusicInfo;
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
import java.util.HashMap;

public class AlbumPresenter implements AlbumContract.Presenter {
    private final String TAG = "AlbumPresenter";
    /**
     * Stays null when the constructor gets a null view, which is why most callbacks check it
     * before use; it is read on the main thread or the SDK callback thread after each request
     * returns.
     */
    private AlbumContract.View mView;


    /**
     * Registers this presenter with the view only when a view is given; with a null view the
     * requests still run, but the null-checked callbacks drop their results.
     */
    public AlbumPresenter(AlbumContract.View view) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

    }


    @Override
    public void start() {

    }

    @Override
    public void loadPlayStatus(final Context context) {
        SmartHomeMgrJhl instance = SmartHomeMgrJhl.getInstance(context);
        // The online flag is read on the calling thread before anything is scheduled, so an
        // offline box gets no callback at all and the view keeps whatever play state it last
        // showed.
        if (!instance.isOnline) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> emitter) {
                // Looked up again inside the subscription because this block runs later on an io
                // worker, which keeps the getSoundboxStatus call off the caller's thread.
                SmartHomeMgrJhl instance = SmartHomeMgrJhl.getInstance(context);
                HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> soundboxStatus = instance.getSoundboxStatus();
                emitter.onNext(soundboxStatus);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
                    @Override
                    public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> map) throws Exception {
                        // Values are boxed Integers. A missing play_status key gives null, which
                        // is checked before the unboxing compare. Only the value 1 shows as
                        // playing, so 0, 2 or null all show as not playing.
                        Integer integer = map.get(SoundboxStatus.SOUNDBOX_STATUS_ID.play_status);
                        if (mView != null) {
                            mView.showPlayStatus(integer != null && integer == 1);
                        }
                    }
                });

    }


    //咪咕专辑获取
    @Override
    public void loadAlbum_migu(String albumID) {
        try {
            // Album pages in this API start at 1 and hold 30 tracks; loadMordAlbum_migu asks for
            // later pages with the same size.
            HttpClientManager.getAlbumMusicByAlbumId(albumID, 1, 30, new ResultCallback<AlbumMusicResult>() {
                @Override
                public void onFailed(String s, String s1) {
                    // The first failure string is forwarded to the view as the error code; the
                    // second is only logged.
                    Logger.e(TAG, "s " + s);
                    Logger.e(TAG, "s1 " + s1);
                    if (mView != null) {
                        mView.miguError(s);
                    }
                }

                @Override
                public void onSuccess(AlbumMusicResult albumMusicResult) {
                    // The loading indicator is hidden only on success; onFailed calls miguError
                    // and does not call hideLoading.
                    if (mView != null) {
                        mView.showAlbum_migu(albumMusicResult);
                        mView.hideLoading();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is being issued, and reports them with
            // the fixed code "999001" through the same miguError path as server failures.
            e.printStackTrace();
            if (mView != null) {
                mView.miguError("999001");
            }
        }

    }

    @Override
    public void loadMordAlbum_migu(String albumID, int pageNum) {
        try {
            // pageNum goes through unchanged with page size 30, so with pages starting at 1 as in
            // loadAlbum_migu, page 2 holds tracks 31 to 60.
            HttpClientManager.getAlbumMusicByAlbumId(albumID, pageNum, 30, new ResultCallback<AlbumMusicResult>() {
                @Override
                public void onFailed(String s, String s1) {
                    Logger.e(TAG, "s " + s);
                    Logger.e(TAG, "s1 " + s1);
                    if (mView != null) {
                        mView.miguError(s);
                    }
                }

                @Override
                public void onSuccess(AlbumMusicResult albumMusicResult) {
                    if (mView != null) {
                        // Uses a separate view method from the first page's showAlbum_migu, so the
                        // view can tell a continuation apart from a fresh load.
                        mView.showAlbumMore_migu(albumMusicResult);
                        mView.hideLoading();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            // This catch does not print the stack trace, but the view still gets "999001".
            if (mView != null) {
                mView.miguError("999001");
            }
        }
    }

    //歌单获取
    @Override
    public void loadMusicSheet_migu(String musicSheetId) {
        try {
            // The first sheet page is requested with the string arguments "0" and "30".
            HttpClientManager.findSongByMusicSheetId(musicSheetId, "0", "30", new ResultCallback<QuerySheetMusicInfo>() {
                @Override
                public void onFailed(String s, String s1) {
                    Logger.e(TAG, "s " + s);
                    Logger.e(TAG, "s1 " + s1);
                    if (mView != null) {
                        mView.miguError(s);
                    }
                }

                @Override
                public void onSuccess(QuerySheetMusicInfo querySheetMusicInfo) {
                    if (mView != null) {
                        // Keeps only non-null entries whose id and name are both non-null and
                        // non-empty. The view always gets a list, possibly empty. For example,
                        // three results where one has an empty name give a two-item list.
                        ArrayList<MusicInfo> musicInfos = querySheetMusicInfo.getMusicInfos();
                        ArrayList<MusicInfo> list = new ArrayList<>();
                        if (musicInfos != null && !musicInfos.isEmpty()) {
                            for (MusicInfo musicInfo : musicInfos) {
                                if (musicInfo != null && musicInfo.getMusicId() != null
                                        && !musicInfo.getMusicId().isEmpty()
                                        && musicInfo.getMusicName() != null)
                                    if (!musicInfo.getMusicName().isEmpty()) {
                                        list.add(musicInfo);
                                    }
                            }
                        }

                        // Unlike the paged album and sheet loads, this path does not call
                        // hideLoading.
                        mView.showMusicSheet(list);

                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mView != null) {
                mView.miguError("999001");
            }
        }

    }

    @Override
    public void loadMoreMusicSheet_migu(String musicSheetId, int pageNum) {
        // Sheet paging sends start and end offsets rather than a page number. pageNum 1 gives "30"
        // and "60", and pageNum 2 gives "60" and "90", continuing from the first page's "0" to
        // "30".
        int start = pageNum * 30;
        int end = start + 30;
        try {
            HttpClientManager.findSongByMusicSheetId(musicSheetId, Integer.toString(start), Integer.toString(end), new ResultCallback<QuerySheetMusicInfo>() {
                @Override
                public void onFailed(String s, String s1) {
                    Logger.e(TAG, "s " + s);
                    Logger.e(TAG, "s1 " + s1);
                    if (mView != null) {
                        mView.miguError(s);
                    }
                }

                @Override
                public void onSuccess(QuerySheetMusicInfo querySheetMusicInfo) {
                    if (mView != null) {
                        // Passes the raw result through without the id and name filter used for
                        // the first sheet page.
                        mView.showMusicSheetMore(querySheetMusicInfo);
                        mView.hideLoading();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mView != null) {
                mView.miguError("999001");
            }
        }
    }

    //精华库专辑也获取
    @Override
    public void loadAlbuum_jhk(final String albumID, final String typeCode, final String provider) {
        // Starts the favourite query alongside the detail request, with albumID as the programId
        // and typeCode as the content type. The two run on their own, so showCollectStatus may
        // reach the view before or after showAlbum_jhk.
        loadCollectStatus(albumID, provider, typeCode);
        Observable.create(new ObservableOnSubscribe<TileResult>() {
            @Override
            public void subscribe(ObservableEmitter<TileResult> emitter) throws Exception {
                //初始化请求参数
                HashMap param = HiCloudSDKWrapper.setPublic();
                // setPublic supplies the shared request parameters and these lines add the album
                // fields. The first page here is pageNum "0" with 30 items, while the callback
                // album API starts at page 1.
                param.put("id", albumID);
                param.put("typeCode", typeCode);
                param.put("pageNum", "0");
                param.put("pageSize", "30");
                //发送请求
                String nodeDetail = HiCloudSDKWrapper.getVoiceBoxService().
                        getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, param);
                // getItemDetail blocks on the io thread; its raw JSON is logged before parsing.
                Logger.d(TAG, nodeDetail);
                //处理结果
                TileResult tileResult;
                Gson gson = new Gson();
                // Gson returns null for null or empty text and throws JsonSyntaxException for
                // malformed text; either way an empty TileResult is used, so the success path
                // always hands the view an object.
                try {
                    tileResult = gson.fromJson(nodeDetail, TileResult.class);
                    if (tileResult == null) tileResult = new TileResult();
                    Logger.d(TAG, tileResult.toString());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    tileResult = new TileResult();
                }

                emitter.onNext(tileResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TileResult>() {
                    @Override
                    public void accept(TileResult tileResult) throws Exception {
                        if (mView != null) {
                            mView.showAlbum_jhk(tileResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any other exception from the request ends here and is also shown as an
                        // empty TileResult, so a failed request and an empty album look the same
                        // to the view.
                        throwable.printStackTrace();
                        if (mView != null) {
                            mView.showAlbum_jhk(new TileResult());
                        }
                    }
                });

    }

    @Override
    public void loadMordAlbuum_jhk(final String albumID, final String typeCode, final int pageNum) {
        Observable.create(new ObservableOnSubscribe<TileResult>() {
            @Override
            public void subscribe(ObservableEmitter<TileResult> emitter) throws Exception {
                //初始化请求参数
                HashMap param = HiCloudSDKWrapper.setPublic();
                param.put("id", albumID);
                param.put("typeCode", typeCode);
                // Same request as loadAlbuum_jhk except that pageNum comes from the caller and no
                // favourite query is started.
                param.put("pageNum", Integer.toString(pageNum));
                param.put("pageSize", "30");
                //发送请求
                String nodeDetail = HiCloudSDKWrapper.getVoiceBoxService().
                        getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, param);
                Logger.d(TAG, nodeDetail);
                //处理结果
                TileResult tileResult;
                Gson gson = new Gson();
                try {
                    tileResult = gson.fromJson(nodeDetail, TileResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    tileResult = new TileResult();
                }
                // The null check runs after the try here, so a null parse result and a failed
                // parse both end as an empty TileResult, the same outcome as the first-page
                // method.
                if (tileResult == null) tileResult = new TileResult();
                Logger.d(TAG, tileResult.toString());
                emitter.onNext(tileResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TileResult>() {
                    @Override
                    public void accept(TileResult tileResult) throws Exception {
                        if (mView != null) {
                            mView.showAlbumMore_jhk(tileResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mView != null) {
                            // The error path passes null to showAlbumMore_jhk, while the
                            // first-page error path passes an empty TileResult, so the view has to
                            // accept null here.
                            mView.showAlbumMore_jhk(null);
                        }
                    }
                });

    }

    @Override
    public void loadCollectStatus(final String programId, final String provider, final String contentType) {
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                //初始化参数
                HashMap<String, String> param = HiCloudSDKWrapper.setVIPPublic();
                // The no-argument setVIPPublic returns a parameter map for this query; delete and
                // upload use its overload, which turns a RecordBody into a string body.
                param.put("programId", programId);
                param.put("provider", provider);
                // The same TypeCode.getContentType conversion is used by delete and upload, so all
                // three favourite calls describe the content the same way.
                param.put("contentType", TypeCode.getContentType(contentType));
                param.put("productCode", "HISVB");
                //发送请求
                String result = HiCloudSDKWrapper.getVIPCloudService().favoriteQuery(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, param);
                CollectResult collectResult;
                Logger.d(TAG, "收藏状态获取 >>> " + result);
                Gson gson = new Gson();
                try {
                    // Malformed JSON yields an empty CollectResult, while any other exception
                    // during parsing yields null; a null result fails the first check in the
                    // consumer below and shows as not collected.
                    collectResult = gson.fromJson(result, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    collectResult = new CollectResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    collectResult = null;
                }
                emitter.onNext(collectResult);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectResult>() {
                    @Override
                    public void accept(CollectResult collectResult) throws Exception {
                        if (mView != null) {
                            // Shown as collected only when all three hold: a non-null result,
                            // resultCode 0 and at least one record. For example, resultCode 0 with
                            // an empty records list shows as not collected.
                            mView.showCollectStatus(collectResult != null
                                    && collectResult.resultCode == 0
                                    && collectResult.records != null
                                    && !collectResult.records.isEmpty());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query is only printed, so the favourite indicator keeps its
                        // previous state.
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    public void deleteCollect(final String programId, final String provider, final String contentType) {
        Observable.create(new ObservableOnSubscribe<CollectResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                //初始化参数
                RecordBody body = new RecordBody();
                // Delete and upload build the same RecordBody from the same arguments, so a
                // favourite added by uploadCollect is matched by program id, provider and
                // converted content type when deleted.
                body.setContentType(TypeCode.getContentType(contentType))
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(programId)
                        .setProvider(provider)
                        .setWxpushsrc("0");

                // The overload produces the string body that is posted to favoriteDelete.
                String setVIPPublic = HiCloudSDKWrapper.setVIPPublic(body);
                //发送请求
                String result = HiCloudSDKWrapper.getVIPCloudService().favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, setVIPPublic);
                Logger.d(TAG, "删除收藏 >>> " + result);
                //处理结果
                CollectResult resultBean;
                Gson gson = new Gson();
                try {
                    resultBean = gson.fromJson(result, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    resultBean = new CollectResult();
                }
                // Covers a null from Gson, so the consumer's null check always passes on this
                // path.
                if (resultBean == null) resultBean = new CollectResult();
                emitter.onNext(resultBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectResult>() {
                    @Override
                    public void accept(CollectResult collectResult) throws Exception {
                        if (mView != null) {
                            // Only the result code is passed on: resultCode 0 reports true and
                            // anything else reports false. No record list is checked for a delete.
                            mView.showCollectStatus(collectResult != null
                                    && collectResult.resultCode == 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void uploadCollect(final String programId, final String provider, final String contentType) {
        Observable.create(new ObservableOnSubscribe<VipResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipResult> emitter) throws Exception {
                //初始化参数
                RecordBody body = new RecordBody();
                body.setContentType(TypeCode.getContentType(contentType))
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(programId)
                        .setProvider(provider)
                        .setWxpushsrc("0");

                // Same body construction as deleteCollect, posted to favoriteUpload instead.
                String setVIPPublic = HiCloudSDKWrapper.setVIPPublic(body);
                //发送请求
                String result = HiCloudSDKWrapper.getVIPCloudService()
                        .favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, setVIPPublic);
                Logger.d(TAG, "上传收藏 >>> " + result);
                VipResult resultBean;
                Gson gson = new Gson();
                try {
                    resultBean = gson.fromJson(result, VipResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    resultBean = new VipResult();
                }
                // Replaces a null from Gson with an empty VipResult before emitting.
                if (resultBean == null) resultBean = new VipResult();

                emitter.onNext(resultBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipResult>() {
                    @Override
                    public void accept(VipResult resultBean) throws Exception {
                        // Reports resultCode == 0 as the favourite state, the same rule
                        // deleteCollect uses.
                        mView.showCollectStatus(resultBean != null &&
                                resultBean.resultCode == 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed upload is only printed and the view is not told.
                        throwable.printStackTrace();
                    }
                });
    }


}
