/*
 * Builds the common request parameters sent with calls to the cloud services, and hands out lazily
 * created, process-wide instances of those service clients. Host names and parameter key and value
 * constants are held as static fields. The static block replaces most host names during class
 * initialization, so every reader sees the replaced values. Each set...Public method builds a
 * fresh map or JSON body from the current sign-on state, the sound box version and the resolved
 * device id, so callers get new values on each call and may modify the result. The device id
 * resolution and the appVersion formatting are repeated inline in several methods, so a change to
 * either must be made in every copy.
 */
package com.ms.smartsoundbox.utils;

import android.os.Build;

import com.google.gson.Gson;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.hmct.cloud.sdk.service.BaspService;
import com.hmct.cloud.sdk.service.HiVipEcifService;
import com.hmct.cloud.sdk.service.VIPCloudService;
import com.hmct.cloud.sdk.service.VoiceBoxApiService;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.constant.PublicValue;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.entity.collect.VipBody;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiCloudSDKWrapper {
    private static final String TAG = HiCloudSDKWrapper.class.getSimpleName();
    /**
     * Cached service clients, each created on first request by its getter and then reused for the
     * life of the process; all getters lock the class monitor, so a client is created at most
     * once.
     */
    private static com.hmct.cloud.sdk.service.HiCloudAccountService mHiAccountService;
    private static HiCloudAccountService mAccountService;
    private static BaspService mBaspService;
    private static HiVipEcifService mHiVipEcifService;
    private static VIPCloudService mVipCloudService;
    private static VoiceBoxApiService mVoiceBoxService;

    /**
     * Host names for the service areas. The static block below overwrites these initial values,
     * except DOMAIN_NAME_ESS and DOMAIN_NAME_LAYOUT, which keep their declared values.
     */
    public static String DOMAIN_NAME_SEARCH = "search-launcher.tvcloud.example";
    public static String DOMAIN_NAME_HOME = "home-launcher.tvcloud.example";
    public static String DOMAIN_NAME_vip = "vip-launcher.tvcloud.example";
    public static String DOMAIN_NAME_DETAIL = "detail-launcher.tvcloud.example";

    public static String DOMAIN_NAME_VIP="vipcloud-launcher.tvcloud.example";

    public static String DOMAIN_NAME_TOPIC = "topic-launcher.tvcloud.example";

    public static String DOMAI_SESSION = "http://172.16.52.93:85";

    public static String DOMAIN_NAME_ESS = "ess-launcher.tvcloud.example";
    /**
     * Final and untouched by the static block; it ends with a question mark so callers can append
     * query parameters directly.
     */
    public static final String FEEDBACK= "http://portal.vodapp.tvcloud.example/vodapptv/spa/homePage?";

    public static String DOMAIN_AREA ="api.tvcloud.example";
    public static String DOMAIN_CATEGPRY="category-aibox.tvcloud.example";

    public static String DOMAIN_NAME_LAYOUT ="layout-aibox.tvcloud.example";

    //use online
    static {
        // Static initializers run in textual order, so these assignments run after the
        // declarations above and replace their values before any caller can read them.
        SmartBoxApplication.getInstance();
        DOMAIN_NAME_SEARCH = "search-aibox.tvcloud.example";
        DOMAIN_NAME_HOME = "home-aibox.tvcloud.example";
        DOMAIN_NAME_vip = "vip-aibox.tvcloud.example";
        DOMAIN_NAME_DETAIL = "detail-aibox.tvcloud.example";
        DOMAIN_NAME_VIP = "vipcloud-launcher.tvcloud.example";
        DOMAIN_NAME_TOPIC = "topic-aibox.tvcloud.example";
        DOMAI_SESSION = "http://nlp.tvcloud.example:83";
        DOMAIN_AREA ="api.tvcloud.example";
        DOMAIN_CATEGPRY="category-aibox.tvcloud.example";
    }

    /**
     * Request parameter keys shared by the builders below; some keys exist under two names with
     * the same text, such as Param_productCode and Param_producut_code.
     */
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String Param_thirdId = "thirdId";
    public static final String Param_thirdIds = "thirdIds";
    public static final String Param_index = "index";
    public static final String Param_name = "name";
    public static final String Param_keyWord = "keyWord";
    public static final String Param_languageId="languageId";
    public static final String Param_pageSize = "pageSize";
    public static final String Param_resourceType="resourceType";
    public static final String Param_avatar = "avatar"; //头像路径
    public static final String Param_TOKEN = "accessToken";
    public static final String Param_sidebarId = "sidebarId";
    public static final String Param_productCode = "productCode";
    public static final String Param_producut_code = "productCode";
    public static final String Param_format ="format";
    public static final String Param_playParam = "playParam";
    public static final String Param_passback="passback";
    public static final String Param_APP_VERSION = "appVersion";
    public static final String Param_CUSTOMER_ID = "customerId";
    public static final String Param_PACKAGE_NAME = "appPackageName";
    public static final String Param_SUBSCRIBER_ID = "subscriberId";
    public static final String Param_VERSION_CODE = "appVersionCode";
    public static final String Param_VERSION_NAME = "appVersionName";
    public static final String Param_Version = "version";
    public static final String Param_actionType = "actionType";
    public static final String Param_apiVersion = "apiVersion";
    public static final String Param_appType = "appType";
    public static final String Param_birthday = "birthday";
    public static final String Param_forceRefresh = "forceRefresh";
    public static final String Param_id = "id";
    public static final String Param_ids = "ids";
    public static final String Param_inputType = "inputType";
    public static final String Param_license = "license";
    public static final String Param_licenseid = "licenseId";
    public static final String Param_medias = "medias";
    public static final String Param_page = "page";
    public static final String Param_programId = "programId";
    public static final String Param_program_id = "program_id";
    public static final String Param_provider = "provider";
    public static final String Param_record_Version = "recordVersion";
    public static final String Param_records = "records";
    public static final String Param_relationType = "relationType";
    public static final String Param_sceneCode = "sceneCode";
    public static final String Param_sex = "sex";
    public static final String Param_sourceType = "sourceType";
    public static final String Param_startRow = "startRow";
    public static final String Param_targetType = "targetType";
    public static final String Param_timeStamp = "timeStamp";
    public static final String Param_typeCode = "typeCode";
    public static final String Param_typeName = "typeName";
    public static final String Param_wxpushsrc = "wxpushsrc";

    public static final String Param_pageNum = "pageNum";
    public static final String Param_collectionType ="collectionType";
    public static final String Param_categoryId ="categoryId";
    public static final String Param_metaInfo="metaInfo";
    public static final String Param_sign = "sign";
    public static final String Param_vendId = "venderId";
    public static final String Param_detail_url ="detail_url";
    public static final String Param_contentType="contentType";
    public static final String Param_tabId ="tabId";
    public static final String Param_objChildType="objChildType";
    public static final String Param_modelId="modelId";
    public static final String Param_objtypeSelect="objtypeSelect";
    public static final String Param_search_Version="searchVersion";
    public static final String Param_sequence="sequence";
    public static final String Param_deviceExt="deviceExt";

    /**
     * Fixed parameter values, kept as strings because they are put directly into the string-valued
     * parameter maps.
     */
    public static final String Value_collectionType ="HISVB";
    public static final String Value_objtypeSelect_radio="1";
    //电台
    public static final String Value_objtypeSelect_program="0";
    //节目
    public static final String Value_objtypeSelect_and="0,1";
    //节目和电台并返回
    public static final String Value_objtypeSelect_ability="2";
    //应用功能
    public static final String Value_sceneCode_age_title ="viboxHabitAgeTitle";
    //viboxHabitAgeTitle 技能哪个年龄适用
    public static final String Value_sceneCode_clock_news="aibox_news_clock";
    //aibox_news_clock 新闻闹钟
    public static final String Value_sceneCode_skill_custom="viboxAbilityParams";
    //viboxAbilityParams语音技能定制
    public static final String Value_sceneCode_begin_words="viboxHabitSayBaby";
    //设置开场白
    public static final String Value_sceneCode_end_words="viboxHabitEncourage";
    //设置结束语
    public static final String Value_searchVersion="1.3";
    public static final String Value_productCode_hisvb="HISVB";
    public static final String Value_productCode_19="19";
    public static final String Value_index="0";
    public static final String Value_pageSize_10="10";
    public static final String Value_pageSize_20="20";
    public static final String Value_pageSize_30="30";
    public static final String Value_pageSize_60="60";
    public static final String Value_pageSize_100="100";
    public static final String Value_appType_9="9";
    public static final String Value_appType_10="10";
    public static final String Value_appType_8="8";
    public static final String Value_inputType="2";
    public  static  final String  Value_relationType="1";
    public static final String Value_actionType_input="1";
    public static final String Value_actionType_delete="2";
    public static final String Value_actionType_other="3";
    public static final String Value_page_0="0";
    public static final String Value_page_1="1";


    public static final String Value_languageId="0";
    public static final String Value_targetType_13="13";
    //13 ：提词
    public static final String Value_targetType_17="17";
    //17 : 播放
    public static final String Value_targetType_14="14";
    //14 : 推荐
    public static final String Value_targetType_21="21";
    //21 : 上一个
    public static final String Value_targetType_22="22";
    //22 : 下一个
    public static final String Value_format_json="1";
    //format 格式
    public static final String Value_format_xml="0";
    public static final String Value_sourceType_app="1";
    //sourceType app版一直传 1  非app一直传 2
    public static final String Value_sourceType_web="2";
    public static final String Value_resourceType_1 ="1";
    //搜索专辑
    public static final String Value_resourceType_3="3";
    //搜索专辑下的所有音频
    public static final String Value_resourceType_6="6";
    //搜索故事 笑话
    public static final String Value_resourceType_9="9";
    //搜索音乐
    public static final String Value_resourceType_12="12";
    //搜索播客
    public static final String Value_license = "1015";
    public static final String Value_typeName = "aibox";
    /**
     * Evaluated once when the class is initialized, so both sequence values stay fixed for the
     * whole process and do not reflect the time of each request; the _s variant is the millisecond
     * count divided by ten, e.g. 123456789 gives 12345678.
     */
    public static final String Value_sequence_ms = Long.toString(System.currentTimeMillis());
    public static final String Value_sequence_s = Long.toString(System.currentTimeMillis() / 10L);
    /**
     * Device model reported by the platform, captured at class initialization and sent as
     * deviceExt by setHiVipEcifServicePublic.
     */
    public static final String Value_deviceExt = Build.MODEL;

    /**
     * Returns the shared voice box client and creates it through the factory on the first call; a
     * static synchronized method locks the class monitor, so concurrent first calls cannot create
     * two instances.
     */
    public synchronized static VoiceBoxApiService getVoiceBoxService(){
        if(mVoiceBoxService == null){
            mVoiceBoxService = HiCloudServiceFactory.getVoiceBoxApiService();
        }

        return mVoiceBoxService;
    }

    /**
     * Same lazy creation; the inner block locks the same class monitor the synchronized modifier
     * already holds, so it adds no further exclusion.
     */
    public synchronized static HiVipEcifService getHiVipEcifService(){
        synchronized (HiCloudSDKWrapper.class) {
            if (mHiVipEcifService == null) {
                mHiVipEcifService = HiCloudServiceFactory.getHiVipEcifService();
            }
            return mHiVipEcifService;
        }
    }

    public synchronized static VIPCloudService getVIPCloudService(){
        synchronized (HiCloudSDKWrapper.class) {
            if (mVipCloudService == null) {
                mVipCloudService = HiCloudServiceFactory.getVIPCloudService();
            }
            return mVipCloudService;
        }
    }
    /**
     * Unlike the other getters, builds new SDK info with the current token on every call and
     * refreshes the cached account service with it, so a token that changed after the service was
     * created is applied before the service is returned; the factory is used only the first time.
     */
    public synchronized static HiCloudAccountService getAccountService() {
        synchronized (HiCloudSDKWrapper.class) {
            HiSDKInfo sdkInfo = new HiSDKInfo();
            sdkInfo.setToken(Fly2tvApplication.getToken());
            if (mAccountService == null) {
                mAccountService = com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory.getHiCloudAccountService(sdkInfo);
            }
            mAccountService.refresh(sdkInfo);
            return mAccountService;
        }
    }
    /**
     * Lazy, class-locked creation like the getters above.
     */
    public synchronized static BaspService getBaspService(){
        synchronized (HiCloudSDKWrapper.class) {
            if (mBaspService == null) {
                mBaspService = HiCloudServiceFactory.getBaspService();
            }
            return mBaspService;
        }
    }
    /**
     * Account client from the other factory; unlike getAccountService, it is created without a
     * token and is never refreshed.
     */
    public synchronized static com.hmct.cloud.sdk.service.HiCloudAccountService getHiAccountService() {
        synchronized (HiCloudSDKWrapper.class) {
            if (mHiAccountService == null) {
                mHiAccountService = HiCloudServiceFactory.getHiCloudAccountService();
            }
            return mHiAccountService;
        }
    }

    /**
     * Builds the raw parameter map for general requests: customer and subscriber ids, device id,
     * package name, app version name and code, the token when signed on, a derived appVersion,
     * license and product code. The local constants hold the same text as the class fields they
     * shadow.
     */
    public static HashMap setPublic(){
        final String Param_TOKEN ="accessToken";
        final String Param_PACKAGE_NAME = "appPackageName";
        final String Param_VERSION_NAME = "appVersionName";
        final String Param_VERSION_CODE = "appVersionCode";
        final String Param_APP_VERSION = "appVersion";
        final String Param_CUSTOMER_ID = "customerId";
        final String Param_SUBSCRIBER_ID = "subscriberId";
        HashMap map=new HashMap();
        String value="";
        // Without sign-on info both ids are sent as empty strings and are not left out; otherwise
        // each value is concatenated to an empty string, so it is stored as text whatever type the
        // getter returns.
        if(SmartBoxApplication.getInstance().getSignonInfo()==null){
            map.put(Param_CUSTOMER_ID, value);
            map.put(Param_SUBSCRIBER_ID,value);

        }else{
            map.put(Param_CUSTOMER_ID, value+SmartBoxApplication.getInstance().getSignonInfo().getCustomerId());
            map.put(Param_SUBSCRIBER_ID,value+SmartBoxApplication.getInstance().getSignonInfo().getSubscriberId());
        }

        // The sound box version selects both the fallback device id below and the appVersion
        // format.
        int soundboxversion = SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion();

        String temp = null;
        GlobalSoundBoxIDs ids = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
        // The device id comes from the globally stored sound box ids when present; a null holder
        // leaves it null, which falls through to the fallback below.
        if (ids != null) {

            temp = ids.getJhkdeviceid();
        }

		// A missing id, or one without the expected prefix, is replaced by one of two fixed ids,
		// chosen by whether the version reaches ver_qq_kukong.
		if (temp == null || !temp.startsWith("86101c")) {
			if (soundboxversion >= VersionConstants.ver_qq_kukong)
				temp = "86101c0090000020000006189e369863";
			else
				temp = "86101c0090000010000006189e369863";
		}
		// An id with the prefix that the fallback uses for versions at or above ver_qq_kukong is
		// rewritten to the other prefix when the box is older, so the id matches the local
		// version; replace changes every occurrence, not just the leading one.
		if (temp.startsWith("86101c009000002")
				&& soundboxversion < VersionConstants.ver_qq_kukong) {
			Logger.i(TAG,
					" device version and local soundboxversion not match, fix go get homepage data... ");
			temp = temp.replace("86101c009000002", "86101c009000001");
		}
		Logger.d(TAG, " jhkDeviceId: " + temp);

        map.put(PARAM_DEVICE_ID,temp);//deviceId
        // The package name is a literal and is not read from the context.
        map.put(Param_PACKAGE_NAME,"com.ms.smartsoundbox");
        map.put(Param_VERSION_NAME, PublicValue.getInstance().getVersionName(SmartBoxApplication.getAppContext()));
        map.put(Param_VERSION_CODE,value + PublicValue.getInstance().getVersionCode(SmartBoxApplication.getAppContext()));
        // The token comes from SignonManager, a different source from the SmartBoxApplication
        // sign-on info used for the ids, so the map can carry ids without a token or the reverse;
        // with no reply the accessToken key is absent.
        final SignonReplyInfo info = SignonManager.getInstance().getSingonInfo();
        if (info != null) {
            map.put(Param_TOKEN, info.getToken());
        }

        // Branches are tested in order. A version strictly between ver_migu_baby and ver_qq_kukong
        // gives m_a.19.1.01005, and exactly ver_migu_baby gives m_a.19.1.01004. At or above
        // ver_qq_kukong, a version of 301234 gives m_a.19.3.01234: 301234/100000 = 3, and the
        // remainder 1234 is padded to five digits. Any other version keeps only the whole
        // thousands of the remainder in two digits, e.g. 102345 gives m_a.19.1.02.
        if(soundboxversion>VersionConstants.ver_migu_baby && soundboxversion<VersionConstants.ver_qq_kukong)
        {
            map.put(Param_APP_VERSION, String.format("m_a.19.%d.%05d", 1, 1005));
        }else if(soundboxversion==VersionConstants.ver_migu_baby){
            map.put(Param_APP_VERSION, String.format("m_a.19.%d.%05d", 1, 1004));
        }else if(soundboxversion>=VersionConstants.ver_qq_kukong){
            map.put(Param_APP_VERSION, String.format("m_a.19.%d.%05d", soundboxversion / 100000, soundboxversion % 100000));
        }else {
            map.put(Param_APP_VERSION, String.format("m_a.19.%d.%02d", soundboxversion / 100000, (soundboxversion % 100000)/1000));//appVersion
        }
        // License and product code are literals equal to Value_license and Value_productCode_19.
        map.put("license", Value_license);
        map.put("productCode", "19");
        return map;
    }


    /**
     * Minimal parameter set: app type 10 plus the access token when a sign-on reply exists;
     * nothing device-specific is added.
     */
    public static HashMap<String,String> setEssPublic(){
        HashMap<String,String> public_map=new HashMap<String,String>();
        public_map.put(Param_appType,Value_appType_10);
        final SignonReplyInfo info = SignonManager.getInstance().getSingonInfo();
        if (info != null) {
            public_map.put(Param_TOKEN, info.getToken());
        }
        return public_map;
    }

    /**
     * Base parameters: the token when available, version 1.0, a timestamp taken at call time, the
     * JSON format code, language and the app source type.
     */
    public static HashMap<String, String> setBasePublic(){
        HashMap<String,String> published = new HashMap<String,String>();
        final SignonReplyInfo info = SignonManager.getInstance().getSingonInfo();
        if (info != null) {
            published.put(Param_TOKEN, info.getToken());
        }
        published.put(Param_Version,"1.0");
        // Whole seconds since the epoch, e.g. 1234567 ms becomes "1234".
        published.put(Param_timeStamp,Long.toString(System.currentTimeMillis()/1000));
        published.put(Param_format,Value_format_json);
        published.put(Param_languageId,Value_languageId);
        published.put(Param_sourceType,Value_sourceType_app);
        return  published;
    }

    /**
     * Parameter map for VIP requests. licenseId and license both carry the value held in the local
     * Param_license_id, followed by token, version, timestamp in seconds, language, source type,
     * customer id and the resolved device id; unlike setPublic it sends no subscriber id, app
     * version or package name.
     */
    public static HashMap<String, String> setVIPPublic(){
        HashMap<String,String> vip_public = new HashMap<String,String>();

        final String Param_licenseid = "licenseId";
        final String Param_timeStamp="timeStamp";
        final String Param_token ="accessToken";
        final String Param_CUSTOMER_ID="customerId";
        final String Param_languageId="languageId";
        final String Param_Version="version";
        final String Param_license="license";
        final String Param_license_id="1015";
        final String Param_sourceType="sourceType";

        vip_public.put(Param_licenseid,Param_license_id);
        vip_public.put(Param_license,Param_license_id);
        final SignonReplyInfo info = SignonManager.getInstance().getSingonInfo();
        if (info != null) {
            vip_public.put(Param_token, info.getToken());
        }
        vip_public.put(Param_Version,"1.0");
        vip_public.put(Param_timeStamp,Long.toString(System.currentTimeMillis()/1000));
        vip_public.put(Param_languageId,Value_languageId);
        vip_public.put(Param_sourceType,Value_sourceType_app);

        // The customer id is empty when not signed on, so the key is always present.
        if(SmartBoxApplication.getInstance().getSignonInfo()==null){

            vip_public.put(Param_CUSTOMER_ID, "");
        }else{

            vip_public.put(Param_CUSTOMER_ID, ""+SmartBoxApplication.getInstance().getSignonInfo().getCustomerId());
        }

        int soundboxversion = SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion();

        String temp = null;
        GlobalSoundBoxIDs ids = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
        if (ids != null) {

            temp = ids.getJhkdeviceid();
        }

        // Same device id fallback and prefix rewrite as in setPublic; keep the copies in step.
        if (temp == null || !temp.startsWith("86101c")) {
            if (soundboxversion >= VersionConstants.ver_qq_kukong)
                temp = "86101c0090000020000006189e369863";
            else
                temp = "86101c0090000010000006189e369863";
        }
        if (temp.startsWith("86101c009000002")
                && soundboxversion < VersionConstants.ver_qq_kukong) {
            Logger.i(TAG,
                    " device version and local soundboxversion not match, fix go get homepage data... ");
            temp = temp.replace("86101c009000002", "86101c009000001");
        }
        Logger.d(TAG, " jhkDeviceId: " + temp);

        vip_public.put(PARAM_DEVICE_ID,temp);//deviceId

        return  vip_public;
    }

    /**
     * Broadest of the parameter maps: device id, customer and subscriber ids, package, version
     * name and code, token, derived appVersion, license, version, timestamp, language, relation
     * type and device model. Subscriber id, version name and version code use the class constants,
     * because no local copies shadow them.
     */
    public static HashMap<String,String> setHiVipEcifServicePublic(){
        HashMap<String, String> public_main = new HashMap<>();
        final String Param_timeStamp="timeStamp";
        final String Param_token ="accessToken";
        final String Param_CUSTOMER_ID="customerId";
        final String Param_languageId="languageId";
        final String Param_Version="version";
        final String Param_license="license";
        final String Param_license_id="1015";
        final String Param_relation_type="relationType";

        final String Param_APP_VERSION = "appVersion";
        final String Param_PACKAGE_NAME = "appPackageName";
        final String Param_deviceExt="deviceExt";


        int soundboxversion = SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion();

        String temp = null;
        GlobalSoundBoxIDs ids = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
        if (ids != null) {

            temp = ids.getJhkdeviceid();
        }

        // Same device id resolution as the other builders.
        if (temp == null || !temp.startsWith("86101c")) {
            if (soundboxversion >= VersionConstants.ver_qq_kukong)
                temp = "86101c0090000020000006189e369863";
            else
                temp = "86101c0090000010000006189e369863";
        }
        if (temp.startsWith("86101c009000002")
                && soundboxversion < VersionConstants.ver_qq_kukong) {
            Logger.i(TAG,
                    " device version and local soundboxversion not match, fix go get homepage data... ");
            temp = temp.replace("86101c009000002", "86101c009000001");
        }
        Logger.d(TAG, " jhkDeviceId: " + temp);

        public_main.put(PARAM_DEVICE_ID,temp);//deviceId
        // Both ids fall back to empty strings when not signed on, as in setPublic.
        if(SmartBoxApplication.getInstance().getSignonInfo()==null){

            public_main.put(Param_CUSTOMER_ID, "");
            public_main.put(Param_SUBSCRIBER_ID, "");
        }else{

            public_main.put(Param_CUSTOMER_ID, ""+SmartBoxApplication.getInstance().getSignonInfo().getCustomerId());
            public_main.put(Param_SUBSCRIBER_ID, ""+SmartBoxApplication.getInstance().getSignonInfo().getSubscriberId());
        }

        public_main.put(Param_PACKAGE_NAME,"com.ms.smartsoundbox");
        public_main.put(Param_VERSION_NAME, PublicValue.getInstance().getVersionName(SmartBoxApplication.getAppContext()));
        public_main.put(Param_VERSION_CODE,""+PublicValue.getInstance().getVersionCode(SmartBoxApplication.getAppContext()));
        final SignonReplyInfo info = SignonManager.getInstance().getSingonInfo();
        if (info != null) {
            public_main.put(Param_token, info.getToken());
        }

        // Same appVersion derivation as setPublic; see the worked values there.
        if(soundboxversion>VersionConstants.ver_migu_baby && soundboxversion<VersionConstants.ver_qq_kukong)
        {
            public_main.put(Param_APP_VERSION, String.format("m_a.19.%d.%05d", 1, 1005));
        }else if(soundboxversion==VersionConstants.ver_migu_baby){
            public_main.put(Param_APP_VERSION, String.format("m_a.19.%d.%05d", 1, 1004));
        }else if(soundboxversion>=VersionConstants.ver_qq_kukong){
            public_main.put(Param_APP_VERSION, String.format("m_a.19.%d.%05d", soundboxversion / 100000, soundboxversion % 100000));
        }else {
            public_main.put(Param_APP_VERSION, String.format("m_a.19.%d.%02d", soundboxversion / 100000, (soundboxversion % 100000)/1000));//appVersion
        }
        // The license key gets the literal held in the local Param_license_id; unlike
        // setVIPPublic, no licenseId key is added.
        public_main.put(Param_license,Param_license_id);
        public_main.put(Param_Version,"1.0");
        public_main.put(Param_timeStamp,Long.toString(System.currentTimeMillis()/1000));
        public_main.put(Param_languageId,Value_languageId);
        // relationType is 1, and deviceExt is the device model captured at class initialization.
        public_main.put(Param_relation_type,Value_relationType);
        public_main.put(Param_deviceExt,Value_deviceExt);

        return  public_main;
    }

    /**
     * Returns a JSON string, not a map: the single record is wrapped in a one-element list inside
     * a VipBody that has the same license, token, customer and device id values as setVIPPublic(),
     * and the body is then serialized with Gson. Unlike the map builders, version carries the app
     * version name, not 1.0.
     */
    public static String setVIPPublic(RecordBody body){
        int soundboxversion = SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion();

        String temp = null;
        GlobalSoundBoxIDs ids = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();
        if (ids != null) {

            temp = ids.getJhkdeviceid();
        }

        // Same device id resolution as the map builders.
        if (temp == null || !temp.startsWith("86101c")) {
            if (soundboxversion >= VersionConstants.ver_qq_kukong)
                temp = "86101c0090000020000006189e369863";
            else
                temp = "86101c0090000010000006189e369863";
        }
        if (temp.startsWith("86101c009000002")
                && soundboxversion < VersionConstants.ver_qq_kukong) {
            Logger.i(TAG,
                    " device version and local soundboxversion not match, fix go get homepage data... ");
            temp = temp.replace("86101c009000002", "86101c009000001");
        }
        Logger.d(TAG, " jhkDeviceId: " + temp);
        VipBody vipBody=new VipBody();
        List<RecordBody> listBeanTemp=new ArrayList<>();
        // The caller's record object goes into the list as given, so its field values at
        // serialization time are what appear in the records array.
        listBeanTemp.add(body);
        vipBody.setLanguageId(Value_languageId);
        vipBody.setLicense(Value_license);
        vipBody.setLicenseId(Value_license);

        final SignonReplyInfo info = SignonManager.getInstance().getSingonInfo();
        if (info != null) {
            vipBody.setAccessToken(info.getToken());
        }
        vipBody.setSourceType(Value_sourceType_app);
        vipBody.setDeviceId(temp);
        if(SmartBoxApplication.getInstance().getSignonInfo()==null){

            vipBody.setCustomerId("");
        }else{

            vipBody.setCustomerId(""+SmartBoxApplication.getInstance().getSignonInfo().getCustomerId());
        }
        // Timestamp in whole seconds as text, taken just before serialization.
        vipBody.setTimeStamp(Long.toString(System.currentTimeMillis()/1000));
        vipBody.setVersion(PublicValue.getInstance().getVersionName(SmartBoxApplication.getAppContext()));
        vipBody.setRecords(listBeanTemp);
        // A new Gson with default settings is used on each call; null fields, such as the token
        // when signed out, are left out of the JSON.
        return  new Gson().toJson(vipBody);
    }


}
