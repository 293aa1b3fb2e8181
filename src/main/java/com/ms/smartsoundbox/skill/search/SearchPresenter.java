/*
 * Runs the skill search screen behind a view contract. On start it requests hot words from the
 * remote search service and reads the local search history for the SKILL type. A typed key fetches
 * associate words, and a submitted search is saved to that history before the first page of
 * results is fetched. Each remote call is an RxJava Observable whose body does a blocking request
 * on the IO scheduler and parses the JSON with Gson. The parsed value is then delivered on the
 * main thread to the view stored in mView, which every callback reads.
 */
package com.ms.smartsoundbox.skill.search;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.HotWords;
import com.ms.smartsoundbox.music.search.SearchHistoryUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SearchPresenter implements SearchContract.Presenter {

    private final String TAG = "SearchPresenter";
    /**
     * Set only by the constructor and never reassigned; the Rx callbacks check it for null before
     * touching the view.
     */
    private SearchContract.View mView;

    /**
     * Registers this presenter with the view so the view can call back into it; a null view is not
     * stored, leaving mView null.
     */
    public SearchPresenter(@NonNull SearchContract.View view) {
        if (view != null) {
            this.mView = view;
            this.mView.setPresenter(this);
        }
    }

    @Override
    public void start() {
        // loadHotWord only subscribes and returns at once because its work runs on the IO
        // scheduler, so the synchronous history load below usually reaches the view before the hot
        // words do.
        loadHotWord();
        loadHistory();
    }

    @Override
    public void loadHistory() {
        Logger.d(TAG, "loadHistory");
        // Reads the same SKILL-typed history store that loadSearchResult writes to, on the calling
        // thread.
        mView.showHistory(SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.SKILL).load());
    }

    @Override
    public void loadHotWord() {
        Observable.create(new ObservableOnSubscribe<HotWords>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<HotWords> emitter) throws Exception {
                // setPublic supplies the shared base parameters; the hot-word request adds its own
                // fields on top, with no keyWord.
                HashMap<String, String> parames = HiCloudSDKWrapper.setPublic();
                parames.put("appType", "8");
                parames.put("searchVersion", "1.3");
                parames.put("objtypeSelect", "2");
                parames.put("page", "1");
                parames.put("pageSize", "10");
                parames.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                parames.put("index", "0");
                parames.put("inputType", "2");
                parames.put("actionType", "3");
                // Blocking network call, which is why the Observable is subscribed on
                // Schedulers.io(); an exception thrown here skips onNext and reaches the error
                // consumer.
                String music = HiCloudSDKWrapper.getVoiceBoxService().gethotword(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, parames);
                Logger.d(TAG, "loadHotWord : " + music);
                HotWords result = null;
                // A JsonSyntaxException is replaced by an empty HotWords, so the view still
                // receives a value and hides its loading state instead of going down the error
                // path.
                try {
                    result = new Gson().fromJson(music, HotWords.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new HotWords();
                }
                // Exactly one value is emitted per subscription, then the stream completes.
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HotWords>() {
                    // Runs on the main thread because of observeOn, so it may update the view
                    // directly; if mView is null the result is dropped.
                    @Override
                    public void accept(HotWords words) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            mView.showHotWord(words);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Any failure only hides the loading indicator and logs; whatever the view
                    // already shows stays in place.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadHotWord error : " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });
    }

    @Override
    public void loadAssociateWords(final String key) {
        // Same request shape as loadHotWord plus keyWord set to the typed key and empty apiVersion
        // and modelId; the result goes to showAssociateWords instead of showHotWord.
        Observable.create(new ObservableOnSubscribe<HotWords>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<HotWords> emitter) throws Exception {
                HashMap<String, String> parames = HiCloudSDKWrapper.setPublic();
                parames.put("appType", "8");
                parames.put("searchVersion", "1.3");
                parames.put("objtypeSelect", "2");
                parames.put("keyWord", key);
                parames.put("page", "1");
                parames.put("pageSize", "10");
                parames.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                parames.put("index", "0");
                parames.put("inputType", "2");
                parames.put("apiVersion", "");
                parames.put("modelId", "");
                parames.put("actionType", "3");
                String music = HiCloudSDKWrapper.getVoiceBoxService().gethotword(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, parames);
                Logger.d(TAG, "联想词 : " + music);
                HotWords result = null;
                try {
                    result = new Gson().fromJson(music, HotWords.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new HotWords();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HotWords>() {
                    @Override
                    public void accept(HotWords words) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            mView.showAssociateWords(words);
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
    public void loadSearchWord() {

    }


    @Override
    public void loadSearchResult(final String searchWord, final String soundId) {
        // The word is saved before the request starts, so it enters history even if the search
        // later fails.
        SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.SKILL).save(searchWord);
        Observable.create(new ObservableOnSubscribe<FirstSearchResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<FirstSearchResult> emitter) throws Exception {
                // Asks for page 1 with 20 entries, twice the size of the hot-word and
                // associate-word lists.
                HashMap<String, String> maps = HiCloudSDKWrapper.setPublic();
                maps.put("page", "1");
                maps.put("pageSize", "20");
                maps.put("objtypeSelect", "2");
                maps.put("keyWord", searchWord);
                maps.put("appType", "8");
                maps.put("sequence", HiCloudSDKWrapper.Value_sequence_ms);
                maps.put("index", "0");
                maps.put("appType", "8");
                maps.put("searchVersion", "1.3");
                maps.put("inputType", "2");
                maps.put("actionType", "3");
                // Uses getFirstResult rather than gethotword and parses into FirstSearchResult;
                // malformed JSON becomes an empty FirstSearchResult as above.
                String result = HiCloudSDKWrapper.getVoiceBoxService().getFirstResult(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, maps);
                FirstSearchResult result1 = null;
                try {
                    result1 = new Gson().fromJson(result, FirstSearchResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result1 = new FirstSearchResult();
                }
                Logger.d(TAG, "聚好看搜索结果  : " + result);
                emitter.onNext(result1);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FirstSearchResult>() {
                    // Delivered on the main thread; hides loading, then hands the parsed result to
                    // the view.
                    @Override
                    public void accept(FirstSearchResult result) throws Exception {
                        if (mView != null) {
                            mView.hideLoading();
                            mView.showSearchResult(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadSearchResult error : " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });
    }

}
