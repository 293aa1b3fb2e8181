/*
 * Shared base for the app's screens, tying each activity's lifecycle to app-wide events.
 * onCreate/onDestroy register and unregister an EventBus subscriber and an exit broadcast
 * receiver, and onResume/onPause track whether the screen is in front (isFront) and listen for
 * network changes. Several behaviours branch on the concrete subclass: back-key handling, the QQ
 * login result, and the location check. QQ/WeChat login runs through LoginProxy with
 * SimpleTVSCallback instances chained by action string: login, then bind, then query devices by
 * DSN. The outcome is posted as an EventQQLogin.
 */
package com.ms.smartsoundbox.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ms.smartsoundbox.LauncherActivity;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.cloud.data.content.SelfGenMsg;
import com.ms.smartsoundbox.cloud.longconnect.LongConnManager;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.setting.qq.QQAccountInfoActivity;
import com.ms.smartsoundbox.music.qq.QQAppIDInfo;
import com.ms.smartsoundbox.music.qq.SimpleTVSCallback1;
import com.ms.smartsoundbox.music.qq.event.EventQQLogin;
import com.ms.smartsoundbox.soudboxsetup.AmapLocationUtils;
import com.ms.smartsoundbox.soudboxsetup.LocationUtils;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxGpsProviderMsg;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.NetReceiver;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.core.account.AccountInfoManager;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSDevice;
import com.tencent.ai.tvs.core.common.TVSDeviceBindType;
import com.tencent.ai.tvs.env.ELoginPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements NetReceiver.NetCallBack {
	/**
	 * Resolved per instance, so logs carry the concrete subclass name rather than BaseActivity.
	 */
	private String TAG = getClass().getSimpleName();
	public static final String EXITACTION = "exitaction";
	private Dialog.Builder2 mDelDeviceAlert;
	private Dialog.Builder2 mRequestLocationAlert;
	private KeyEvent mLastEvent;
	/**
	 * Set to this in onCreate; background runnables and callbacks use it, so it is null before
	 * onCreate runs.
	 */
	public Context mcontext;
	private ExitReceiver exitReceiver = new ExitReceiver();
	/**
	 * 防止重复建立对话框
	 */
	private AlertDialog alertDialog;
	/**
	 * Timestamp of the first back press on the home page; zero means no pending press, and onPause
	 * resets it so leaving and returning needs two fresh presses.
	 */
	private long mExitTime;

	/**
	 * Request code passed when opening the system location settings; onActivityResult uses it to
	 * re-run isLocationAvailable when the user comes back.
	 */
	public final int REQUEST_LOCATION_PROVIDER = 1;

	/**
	 * True only between onResume and onPause; dialogs triggered by background events are shown
	 * only while this is true.
	 */
	public boolean isFront = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass becomes an EventBus subscriber here and must reach onDestroy to
		// unregister, or the bus keeps a reference to the finished activity.
		EventBus.getDefault().register(this);
		mcontext = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXITACTION);
        // Each live BaseActivity instance holds its own receiver, so one EXITACTION broadcast
        // reaches every open screen and each one finishes itself.
        registerReceiver(exitReceiver, filter);

		Logger.d(getClass().getSimpleName(), " create");
	}

	@Override
	protected void onResume() {
		isFront = true;
		super.onResume();
		// The network callback is only attached while the screen is visible, so connectivity
		// toasts appear on the foreground screen alone.
		SmartBoxApplication.getInstance().addNetCallback(this);
	}

	@Override
	protected void onPause() {
		isFront = false;
		super.onPause();
		SmartBoxApplication.getInstance().removeNetCallback(this);
		mExitTime = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
        // Must match the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(exitReceiver);
		Logger.d(getClass().getSimpleName(), " destory");
	}

	class ExitReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            exit();
        }
    }

	/**
	 * Runs in every receiving activity, so the long connection stop may be requested once per open
	 * screen; finish is posted to the UI thread and skipped if the activity is already finishing.
	 */
	private void exit(){
		Logger.i(TAG, " exit app");
		LongConnManager.getInstance().stopLongConnection();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()){
					finish();
				}
			}
		});
	}

    /**
     * 点击返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the setup screen, back is swallowed while canReturn() is false, and the toast is
        // rate-limited by the key's down time: a press at 5000 ms after one shown at 4000 ms is
        // silent, while one at 6500 ms shows the toast again.
        if(this instanceof SetupSoundboxActivity){
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if(!((SetupSoundboxActivity)this).canReturn()){
                    if(mLastEvent == null){
                        ToastUtil.showToast(this, "正在配置网络，请稍后");
                        mLastEvent = event;
                    }else{
                        if(event.getDownTime() - mLastEvent.getDownTime() > 2000){
                            ToastUtil.showToast(this, "正在配置网络，请稍后");
                            mLastEvent = event;
                        }
                    }
                    return true;
                }
            }
        }else if (this instanceof HomaPageActivity){
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Double-press to exit: first press at t=10000 stores mExitTime and toasts; a
                // second press at t=11500 (1500 ≤ 2000) broadcasts EXITACTION, closing all
                // BaseActivity screens, while one at t=12500 just restarts the window.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    Intent intent = new Intent(EXITACTION);
                    sendBroadcast(intent);
                }
                return true;
            }
        }


        // Other screens, other keys, and the setup screen once canReturn() is true fall through to
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void wifiConnected() {
		// The launcher is excluded; other screens toast and re-check the sound box's online state
		// on the pool thread, keeping that network call off the UI thread.
		if (!(this instanceof LauncherActivity)){
			ToastUtil.showToast(this, "Wifi已连接");
			ThreadPoolFactory.getPool().execute(new Runnable() {
				@Override
				public void run() {
					SmartHomeMgrJhl.getInstance(mcontext).isSoundBoxOnline();
				}
			});
		}

	}

	@Override
	public void mobileConnected() {
		if (!(this instanceof LauncherActivity)){
			ToastUtil.showToast(this, "移动网络已连接");
			ThreadPoolFactory.getPool().execute(new Runnable() {
				@Override
				public void run() {
					SmartHomeMgrJhl.getInstance(mcontext).isSoundBoxOnline();
				}
			});
		}

	}

	@Override
	public void netDisconnected() {
		ToastUtil.showToast(this, "网络断开连接");
	}

	/**
	 * Queries the sound box info on an io thread and shows the rebind dialog on the main thread
	 * when the query yields false and the screen is in front.
	 */
	private void checkIfDelaySendMsg(){
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
				emitter.onNext(AiotMgr.getInstance(mcontext).getSoundBoxInfo());
				emitter.onComplete();
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if(!aBoolean
								&& isFront){
							// The dialog cannot be dismissed by back or outside taps and has only
							// the right button, so the user's only way out is to go to setup.
							mDelDeviceAlert = new Dialog.Builder2(BaseActivity.this);
							mDelDeviceAlert.setBlackText("您的音箱已解除与该帐户的绑定关系，请重新配置音箱！")
									.setButtonRight("去绑定",
											new Dialog.ClickListener() {
												@Override
												public void onClick(View view){
													gotoSetup();
													mDelDeviceAlert = null;
													// Non-home screens finish after launching setup; the
													// home page stays open.
													if(!(BaseActivity.this instanceof HomaPageActivity)){
														finish();
													}
												}
											})
									.hideBtnLeft()
									.setCancelbal(false)
									.setCanceledOnTouchOutside(false)
									.setSize(840,0);
							mDelDeviceAlert.show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The home page and the QQ account screen (which starts the QQ login) handle request code
		// 11101. If LoginProxy handles it, the method returns early, skipping the location check
		// and super. If not, FAILED is posted and handling continues.
		if (this instanceof HomaPageActivity || this instanceof QQAccountInfoActivity){
			Logger.i(TAG, "QQ授权DEBUG requestCode: " + requestCode + " resultCode: " + resultCode);
			if (requestCode == 11101) {
				if (LoginProxy.getInstance().handleQQOpenIntent(requestCode, resultCode, data)){
					Logger.i(TAG, " handle qq open intent true");
					return;
				}else {
					Logger.i(TAG, " handle qq open intent false");
					EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.FAILED, AccountInfoManager.getInstance().getPlatformType()));
				}
			}
		}

		// A return from location settings re-runs the check instead of the default handling; all
		// other request codes go to super.
		if (requestCode == REQUEST_LOCATION_PROVIDER){
			isLocationAvailable();
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * ASYNC mode delivers on a background thread; the cache clears happen there, and
	 * checkIfDelaySendMsg moves its own UI work to the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onReset(SelfGenMsg msg){
		Logger.d(getClass().getSimpleName(), "收到音箱解绑消息："+msg);
		AiotMgr.getInstance(getApplicationContext()).clearCache();
		SmartHomeMgrJhl.getInstance(getApplicationContext()).release();
		QQAccountManager.getInstance(mcontext).clearPreInfo();
		// The setup screen rebinds in place; every other screen asks whether the device is still
		// bound and may prompt a rebind.
		if (this instanceof SetupSoundboxActivity){
			((SetupSoundboxActivity) this).rebindCurrent();
		}else {
			checkIfDelaySendMsg();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGpsNotAvaliable(EventSBoxGpsProviderMsg msg){
		// Guards against stacking a second location alert; mRequestLocationAlert is cleared only
		// when its button opens settings.
		if (isFront && mRequestLocationAlert == null){
			isLocationAvailable();
		}
	}

	private void gotoSetup() {
		Intent in = new Intent(BaseActivity.this, SetupSoundboxActivity.class);
		// The REBIND extra tells SetupSoundboxActivity it was opened to re-pair after an unbind.
		in.putExtra("FROM_WHERE", "REBIND");
		startActivity(in);
	}

	/**
	 * Stored coordinates use the string "-1" to mean unknown. On the setup screen the method first
	 * resets both to "-1", then either shows the provider alert (false) or starts location (true).
	 * On other screens it returns true when coordinates exist or location permission is missing.
	 * With coordinates missing and permission granted, it returns false after either the alert or
	 * startLocation.
	 */
	public boolean isLocationAvailable() {
		if (this instanceof SetupSoundboxActivity){
			SharePreferencesUtil.putString("paired_soundbox_latitude", String.valueOf(-1));
			SharePreferencesUtil.putString("paired_soundbox_longtitude", String.valueOf(-1));
			if (!LocationUtils.getInstance(this).locationProviderAvailable()) {
				showRequestProviderAlert();// 打开GPS的选项
				return false;
			}
			Logger.d(getClass().getSimpleName(), " 获取位置信息");
			AmapLocationUtils.getInstance(this).startLocation();
			return true;
		}else {
			Logger.d(getClass().getSimpleName(), "检查位置信息是否存在....");
			String latitude = SharePreferencesUtil.getString("paired_soundbox_latitude", "-1");
			String longtitude = SharePreferencesUtil.getString("paired_soundbox_longtitude", "-1");
			if (("-1".equals(latitude)) || ("-1".equals(longtitude))){
				Logger.d(getClass().getSimpleName(), "位置信息不存在！");
				// Both coarse and fine permissions must be granted; if either is missing the check
				// is skipped rather than requested here.
				int coarse = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
				int fine = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
				if (coarse == PackageManager.PERMISSION_GRANTED &&
						fine == PackageManager.PERMISSION_GRANTED) {
					if (!LocationUtils.getInstance(this).locationProviderAvailable()) {
						showRequestProviderAlert();// 打开GPS的选项
					}else {
						Logger.d(getClass().getSimpleName(), " 获取位置信息");
						AmapLocationUtils.getInstance(this).startLocation();
					}
					return false;
				}else {
					Logger.e(getClass().getSimpleName(), "非配网界面，且未得到授权，忽略");
					return true;
				}
			}else {
				Logger.d(getClass().getSimpleName(), "latitude: " + latitude + " longtitude: " + longtitude);
				return true;
			}
		}
	}

	private void showRequestProviderAlert() {
		mRequestLocationAlert = new Dialog.Builder2(this);
		mRequestLocationAlert.setBlackText(getResources().getString(R.string.location_not_avaliable))
				.setButtonRight("确定",
						new Dialog.ClickListener() {
							@Override
							public void onClick(View view){
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opening settings for a result lets onActivityResult recheck the
								// provider via REQUEST_LOCATION_PROVIDER once the user returns.
								startActivityForResult(intent,REQUEST_LOCATION_PROVIDER);
								mRequestLocationAlert = null;
							}
						})
				.hideBtnLeft()
				.setCanceledOnTouchOutside(false)
				.setSize(840,0);
		mRequestLocationAlert.show();
	}

	/**
	 * On API 21+ the content is laid out under a transparent status bar; on 19–20 the
	 * translucent-status flag is set instead; below 19 nothing changes.
	 */
	public void fullScreen(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				// 内容延伸到状态栏下方
				int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				window.getDecorView().setSystemUiVisibility(uiOptions);
				// 设置透明色
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				Window window = activity.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				final int FLAG_TRANSLUCENT_STATUS = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				attributes.flags |= FLAG_TRANSLUCENT_STATUS;
				window.setAttributes(attributes);
			}
		}
	}

	public void loginWithQQ(){
		Logger.i(getClass().getSimpleName(), " login with qq");
		// The action text contains the login word, so on success SimpleTVSCallback moves on to
		// binding the device.
		LoginProxy.getInstance().tvsLogin(ELoginPlatform.QQOpen,this,new SimpleTVSCallback("QQ登录"));
	}

	/**
	 * Returns true only when WeChat is installed and supports the needed API; otherwise it shows
	 * the matching toast and returns false.
	 */
	public boolean checkWXSupport(){
		LoginProxy instance = LoginProxy.getInstance();
		if (!instance.isWXAppInstalled()){
			ToastUtil.showToast(this, "请安装微信");
		} else if (!instance.isWXAppSupportAPI()){
			ToastUtil.showToast(this, "请更新微信版本");
		} else {
			return true;
		}
		return false;
	}

	public void loginWithWX(){
		Logger.i(getClass().getSimpleName(), " login with wx");
		LoginProxy.getInstance().tvsLogin(ELoginPlatform.WX,this,new SimpleTVSCallback("微信登录"));
	}

	/**
	 * 提示
	 *
	 * @param wchat true 微信；false QQ
	 */
	private void showAlreadyBind(boolean wchat) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String tptName = wchat ? "微信" : "QQ";
				// Reuses the check so repeated calls while the dialog is visible do not open a
				// second copy.
				if (alertDialog == null || !alertDialog.isShowing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mcontext).
							setTitle("提示").
							setMessage("该" + tptName + "账号已在另外一个星云账户里授权过QQ音乐，必须先解除以前的授权关系才能重新授权成功哦");
					builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setCancelable(false);
					alertDialog = builder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}

			}
		});
	}

	/**
	 * Dispatches on mAction: any action containing the login word starts device binding, the exact
	 * bind action queries devices by DSN, and the exact unbind action logs out. Actions matching
	 * none of these do nothing on success.
	 */
	protected class SimpleTVSCallback implements TVSCallback {
		final String mAction;
		private final boolean mAutoJump;
		protected SimpleTVSCallback(String action) {
			this(action, true);
		}

		protected SimpleTVSCallback(String action, boolean autoJump) {
			mAction = action;
			mAutoJump = autoJump;
		}

		@Override
		public void onSuccess() {
			Logger.d(TAG, " qq_music onsuccess: "+ " instance: " + this);
			if (mAction.contains("登录")){
				// bindDeviceToQQMusic is run on the pool rather than in the login callback.
				ThreadPoolFactory.getPool().execute(new Runnable() {
					@Override
					public void run() {
						bindDeviceToQQMusic();
					}
				});
			}else if (mAction.equals("绑定")){
				Logger.d("", " qq_music bind device success! start to get binded device info >>>> " );
				LoginProxy.getInstance()
						.getDeviceInfoListByDSN(
								TVSDeviceBindType.TVS_SPEAKER,
								"YOUR_TVS_APP_ID:YOUR_TVS_APP_KEY",
								QQAccountManager.getInstance(mcontext).getDSN(),
								new SimpleTVSCallback1<ArrayList<TVSDevice>>("帐号查设备") {
									@Override
									protected String loggableResult(ArrayList<TVSDevice> result) {
										// 检查当前设备是否存在
										StringBuilder msg = new StringBuilder();
										boolean isMatch = false;
										String dsn = QQAccountManager.getInstance(mcontext).getDSN();
										// On the first device whose dsn equals the local DSN, it
										// is stored in QQAppIDInfo.mDevice and the loop stops; an
										// empty list leaves isMatch false and posts FAILED.
										for (TVSDevice device : result) {
											if (dsn.equals(device.dsn)) {
												QQAppIDInfo.mDevice = device;
												isMatch = true;
												msg.append("Device: ")
														.append("GUID = ")
														.append(device.guid)
														.append("\n");
												msg.append(" DSN = ").append(device.dsn).append("\n");
												if (device.accountInfo != null) {
													msg.append(" openid: " + device.accountInfo.getOpenID());
												}
												break;
											}
										}
										Logger.i(TAG, " qq_music binded device info: " + msg);
										if (isMatch){
											EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.SUCCESS, AccountInfoManager.getInstance().getPlatformType()));
										}else {
											EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.FAILED, AccountInfoManager.getInstance().getPlatformType()));
										}
										return msg.toString();
									}

									@Override
									public void onSuccess(ArrayList<TVSDevice> result) {
										Logger.d(TAG, " qq_music  获取注册设备列表 >>> "+result);
										super.onSuccess(result);
									}

									@Override
									public void onError(int errcode) {
										super.onError(errcode);
										Logger.e(TAG, " qq_music get binded device info error！ ");

										// A failed device query posts FAILED even though binding
										// itself succeeded.
										EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.FAILED, AccountInfoManager.getInstance().getPlatformType()));
									}
								});
			}else if (mAction.equals("解绑")){
				Logger.d(TAG, " qq_music 解绑设备成功");
				LoginProxy.getInstance().logout();

			}
		}

		@Override
		public void onError(int errcode) {
			Logger.d(TAG, "  qq_music onError: " + mAction + " instance: " + this  + " error code: " + errcode);
			if (mAction.equals("解绑")){
				Logger.d(TAG, " qq_music 解绑设备失败");
				// Unbinding logs out whether it succeeded or failed, so the local login is cleared
				// in both cases.
				LoginProxy.getInstance().logout();

			}else {
				// If QQ Music is already marked logged in, a late error is dropped so it cannot
				// override an earlier success with a FAILED event.
				if(QQAccountManager.getInstance(mcontext).getIsQQMusicLogined()){
					Logger.i(TAG, " qq_music delay error msg, ignore !!!");
					return;
				}
				EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.FAILED, AccountInfoManager.getInstance().getPlatformType()));
			}
		}
	}
	protected void bindDeviceToQQMusic() {
		Logger.d(TAG, " 开始绑定QQ音乐设备>>>  ");
		// The bind action makes the success path query the device list and post the final login
		// result.
		LoginProxy.getInstance().bindPushDevice(QQAppIDInfo.getDevice(this), new SimpleTVSCallback("绑定"));
	}

	public void unbindDeviceFromQQMusic() {
		Logger.d(TAG, " 开始解绑QQ音乐设备>>>  ");
		TVSDevice device = QQAppIDInfo.getDevice(this);
		TVSAccountInfo tvsAccountInfo = LoginProxy.getInstance().getAuthDelegate().getAccountInfo();
		Logger.d(TAG, " unbind device tvs account info >>>> " + tvsAccountInfo);
		// The token is verified first and unbind runs only on success; on failure the method only
		// logs. The device is taken before verification begins.
		LoginProxy.getInstance().tvsTokenVerify(new TVSCallback() {
			@Override
			public void onSuccess() {
				Logger.d(TAG, " has login info, start unbind dsn");
				LoginProxy.getInstance().unbindPushDevice(device, new SimpleTVSCallback("解绑"));
			}

			@Override
			public void onError(int i) {
				Logger.d(TAG, " local login info error");
			}
		});

	}

	protected  void getDeviceInfo() {
		Logger.d(TAG, " 帐号查QQ音乐设备>>>  ");
		LoginProxy.getInstance()
				.getDeviceInfoListByDSN(
						TVSDeviceBindType.TVS_SPEAKER,
						"YOUR_TVS_APP_ID:YOUR_TVS_APP_KEY",
						QQAccountManager.getInstance(this).getDSN(),
						new SimpleTVSCallback1<ArrayList<TVSDevice>>("帐号查设备") {
							@Override
							protected String loggableResult(ArrayList<TVSDevice> result) {
								// Only GUIDs are gathered here, for logging; unlike the bind path,
								// nothing is matched or posted.
								StringBuilder msg = new StringBuilder();
								for (TVSDevice device : result) {
									msg.append("Device: ").append("GUID = ").append(device.guid).append("\n");
								}
								Logger.i(TAG, "查询到设备： " + msg);
								return msg.toString();
							}

							@Override
							public void onSuccess(ArrayList<TVSDevice> result) {
								Logger.i(TAG, "查询绑定设备成功");
								// A null or empty list returns before super.onSuccess, so the base
								// callback's success handling is skipped for it.
								if(result ==null || result.size()<1){
									Logger.i(TAG, "设备列表为空");
									return;
								}
								super.onSuccess(result);
							}

							@Override
							public void onError(int errcode) {
								super.onError(errcode);
								Logger.i(TAG, "查询绑定设备失败");
							}
						});
	}
}
