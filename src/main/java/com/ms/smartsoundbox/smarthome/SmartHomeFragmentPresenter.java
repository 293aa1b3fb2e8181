/*
 * Loads smart-home content for a view behind SmartHomeFragmentContract: sidebar columns for a tab,
 * device abilities, rooms, homes and devices. Each load runs its blocking service call off the
 * main thread. The RxJava chains use the io scheduler and deliver to the view on the main thread,
 * while loadData uses a thread-pool task and an AiotMgr callback. loadData chains the steps: it
 * fetches homes for some data types, then the device list, and a non-empty device list triggers
 * loadAbility before showDeviceList gets the current home id. A malformed or null JSON reply
 * becomes an empty result object rather than an error.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotCallback;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.SideBar;
import com.ms.smartsoundbox.entity.SideBarResult;
import com.ms.smartsoundbox.entity.ability.AbilityResp;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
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

public class SmartHomeFragmentPresenter implements SmartHomeFragmentContract.Presenter {

    /**
     * Assigned only when the constructor receives a non-null view, so callbacks that check it can
     * skip their view updates entirely.
     */
    private SmartHomeFragmentContract.View mView;
    private Context mContext;
    private String TAG = "SmartHomeFragmentPresenter";

    /**
     * The annotation is not enforced at runtime, so the null check decides whether a view is
     * attached and whether the view gets this presenter as its back-reference.
     */
    public SmartHomeFragmentPresenter(@NonNull SmartHomeFragmentContract.View view, Context context) {
        this.mContext = context;
        if (view != null)
        {
            this.mView = view;
            this.mView.setPresenter(this);

        }
    }
    /**
     * Nothing runs on start; loading begins only when the view calls one of the load methods.
     */
    @Override
    public void start() {
    }


    /**
     * Requests the sidebar for one tab and shows the first matching column, or a sentinel id when
     * none is found.
     */
    @Override
    public void loadViewPager(final long tabIndex)
    {
        Observable.create(new ObservableOnSubscribe<SideBarResult>() {
            @Override
            public void subscribe(ObservableEmitter<SideBarResult> emitter) throws Exception {
                HashMap response;
                // The map returned by setPublic is extended with tabId as a decimal string, e.g.
                // tabIndex 3 becomes "3", and is sent as the request parameters.
                response = HiCloudSDKWrapper.setPublic();
                response.put("tabId",tabIndex+"");
                String result = HiCloudSDKWrapper.getVoiceBoxService()
                        .getSideBar(HiCloudSDKWrapper.DOMAIN_NAME_HOME,false,response);
                Logger.d(TAG,result);

                SideBarResult sideBarResult;
                try
                {
                    // Gson yields null for a null or empty reply and throws JsonSyntaxException
                    // for malformed JSON. Both cases fall back to an empty SideBarResult, because
                    // RxJava 2 does not accept a null item in onNext.
                    sideBarResult = new Gson().fromJson(result,SideBarResult.class);
                }catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                    sideBarResult = new SideBarResult();
                }
                if (sideBarResult == null)
                {
                    sideBarResult = new SideBarResult();
                }
                Logger.d(TAG,sideBarResult.toString());
                emitter.onNext(sideBarResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SideBarResult>() {
                    @Override
                    public void accept(SideBarResult sideBarResult) throws Exception {
                        // Id -111 reports that no sidebar list came back at all. This differs from
                        // id 0 below, which reports a sidebar list with no matching column.
                        if ((sideBarResult == null) || (sideBarResult.sideBar == null))
                        {
                            if (mView != null)
                                mView.showViewPager(null,-111L,null);
                            return;
                        }

                        boolean isEmpty = true;
                        if (mView != null) {
                            for (SideBar sideBar : sideBarResult.sideBar) {
                                // Only sidebars of type 5 are searched, and in them only columns
                                // with templateId 5605. Every match calls showViewPager, so two
                                // matching columns produce two calls.
                                if (sideBar.type == 5L) {
                                    List<Column> columnList = sideBar.columns;
                                    if ((columnList != null) && (!columnList.isEmpty())) {
                                        for (Column column : columnList) {
                                            if (column.templateId == 5605) {
                                                isEmpty = false;
                                                mView.showViewPager(column,sideBar.id,sideBar.name);
                                            }
                                        }
                                    }
                                }
                            }
                            // No match gives a null column with id 0; when mView is null nothing
                            // is shown either way.
                            if (isEmpty)
                            {
                                mView.showViewPager(null,0L,null);
                            }
                        }
                    }
                });
    }

    /**
     * 根据设备列表获取设备能力
     * @param deviceList
     */
    @Override
    public void loadAbility(final List<AiotDevice> deviceList) {
        // A null or empty list sends no request and gives the view no update.
        if (deviceList == null || deviceList.size() < 1) {
            return;
        }
        //获取设备能力列表
        Observable.create(new ObservableOnSubscribe<AbilityResp>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<AbilityResp> emitter) throws Exception {
                List<String> deviList = new ArrayList<>();
                for (AiotDevice device : deviceList) {
                    // Each device becomes a quoted code with an optional subtype, e.g. type "A1"
                    // with subtype "B2" gives "\"A1-B2\"", and type "C3" with no subtype gives
                    // "\"C3\"".
                    String deviceType = "\"" + device.getDeviceTypeCode();
                    if (device.getDeviceSubTypeCode() != null && !"".equals(device.getDeviceSubTypeCode())) {
                        deviceType += "-";
                        deviceType += device.getDeviceSubTypeCode();
                    }
                    deviceType += "\"";
                    deviList.add(deviceType);
                }

                HashMap response;
                response = HiCloudSDKWrapper.setPublic();
                // List.toString joins the entries into a JSON-like array string, e.g. ["A1-B2",
                // "C3"], which is sent as the conditions parameter.
                response.put("conditions",deviList.toString());
                Logger.d(TAG, " get ability list request data: " + response);
                String result = HiCloudSDKWrapper.getVoiceBoxService()
                        .getAbilityList(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL,false,response);
                Logger.d(TAG, " result: " + result);

                AbilityResp abilityResp;
                try
                {
                    abilityResp = new Gson().fromJson(result,AbilityResp.class);
                }catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                    abilityResp = new AbilityResp();
                }
                // Same fallback as the sidebar parse, so the view receives an empty AbilityResp
                // instead of a null.
                if (abilityResp == null)
                {
                    abilityResp = new AbilityResp();
                }
                emitter.onNext(abilityResp);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AbilityResp>() {
                    @Override
                    public void accept(@NonNull AbilityResp abilityResp) throws Exception {
                        mView.updateAlibity(abilityResp);
                    }
                });
    }

    @Override
    public void loadRoomlist() {
        Observable.create(new ObservableOnSubscribe<List<Room>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Room>> emitter) {
                // Runs on the io thread; a null room list becomes an empty list so onNext gets a
                // non-null item.
                List<Room> rooms = SmartHomeMgrJhk.getInstance(mContext).getRoomList();
                if (rooms == null) {
                    rooms = new ArrayList<>();
                }
                emitter.onNext(rooms);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Room>>() {
                    @Override
                    public void accept(@NonNull List<Room> roomList) throws Exception {
                        Logger.i(TAG,"获取房间列表" + roomList);
                        mView.showRoomList(roomList);
                    }
                });
    }

    @Override
    public void loadData(final SmartHomeFragment.SMARTHOME_DATA_TYPE type) {
        // With no network the method returns at once, without showing the loading indicator.
        if (!SmartHomeMgrJhl.getInstance(null).isNetAvaliable())
        {
            return;
        }

        // Shown before the background work starts; within this class only the onFailure path hides
        // it.
        if (mView != null) {
            //加载数据
            mView.showLoading("正在加载数据....");
        }
        // The home and device requests run on a pool thread, so getHomeList may block without
        // freezing the UI.
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final SmartHomeMgrJhl mgrJhl = SmartHomeMgrJhl.getInstance(null);
                // Homes are fetched only for TYPE_ALL and TYPE_HOME_LIST, but the device list
                // below is requested for every type.
                if (type == SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_ALL
                        || type == SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_HOME_LIST) {
                    List<Home> homes = mgrJhl.getHomeList(false);
                    mView.showData(SmartHomeFragment.SMARTHOME_DATA_TYPE.TYPE_HOME_LIST,homes);
                }

                AiotMgr.getInstance(mContext).getDeviceList(new AiotCallback<List<AiotDevice>>() {
                    @Override
                    public void onSuccess(List<AiotDevice> o) {
                        Logger.i(TAG," onSucess: " + o);
                        // Abilities are requested only for a non-empty list, yet showDeviceList
                        // still runs for a null or empty one.
                        if (o != null && o.size() > 0)
                        {
                            loadAbility(o);
                        }
                        Home home = mgrJhl.getCurrentHome();
                        if (mView != null) {
                            // With no current home the device list is tagged with home id 0.
                            mView.showDeviceList(o,home == null ? 0L : home.getHomeId());
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        Logger.i(TAG," onFailure: " + error);
                        //错误
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * Refreshing has no behaviour here; callers that need fresh data use loadData.
     */
    @Override
    public void refreshData() {

    }
}
