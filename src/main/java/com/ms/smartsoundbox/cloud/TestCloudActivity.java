/*
 * Provides a test screen for cloud account binding and for sending control commands to the sound
 * box. Each button handler runs its cloud call on the ThreadPoolFactory pool and posts the outcome
 * back through runOnUiThread, because views may only be changed on the main thread. cmdToJson
 * turns typed command ids and values into a JSON array cached in mCmdsJsonStr. sendCmd sends that
 * cached string through SmartHomeMgrJhl, either once or every 30 seconds from a Timer.
 * sendInitInfoToSounbBox sends a fixed set of coordinate and login commands encoded by
 * getFormatedValue.
 */
package com.ms.smartsoundbox.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.global.ReplyInfo;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.qq.IbindToHicloudCallback;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCloudActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "TestCloudActivity";
    private EditText mCmdIdView;
    private EditText mCmdParamView;
    private TextView mCmdResultDetails;
    private TextView mParseStatusView;//解析状态

    private Button mTimerBtn;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * True while the Timer is sending; the timer button reads it to choose between starting and
     * stopping, then flips it.
     */
    private Boolean isTimerRunning=false;
    //用来存放整理过的json串
    private String mCmdsJsonStr="";

    private TextView mSoudboxDetail;
    private Button mInitJHK;
    private TextView mInitJHKReult;
    /**
     * Fixed identifiers used only by the sign-on flag button, both in the request and in the
     * result text.
     */
    private   static String mDeviceId="86101c009000001000000618f22ee871";
    private static String mUUID="0e7652d0-d025-11e8-a5fe-0050569f6c5e";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_cloud);

        mCmdIdView = findViewById(R.id.cmd_id);
        mCmdParamView = findViewById(R.id.cmd_param);
        mCmdResultDetails = findViewById(R.id.cmd_details);
        mParseStatusView = findViewById(R.id.parse_status);
        mTimerBtn = findViewById(R.id.timer_start);

        findViewById(R.id.btn_bind_check).setOnClickListener(this);
        findViewById(R.id.btn_bind).setOnClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(this);
        findViewById(R.id.btn_check_cmd).setOnClickListener(this);
        findViewById(R.id.btn_send_cmd).setOnClickListener(this);
        findViewById(R.id.btn_send_ip).setOnClickListener(this);
        findViewById(R.id.btn_send_init).setOnClickListener(this);
        mTimerBtn.setOnClickListener(this);

        mSoudboxDetail = findViewById(R.id.soundbox_detail);

        mInitJHK=findViewById(R.id.btn_initJhk);
        mInitJHK.setOnClickListener(this);

        mInitJHKReult=findViewById(R.id.initJhk_result);

    }

    @Override
    protected void onDestroy() {
        // Stops the periodic send so no TimerTask calls sendCmd after the activity is gone. The
        // task is only created together with the timer, so it is checked inside.
        if (mTimer != null) {
            mTimer.cancel();
            if (mTask != null) {
                mTask.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Receives String events that EventBus delivers on the main thread, so the text view can be
     * set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCmdList(String cmdJsons) {

        //显示转换好后的json串
        mCmdResultDetails.setText(cmdJsons);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //查询绑定状态
            case R.id.btn_bind_check:

                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The token query runs on the pool thread. The result is final so the UI
                        // runnable can capture it.
                        final boolean result = QQAccountManager.getInstance(TestCloudActivity.this).getTokenFromHiCloud();
                        //回到主线程里操作UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSoudboxDetail.setText("查询绑定结果： "+String.valueOf(result));
                            }
                        });
                    }
                });
                break;

            //绑定
            case R.id.btn_bind:
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Here the result arrives through the callback rather than as a return
                        // value, and it is posted to the main thread before the view is touched.
                        QQAccountManager.getInstance(TestCloudActivity.this).startBindToHicloud(new IbindToHicloudCallback() {
                            @Override
                            public void bindToHiCloud(final boolean result, int i) {
                                //回到主线程里操作UI
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSoudboxDetail.setText("绑定结果： "+String.valueOf(result));
                                    }
                                });

                            }
                        });
                    }
                });
                break;

            //解除绑定
            case R.id.btn_unbind:

                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean result = QQAccountManager.getInstance(TestCloudActivity.this).unBindFromHiCloud();
                        //回到主线程里操作UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSoudboxDetail.setText("解除绑定： "+String.valueOf(result));
                            }
                        });
                    }
                });

                break;

            case R.id.btn_send_ip:
                sendIpToSoundBox();
                break;

            //向音箱发送经纬度初始信息和customId、登录状态
            case R.id.btn_send_init:
                sendInitInfoToSounbBox();
                break;

            case R.id.btn_initJhk:
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                       // Sets the sign-on flag for the fixed device id and UUID. A reply of 0 is
                       // shown as success; any other reply shows the error code and name from the
                       // reply.
                       final  ReplyInfo replyInfo = SignonManager.getInstance().createSignOnFlag(mDeviceId, mUUID);
                        Logger.i(TAG, " replayInfo: " + replyInfo.getReply());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String error = "设备deviceId:"+mDeviceId+ " uuid: "+mUUID;

                                if (replyInfo.getReply() == 0) {
                                    mInitJHKReult.setText(error +" 设置聚好看登录标志 -- 成功");
                                }else{
                                    mInitJHKReult.setText(error +
                                            "设置聚好看登录标志 -- 失败--  error code:" + replyInfo.getError().getErrorCode() + "error name:" + replyInfo.getError().getErrorName());

                                }
                            }
                        });
                    }
                });
                break;

            case R.id.btn_check_cmd:
                cmdToJson();
                break;

            case R.id.btn_send_cmd:
                sendCmd();
                break;

            case R.id.timer_start:

                // A converted command string is required first. This also means the timer's
                // sendCmd calls never take the cmdToJson branch, which reads and writes views, off
                // the main thread.
                if (TextUtils.isEmpty(mCmdsJsonStr)) {
                    Toast.makeText(this,"命令为空，请填写正确的命令后-> " +
                            "点击 查看控制JSON串->点击发送控制命令！",Toast.LENGTH_LONG).show();
                    return;
                }
                //如果在定时发送，则点击按钮关闭定时器
                if (isTimerRunning) {
                    isTimerRunning = false;
                    // The input fields are locked while the timer runs and unlocked here when it
                    // stops.
                    mCmdIdView.setEnabled(true);
                    mCmdParamView.setEnabled(true);
                    if (mTimer !=null ){
                        mTimer.cancel();
                        if (mTask !=null){
                            mTask.cancel();
                        }
                    }
                    mTimerBtn.setText("开启定时发送");
                }else {//没有开启定时器，则开启定时发送
                    isTimerRunning = true;
                    mCmdIdView.setEnabled(false);
                    mCmdParamView.setEnabled(false);

                  // A new Timer is made on each start, because a cancelled Timer cannot schedule
                  // new tasks.
                  mTimer = new Timer();
                    mTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendCmd();
                        }
                    };
                    // A delay of 0 sends at once, then every 30000 ms. Each run only queues a send
                    // on the pool, so the Timer thread is not held by the send itself.
                    mTimer.schedule(mTask,0,30*1000);

                    mTimerBtn.setText("停止定时发送");
                }
                break;
        }
    }



    /**
     * Encodes a decimal as (integer digit count + 1), then the integer digits, then up to three
     * decimals cut off without rounding. 36.196496 gives "3"+"36"+"196" = 336196, and 120.512964
     * gives 4120512. Decimals are not padded, so 36.5 gives 3365. A negative value gives the negated
     * code of its absolute value, so -36.5 gives -3365. The absolute value must print without
     * exponent form in Double.toString (0.001 up to 10^7), and the result must fit in an int.
     */
    private int getFormatedValue(Double originValue) {
        int formatedValue = 0;
        // The sign is removed here and applied again at the end, so pos equals the count of
        // integer digits. For 0.5: "0.5" gives pos 1 and result "2"+"0"+"5" = 205.
        String value=Double.toString(Math.abs(originValue));
        int pos = value.indexOf(".");
        String intDigits = value.substring(0, pos);
        String fractionDigits = value.substring(pos +1);
        if (fractionDigits.length()>3){
            fractionDigits = fractionDigits.substring(0,3);
        }
        //前缀为整数部分位数加一，其后为整数部分和最多三位小数
        String result = (pos + 1) + intDigits +fractionDigits;
        // Integer.valueOf throws NumberFormatException when the digits exceed the int range or the
        // text held an exponent; cmdToJson catches it.
        formatedValue = Integer.valueOf(result) * (originValue < 0 ? -1 : 1);

        Logger.i(TAG, " formatedValue:" + formatedValue);

        return  formatedValue;
    }


    /**
     * 发送经纬度、customId，登录状态到音箱
     */
    private void sendInitInfoToSounbBox() {
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                //获取经纬度
                double mLatitude = 36.196496;
                double mLongitude = 120.512964;
                Logger.d(TAG,"设置音箱经纬度信息：" + "纬度："+mLatitude +"经度："+mLongitude);
                Logger.d(TAG, "设置customerI：" + SmartBoxApplication.getInstance().getSignonInfo().getCustomerId());

                // Commands go in this order: SET_CUSTOM_ID carrying the encoded latitude 336196,
                // SET_LOGINSTATUS with 1, SET_GPS_WE with the encoded longitude 4120512, and
                // SET_GPS_NS with 336196 again. The customer id is only logged above.
                List<CtrCmd> cmds = new ArrayList<>();
                //设置CUSTOMID
                cmds.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_CUSTOM_ID, getFormatedValue(mLatitude)));//customId和纬度放在一起发送
               //设置登录状态
                cmds.add((new CtrCmd(CtrCmd.CTR_CMD_ID.SET_LOGINSTATUS, 1)));

                //设置经度
                cmds.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_GPS_WE, getFormatedValue(mLongitude)));


                //设置纬度
                cmds.add((new CtrCmd(CtrCmd.CTR_CMD_ID.SET_GPS_NS, getFormatedValue(mLatitude))));
                // The whole list goes out in one call on the pool thread; only the toast is posted
                // back.
                final Boolean result = SmartHomeMgrJhl.getInstance(getApplicationContext()).sendLogicCTLCmdsToSoundBox(cmds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            Toast.makeText(TestCloudActivity.this, "发送命令成功！", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(TestCloudActivity.this, "发送命令出错了，请重启后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }


    /**
     * 将输入的命令转换为json串
     */
    private String cmdToJson() {

        String cmd_id_str = mCmdIdView.getText().toString().trim();
        String cmd_params_str = mCmdParamView.getText().toString().trim();
        // Regex alternation of the ASCII comma and the full-width comma.
        String delim = ",|，";
        // Accepts ASCII or full-width commas. An empty field splits to one empty string, which
        // then fails Integer.valueOf and is reported below.
        String[] ids = cmd_id_str.split(delim);
        String[] params = cmd_params_str.split(delim);
        // Ids and values pair by position, so the counts must match; ids "1,2" with the value "5"
        // stop here.
        if (ids.length != params.length){
            mCmdResultDetails.setText("指令与值 数量不匹配！");
            return null;
        }

        //将IP转换为整型
        int ip_int=0;
        // With ids "20,1" and values "36.5,7", the array holds {cmdId 20, cmdParm 3365, cmdOrder
        // 1} followed by {cmdId 1, cmdParm 7, cmdOrder 2}. cmdOrder is the 1-based input position.
        JSONArray jsonArray = new JSONArray();
        try {
        for (int i=0;i<ids.length;i++) {

            int id =Integer.valueOf(ids[i].trim());
            String   s = params[i].trim();
            // Id 9 takes a dotted IPv4 string through ipToInt. Ids 20 and 21 take decimals encoded
            // by getFormatedValue. Every other id takes a plain integer.
            if (id == 9) {
                ip_int = ipToInt(s);
            }

           int param =0;
            if (id ==9) {
                param = ip_int;
            }else if (id == 20 || id==21){
                param = getFormatedValue(Double.valueOf(s.trim()));
            }else {
                param = Integer.valueOf(s.trim());
            }

            JSONObject item = null;
            try {
                item = new JSONObject();
                item.put("cmdId", id);
                item.put("cmdParm", param);
                item.put("cmdOrder", i + 1);
                Logger.i(TAG, " cmd: " + item.toString());

                jsonArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            mCmdResultDetails.setText("指令或值格式错误！");
            return null;
        }

        // Only a fully converted list reaches here. The failure returns above leave any earlier
        // mCmdsJsonStr in place, and sendCmd and the timer keep sending that string.
        mCmdsJsonStr= jsonArray.toString();
        //显示转换好后的json串
        mCmdResultDetails.setText(mCmdsJsonStr);

        return mCmdsJsonStr;

    }




    private  void sendCmd(){

        // Conversion happens only when nothing is cached. Later edits to the fields are not sent
        // until the check button rebuilds the string.
        if (TextUtils.isEmpty(mCmdsJsonStr)) {
            //如果没有点击检查要发送的命令，则先格式化json
             cmdToJson();
            if (TextUtils.isEmpty(mCmdsJsonStr)){
                return;
            }
        }

        // The cached string is read on the pool thread when the task runs, not when it is queued.
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {

                //发送单条命令
                final Boolean result = SmartHomeMgrJhl.getInstance(TestCloudActivity.this.getApplicationContext())
                        .sendLogicCTLCmdJsonToSoundBox(mCmdsJsonStr);

                Logger.i(TAG, " 发送单条命令：" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            Toast.makeText(TestCloudActivity.this, "发送命令成功！", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(TestCloudActivity.this, "发送命令出错了，请重启后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void sendIpToSoundBox() {

    }


    /**
     * 将字符串类型的IP地址转换为整型的
     * @param ipAddress 字符串类型的IP地址
     * @return 转换后的整型IP地址
     */
    public static int ipToInt(String ipAddress) {
        int[] ip = new int[4];
        // These are the indices of the three dots, and each search starts after the previous one.
        // With fewer than three dots an index is -1, and the matching substring call throws.
        int i = ipAddress.indexOf(".");
        int j = ipAddress.indexOf(".",i+1);
        int k = ipAddress.indexOf(".",j+1);
        ip[0] = Integer.parseInt(ipAddress.substring(0,i));
        ip[1] = Integer.parseInt(ipAddress.substring(i+1,j));
        ip[2] = Integer.parseInt(ipAddress.substring(j+1,k));
        ip[3] = Integer.parseInt(ipAddress.substring(k+1));
        // Packs the octets high byte first: octets 1, 2, 3 and 4 give 16909060. A first octet of
        // 128 or more lands in the sign bit, so the int is negative.
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }


}
