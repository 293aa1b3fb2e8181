/*
 * Fetches skill-tab data off the main thread and hands it to the view. Each request runs a
 * blocking service call on the RxJava io scheduler, parses the JSON with Gson, and delivers the
 * result on the Android main thread. There it checks the view reference before calling the view.
 * start fetches the search hint, loadData the sidebars for a tab, and loadMore the next page of
 * columns using the cursor from the previous response. A JSON syntax error becomes an empty result
 * object instead of an error, so only other exceptions reach the error consumers.
 */
package com.ms.smartsoundbox.skill;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.LauncherWord;
import com.ms.smartsoundbox.entity.SideBarResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SkillFragmentPresenter implements SkillFragmentContract.Presenter {
    private String TAG = "SkillFragmentPresenter";

    private SkillFragmentContract.View mView;

    /**
     * A null view leaves mView null, and every callback then skips the view; otherwise the view
     * receives this presenter at once.
     */
    public SkillFragmentPresenter(@NonNull SkillFragmentContract.View view) {
        if (view == null) {
            return;
        }
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

        // Fixed request parameters for the search hint; the service call blocks, hence the io
        // scheduler.
        Observable.create(new ObservableOnSubscribe<LauncherWord>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<LauncherWord> emitter) throws Exception {
                HashMap<String, String> map = new HashMap<>();
                map.put("objtypeSelect", "2");
                map.put("appType", "8");
                map.put("searchVersion", "1.3");
                String result =
                        HiCloudSDKWrapper.getVoiceBoxService().getlauncherWord(HiCloudSDKWrapper.DOMAIN_NAME_SEARCH, false, map);
                Logger.d(TAG, "搜索框词 >>> " + result);
                LauncherWord lwData;
                try {
                    lwData = new Gson().fromJson(result, LauncherWord.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    lwData = new LauncherWord();
                }
                emitter.onNext(lwData);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LauncherWord>() {
                    @Override
                    public void accept(LauncherWord result) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            // Only the first word of a successful, non-empty list is shown;
                            // otherwise the search bar keeps its current text.
                            if (result.resultCode == 0 && result.objNameList != null && !result.objNameList.isEmpty()) {
                                mView.showSearchWord(result.objNameList.get(0));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "搜索框词 error: " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });

    }

    @Override
    public void loadData(long tabIndex) {

        Observable.create(new ObservableOnSubscribe<SideBarResult>() {
            @Override
            public void subscribe(ObservableEmitter<SideBarResult> emitter) throws Exception {
                // Common parameters from the wrapper, plus the tab id.
                HashMap<String, String> requestMap = HiCloudSDKWrapper.setPublic();
                requestMap.put("tabId", "" + tabIndex);
                String result =
                        HiCloudSDKWrapper.getVoiceBoxService().getSideBar(HiCloudSDKWrapper.DOMAIN_NAME_HOME, false, requestMap);
                Logger.d(TAG, result);
                SideBarResult skillData;
                try {
                    skillData = new Gson().fromJson(result, SideBarResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    skillData = new SideBarResult();
                }
                // Gson returns null for empty input, so a null parse is also replaced by an empty
                // result.
                if (skillData == null) {
                    skillData = new SideBarResult();
                }
                Logger.d(TAG, skillData.toString());
                emitter.onNext(skillData);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SideBarResult>() {
                    @Override
                    public void accept(SideBarResult result) throws Exception {
                        if (mView != null) {
                            Logger.d(TAG, "VIEW != NULL");
                            mView.hideLoading();
                            // The view decides what an empty result means; showData logs it and
                            // dismisses the loading dialog when there are no sidebars.
                            mView.showData(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "getSideBar error: " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                            // A failed request is passed on as null, which still lets the view
                            // stop its refresh spinner and dismiss the loading dialog.
                            mView.showData(null);
                        }
                    }
                });

    }

    @Override
    public void loadMore(long tabIndex, long siderbarID, String metaInfo) {
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                // The sidebar id and the metaInfo cursor choose which list and which page come
                // next.
                HashMap<String, String> requestMap = HiCloudSDKWrapper.setPublic();
                requestMap.put("tabId", "" + tabIndex);
                requestMap.put("sidebarId", "" + siderbarID);
                requestMap.put("metaInfo", metaInfo);
                String result =
                        HiCloudSDKWrapper.getVoiceBoxService().getColumns(HiCloudSDKWrapper.DOMAIN_NAME_HOME, false, requestMap);
                Logger.d(TAG, result);
                ColumnResult skillData;
                try {
                    skillData = new Gson().fromJson(result, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    skillData = new ColumnResult();
                }
                Logger.d(TAG, skillData.toString());
                emitter.onNext(skillData);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColumnResult>() {
                    @Override
                    public void accept(ColumnResult result) throws Exception {
                        if (mView != null) {
                            mView.hideLoading();
                            // The view stores the new cursor from the result and appends its
                            // columns.
                            mView.showMoreData(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "getColumns error: " + throwable);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });
    }

    @Override
    public void refreshData() {

    }
}
