/*
 * Runs the data loading for the music search screen. Hot words, suggestion words and search
 * results each come from one blocking HiCloudSDKWrapper call inside an Observable that runs on the
 * io scheduler. Each reply is parsed from JSON with Gson and delivered on the Android main thread
 * to the View, and every callback skips the view when mView is null. Search history is read
 * synchronously from SearchHistoryUtil. Each loadSearchResult first records its keyword there, so
 * the next loadHistory lists it first.
 */
package com.ms.smartsoundbox.music.search;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.HotWords;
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

public class SearchActivityPresenter implements SearchActivityContract.Presenter {

    private String TAG = SearchActivityPresenter.class.getSimpleName();


    private SearchActivityContract.View mView;

    /**
     * Registers itself with the view through setPresenter, so the view can call start() and the
     * load methods. With a null view, mView stays null and the Rx callbacks skip the view.
     */
    public SearchActivityPresenter(@NonNull SearchActivityContract.View view) {
        if (view != null) {
            mView = view;
            view.setPresenter(this);
        }
    }


    @Override
    public void start() {
        // Hot words arrive later on the main thread, while history is shown before this method
        // returns.
        loadHotWord();
        loadHistory();
    }

    @Override
    public void loadHotWord() {
        Logger.d(TAG, "loadHotWord");

        Observable.create(new ObservableOnSubscribe<HotWords>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<HotWords> emitter) throws Exception {

                // setPublic supplies the shared request parameters; the entries below are added to
                // that map for this call.
                HashMap<String, String> map = HiCloudSDKWrapper.setPublic();
                map.put("searchVersion", "1.3");
                map.put("appType", "8");
                map.put("searchVersion", "1.3");
                map.put("objtypeSelect", "0,1");
                // The empty keyWord sets this hot-word request apart from loadAssociateWords,
                // which sends the same kind of request to gethotword with the typed key.
                map.put("keyWord", "");
                map.put("page", "1");
                map.put("pageSize", "10");
                map.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                map.put("index", "0");
                map.put("inputType", "2");
                map.put("apiVersion", "");
                map.put("modelId", "");
                map.put("actionType", "3");


                // This is a blocking network call that runs on an io thread because of subscribeOn
                // below. An exception thrown here reaches the error consumer instead of the result
                // consumer.
                String response = HiCloudSDKWrapper.getVoiceBoxService().gethotword(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, map);
                Logger.d(TAG, "loadHotWord : " + response);
                HotWords hotWords;
                try {
                    hotWords = new Gson().fromJson(response, HotWords.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    hotWords = new HotWords();
                }
                emitter.onNext(hotWords);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HotWords>() {
                    @Override
                    public void accept(HotWords hotWords) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            // Loading is hidden for any reply, but the words are shown only when
                            // the server's resultCode is 0. Other codes leave the current display
                            // as it was.
                            if (hotWords.resultCode == 0) {
                                mView.showHotWords(hotWords);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure only hides the loading indicator; nothing else on screen
                        // changes.
                        Logger.d(TAG, "loadHotWord error : " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });

    }

    @Override
    public void loadHistory() {
        Logger.d(TAG, "loadHistory");
        // Runs synchronously, querying the content provider on the calling thread. The list is
        // newest first with at most 10 entries, or empty when no customer is signed on.
        mView.showHistory(SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC).load());
    }

    @Override
    public void loadAssociateWords(final String key) {

        Observable.create(new ObservableOnSubscribe<HotWords>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<HotWords> emitter) throws Exception {

                HashMap<String, String> map = HiCloudSDKWrapper.setPublic();
                map.put("appType", "8");
                map.put("searchVersion", "1.3");
                map.put("objtypeSelect", "0,1");
                // The typed text goes out as keyWord, and the reply uses the same HotWords shape
                // as the hot-word request.
                map.put("keyWord", key);
                map.put("page", "1");
                map.put("pageSize", "10");
                map.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                map.put("index", "0");
                map.put("inputType", "2");
                map.put("apiVersion", "");
                map.put("modelId", "");
                map.put("actionType", "3");


                String response = HiCloudSDKWrapper.getVoiceBoxService().gethotword(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, map);
                Logger.d(TAG, "联想词 : " + response);
                HotWords hotWords;
                try {
                    hotWords = new Gson().fromJson(response, HotWords.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    hotWords = new HotWords();
                }
                emitter.onNext(hotWords);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HotWords>() {
                    @Override
                    public void accept(HotWords hotWords) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            if (hotWords.resultCode == 0) {
                                // Suggestions go to showAssociateWords instead of showHotWords,
                                // although both are HotWords objects.
                                mView.showAssociateWords(hotWords);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadAssociateWords error : " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });

    }

    @Override
    public void loadSearchResult(final String searchWord, final String searchResultType) {
        Logger.d(TAG, "加载搜索结果 >>> " + searchWord);

        // The keyword is saved to history before the request is sent, so it is recorded even if
        // the search fails. save ignores empty keywords and a missing customer.
        SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC).save(searchWord);
        Observable.create(new ObservableOnSubscribe<FirstSearchResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<FirstSearchResult> emitter) throws Exception {
                HashMap<String, String> map = HiCloudSDKWrapper.setPublic();
                map.put("page", "1");
                // Asks for up to 20 results, twice the pageSize used by the hot-word and
                // suggestion requests.
                map.put("pageSize", "20");
                map.put("objtypeSelect", "0,1");
                map.put("keyWord", searchWord);
                map.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                map.put("index", "0");
                map.put("appType", "8");
                map.put("actionType", "3");
                map.put("searchVersion", "1.3");
                map.put("inputType", "2");
                String response = HiCloudSDKWrapper.getVoiceBoxService().getFirstResult(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, map);
                FirstSearchResult result;
                try {
                    result = new Gson().fromJson(response, FirstSearchResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Unparseable JSON becomes an empty FirstSearchResult, which is passed on like
                    // a normal reply.
                    result = new FirstSearchResult();
                }
                Logger.d(TAG, "聚好看搜索结果  : " + response);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FirstSearchResult>() {
                    @Override
                    public void accept(FirstSearchResult firstSearchResult) throws Exception {
                        if (mView != null) {
                            mView.hideLoading();
                            List<FirstSearchResult.SearchResult> datas = new ArrayList<>();
                            // A non-zero resultCode is reported as showSearchResult(null), the
                            // same signal the error consumer sends, so the view handles rejected
                            // and failed searches in one place.
                            if (firstSearchResult.resultCode == 0) {
                                mView.showSearchResult(firstSearchResult.searchResultList);
                            } else {
                                mView.showSearchResult(null);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadSearchResult error : " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                            mView.showSearchResult(null);
                        }
                    }
                });

    }
}
