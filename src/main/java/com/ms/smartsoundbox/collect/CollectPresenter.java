/*
 * Fetches the favourites list page by page from the voice-box cloud service and pushes the results
 * into a CollectContract.View. Each load builds its request parameters, makes a blocking call on
 * the io scheduler, parses the JSON with Gson and delivers on the main thread. loadData resets the
 * page counter to 0 and hands the parsed result to CollceBuffer.screenData, whose callbacks call
 * showData. loadMoreData advances the counter and passes the columns straight to showMoreData.
 * Exceptions thrown during a load reach the view as a null list, and first-page loads also carry a
 * message.
 */
package com.ms.smartsoundbox.collect;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.Tile;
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

public class CollectPresenter implements CollectContract.Presenter {

    private String TAG = "CollectPresenter";

    private CollectContract.View mView;
    /**
     * Index of the last page requested. It is 0 after loadData and goes up by one with each
     * loadMoreData. The page size is always 20.
     */
    private int mPage = 0;

    /**
     * A null view leaves mView null, so every later delivery is skipped. Otherwise the view is
     * given this presenter at once.
     */
    public CollectPresenter(CollectContract.View view) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
    }

    @Override
    public void loadData(final String contentType) {

        Logger.e(TAG, "collect loadData");
        // Resets paging, so the next loadMoreData asks for page 1.
        mPage = 0;
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<ColumnResult> emitter) throws Exception {

                HashMap<String, String> params = HiCloudSDKWrapper.setPublic();//参数需要在发送请求之前初始化
                params.put("collectionType","HISVB");
                params.put("contentType", contentType);
                params.put("pageNum","0");
                params.put("pageSize","20");
                // Blocking network call, run on the io scheduler set below. An exception here goes
                // to the error consumer.
                String result = HiCloudSDKWrapper.getVoiceBoxService().getFavoriteContent(HiCloudSDKWrapper.DOMAIN_NAME_vip, false, params);

                Logger.d(TAG,"我的收藏 >>> "+result);
                ColumnResult columnResult = null;
                try {
                    Gson gson = new Gson();
                    // Malformed JSON becomes an empty ColumnResult instead of an error.
                    columnResult = gson.fromJson(result, ColumnResult.class);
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

                        Logger.e(TAG, "collect accept");

                        if (mView == null) {
                            return;
                        }

                        // CollceBuffer chooses the tiles to show. runBack fills the list, and
                        // error clears it and passes its message to showData.
                        CollceBuffer.getInstance().screenData(contentType, columnResult,
                                new CollceBuffer.ScreenResult() {
                                    @Override
                                    public void runBack(List<Tile> tiles) {
                                        if (mView != null) {
                                            mView.showData(tiles, null);
                                        }
                                    }

                                    @Override
                                    public void error(int code, String info) {
                                        if (mView != null) {
                                            mView.showData(null, info);
                                        }
                                    }
                                });

                        Logger.e(TAG, "collect accept 2");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null) {
                            mView.showData(null, "网络访问失败");
                        }
                    }
                });
    }

    @Override
    public void loadMoreData(final String contentType) {
        Logger.d(TAG,"mPage "+mPage);
        Logger.d(TAG,"contentType "+contentType);
        // Incremented before the request. The io thread reads mPage when it builds the parameters,
        // so after a loadData the pages requested run 1, 2, 3.
        mPage++;
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<ColumnResult> emitter) throws Exception {

                HashMap<String, String> params = HiCloudSDKWrapper.setPublic();//参数需要在发送请求之前初始化
                params.put("collectionType","HISVB");
                params.put("contentType", contentType);
                params.put("pageNum",Integer.toString(mPage));
                params.put("pageSize","20");
                String result = HiCloudSDKWrapper.getVoiceBoxService().getFavoriteContent(HiCloudSDKWrapper.DOMAIN_NAME_vip, false, params);

                Logger.d(TAG,"我的收藏 >>> "+result);
                ColumnResult columnResult = null;
                try {
                    Gson gson = new Gson();
                    columnResult = gson.fromJson(result, ColumnResult.class);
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
                        if (mView != null) {
                            // Null columns still call showMoreData(null), so the view ends its
                            // load-more state.
                            if (columnResult != null && columnResult.columns != null) {
                                mView.showMoreData(columnResult.columns);
                            } else {
                                mView.showMoreData(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null) {
                            // A failed page also ends with showMoreData(null). mPage is not
                            // decremented, so the next load-more asks for the following page.
                            mView.showMoreData(null);
                        }
                    }
                });
    }
}
