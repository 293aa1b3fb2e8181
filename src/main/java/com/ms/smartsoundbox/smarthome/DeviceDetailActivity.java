/*
 * Shows the detail page for one smart-home device: its name, room, picture and a list of example
 * voice commands, with buttons to delete it, toggle its power and open a screen to rename it or
 * change its room. The device's identity arrives as Intent extras read in onCreate. initDetails
 * then either renders a passed-in command list directly, or fetches abilities for the type code on
 * an IO thread and renders them through updateUI on the main thread. For FROM.JHK devices,
 * onResume reloads the record on a pool thread, updates the shared cache and refreshes the labels.
 * Delete and power actions run off the main thread and report their result with a toast.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.entity.ability.Ability;
import com.ms.smartsoundbox.entity.ability.AbilityResp;
import com.ms.smartsoundbox.entity.ability.ShDeviceAbility;
import com.ms.smartsoundbox.smarthome.aiotDevice.DeviceChangeInfoActivity;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.ToastUtil;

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

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; callers must store their values under exactly these
     * names, along with AIOT_DEVICE_FLAG declared further down.
     */
    public static final String WIFI_ID_TAG = "WIFIID";
    public static final String NAME_TAG = "DEVICENAME";
    public static final String TYPE_CODE = "TYPE_CODE";
    public static final String ABILITY_LIST = "ABILITYLIST";
    public static final String RESC_ID = "RESCIC";
    public static final String DEVICE_FROM_TAG = "DEVICE_FROM";

    public static final String HOME_ID_TAG = "HOMEID";

    private String mDevName;
    private String mWifiId;
    private long mHomeId;
    /**
     * Source chosen by the caller; delDev and controlDevice branch on it, while the editable-UI
     * decision in onCreate branches on mAiotDevice.where instead.
     */
    private AiotDevice.FROM mFrom;
    /**
     * Full device record, or null when the caller passes none; getDeviceDetail replaces it with a
     * freshly fetched copy.
     */
    private AiotDevice mAiotDevice;

    /**
     * Drawable shown as the device picture when no ability icon is found; it falls back to
     * device_ic_small when the extra is absent.
     */
    private int mResId;
    /**
     * Type code used to query abilities; the values "022" and "023" select the fixed
     * air-conditioner examples in updateUI.
     */
    private String mTypeCode;

    private static final String TAG = "DeviceDetailActivity";

    private ProgressBar mActionInProgress;
    /**
     * Example command lines, taken from the Intent, filled by loadAbility or built in updateUI; a
     * non-empty list on entry skips the network query.
     */
    private List<String> mDetails;
    private ListView mDetailIntro;
    private TextView mTitle;
    private TextView mTip;
    private FrameLayout mDeviceStatus;
    private ImageView mDevicePicView;

    private ImageView mActionPower;
    private View mChangeName;
    private View mChangeRoom;
    private View mPartnerLayout;
    private TextView mDeviceName;
    private TextView mDeviceRoom;
    private TextView mPartnerName;

    /**
     * detail shown in this view
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private ScrollView mScrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for dark status-bar icons so they stay visible on the white bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        Intent intent = getIntent();
        // getSerializableExtra yields null when the extra is absent, in which case neither the JHL
        // nor the JHK branch in delDev or controlDevice runs.
        mFrom=(AiotDevice.FROM)intent.getSerializableExtra(DEVICE_FROM_TAG);
        // Falls back to -1 when no home id is supplied; only the FROM.JHL delete path reads it.
        mHomeId=intent.getLongExtra(HOME_ID_TAG,-1L);
        Logger.i(TAG," from : "+mFrom +" homeid: "+mHomeId);


        mDevName = intent.getStringExtra(NAME_TAG);
        mWifiId = intent.getStringExtra(WIFI_ID_TAG);
        mDetails = intent.getStringArrayListExtra(ABILITY_LIST);


        mResId = intent.getIntExtra(RESC_ID, R.drawable.device_ic_small);
        mTypeCode = intent.getStringExtra(TYPE_CODE);
        mAiotDevice=(AiotDevice)intent.getSerializableExtra(AIOT_DEVICE_FLAG);

        setContentView(R.layout.activity_device_detail_aiot);

        mScrollView=findViewById(R.id.scrollView);

        mChangeName=findViewById(R.id.layout_device_name);
        mChangeRoom=findViewById(R.id.layout_device_room);
        mDeviceName=findViewById(R.id.device_name);
        mDeviceRoom=findViewById(R.id.device_room);
        mActionPower=findViewById(R.id.action_power);
        mActionInProgress=findViewById(R.id.inprogress);
        mPartnerLayout=findViewById(R.id.layout_device_partner);
        mPartnerName=findViewById(R.id.partner_name);

        // Only a FROM.JHK device with a full record gets clickable name and room rows, a power
        // listener and the partner row; otherwise the rows show fixed "not supported" text and the
        // power button gets no listener.
        if(mAiotDevice!=null && mAiotDevice.where==AiotDevice.FROM.JHK){
            mChangeName.setClickable(true);
            mChangeRoom.setClickable(true);
            mChangeName.setOnClickListener(this);
            mChangeRoom.setOnClickListener(this);

            mDeviceName.setText(mAiotDevice.getDeviceNickName());
            mDeviceName.setTextColor(getResources().getColor(R.color.text_normal));
            mDeviceRoom.setText(mAiotDevice.getDeviceRoom());
            mDeviceRoom.setTextColor(getResources().getColor(R.color.text_normal));
            mActionPower.setOnClickListener(this);
            mPartnerLayout.setVisibility(View.VISIBLE);
            mPartnerName.setText(mAiotDevice.getPartnerName());
            findViewById(R.id.room_arrow).setVisibility(View.VISIBLE);
            mDeviceStatus = findViewById(R.id.device_template);
        }else {
            mChangeName.setClickable(false);
            mChangeRoom.setClickable(false);
            mDeviceName.setText("暂不支持改名");
            mDeviceName.setTextColor(getResources().getColor(R.color.text_normal));
            mDeviceRoom.setText("暂不支持选择房间");
            mDeviceRoom.setTextColor(getResources().getColor(R.color.text_normal));
            mPartnerLayout.setVisibility(View.GONE);
            findViewById(R.id.room_arrow).setVisibility(View.GONE);
            findViewById(R.id.name_arrorw).setVisibility(View.GONE);
        }

        mTitle = findViewById(R.id.tv_title);
        mTitle.setText(mDevName);

        View btnBack = findViewById(R.id.btn_back);

        btnBack.setOnClickListener(this);

        TextView mDeleteDevBtn = findViewById(R.id.btn_del_dev);
        mDeleteDevBtn.setOnClickListener(this);
        mDevicePicView = findViewById(R.id.device_pic);
        mDetailIntro = findViewById(R.id.detail_intro);
        mTip = findViewById(R.id.tip);
        // The tip starts with the Intent's name; getDeviceDetail later rewrites it with the
        // fetched nickname.
        mTip.setText(getResources().getString(R.string.you_can_control) + "\"" + mDevName + "\"");
        // Runs after all the views are found, because updateUI writes to mDetailIntro,
        // mDevicePicView and mScrollView.
        initDetails();


    }

    /**
     * An empty or missing list from the Intent triggers the network query; loadAbility ends by
     * calling updateUI either way.
     */
    private void initDetails() {
        if (mDetails == null || mDetails.size() == 0) {
            loadAbility(mTypeCode);
        } else {
            updateUI(null);
        }
    }

    /**
     * 空调==>固定数据：
     * “海信小聚，打开空调”
     * “海信小聚，关闭空调”
     * “海信小聚，空调温度设置为26度”
     * “海信小聚，空调的风量调为低风”
     * “海信小聚，空调切换为制冷模式”
     */
    private void updateUI(String ability_icon) {
        // loadAbility can deliver its result after the user has left, so nothing is rendered into
        // a finishing activity.
        if (isFinishing()) {
            return;
        }
        // Fallbacks for when neither the Intent nor the ability query supplied any example lines.
        if (mDetails == null || mDetails.size() == 0) {

            mDetails = new ArrayList<>();
            // For type codes other than "022"/"023", the device's own action list is used if there
            // is a record; otherwise two open/close lines are built from mDevName.
            if (!("022".equals(mTypeCode) || "023".equals(mTypeCode))) {
                if(mAiotDevice!=null){
                    mDetails=mAiotDevice.getAllAction();
                }else {
                    mDetails.add("海信小聚，打开" + mDevName);
                    mDetails.add("海信小聚，关闭" + mDevName);
                }
            }
            else {
                mDetails.add("海信小聚，打开空调");
                mDetails.add("海信小聚，关闭空调");
                mDetails.add("海信小聚，空调温度设置为26度");
                mDetails.add("海信小聚，空调的风量调为低风");
                mDetails.add("海信小聚，空调切换为制冷模式");
            }

        }

        // Still empty only when getAllAction returned nothing; the list and picture are then left
        // unset.
        if (mDetails == null || mDetails.size() == 0) {
            return;
        }

        // Each line becomes a one-entry map under "detail", which the SimpleAdapter below binds to
        // R.id.details in each row.
        for (int i = 0; i < mDetails.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("detail", mDetails.get(i));
            mDatas.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(DeviceDetailActivity.this, mDatas, R.layout.la_item_device_detail, new String[]{"detail"}, new int[]{R.id.details});
        mDetailIntro.setAdapter(adapter);

        // keep the page scrolled to the top once the list is filled
        if (mScrollView != null)
            mScrollView.smoothScrollTo(0, 0);

        // ability icon if present, otherwise the local resource and the device icon
        if (ability_icon != null && !TextUtils.isEmpty(ability_icon)) {

            GlideUtils.getInstance().glideLoad(DeviceDetailActivity.this, ability_icon, mDevicePicView,
                    new RoundedCorners(4));

        } else {
            mDevicePicView.setImageResource(mResId);
            if(mAiotDevice!=null && mAiotDevice.where== AiotDevice.FROM.JHK){
                // With no icon URL the local resource set above stays; otherwise Glide loads the
                // URL with mResId as the placeholder.
                if(mAiotDevice.getDeviceIconUrl()==null || mAiotDevice.getDeviceIconUrl().isEmpty())return;
                GlideUtils.getInstance().glideLoad(DeviceDetailActivity.this, mAiotDevice.getDeviceIconUrl(), mDevicePicView,mResId,
                        new RoundedCorners(4));
            }
        }

    }
    /**
     * onResume also runs when returning from DeviceChangeInfoActivity, so an edited name or room
     * is fetched and shown here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //refresh device info
        getDeviceDetail();

    }
    /**
     * Skips devices that are not FROM.JHK, since only those have a record that can be fetched by
     * detail.
     */
    private void getDeviceDetail(){
        if(mAiotDevice==null || mAiotDevice.where!= AiotDevice.FROM.JHK)return;

        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking network fetch, so it runs on the shared thread pool rather than the
                // main thread.
                Devices device= SmartHomeMgrJhk.getInstance(mcontext).getDeviceDetail(mAiotDevice);
                // The shared cache is updated before the visibility check, so it is refreshed even
                // when the page is no longer in front. A failed fetch keeps the device shown.
                if(device==null)return;
                // The rebuilt record replaces the Intent's copy, so later delete, control and
                // change-info calls use the fresh data.
                mAiotDevice=new AiotDevice(device);
                //update cache
                AiotMgr.getInstance(mcontext).updateCacheDeviceInfo(mAiotDevice);

                // Views are touched only while the page is still in front, and then only through
                // runOnUiThread.
                if(device==null || isFinishing() || !isFront){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mDeviceName!=null && mDeviceRoom!=null){
                            mDeviceName.setText(mAiotDevice.getDeviceNickName());
                            mDeviceRoom.setText(mAiotDevice.getDeviceRoom());
                        }
                        mTip.setText(getResources().getString(R.string.you_can_control) + "\"" + mAiotDevice.getDeviceNickName() + "\"");
                        mTitle.setText(mAiotDevice.getDeviceNickName());
                    }
                });
            }
        });


    }

    /**
     * 查询语音示例数据
     */
    private void loadAbility(final String typeCode) {
        // Builds the request off the main thread; for typeCode "022" the conditions parameter
        // becomes the text ["022"], because ArrayList.toString wraps the quoted code in brackets.
        Observable.create(new ObservableOnSubscribe<AbilityResp>() {
            @Override
            public void subscribe(ObservableEmitter<AbilityResp> emitter) throws Exception {
                List<String> conditions = new ArrayList<>();
                conditions.add("\"" + typeCode + "\"");

                HashMap<String, String> paramsRequest = HiCloudSDKWrapper.setPublic();
                paramsRequest.put("conditions", conditions.toString());
                Logger.d(TAG, " get ability request data: " + paramsRequest);

                String respBody = HiCloudSDKWrapper.getVoiceBoxService()
                        .getAbilityList(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, paramsRequest);
                Logger.d(TAG," get ability result: "+respBody);
                AbilityResp resp;

                // A parse error, or a null result from Gson on a null body, collapses into an
                // empty AbilityResp, so the subscriber always gets an item.
                try {
                    resp = new Gson().fromJson(respBody, AbilityResp.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    resp = new AbilityResp();
                }

                if (resp == null) {
                    resp = new AbilityResp();
                }
                emitter.onNext(resp);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AbilityResp>() {
                    @Override
                    public void accept(AbilityResp abilityResp) throws Exception {
                        String ability_icon = null;
                        // A null or empty ability list still reaches updateUI, which then applies
                        // its own fallbacks.
                        List<Ability> respData = abilityResp.abilitys;
                        if (respData != null && respData.size() > 0) {


                            for (Ability item : respData) {
                                String loadTypeCode = item.deviceTypeAbility.deviceTypeCode;

                                Logger.e(TAG, "loadTypeCode: " + loadTypeCode);

                                // Only entries for the requested type code contribute icons or
                                // examples.
                                if (!typeCode.equals(loadTypeCode)) {
                                    continue;
                                }
                                List<ShDeviceAbility> datas = item.deviceTypeAbility.shDeviceAbilitys;
                                if (datas != null && datas.size() > 0) {


                                    for (ShDeviceAbility data : datas) {

                                        // The first non-empty abilityIcon among the matching
                                        // abilities is kept for the picture.
                                        if (ability_icon == null || TextUtils.isEmpty(ability_icon)) {
                                            ability_icon = data.abilityIcon;
                                        }

                                        List<String> exDynamics = data.dynamicsVoiceExanmples;
                                        // Dynamic examples are used when there is at least one.
                                        // Each "[%s]" becomes the device nickname, or
                                        // mDevName when there is no AiotDevice. Entries are
                                        // dropped when both are missing.
                                        if (exDynamics != null && exDynamics.size() > 0) {
                                            if (mDetails == null) {
                                                mDetails = new ArrayList<>();
                                            }

                                            // For example, "打开[%s]" with nickname "Lamp" becomes
                                            // "打开Lamp".
                                            for (String s : exDynamics) {
                                                if (s != null) {
                                                    if(mAiotDevice!=null){
                                                        mDetails.add(s.replace("[%s]", mAiotDevice.getDeviceNickName()));
                                                    }else {
                                                        if (mDevName != null)
                                                            mDetails.add(s.replace("[%s]", mDevName));
                                                    }

                                                }
                                            }
                                            // When dynamic examples exist, this ability's static
                                            // voiceExamples are skipped.
                                            continue;
                                        }

                                        List<String> exs = data.voiceExamples;
                                        if (exs != null) {
                                            if (mDetails == null) {
                                                mDetails = new ArrayList<>();
                                            }
                                            // Static examples are added as they are, with no name
                                            // substitution.
                                            mDetails.addAll(exs);
                                        }

                                    }
                                }
                            }


                            // Called on the main thread; an icon found here takes precedence over
                            // mResId in updateUI.
                            updateUI(ability_icon);

                        } else {
                            updateUI(ability_icon);
                        }


                    }
                });

    }



    @Override
    public void onClick(View v) {

        // One listener serves every clickable view and dispatches on its id; the power and edit
        // ids only receive clicks for FROM.JHK devices.
        switch (v.getId()) {
            case R.id.btn_back:
                finishSelf();
                break;
            case R.id.btn_del_dev:

                // Deletion runs only after the user confirms in the dialog.
                new Dialog.Builder2(DeviceDetailActivity.this)
                        .setBlackText("删除设备后，您将无法通过音箱对其进行控制!")
                        .setButtonRight("确定删除",new Dialog.ClickListener(){
                            @Override
                            public void onClick(View view) {
                                delDev();
                            }
                        }).show();
                break;
            case R.id.action_power:
                controlDevice();
                break;
            case R.id.layout_device_name:
                startChangeInfoActivity("name");
                break;
            case R.id.layout_device_room:
                startChangeInfoActivity("room");
                break;
        }
    }

    /**
     * Static, so the alternation is shared by every instance of this page and persists across
     * devices; the first press in a process sends "on", the second "off", and so on.
     */
    private static boolean turnOn = true;
    private void controlDevice() {
        // The spinner stays visible until the result arrives on the main thread.
        mActionInProgress.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean success=false;

                if(mFrom==AiotDevice.FROM.JHL){

                }else if(mFrom==AiotDevice.FROM.JHK){
                    List<AiotDevice> deviceList=new ArrayList<>();
                    deviceList.add(mAiotDevice);
                    success=SmartHomeMgrJhk.getInstance(getApplicationContext()).controlDevice(deviceList,turnOn);
                    // Flips after each call whether or not it succeeded, so the next press sends
                    // the opposite command.
                    turnOn=!turnOn;
                }

                emitter.onNext(success);
                emitter.onComplete();

            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        mActionInProgress.setVisibility(View.INVISIBLE);
                        if (success) {
                            ToastUtil.showToast(DeviceDetailActivity.this.getApplicationContext(), "控制设备成功");

                        } else {
                            ToastUtil.showToast(DeviceDetailActivity.this.getApplicationContext(), "控制设备失败，请重试");
                        }
                    }

                });
    }

    /**
     * Keys and request code shared with DeviceChangeInfoActivity, which reads the record under
     * AIOT_DEVICE_FLAG.
     */
    public static final String AIOT_DEVICE_FLAG="AIOTDEVICE";
    public static final String AIOT_BUNDLE="AIOT_BUNDLE";
    public static final int RESULT_CODE=20001;
    /**
     * which is "name" or "room"; the edited values reach this page through getDeviceDetail when it
     * resumes.
     */
    private void startChangeInfoActivity(String which) {
        Intent intent=new Intent(this,DeviceChangeInfoActivity.class);
        intent.putExtra("which",which);
        intent.putExtra(AIOT_DEVICE_FLAG,mAiotDevice);
        startActivityForResult(intent,RESULT_CODE);
    }

    /**
     * A FROM.JHL device is unbound by home id and wifi id, and a FROM.JHK device by its record;
     * the page closes only on success.
     */
    private void delDev() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter){
                boolean success=false;
                if(mFrom==AiotDevice.FROM.JHL){
                    Boolean ret = SmartHomeMgrJhl.getInstance(getApplicationContext()).unBindInfraedDevice(mHomeId,mWifiId);
                    success=ret.booleanValue();
                }else if(mFrom==AiotDevice.FROM.JHK){
                    success= SmartHomeMgrJhk.getInstance(getApplicationContext()).delDevice(mAiotDevice);
                }

                emitter.onNext(success);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            ToastUtil.showToast(DeviceDetailActivity.this.getApplicationContext(), "删除设备成功");
                            finishSelf();
                        } else {
                            ToastUtil.showToast(DeviceDetailActivity.this.getApplicationContext(), "删除设备失败，请重试");
                        }
                    }

                });
    }

    /**
     * Single exit point used by both the back button and a successful delete.
     */
    private void finishSelf() {
        finish();
    }
}
