/*
 * Finds the MAC that the Migu music SDK uses to identify the sound box, and keeps each
 * wifi-id-to-MAC pair synced with a cloud record whose content type is DeviceInfo. operatingMac
 * stores a new pair locally and downloads the account's record through loadMac. initRecord then
 * merges the pair into the record's passback list, and updataMac uploads it, retrying on failure.
 * initMigu looks for the MAC of a wifi id in shared preferences, then in the static mapDeviceInfo
 * cache filled by initRecord and saveMac, then in a cloud download, and initialises the SDK with
 * the MAC it found or a fixed fallback id. Network calls run on the io scheduler, and every result
 * handler runs on the Android main thread, which is where the retry counters and the cache are
 * changed.
 */
package com.ms.smartsoundbox.utils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.entity.deviceinfo.DeviceInfo;
import com.ms.smartsoundbox.entity.deviceinfo.DeviceInfoResult;
import com.ms.smartsoundbox.entity.deviceinfo.VipDeviceInfoResult;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.rich.czlylibary.sdk.MiguCzlySDK;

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

public class DeviceMacUtil {

    public static final String TAG = "DeviceMacUtil";

    /**
     * Wifi id and MAC from the latest operatingMac call; initRecord writes them into the passback
     * list it uploads.
     */
    private  String wifiId;
    private  String mac;
    /**
     * Device id sent with the record downloads in loadMac and saveMac; operatingMac turns null
     * into an empty string.
     */
    private  String jhkDeviceId;

    /**
     * Number of retries updataMac has made for the current upload; initRecord sets it to 0 before
     * the first attempt.
     */
    private int countUpdate;
    /**
     * Number of failed cloud lookups in the current initMigu run; only a call with isInspection
     * false resets it, so retries keep adding to the same count.
     */
    private int countLoadDeviceInfo = 0;
    /**
     * Cache from wifi id to MAC, built from downloaded passback entries and holding only pairs
     * where both values are non-empty; the field is static, but the constructor replaces it with
     * an empty map.
     */
    private static Map<String,String> mapDeviceInfo;


    /**
     * Set to true only when the SDK is initialised with a MAC found for the wifi id; starting with
     * the fallback id leaves it unchanged.
     */
    private boolean isMiguSDKInit = false;

    private static DeviceMacUtil mInstance;
    private DeviceMacUtil(){
        mapDeviceInfo = new HashMap<>();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static DeviceMacUtil getInstance(){
        if(mInstance==null){
            mInstance = new DeviceMacUtil();
        }
        return mInstance;
    }

    /**
     * Records the pair for the current box and starts the download, merge and upload chain that
     * puts the pair into the cloud record.
     */
    public void operatingMac(String jhkDeviceId,String wifiId,String mac){
        this.jhkDeviceId = jhkDeviceId==null?"":jhkDeviceId;
        this.wifiId = wifiId;
        this.mac = mac;
        // A pair is written to preferences, keyed by wifi id, only when both parts are non-empty;
        // preferences are the first place initMigu looks.
        if(wifiId!=null&&!wifiId.isEmpty()&&mac!=null&&!mac.isEmpty()){
            SharePreferencesUtil.putString(wifiId,mac);
        }

        // This runs even when the pair is incomplete, so the cloud record is still rewritten with
        // whatever wifiId and mac currently hold.
        loadMac();
    }

    /**
     * Downloads this device's DeviceInfo record in the background and passes its first record, or
     * null, to initRecord on the main thread.
     */
    private void loadMac(){
        Observable.create(new ObservableOnSubscribe<VipDeviceInfoResult>() {
            @Override
            public void subscribe(ObservableEmitter<VipDeviceInfoResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setVIPPublic();
                map.put("deviceId",jhkDeviceId);
                map.put("contentType","DeviceInfo");
                map.put("productCode", "HISVB");
                map.put("recordVersion","0");


                Logger.e(TAG, "deviceinfo: " + new Gson().toJson(map));
                String vipRes = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.e(TAG, "deviceinfo result: " + vipRes);

                VipDeviceInfoResult vipDeviceInfoResult;
                try {
                    // A malformed response becomes an empty result instead of an error; a null
                    // response string parses to null, which the consumer's null check handles.
                    vipDeviceInfoResult = new Gson().fromJson(vipRes, VipDeviceInfoResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipDeviceInfoResult = new VipDeviceInfoResult();
                }

                emitter.onNext(vipDeviceInfoResult);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipDeviceInfoResult>() {
                    @Override
                    public void accept(VipDeviceInfoResult deviceInfoResult) throws Exception {
                        // Any missing piece (a non-zero code, no records, or a null first record)
                        // makes initRecord build a new record; records after the first are
                        // ignored.
                        if(deviceInfoResult==null||deviceInfoResult.resultCode!=0||deviceInfoResult.records==null||deviceInfoResult.records.isEmpty()||deviceInfoResult.records.get(0)==null){
                            initRecord(null);
                        }else{
                            DeviceInfoResult deviceInfo = deviceInfoResult.records.get(0);
                            initRecord(deviceInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Errors, including exceptions thrown by the download itself, also lead to
                        // a new record, so an upload is still attempted.
                        initRecord(null);
                    }
                });

    }

    /**
     * Builds the record to upload, either new or based on the downloaded one, with the current
     * pair in its passback list, then starts the upload with a fresh retry count.
     */
    private void initRecord(DeviceInfoResult deviceInfo){

        String program_id = "";
        // program_id is the signed-on customer id as text, or empty when no one is signed on; only
        // a new record uses it.
        if(SmartBoxApplication.getInstance().getSignonInfo()!=null){
            program_id = SmartBoxApplication.getInstance().getSignonInfo().getCustomerId()+"";
        }

        RecordBody recordBean =null;
        if(deviceInfo==null){
            recordBean = new RecordBody<DeviceInfo>()
                    .setContentType("DeviceInfo")
                    .setDetail_url("0")
                    .setProductCode("HISVB")
                    .setProgram_id(program_id)
                    .setProvider("0")
                    .setWxpushsrc("0");
            // A new record's passback list holds only the current pair.
            List<DeviceInfo> pb = new ArrayList<>();
            pb.add(new DeviceInfo().setMac(mac).setDeviceid(wifiId));
            recordBean.setPassback(pb);
        }else{
            boolean isHaveDId = false;

            recordBean = new RecordBody<DeviceInfo>()
                    .setContentType(deviceInfo.contentType)
                    .setDetail_url(deviceInfo.detail_url)
                    .setProductCode(deviceInfo.productCode)
                    .setProgram_id(deviceInfo.program_id)
                    .setProvider(deviceInfo.provider)
                    .setWxpushsrc(Integer.toString(deviceInfo.wxpushsrc));
            // The downloaded fields are copied unchanged, and only the passback list is merged.
            List<DeviceInfo> pb = deviceInfo.passback;
            if(pb==null||pb.isEmpty()){
                pb = new ArrayList<>();
                pb.add(new DeviceInfo().setMac(mac).setDeviceid(wifiId));
            }else{
                for(DeviceInfo dInfo :pb){
                    String wifiid = dInfo.getDeviceid();
                    String smac = dInfo.getMac();

                    // An entry whose device id equals wifiId is kept as it is, so its stored MAC
                    // is not replaced. Example: passback [{A,m1}] with wifiId B and mac m2 becomes
                    // [{A,m1},{B,m2}], while wifiId A with mac m3 leaves [{A,m1}].
                    if(wifiid!=null&&wifiid.equals(wifiId)){
                        isHaveDId = true;
                    }

                    // Each complete pair is also cached, so initMigu can find the MACs of other
                    // boxes in the account without another download.
                    if(wifiid!=null&&!wifiid.isEmpty()&&smac!=null&&!smac.isEmpty()){
                        if(mapDeviceInfo==null){
                            mapDeviceInfo = new HashMap<>();
                        }
                        mapDeviceInfo.put(wifiid,smac);
                    }
                }
                if(!isHaveDId){
                    pb.add(new DeviceInfo().setDeviceid(wifiId).setMac(mac));
                }
            }
            recordBean.setPassback(pb);

        }

        countUpdate = 0;
        updataMac(recordBean);
    }


    /**
     * Uploads the record in the background; on a non-zero result code or an error it uploads the
     * same record again, sharing countUpdate across attempts.
     */
    private void updataMac(final RecordBody recordBody){
        Observable.create(new ObservableOnSubscribe<VipDeviceInfoResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipDeviceInfoResult> emitter) throws Exception {

                String cloudRequest = HiCloudSDKWrapper.setVIPPublic(recordBody);
                String vipRes = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, cloudRequest);
                Logger.d(TAG, "deviceinfo >>> " + vipRes);
                VipDeviceInfoResult vipDeviceInfoResult;
                try {
                    vipDeviceInfoResult = new Gson().fromJson(vipRes, VipDeviceInfoResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipDeviceInfoResult = new VipDeviceInfoResult();
                }
                emitter.onNext(vipDeviceInfoResult);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipDeviceInfoResult>() {
                    @Override
                    public void accept(VipDeviceInfoResult deviceInfo) throws Exception {
                        // retry the upload up to three times on failure
                        if(deviceInfo==null||deviceInfo.resultCode!=0){
                            if(countUpdate<3){
                                // countUpdate goes 0, 1, 2, 3 as each failed attempt starts
                                // another, which gives one first upload plus at most three
                                // retries. The increment lands before the next result can be
                                // handled, because both run on the main thread.
                                updataMac(recordBody);
                                countUpdate++;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Errors use the same retry budget as non-zero result codes; a successful
                        // upload needs no further action.
                        if(countUpdate<3){
                            updataMac(recordBody);
                            countUpdate++;
                        }
                    }
                });

    }

    /**
     * Refreshes the MAC cache from this device's cloud record and then starts the SDK setup for
     * the app's current wifi id.
     */
    public void saveMac(){
        Observable.create(new ObservableOnSubscribe<VipDeviceInfoResult>() {
            @Override
            public void subscribe(ObservableEmitter<VipDeviceInfoResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setVIPPublic();
                map.put("deviceId",jhkDeviceId);
                map.put("contentType","DeviceInfo");
                map.put("productCode", "HISVB");
                map.put("recordVersion","0");


                Logger.e(TAG, "deviceinfo: " + new Gson().toJson(map));
                String vipRes = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);
                Logger.e(TAG, "deviceinfo result: " + vipRes);

                VipDeviceInfoResult vipDeviceInfoResult;
                try {
                    vipDeviceInfoResult = new Gson().fromJson(vipRes, VipDeviceInfoResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipDeviceInfoResult = new VipDeviceInfoResult();
                }

                emitter.onNext(vipDeviceInfoResult);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipDeviceInfoResult>() {
                    @Override
                    public void accept(VipDeviceInfoResult deviceInfo) throws Exception {

                        // Only complete pairs from the first record are cached; this method
                        // uploads nothing.
                        if(deviceInfo!=null&&deviceInfo.resultCode==0&&deviceInfo.records!=null&&!deviceInfo.records.isEmpty()&&deviceInfo.records.get(0)!=null){
                            DeviceInfoResult deviceInfoResult = deviceInfo.records.get(0);
                            List<DeviceInfo> pb = deviceInfoResult.passback;
                            if(pb!=null&&!pb.isEmpty()){
                                for(DeviceInfo dInfo :pb){
                                    String wifiid = dInfo.getDeviceid();
                                    String smac = dInfo.getMac();

                                    if(wifiid!=null&&!wifiid.isEmpty()&&smac!=null&&!smac.isEmpty()){
                                        if(mapDeviceInfo==null){
                                            mapDeviceInfo = new HashMap<>();
                                        }
                                        mapDeviceInfo.put(wifiid,smac);
                                    }
                                }
                            }
                        }

                        // The SDK setup runs whether or not the download succeeded; when there is
                        // no wifi id, the SDK is not initialised at all.
                        GlobalSoundBoxIDs soundBoxIDs = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
                        if(soundBoxIDs!=null){
                            String wifiid = soundBoxIDs.getWifiid();
                            if(wifiid!=null&&!wifiid.isEmpty()){
                                // Passing false resets the lookup counter, so this starts a new
                                // initMigu run.
                                initMigu(wifiid,false);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        GlobalSoundBoxIDs soundBoxIDs = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
                        if(soundBoxIDs!=null&&soundBoxIDs.getWifiid()!=null&&!soundBoxIDs.getWifiid().isEmpty()){
                            initMigu(soundBoxIDs.getWifiid(),false);
                        }
                    }
                });
    }

    /**
     * Returns the cached MAC for the wifi id, or null when the cache is missing or has no entry
     * for it.
     */
    private String getMac(String deviceid){

        if(mapDeviceInfo==null){
            return null;
        }

        return mapDeviceInfo.get(deviceid);
    }

    public boolean isMiguSDKInit() {
        return isMiguSDKInit;
    }

    /**
     * Only clears the flag so that isMiguSDKInit reports false; it does not touch the SDK's
     * existing configuration.
     */
    public void cleanMiguSDKInit(){
        isMiguSDKInit = false;
    }

    /**
     * Tries three sources in order (preferences, the cache, then a cloud download) and initialises
     * the SDK with the first MAC found for wifiId, or with the fallback id once lookups run out.
     */
    public void initMigu(final String wifiId, final boolean isInspection){

        // Retry calls pass true so that failures from earlier attempts still count.
        if(!isInspection){
            countLoadDeviceInfo = 0;
        }
        String mac = null;
        if(wifiId!=null&&!wifiId.isEmpty()){

            // A missing key reads as the empty default, which moves the lookup on to the next
            // source.
            mac = SharePreferencesUtil.getString(wifiId,"");
        }

        Logger.e(TAG, "wifiId: " + wifiId);
        Logger.e(TAG, "mac:" + mac);

        if(mac!=null&&!mac.isEmpty()){
            isMiguSDKInit = true;
           initMiguSDK(mac);
           return;
        }

        // Second source: the in-memory cache, which holds pairs seen in earlier downloads while
        // the process has been running.
        mac = getMac(wifiId);

        if(mac!=null&&!mac.isEmpty()){
            isMiguSDKInit = true;
            initMiguSDK(mac);
            return;
        }


        // Third source: a download sent without a deviceId and limited to the first 20 rows.
        Observable.create(new ObservableOnSubscribe<VipDeviceInfoResult>() {
            @Override
            public void subscribe(ObservableEmitter<VipDeviceInfoResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setVIPPublic();
                map.put("contentType","DeviceInfo");
                map.put("productCode", "HISVB");
                map.put("recordVersion","0");
                map.put("pageSize","20");
                map.put("startRow","0");

                Logger.e(TAG, "deviceinfo: " + new Gson().toJson(map));
                String vipRes = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, map);

                VipDeviceInfoResult vipDeviceInfoResult;
                try {
                    vipDeviceInfoResult = new Gson().fromJson(vipRes, VipDeviceInfoResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipDeviceInfoResult = new VipDeviceInfoResult();
                }

                emitter.onNext(vipDeviceInfoResult);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipDeviceInfoResult>() {
                    @Override
                    public void accept(VipDeviceInfoResult deviceInfo) throws Exception {
                        countLoadDeviceInfo++;
                        if(deviceInfo!=null&&deviceInfo.resultCode==0){
                            if(deviceInfo.records!=null&&!deviceInfo.records.isEmpty()&&deviceInfo.records.get(0)!=null
                                    &&deviceInfo.records.get(0).passback!=null&&!deviceInfo.records.get(0).passback.isEmpty()){
                                List<DeviceInfo> pb = deviceInfo.records.get(0).passback;
                                for(DeviceInfo info:pb){
                                    // Each complete pair is saved to preferences, so later lookups
                                    // for any of these ids succeed locally; the loop stops at the
                                    // first entry matching wifiId.
                                    if(info!=null&&info.deviceid!=null&&!info.deviceid.isEmpty()&&info.mac!=null&&!info.mac.isEmpty()){
                                        SharePreferencesUtil.putString(info.deviceid,info.mac);
                                        if(wifiId!=null&&!wifiId.isEmpty()&&wifiId.equals(info.deviceid)){
                                            isMiguSDKInit = true;
                                            initMiguSDK(info.mac);
                                            return;
                                        }
                                    }
                                }
                                // No entry matched wifiId, so the SDK starts with the fixed
                                // fallback id and isMiguSDKInit is not set.
                                initMiguSDK("feturecodwe000000");

                            }else{
                                initMiguSDK("feturecodwe000000");
                            }


                        }else{
                            // retry loading the device info up to five times, then fall back to the default id
                            if(countLoadDeviceInfo<=5){
                                // A retry runs the whole lookup again, so a MAC stored in
                                // preferences or the cache in the meantime is found before another
                                // download.
                                initMigu(wifiId,true);

                            }else{
                                initMiguSDK("feturecodwe000000");
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        countLoadDeviceInfo++;
                        // Failures share the counter with non-zero result codes. A first call sets
                        // it to 0, failures raise it to 1 through 5 and each starts another
                        // lookup, and the sixth failure uses the fallback id, so there are at most
                        // six downloads.
                        if(countLoadDeviceInfo<=5){
                            initMigu(wifiId,true);
                        }else{
                            initMiguSDK("feturecodwe000000");
                        }
                    }
                });

    }

    /**
     * Configures the Migu SDK with the application context, the given value as the smart device
     * id, a fixed uid and key, and an empty phone number; every call runs the whole chain again.
     */
    private void initMiguSDK(String mac){
        Logger.d(TAG, "MiguCzlySDK init");
        MiguCzlySDK.getInstance()
                .init(SmartBoxApplication.getInstance())
                .setSmartDeviceId(mac)
                .setUid("999999")
                .setKey("YOUR_MIGU_KEY")
                .setPhoneNum("");
    }
}
