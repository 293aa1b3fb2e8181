/*
 * Bridges a WebView page to native features: each @JavascriptInterface method can be called from
 * page script and either reads shared state in BaseAppManage and SettingUtils, starts screens or
 * dialogs through the held Context, or forwards to an OnVideoControlListener that the host
 * installs with setOnVideoControlListener. Answers that can't be returned at once go back through
 * that listener later, along with a callback name the page passed in a "funcName" JSON field. This
 * applies to cache clearing, record permission, TV id lookup and video push. Bridge methods run on
 * a WebView background thread, so view work is posted through TaskServiceUtil.doForeTask or a
 * main-looper Handler. The host also keeps the visibility and tab-bar flags current through
 * setters, and those flags gate tab bar control.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.gson.Gson;
import com.zalmevik.hiphone.payment.activity.PayActivity;
import com.zalmevik.hiphone.payment.security.StringUtil;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.activity.ScanResultActivity;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hiphone.webappbase.bean.UserInfo;
import com.zalmevik.hiphone.webappbase.bean.VideoTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.downloadui.DownloadFragment;
import com.zalmevik.hiphone.webappbase.login.LoginStatusManager;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.hiphone.webappbase.mediaplayer.OnVideoControlListener;
import com.zalmevik.hiphone.webappbase.view.CommonDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.hicloud.account.util.MD5Signature;
import com.zalmevik.hitv.hicloud.account.util.ViewUtil;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.util.StartAppUtil;
import com.zalmevik.hitv.http.HttpClientHandler;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.FileUtil;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.SmartJu;
import com.zalmevik.ms.fly2tv.widget.H5Interface;
import com.zalmevik.upgrade.SelfUpgrader;
import com.zalmevik.upgrade.UpgradeEventHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class JavascriptFunction {

	/**
	 * Channel code cached for the whole process and shared by every instance; getChannelFromApk
	 * fills it on its first call and returns it unchanged afterwards.
	 */
	private static String APK_CHANNEL = "";

	public static final String ALIASES = "vodwebapp";
	protected final static String TAG = "JavascriptFunction";
	/**
	 * Several methods cast this to Activity: scanQRCode, goPay, call, finish, setStatusBarColor
	 * and checkUpdate's finish callback. hideH5TitleLayout needs a ScanResultActivity. Some of
	 * these casts sit inside try/catch and some do not.
	 */
	protected Context mContext = null;

	/**
	 * Receiver for video control and for every callback-style result. Each use is null-checked, so
	 * calls made before setOnVideoControlListener are dropped, or return 0 where a number is
	 * expected.
	 */
	private OnVideoControlListener onVideoControlListener;

	/**
	 * Set after the first scan even when no channel entry was found, so a missing entry is not
	 * searched for again on later calls.
	 */
	private static boolean isAlreadyGetChannel;

    /**
     * While false, hideTabHost and showTabHost only log; the host sets it through
     * setCanControlTabbar.
     */
    private boolean mCanControlTabbar;

    /**
     * Starts true and is read only through isEdu; playVideo forwards its own isEdu argument
     * instead of this field.
     */
    private boolean mIsEdu = true;
	/**
	 * WebView显示状态, true为显示，false为消失
	 */
	private boolean mIsVisible = false;
	/**
	 * WebView第一次打开
	 */
	private boolean mIsFirst = false;

	/**
	 * Only the context is stored here; the listener, visibility and tab bar flags stay at their
	 * defaults until the host calls the setters.
	 */
	public JavascriptFunction(Context context) {
		mContext = context;
	}

    public boolean isEdu() {
        return mIsEdu;
    }

    public void setIsEdu(boolean isEdu) {
        mIsEdu = isEdu;
    }

	/**
	 * 登陆接口
	 */
	@JavascriptInterface
	public void startLogin() {
		HiLog.d(TAG, "JavascriptInterface login");
		// startLogin, startMain and logout all end in this same LoginUtils.startLogin call.
		LoginUtils.getInstance().startLogin();
	}

	@JavascriptInterface
	public void startMain() {
		HiLog.d(TAG, "JavascriptInterface startMain");
		LoginUtils.getInstance().startLogin();
	}

	@JavascriptInterface
	public void scanQRCode() {
		HiLog.d(TAG, "JavascriptInterface scanQRCode");
		// Requires mContext to be an Activity; a failed cast here is not caught.
		UtilTools.scanQRCode((Activity) mContext);
	}
	/**
	 * 打开三方应用
	 * @param packagename  需要打开的应用的包名
	 */
	@JavascriptInterface
	public void startOtherApp(String packagename){
		HiLog.d(TAG, "JavascriptInterface startOtherApp:"+packagename);
		// An empty or null package name is ignored, and the page gets no feedback.
		if (!TextUtils.isEmpty(packagename)){
			StartAppUtil.startApp(mContext,packagename);
		}
	}

	@JavascriptInterface
	public String getToken() {
		HiLog.d(TAG, "JavascriptInterface getToken");
		// Among this class's methods, saveH5TokenInfo is the one that writes this token into
		// BaseAppManage.
		return BaseAppManage.appManage.getToken();
	}

	@JavascriptInterface
	public String getCustomerId() {
		HiLog.d(TAG, "JavascriptInterface getCustomerId " + BaseAppManage.appManage.getCustomerId());
		return BaseAppManage.appManage.getCustomerId();
	}

	@JavascriptInterface
	public String getSubscriberId() {
		HiLog.d(TAG, "JavascriptInterface getSubcriberId");
		return BaseAppManage.appManage.getSubscriberId();
	}

	@JavascriptInterface
	public int getLoginStatus() {
		HiLog.d(TAG, "JavascriptInterface getLoginStatus" + BaseAppManage.appManage.getLoginStatus());
		// saveH5TokenInfo, the writer in this class, stores 0 when a refresh token was present and
		// 2 when it was not.
		return BaseAppManage.appManage.getLoginStatus();
	}

	@JavascriptInterface
	public void goPay(String tradeNum, long goodsPrice, String goodsName,
			String goodsDesc, String notifyUrl,String platformIds) {
		HiLog.d(TAG, "JavascriptInterface goPay");
		// Passing null here means the PayActivity intent carries a subPackageName extra whose
		// value is null.
		goPayWithSubPackageName(tradeNum,goodsPrice,goodsName,goodsDesc,notifyUrl,platformIds,null);
	}

	/**
	 * @param tradeNum       交易号
	 * @param goodsPrice     商品价格
	 * @param goodsName      商品名称
	 * @param goodsDesc      商品描述
	 * @param notifyUrl      回调地址
	 * @param platformIds    支付渠道
	 * @param subPackageName 子包名
	 */
	@JavascriptInterface
	public void goPayWithSubPackageName(String tradeNum, long goodsPrice, String goodsName,
			String goodsDesc, String notifyUrl, String platformIds, String subPackageName) {
		HiLog.d(TAG, "JavascriptInterface goPayWithSubPackageName");
		// notifyUrl is the only argument that is validated; an empty one shows the pay_hint toast
		// and no payment screen opens.
		if (TextUtils.isEmpty(notifyUrl)) {
			Toast.makeText(mContext, R.string.pay_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		final String appName;
		final String packageName = mContext.getPackageName();
		// The key is the MD5 of the package name followed by the app's configured payment value,
		// so a change in either gives a different key.
		String paymentMD5Key = MD5Signature
				.md5(packageName + UtilTools.getPaymentMD5(mContext));
		appName = BaseApiImpl.getAppName();
		HiLog.i("order_pay", "appName ==" + appName);
		HiLog.i("order_pay", "packageName ==" + packageName);
		HiLog.i("order_pay", "alipayUserAmount ==" + Const.PAYMENT_ACCOUNT);
		HiLog.i("order_pay", "notifyUrl ==" + notifyUrl);
		HiLog.i("order_pay", "tradeNum ==" + tradeNum);
		HiLog.i("order_pay", "goodsPrice ==" + goodsPrice);
		HiLog.i("order_pay", "goodsName ==" + goodsName);
		HiLog.i("order_pay", " == openPayDialog ==");
		Intent intent = new Intent(mContext, PayActivity.class);
		// An empty platformIds falls back to the fixed list "1,2,99"; otherwise the page's string
		// is passed through unchanged.
		if (TextUtils.isEmpty(platformIds)) {
			intent.putExtra("platformId", "1,2,99");
		} else {
			intent.putExtra("platformId", platformIds);
		}
			intent.putExtra("WX_APP_ID", UtilTools.getWeChatAppId(mContext)); // 微信 app id
			intent.putExtra("appName", appName); // 厂家名称
			intent.putExtra("packageName", packageName); // App包名
			intent.putExtra("paymentMD5Key", paymentMD5Key);
			// The price arrives as a long and is turned into text by PayUtils before PayActivity
			// receives it.
			intent.putExtra("goodsPrice", PayUtils.formatMoneyNoChineseWord(goodsPrice));
			intent.putExtra("tradeNum", tradeNum);
			intent.putExtra("goodsName", goodsName);
			intent.putExtra("token", BaseAppManage.getInstance().getToken());
			intent.putExtra("goodsDesc", goodsDesc);
			intent.putExtra("alipayUserAmount", Const.PAYMENT_ACCOUNT);
		intent.putExtra("subPackageName", subPackageName);
		intent.putExtra("notifyUrl", notifyUrl);
		// The payment outcome returns to the host Activity's onActivityResult under request code
		// 102; with a non-Activity context the cast throws, and the exception is only printed.
		try {
			((Activity) mContext).startActivityForResult(intent, 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@JavascriptInterface
	public void call(String phoneNum) {
		HiLog.d(TAG, "JavascriptInterface call");
		// Without CALL_PHONE no call is placed and UtilTools.requestPermission is asked instead
		// with ContentVideoFragment's request code; this method does not retry after a grant.
		if (!TextUtils.isEmpty(phoneNum)) {
			try {
				if (ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					// ACTION_CALL dials straight away instead of opening the dialer, which is why
					// the permission check comes first.
					intent.setData(Uri.parse("tel:" + phoneNum));
					mContext.startActivity(intent);
				} else {
					UtilTools.requestPermission((Activity)mContext,ContentVideoFragment.REQUEST_CODE_CALLPHONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			HiLog.e(TAG, "phone number is empty");
		}
	}

	@JavascriptInterface
	public boolean isHisensePhone() {
		HiLog.d(TAG, "JavascriptInterface isHisensePhone");
		// The answer comes from whether one specific package is installed (through
		// UtilTools.checkAppStatus), not from device properties.
		return UtilTools.checkAppStatus("com.hmct.account");
	}

	@JavascriptInterface
	public boolean isWifiConnection() {
		HiLog.d(TAG, "JavascriptInterface isWifiConnection");
		return UtilTools.isUseWifi(mContext);
	}

	@JavascriptInterface
	public void logout() {
		HiLog.d(TAG, "JavascriptInterface logout");
		LoginUtils.getInstance().startLogin();
	}

	@JavascriptInterface
	public void finish() {
		HiLog.d(TAG, "JavascriptInterface finish");
		// A non-Activity context makes the cast throw; the exception is caught and printed, and
		// nothing else happens.
		try {
			((Activity) mContext).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void startWXLogin() {
		HiLog.d(TAG, "JavascriptInterface startWXLogin");
		/**
		 * 通过WXAPIFactory工厂，获取IWXAPI的实例
		 */
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, UtilTools.getWeChatAppId(mContext), true);
		// The client app is checked first; if it is absent, or sendReq returns false, the same
		// toast is shown and no auth request is sent or outstanding.
		if (UtilTools.checkAppStatus("com.tencent.mm")) {
			SendAuth.Req req = new SendAuth.Req();
			// The state value is sent with the request and echoed back in the auth response, so
			// whoever handles the response can recognize this login.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_login";
			boolean isSend = api.sendReq(req);
			if (!isSend) {
				ViewUtil.showToast(mContext,mContext.getResources().getString(R.string.toast_without_wechat));
			}
		} else {
			ViewUtil.showToast(mContext,mContext.getResources().getString(R.string.toast_without_wechat));
		}
	}

	@JavascriptInterface
	public void getSavedServerCode() {
		HiLog.d(TAG, "JavascriptInterface getSavedServerCode");
		SettingUtils.getServerCode(mContext);
	}

	/**
	 * 下载广告图片，如果图片和已经下载的图片是同一张，就不重复下载
	 * @param imgUrl 广告图片的url
	 */
	@JavascriptInterface
	public void saveAdImage(String imgUrl) {
		Log.i(TAG, "saveAdImage " + imgUrl);
		// An empty URL means the ad is off: the stored image file is deleted on a background task
		// and no download starts.
		if (TextUtils.isEmpty(imgUrl)) {
			//广告关闭，删除图片文件
			TaskServiceUtil.getInstance().doBackTask(new Runnable() {
				@Override
				public void run() {
					// Fixed file name under getFilesDir, the same path the freshness check below
					// looks at.
					File imgFile = new File(mContext.getFilesDir() + "/ad_img_name");
					if (imgFile.exists()) {
						Log.i(TAG, "delete success " + imgFile.delete());
					}
				}
			});
		} else {
			String savedImgUrl = SettingUtils.getAdPicUrl(mContext);
			//保存的图片url
			Log.i(TAG, "download image: saved pic = " + savedImgUrl);

			// The download is skipped only when the URL equals the saved one and the file still
			// exists. A matching URL whose file was deleted downloads again.
			if (imgUrl.equals(savedImgUrl)) {
				Log.i(TAG, "ad pic not change");
				File imgFile = new File(mContext.getFilesDir() + "/ad_img_name");
				if (imgFile.exists()) {
					Log.i(TAG, "pic file exists");
					return;
				}
			}
			// The loader runs as a background task, so this method returns before the image is
			// fetched.
			HttpImageDownLoader loader = new HttpImageDownLoader(imgUrl, mContext);
			TaskServiceUtil.getInstance().doBackTask(loader);
		}
	}

	@JavascriptInterface
	public void saveServerCode(int code) {
		HiLog.d(TAG, "JavascriptInterface saveServerCode:" + code);
		SettingUtils.setServerCode(mContext, code);
	}

	@JavascriptInterface
	public void saveIsWifiOnly(boolean isWifiOnly) {
		HiLog.d(TAG, "JavascriptInterface saveIsWifiOnly:" + isWifiOnly);
		SettingUtils.setIsWifiOnly(mContext, isWifiOnly);
	}

	@JavascriptInterface
	public boolean isWifiOnly() {
		HiLog.d(TAG, "JavascriptInterface isWifiOnly:" + SettingUtils.getIsWifiOnly(mContext));
		return SettingUtils.getIsWifiOnly(mContext);
	}

	@JavascriptInterface
	public void saveDefaultVideoQuality(int quality) {
		HiLog.d(TAG, "JavascriptInterface saveDefaultVideoQuality:" + quality);
		SettingUtils.saveDefaultVideoQuality(mContext, quality);
	}

	@JavascriptInterface
	// 删除数据
	public void clearCache(final String functionNameJson) {
		HiLog.d(TAG, "JavascriptInterface clearCache functionNameJson:" + functionNameJson);
		try {
			// The page passes JSON such as {"funcName":"onCleared"}; malformed JSON is caught
			// below and no dialog appears.
			JSONObject jsonObject = new JSONObject(functionNameJson);
			// optString yields "" when the key is missing, and that empty name is still handed to
			// sendClearCacheResult on confirm.
			final String functionName = jsonObject.optString("funcName");
			CommonDialog dialog = new CommonDialog(mContext,mContext.getResources().getString(R.string.clear_cache_confirm),"");
			dialog.setNegativeButton(mContext.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.setPositiveButton(mContext.getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String packageName = mContext.getPackageName();
					File fileStorage = mContext.getFilesDir();
					// Reached as a sibling of the files directory (its parent plus "/databases"),
					// the same path getCacheSize measures.
					File databaseStorage = new File(mContext.getFilesDir().getParent() + "/databases");

					// The files, cache and databases trees are deleted in that order,
					// synchronously, when the positive button is pressed.
					FileUtil.deleteDownloadFile(fileStorage);
					FileUtil.deleteDownloadFile(mContext.getCacheDir());
					FileUtil.deleteDownloadFile(databaseStorage);

					dialog.dismiss();

					// A result is reported only on confirm; cancel just dismisses, so the page
					// gets no callback in that case.
					if (onVideoControlListener != null) {
						onVideoControlListener.sendClearCacheResult(functionName);
					}
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	// 获取缓存的大小
	public long getCacheSize() {
		String packageName = mContext.getPackageName();
		File fileStorage = mContext.getFilesDir();
		File databaseStorage = new File(mContext.getFilesDir().getParent() + "/databases");

		File cacheDir = mContext.getCacheDir();
		long size = 0;
		// The sum covers cache, files and databases. For example, 2 MB cache, 5 MB files and 1 MB
		// databases return 8,388,608 bytes; when getCacheDir gives null, only files and databases
		// are added.
		if (cacheDir != null) {
			size = getFolderSize(cacheDir) + getFolderSize(fileStorage) + getFolderSize(databaseStorage);
		} else {
			size = getFolderSize(fileStorage) + getFolderSize(databaseStorage);
		}
		HiLog.d(TAG, "JavascriptInterface getCacheSize:" + size);
		return size;
	}

	/**
	 * 计算文件大小
	 */
	public static long getFolderSize(File file) {
		// Recurses into subdirectories and adds File.length() of each plain file; a non-directory
		// path returns its own length, which is 0 for a missing file. An exception ends the loop
		// at that level and returns the partial sum gathered so far.
		long size = 0;
		try {
			if (file.isDirectory()) {
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						size = size + getFolderSize(fileList[i]);
					} else {
						size = size + fileList[i].length();
					}
				}
			} else {
				size = file.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@JavascriptInterface
	public String getCurrentVersionName() {
		String versionName = "";
		try {
			// An empty string comes back when the package lookup throws.
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			HiLog.d(TAG, "JavascriptInterface getCurrentVersionName:" + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@JavascriptInterface
	public int getCurrentVersionCode() {
		int versionCode = 0;
		try {
			// Reads the int versionCode field; 0 comes back when the lookup throws.
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			HiLog.d(TAG, "JavascriptInterface getCurrentVersionCode:" + versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@JavascriptInterface
	public void checkUpdate() {
		HiLog.d(TAG, "JavascriptInterface checkUpdate:");
		// The upgrade check runs only with a non-empty token; otherwise nothing happens and
		// hasNewVersion keeps its previous value.
		if (!TextUtils.isEmpty(BaseAppManage.appManage.getToken())) {
			SelfUpgrader.upgrade(mContext,
					BaseAppManage.appManage.getToken(),
					1,
					BaseApiImpl.getAppIcon(),
					BaseApiImpl.getAppNameRes(),
					"",
					new UpgradeEventHandler() {

						@Override
						protected void finishApp() {
							((Activity)mContext).finish();
						}

						@Override
						protected void handleLoadStrategySuccess(int versionCode, int updateFlag) {
							HiLog.d("handleLoadStrategySuccess(int targetVersion = "
									+ versionCode + ", int updateFlag = "
									+ updateFlag + ")");
							// updateFlag 0 is stored as 0 and any other flag as 1; hasNewVersion
							// later returns this value to the page.
							if (updateFlag == 0) {
								//无升级版本
								BaseAppManage.getInstance().setHavaUpdate(0);
							} else {
								//有升级版本
								BaseAppManage.getInstance().setHavaUpdate(1);
							}
						}
			});
		}
	}

	/**
	 * 缓存html页面传递的值，键值对
	 * 
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void saveCustomValue(String key, String value) {
		HiLog.d(TAG, "JavascriptInterface saveCustomValue key:" + key + " value:" + value);
		SettingUtils.saveCustomValue(mContext, key, value);
		// The value is always saved; only KEY_COLLECTION_STATUS also pushes it to the listener, so
		// the native collect icon follows the page.
		if (TextUtils.equals(key,"KEY_COLLECTION_STATUS") && onVideoControlListener != null){
			onVideoControlListener.refreshCollectImage(value);
		}
	}

	/**
	 * 获取html页面传递的值，键值对
	 * 
	 * @param key
	 * @return
	 */
	@JavascriptInterface
	public String getCustomValue(String key) {
		HiLog.d(TAG, "JavascriptInterface getCustomValue key:" + key);
		// KEY_AUTO_SKIP_HEADER defaults to "1" when nothing is stored for it. Every other key
		// returns the stored value unchanged, so KEY_MEDIAID with nothing saved gets whatever
		// SettingUtils returns for an unset key.
		if (TextUtils.equals("KEY_AUTO_SKIP_HEADER",key)&&TextUtils.isEmpty(SettingUtils.getCustomValue(mContext,key))){
			return "1";
		}else{
			return SettingUtils.getCustomValue(mContext, key);
		}

	}

	/**
	 * 删除html页面缓存的值
	 * 
	 * @param key
	 */
	@JavascriptInterface
	public void removeCustomValue(String key) {
		HiLog.d(TAG, "JavascriptInterface removeCustomValue:");
		SettingUtils.removeCustomValue(mContext, key);
	}

	@JavascriptInterface
	public void setStatusBarColor(final String colorRes) {
		HiLog.d(TAG, "JavascriptInterface setStatusBarColor:" + colorRes);
		// Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or named colors. An
		// unparsable string throws inside the posted task, not in this bridge call.
		TaskServiceUtil.getInstance().doForeTask(new Runnable() {
			@Override
			public void run() {
				UtilTools.setStatusBarColor((Activity) mContext,Color.parseColor(colorRes));

			}
		});
	}

	@JavascriptInterface
	public void refreshVideoDetailData(String imgPath, boolean isBuyed,
			int isFavorite, int price) {
		Log.i("JavascriptFunction", "refreshVideoDetailData isBuyed " + isBuyed);
		// The short form treats the video as playable by passing canPlay as true.
		refreshVideoDetailData(imgPath, isBuyed, isFavorite, price, true);
	}

	@JavascriptInterface
	public void refreshVideoDetailData(String imgPath, boolean isBuyed,
			int isFavorite, int price, boolean canPlay) {
		Log.i("JavascriptFunction", "refreshVideoDetailData isBuyed " + isBuyed + ",canPlay = " + canPlay);
		if (onVideoControlListener != null) {
			// Reaches the listener on the calling bridge thread; only the show, hide, pause and
			// reload calls are deferred through doForeTask.
			onVideoControlListener.refreshVideoDetailData(imgPath, isBuyed, isFavorite, price, canPlay);
		}
	}

	@JavascriptInterface
	public void showVideoPlayer(final int height) {
		// Deferred through TaskServiceUtil.doForeTask, like hideVideoPlayer, pauseVideo and
		// reload; the listener is checked when the task runs, not when it is queued.
		TaskServiceUtil.getInstance().doForeTask(new Runnable() {
			@Override
			public void run() {
				if (onVideoControlListener != null) {
					onVideoControlListener.showVideoPlayer(height);
				}
			}
		});
	}

	@JavascriptInterface
	public void hideVideoPlayer() {
		TaskServiceUtil.getInstance().doForeTask(new Runnable() {
			@Override
			public void run() {
				if (onVideoControlListener != null) {
					onVideoControlListener.hideVideoPlayer();
				}
			}
		});
	}

	@JavascriptInterface
	public void pauseVideo() {
		TaskServiceUtil.getInstance().doForeTask(new Runnable() {
			@Override
			public void run() {
				if (onVideoControlListener != null) {
					onVideoControlListener.pauseVideo();
				}
			}
		});
	}

	@JavascriptInterface
	public void playVideo(String programId, String videoId,
			String playUrl, int position, int duration,boolean isEdu) {
		Log.i("JavascriptFunction", "playVideo programId = " + programId + ",playUrl = " + playUrl + ",position= " + position);
		if (onVideoControlListener != null) {
			onVideoControlListener.playVideo(programId, videoId, playUrl, position, duration,isEdu);
		}
	}

	/**
	 * 刷新合作接口数据
	 * @param currentState 视频当前状态
	 * @param videoId 视频ID
	 * @param pageNumber 页码
	 * @param sortedIndex 排序
	 * @param isFirstPage 是否为首页
	 * @param isLastPage 是否为末页
	 */
	@JavascriptInterface
	public int refreshPartnerVideoData(int currentState,String videoId,int pageNumber,
									   int sortedIndex,boolean isFirstPage,boolean isLastPage) {
		// Returns the listener's own value, or 0 when none is set.
		if (onVideoControlListener != null) {
			return onVideoControlListener.refreshPartnerVideoData(currentState,videoId,pageNumber,
					sortedIndex,isFirstPage,isLastPage);
		}
		return 0;
	}

	/**
	 * 刷新合作接口数据
	 * @param currentState 视频当前状态
	 * @param videoId 视频ID
	 * @param pageNumber 页码
	 * @param sortedIndex 排序
	 */
	@JavascriptInterface
	public int refreshPartnerVideoData(int currentState,String videoId,int pageNumber,
									   int sortedIndex) {
		if (onVideoControlListener != null) {
			return onVideoControlListener.refreshPartnerVideoData(currentState,videoId,pageNumber,
					sortedIndex);
		}
		return 0;
	}

	@JavascriptInterface
	public void playVideoWithType(int type,String videoId,int index,int playProgress) {
		if (onVideoControlListener != null) {
			onVideoControlListener.playVideoWithType(type,videoId,index,playProgress);
		}
	}

	/**
	 * 添加合作接口数据
	 * @param currentState 视频当前状态
	 * @param videoJsonStr 视频data
	 */
	@JavascriptInterface
	public void addPartnerVideoData(int currentState,String videoJsonStr) {
		if (onVideoControlListener != null) {
			onVideoControlListener.addPartnerVideoData(currentState,videoJsonStr);
		}
	}

	/**
	 * 获取当前播放进度
	 * @return 当前播放进度
	 */
	@JavascriptInterface
	public int getCurrentPlayPosition() {
		// 0 is returned both when no listener is set and when the position is really zero; the
		// page cannot tell these apart.
		if (onVideoControlListener != null) {
			return onVideoControlListener.getCurrentPlayPosition();
		}
		return 0;
	}

	@JavascriptInterface
	public void refreshVipInfo (String isBuyed) {
		if (onVideoControlListener != null) {
			onVideoControlListener.refreshVipInfo(isBuyed);
		}
	}

	@JavascriptInterface
	public void saveSecurityRC4Key(String key) {
		SettingUtils.saveSecurityRC4Key(mContext, key);
	}

	@JavascriptInterface
	public void openShareUI(String shareTitle, String shareDescription,
			String shareThumbUrl, String shareUrl) {
		UtilTools.openShareUI(mContext, shareTitle, shareDescription, shareThumbUrl, shareUrl);
	}

	@JavascriptInterface
	public void shareByType(String shareTitle, String shareDescription,
			String shareThumbUrl, String shareUrl, int type) {
		UtilTools.shareByType(mContext, shareTitle, shareDescription, shareThumbUrl, shareUrl, type);
	}

	/**
	 * 获取mac地址
	 */
	@JavascriptInterface
	public String getMacAddress() {
		return UtilTools.getMacAddress(mContext);
	}

	/**
	 * 获取设备ID
	 */
	@JavascriptInterface
	public String getDeviceId() {
		return UtilTools.getDeviceId();
	}

	@JavascriptInterface public void hideTabHost() {
        HiLog.d(TAG, "JavascriptInterface hideTabHost mCanControlTabbar " + mCanControlTabbar);
        // The tab bar changes only when getWebViewShowStatus reports 1 and the host has allowed
        // control; both flags come from setters the host calls.
        if (getWebViewShowStatus() == 1 && mCanControlTabbar) {
            UtilTools.hideTabHost();
            HiLog.d(TAG, "JavascriptInterface UtilTools hideTabHost");
        } else {
            HiLog.d(TAG, "JavascriptInterface hideTabHost !!mCanControlTabbar");
        }
    }

    @JavascriptInterface public void showTabHost() {
        HiLog.d(TAG, "JavascriptInterface showTabHost mCanControlTabbar " + mCanControlTabbar);
		if (getWebViewShowStatus() == 1 && mCanControlTabbar) {
            UtilTools.showTabHost();
            HiLog.d(TAG, "JavascriptInterface UtilTools showTabHost");
        } else {
            HiLog.d(TAG, "JavascriptInterface showTabHost !!mCanControlTabbar");
        }
	}

	@JavascriptInterface public void openH5Url(final String url) {
		UtilTools.openH5Url(mContext,url);
	}

	@JavascriptInterface
	public void reload() {
		TaskServiceUtil.getInstance().doForeTask(new Runnable() {
			@Override
			public void run() {
				if (onVideoControlListener != null) {
					onVideoControlListener.reload();
				}
			}
		});
	}

	@JavascriptInterface
	public void initRecord() {
		// Recording is initialized with the device id on every call. The recognition callback is
		// installed only when UtilTools.isShareApp is true, so otherwise no results come back to
		// the page.
		HiLog.d(TAG, "JavascriptInterface initRecord getDeviceId:" + UtilTools.getDeviceId());
		SmartJu.getInstance().initRecord(UtilTools.getDeviceId());
		if (UtilTools.isShareApp(mContext)){
			SmartJu.getInstance().setSmartJuCallBack(new SmartJu.SmartJuCallBack() {
				@Override
				public void RecognizeResult(String jsonStr) {
					HiLog.i("JavascriptInterface result:",jsonStr);
					if (onVideoControlListener != null) {
						// A success carries code -1 and an error carries empty text, so the page
						// tells them apart by the second argument.
						onVideoControlListener.sendRecognizeResult(jsonStr,-1);
					}
				}

				@Override
				public void RecognizeError(int error) {
					HiLog.i("JavascriptInterface errorCode:",error);
					if (onVideoControlListener != null) {
						onVideoControlListener.sendRecognizeResult("",error);
					}
				}

				// Volume updates are ignored.
				@Override
				public void VoiceVolume(int volume) {

				}
			});
		}

	}

	/**
	 * Auto-stop delay in milliseconds, 20,000 by default; a value of 0 or less disables the timer
	 * that startRecord schedules.
	 */
	private long mLongestRecordTime = 20*1000;

	@JavascriptInterface
	public void setLongestRecordTime(long longestTime){
		HiLog.d(TAG, "JavascriptInterface getLengestRecordTime:" + longestTime);
		// Takes effect on the next startRecord; a recording already running keeps the timer it
		// started with.
		mLongestRecordTime = longestTime;
	}

	@JavascriptInterface
	public void unInitRecord() {
		HiLog.d(TAG, "JavascriptInterface unInitRecord");
		SmartJu.getInstance().unInitRecord();
	}

	@JavascriptInterface
	public void startRecord() {
		HiLog.d(TAG, "JavascriptInterface startRecord");
		SmartJu.getInstance().startRecord();
		// 到达最长录音时间后自动停止录音
		mHandler.removeCallbacks(mStopRecordHandler);
		if (mLongestRecordTime>0){
			mHandler.postDelayed(mStopRecordHandler,mLongestRecordTime);
		}
	}

	@JavascriptInterface
	public void requestRecordPermission(String jsonString) {
		// The answer never comes back as a return value. If RECORD_AUDIO is granted, the listener
		// gets result 1 with the callback name; otherwise the listener's requestPermission is
		// called with that name.
		String functionName = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			functionName = jsonObject.optString("funcName");
			HiLog.d(TAG, "JavascriptInterface requestRecordPermission functionName:" + functionName);
			if (havePermission()) {
				HiLog.d(TAG, " requestPermission PERMISSION_GRANTED ");
				if (onVideoControlListener != null) {
					onVideoControlListener.sendPermissionResult(1, functionName);
				}
			} else {
				if (onVideoControlListener != null) {
					onVideoControlListener.requestPermission(functionName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Main-looper handler shared by the record auto-stop and showNativeToast, so their runnables
     * run on the UI thread whatever thread calls in.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A single shared instance, so removeCallbacks in startRecord, stopRecord and cancelRecord can
	 * cancel exactly the runnable that was posted.
	 */
	private Runnable mStopRecordHandler = new Runnable() {
		@Override
		public void run() {
            HiLog.d(TAG, "JavascriptInterface 到达最长录音时间");
			// Runs on the main thread; stopRecord also clears this runnable from the handler.
			stopRecord();
		}
	};

	@JavascriptInterface
	public void stopRecord() {
		HiLog.d(TAG, "JavascriptInterface stopRecord");
		SmartJu.getInstance().stopRecord();
        // Clearing the pending stop keeps the timer from issuing a second stop after a manual one.
        mHandler.removeCallbacks(mStopRecordHandler);
	}

	@JavascriptInterface
	public void cancelRecord() {
		HiLog.d(TAG, "JavascriptInterface cancelRecord");
		// Cancels recognition instead of stopping it; the timer is cleared just as in stopRecord.
		SmartJu.getInstance().cancelRecoganize();
        mHandler.removeCallbacks(mStopRecordHandler);
	}

	@JavascriptInterface
	public void startSpeaking(String message) {
		HiLog.d(TAG, "JavascriptInterface startSpeaking："+message);
		SmartJu.getInstance().startSpeaking(message);
	}

	@JavascriptInterface
	public String getLANDeviceList() {
		HiLog.d(TAG, "JavascriptInterface getLANDeviceList isShareApp:" + UtilTools.isShareApp(mContext));
		// Each device becomes one JSON object string, and List.toString joins them into "[{...},
		// {...}]", which parses as a JSON array of objects with "ip" and "name".
		List<String> deviceStringList = new ArrayList<String>();
		// The device source depends on UtilTools.isShareApp: SmartJu discovery in one case,
		// BaseAppManage's stored list (null treated as empty) in the other.
		if (UtilTools.isShareApp(mContext)){
			List<SmartJu.SmartJuDevice> deviceList = SmartJu.getInstance().getDeviceList();
			for (final SmartJu.SmartJuDevice device : deviceList) {
				deviceStringList.add(new JSONObject() {
					{
						try {
							Log.i(TAG, "lsq " + " mac= " + device.getMac().replace(":", ""));
							put("ip", device.getIp());
							// A device without a name gets a default name from string resources.
							if (TextUtils.isEmpty(device.getName())) {
								put("name", mContext.getResources().getString(R.string.hisense_tv));
							} else {
								put("name", device.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.toString());
			}
		}else{
			List<HisenseDevice> deviceList = BaseAppManage.getDeviceList() == null ? new ArrayList<HisenseDevice>() : BaseAppManage.getDeviceList();
			for (final HisenseDevice device : deviceList) {
				deviceStringList.add(new JSONObject() {
					{
						try {
							// A device without a MAC still adds an entry, but it is an empty "{}"
							// because the keys are put only inside this check.
							if (StringUtil.isNotEmpty(device.getMac())){
								Log.i(TAG, "lsq " + " mac= " + device.getMac().replace(":", ""));
								put("ip", device.getIp());
								if (TextUtils.isEmpty(device.getName())) {
									put("name", mContext.getResources().getString(R.string.hisense_tv));
								} else {
									put("name", device.getName());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.toString());
			}
		}

		Log.i(TAG, " lsq " + " deviceStringList= " + deviceStringList.toString());
		return deviceStringList.toString();
	}

	@JavascriptInterface
	public void getTVDeviceId(String jsonString) {
		try {
			// Expects JSON such as {"ip":"…","funcName":"onTvId"}. The lookup runs on its own
			// thread, and the answer arrives later through sendTVDeviceId.
			JSONObject jsonObject = new JSONObject(jsonString);
			String functionName = jsonObject.optString("funcName");
			String ip = jsonObject.optString("ip");
			HiLog.d(TAG, "JavascriptInterface getTVDeviceID ip:" + ip + " FunctionName:" + functionName);
			getTVDeviceID(ip, functionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 推送视频到电视
	 * 
	 * @param jsonString {
	 *   "dlnaDeviceId": dlna支持的设备ID
	 *   "videoType": 推送的视频类型，0无色彩模式视频，1有色彩模式视频，默认0
	 *   "url": 视频地址
	 *   "tvDeviceId": 推送设备ID
	 *   "funcName": 回调的方法名
	 * }
	 */
	@JavascriptInterface
	public void pushNetVideo(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Missing keys become "" or 0 through optString and optInt, so an absent videoType is
			// sent as 0, matching the documented default.
			final String dlnaDeviceId = jsonObject.optString("dlnaDeviceId");
			final String tvDeviceId = jsonObject.optString("tvDeviceId");
			final int videoType = jsonObject.optInt("videoType");
			final String url = jsonObject.optString("url");
			final String functionName = jsonObject.optString("funcName");
			HiLog.d(TAG,
					"JavascriptInterface pushNetVideo dlnaDeviceId:" + dlnaDeviceId
							+ " url:" + url + " tvDeviceId:" + tvDeviceId
							+ " videoType:" + videoType
							+ " FunctionName:" + functionName);
			// When UtilTools.isShareApp is false, nothing is pushed and no pushResult callback
			// reaches the page.
			if (UtilTools.isShareApp(mContext)) {
				H5Interface.pushNetVideo(dlnaDeviceId,url,videoType,tvDeviceId, new H5Interface.pushCallback() {
					@Override
					public void pushResult(int result) {
                        if (onVideoControlListener != null) {
                            onVideoControlListener.sendDlnaPushResult(result, functionName);
                        }
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String getDlnaDeviceList() {
		// Empty unless UtilTools.isShareApp is true, otherwise whatever H5Interface reports.
		String dlnaDeviceList = "";
		if (UtilTools.isShareApp(mContext)) {
			dlnaDeviceList = H5Interface.getCurrentDlnaDevice();
			HiLog.d(TAG, "JavascriptInterface getDlnaDeviceList dlnaDeviceList:" + dlnaDeviceList);
		}
		return dlnaDeviceList;
	}

	/**
	 * 读取apk渠道号
	 */
	@JavascriptInterface
	public String getChannelFromApk() {
		// Scans once per process; after the first attempt isAlreadyGetChannel is true, so even an
		// empty result is served from the cache.
		if (TextUtils.isEmpty(APK_CHANNEL) && !isAlreadyGetChannel) {
			String sourceDir = mContext.getApplicationInfo().sourceDir;

			ZipFile zipfile = null;
			// The channel is carried in a zip entry's name inside the APK, not in its content; the
			// first entry whose name starts with this prefix wins.
			String channelHeader = "META-INF/hicloudchannel";
			String channelString = "";
			try {

				// Opens the installed APK itself through ApplicationInfo.sourceDir; an IOException
				// leaves channelString empty.
				zipfile = new ZipFile(sourceDir);
				Enumeration<?> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					String entryName = entry.getName();
					if (entryName.startsWith(channelHeader)) {
						channelString = entryName;
						break;
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Everything after the first underscore is the code. For example,
			// "META-INF/hicloudchannel_abc_01" splits into three parts, and the substring past the
			// first part and its underscore is "abc_01"; a name with no underscore gives "".
			String[] channelArray = channelString.split("_");
			String channelCode = "";
			if (channelArray != null && channelArray.length >= 2) {
				channelCode = channelString.substring(channelArray[0].length() + 1);
			}
			APK_CHANNEL = channelCode;
			isAlreadyGetChannel = true;
		}
		return APK_CHANNEL;
	}

	private boolean havePermission(){
		int pmAudio;
		HiLog.v(TAG, "targetSdkVersion havePermission SDK_INT:" + Build.VERSION.SDK_INT);
		// On API 23 and above ContextCompat checks the runtime grant; below that PermissionChecker
		// is used, which also takes app-ops into account. Only PERMISSION_GRANTED counts as true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			pmAudio = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
			HiLog.v(TAG, "targetSdkVersion >=23 pmAudio:" + pmAudio);
		}else{
			pmAudio = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
			HiLog.v(TAG, "targetSdkVersion pmAudio:" + pmAudio);
		}
		return pmAudio == PackageManager.PERMISSION_GRANTED;
	}

	@JavascriptInterface
	// 获取用户UUID
	public String getUUID() {
		return UtilTools.getUUID(mContext);
	}

	@JavascriptInterface
	public void copyToClipboard(String text) {
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// 创建普通字符型ClipData
		ClipData mClipData = ClipData.newPlainText("copy_data", text);
		// 将ClipData内容放到系统剪贴板
		cmb.setPrimaryClip(mClipData);
	}

	@JavascriptInterface
	public void hideH5TitleLayout(){
		HiLog.d(TAG, "JavascriptInterface hideTitleLayout");
		// Works only when the host is ScanResultActivity; any other context makes the cast throw,
		// and the exception is caught and printed.
		try {
			((ScanResultActivity)mContext).hideH5TitleLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @JavascriptInterface
    public void openWebViewWithType(int type, String webUrl) {
        HiLog.d(TAG, "JavascriptInterface openWebViewWithType url:" + webUrl + " type：" + type);
        // type is an AppTypeEnum ordinal, so what each number opens follows the enum's declaration
        // order; a type at or past the enum's length is logged and nothing opens.
        if (type < AppTypeEnum.values().length) {
            UtilTools.openWebViewWithType(mContext, AppTypeEnum.values()[type], webUrl);
        } else {
            HiLog.d("", "openWebViewWithType type > AppTypeEnum.values().length");
        }
    }

	@JavascriptInterface
	public void openCellularSettings() {
		HiLog.d(TAG, "JavascriptInterface openCellularSettings");
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void startLivePlay(final String livingInfoJson) {
		HiLog.d(TAG, "JavascriptInterface startLivePlay : " + livingInfoJson);
		// Live play, the live window calls, video chat and the device scan all do nothing unless
		// UtilTools.isShareApp is true.
		if (UtilTools.isShareApp(mContext)) {
			H5Interface.startLivePlay(mContext,livingInfoJson);
		}
	}

	@JavascriptInterface
	public void showLiveWindow(final String livingInfoJson) {
		HiLog.d(TAG, "JavascriptInterface showLiveWindow: " + livingInfoJson);
		if (UtilTools.isShareApp(mContext)) {
			H5Interface.showLiveWindow(livingInfoJson);
		}
	}

	@JavascriptInterface
	public void hideLiveWindow(final String livingInfoJson) {
		HiLog.d(TAG, "JavascriptInterface hideLiveWindow: " + livingInfoJson);
		if (UtilTools.isShareApp(mContext)) {
			H5Interface.hideLiveWindow(livingInfoJson);
		}
	}

	@JavascriptInterface
	public void startVideoChat() {
		Log.d(TAG, "JavascriptInterface startVideoChat ");
		// The no-argument form passes an empty fromShop.
		startVideoChat("");
	}

	@JavascriptInterface
	public void startVideoChat(String fromShop) {
		Log.d(TAG, "JavascriptInterface startVideoChat fromShop:" + fromShop);
		if (UtilTools.isShareApp(mContext)) {
			H5Interface.startVideoChat(mContext,fromShop);
		}
	}

	@JavascriptInterface
	public void startMineDevices(){
		HiLog.d(TAG, "JavascriptInterface startMineDevices");
		if (UtilTools.isShareApp(mContext)) {
			H5Interface.startDeviceScanActivity(mContext);
		}
	}

	/**
	 * 获取当前电视id
	 */
	@JavascriptInterface
	public String getCurrentTVId(){
		HiLog.d(TAG, "JavascriptInterface startMineDevices");
		if (UtilTools.isShareApp(mContext)) {
			return H5Interface.getCurrentTVId();
		}
		return "";
	}

	/**
	 * 获取设置的自定义设备名称
	 */
	@JavascriptInterface
	public String getCustomName(){
		HiLog.d(TAG, "JavascriptInterface getCustomName ");
		if (UtilTools.isShareApp(mContext)) {
			return H5Interface.getCustomName();
		}
		return "";
	}

	/**
	 * 保存Token信息
	 *
	 */
	@JavascriptInterface
	public void saveH5TokenInfo(String tokenInfo){

		Log.d(TAG, "JavascriptInterface saveH5TokenInfo");
		// Parses the page's sign-on JSON and updates BaseAppManage, SettingUtils and login
		// listeners from it.
		SignOnInfo signOnInfo = JsonParseUtil.getObjectFromJson(tokenInfo, SignOnInfo.class);
		// Create time plus lifetime, both in seconds, then scaled to milliseconds; for example
		// 1,000 + 7,200 gives 8,200 s, stored as 8,200,000 ms.
		long tokenInvalidateTime = signOnInfo.getTokenCreateTime()
				+ signOnInfo.getTokenExpiredTime();
		tokenInvalidateTime = tokenInvalidateTime * 1000L;
		// Unlike the token, the refresh-token expiry is counted from the device clock, not from
		// the page's create time; a 2,592,000 s lifetime adds 2,592,000,000 ms to now.
		long refreshTokenInvalidateTime = System.currentTimeMillis()
				+ signOnInfo.getRefreshTokenExpiredTime() * 1000L;
		signOnInfo.setTokenInvalidateTime(tokenInvalidateTime);
		signOnInfo.setRefreshTokenInvalidateTime(refreshTokenInvalidateTime);
		boolean hasLogin = false;
		// Login is judged only by a non-empty refresh token: present gives status 0 and absent
		// gives 2, the codes getLoginStatus returns.
		if (!TextUtils.isEmpty(signOnInfo.getRefreshToken()))
			hasLogin = true;
		if (hasLogin)
			signOnInfo.setLoginStatus(0);
		else
			signOnInfo.setLoginStatus(2);
		// save SignInInfo
		BaseAppManage.getInstance().setToken(signOnInfo.getToken(),
				signOnInfo.getTokenExpiredTime(), tokenInvalidateTime);
		BaseAppManage.getInstance().setSubscriberId(
				signOnInfo.getSubscriberId());
		BaseAppManage.getInstance().setCustomerId(signOnInfo.getCustomerId());
		BaseAppManage.getInstance().setLoginName(signOnInfo.getLoginName());
		BaseAppManage.getInstance().setTokenCreateTime(
				signOnInfo.getTokenCreateTime());
		BaseAppManage.getInstance().setTokenInvalidateTime(
				tokenInvalidateTime);
		BaseAppManage.getInstance().setRefreshTokenInvalidateTime(
				refreshTokenInvalidateTime);
		BaseAppManage.getInstance().setSignOnInfo(signOnInfo);
		// Also written out as JSON through SettingUtils, after the in-memory fields are set.
		SettingUtils.saveSignInfo(
				mContext,
				JsonParseUtil
						.getJsonStringFromObject(signOnInfo));
		if (hasLogin) {
			BaseAppManage.getInstance().setLoginStatus(0);
			LoginStatusManager.notifyLoginStatusChanged(true, signOnInfo);
		} else {
			// The logged-out path blanks login name, nick name, phone and picture URL, so later
			// getters return empty values.
			BaseAppManage.getInstance().setLoginStatus(2);
			BaseAppManage.getInstance().setLoginName("");
			BaseAppManage.getInstance().setNickName("");
			BaseAppManage.getInstance().setPhoneNumber("");
			LoginUtils.getInstance().setCustomerPicUrl("");
			LoginStatusManager.notifyLoginStatusChanged(false, signOnInfo);
		}
		BaseAppManage.getInstance().setTokenChangedFromH5(true);

		// The return value is discarded; this call only logs the new status.
		getLoginStatus();
	}
	/**
	 * 保存用户信息到客户端供各个业务使用
	 * @param userinfo
	 */
	@JavascriptInterface
	public void saveH5UserInfo(String userinfo){
		Log.d(TAG, "JavascriptInterface saveH5UserInfo " + userinfo);

		// Maps the page's user JSON into a CustomerInfo, stores it, and picks a display name from
		// nick name, then mobile number, then e-mail.
		UserInfo userInfo = JsonParseUtil.getObjectFromJson(userinfo, UserInfo.class);
		CustomerInfo customerInfo = new CustomerInfo();
		customerInfo.setBirth(userInfo.getBirthday());
		customerInfo.setPicUrl(userInfo.getCustomerPicUrl());
		customerInfo.setNickName(userInfo.getNickName());
		customerInfo.setEmail(userInfo.getEmail());
		// The mobile number is numeric, so 0 becomes the text "0" here, while the name fallback
		// below treats 0 as no phone.
		customerInfo.setMobilePhone(String.valueOf(userInfo.getMobilePhone()));

		// save CustomerInfo
		SettingUtils.saveCustomerInfo(BaseAppManage.application,
				JsonParseUtil.getJsonStringFromObject(customerInfo));
		BaseAppManage.getInstance().setCustomerInfo(customerInfo);
		BaseAppManage.userProfilePic = userInfo.getCustomerPicUrl();
		if (!TextUtils.isEmpty(userInfo.getNickName())) {
			BaseAppManage.appManage.setLoginName(userInfo.getNickName());
		} else {
			// For example, no nick name, phone 0 and an e-mail set makes the e-mail the login
			// name; a non-zero phone wins over the e-mail.
			if (userInfo.getMobilePhone() != 0) {
				BaseAppManage.appManage.setLoginName(String.valueOf(userInfo.getMobilePhone()));
			} else {
				BaseAppManage.appManage.setLoginName(userInfo.getEmail());
			}
		}

		LoginStatusManager.notifyAccountStatusChanged(customerInfo);
	}

	/**
	 * H5主动获取的用户信息
	 */
	@JavascriptInterface
	public String getUserInfoFromNative(){
		// Built from the same static picture and login name that saveH5UserInfo sets; org.json
		// drops a key whose value is null, so that field is simply absent.
		String userJson = new JSONObject(){
			{
				try {
					put("pic_url",BaseAppManage.userProfilePic);
					put("name",BaseAppManage.appManage.getLoginName());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}.toString();
		HiLog.d(TAG, "JavascriptInterface getUserInfoFromNative " + userJson);
		return userJson;
	}

	/**
	 * 获取支持的视频类型
	 */
	@JavascriptInterface
	public String getSupportVideoType(){
		// Returns VideoTypeEnum ordinals as bare comma text. Three constants give "[0, 1, 2]" from
		// toString, "[0,1,2]" after removing spaces, and "0,1,2" after trimming the brackets.
		List<Integer> videoTypeList = new ArrayList<Integer>();

		VideoTypeEnum[] videoZipTypes = VideoTypeEnum.values();
		for (VideoTypeEnum videoType : videoZipTypes) {
			videoTypeList.add(videoType.ordinal());
		}
		String typeListString = videoTypeList.toString();
		typeListString = typeListString.replace(" ","");
		HiLog.d(TAG, "JavascriptInterface getSupportVideoType " + typeListString.substring(1,typeListString.length()-1));
		return typeListString.substring(1,typeListString.length()-1);
	}

	/**
	 * 查询电视和手机是否连接
	 */
	@JavascriptInterface
	public boolean getDeviceConnectState() {
		HiLog.d(TAG, "JavascriptInterface getDeviceConnectState ");
		if (UtilTools.isShareApp(mContext)) {
			return H5Interface.getDeviceConnectState();
		}
		return false;
	}

	/**
	 * 查询手机是否连网络
	 */
	@JavascriptInterface
	public boolean isNetworkConnected() {
		boolean isNetworkConnected = UtilTools.isNetworkConnected(mContext);
		HiLog.d(TAG, "JavascriptInterface isNetworkConnected:" + isNetworkConnected);
		return isNetworkConnected;
	}

	// 获取电视的DeviceID
	private void getTVDeviceID(final String _ip, final String functionName) {
		// Runs on a new thread so the blocking HTTP call stays off the bridge thread; every
		// outcome reports through sendTVDeviceId, with "" meaning no id.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL source_hostname = null;
				HttpURLConnection urlConnection = null;
				HiLog.v(TAG, "getTVDeviceID start get tv deviceid");
				try {
					// Only the IP comes from the page; port and path are fixed.
					String source_url = "http://" + _ip + ":7778/..deviceid";
					HiLog.v(TAG, "getTVDeviceID source_url= " + source_url);
					source_hostname = new URL(source_url);
					urlConnection = (HttpURLConnection) source_hostname
                            .openConnection();
					// A TV that does not answer within the 10 s connect timeout ends in the
					// exception branch and an empty id.
					urlConnection.setConnectTimeout(10000);
					urlConnection.setDoOutput(false);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("GET");
					int response = urlConnection.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						InputStream in = urlConnection.getInputStream();
						String deviceID = convertStreamToString(in);
						HiLog.v(TAG, "getTVDeviceID get deviceid is:" + deviceID);
						// A body containing "<html>" is treated as a page instead of an id and is
						// reported as empty.
						if (deviceID.contains("<html>")) {
							if (onVideoControlListener != null) {
								onVideoControlListener.sendTVDeviceId("",functionName);
							}
						} else {
							if (onVideoControlListener != null) {
								onVideoControlListener.sendTVDeviceId(deviceID,functionName);
							}
						}
					} else {
						HiLog.v(TAG, "getTVDeviceID getResponseCode  = " + urlConnection.getResponseCode());
						if (onVideoControlListener != null) {
							onVideoControlListener.sendTVDeviceId("",functionName);
						}
					}
				} catch (Exception e) {
					HiLog.e(TAG, "getTVDeviceID " + e.toString());
					if (onVideoControlListener != null) {
						onVideoControlListener.sendTVDeviceId("",functionName);
					}
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Lines are joined without separators, so a multi-line body comes back as one run-together
	 * string; the stream is closed in finally.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public OnVideoControlListener getOnVideoControlListener() {
		return onVideoControlListener;
	}

	/**
	 * Replacing the listener redirects later callbacks, including those from lookup threads
	 * already started by getTVDeviceID.
	 */
	public void setOnVideoControlListener(OnVideoControlListener listener) {
		onVideoControlListener = listener;
	}

	/**
     * 开始下载任务
     */
    @JavascriptInterface public void doDownloadTask(String json) {
        HiLog.d(TAG, "JavascriptInterface doDownloadTask " + json);
		try {
			// Gson maps the page's Videos JSON and DownloadVideoUtil turns it into a DownloadTask;
			// parse or conversion errors are printed and the page gets no signal.
			Gson gson = new Gson();
			Videos videos = gson.fromJson(json, Videos.class);
            DownloadVideoUtil.doDownloadTask(DownloadVideoUtil.getDownloadTaskFromVideo(videos));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停下载任务
     */
    @JavascriptInterface public void pauseDownloadTask(String json) {
        HiLog.d(TAG, "JavascriptInterface doDownloadTask ");
        try {
            Gson gson = new Gson();
            Videos videos = gson.fromJson(json, Videos.class);
            DownloadVideoUtil.pauseDownloadTask(DownloadVideoUtil.getDownloadTaskFromVideo(videos));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除下载任务
     */
    @JavascriptInterface public void deleteDownloadTask(String json) {
        HiLog.d(TAG, "JavascriptInterface deleteDownloadTask ");
        try {
            Gson gson = new Gson();
            Videos videos = gson.fromJson(json, Videos.class);
            DownloadVideoUtil.deleteDownloadTask(DownloadVideoUtil.getDownloadTaskFromVideo(videos));
			// Set only after the delete call returns without throwing.
			DownloadFragment.sIsNeedRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取download task的数据
     */
    @JavascriptInterface public String getDownloadTaskDetail(String developer) {
        HiLog.d(TAG, "JavascriptInterface getDownloadTaskDetail ");
        // Filters all tasks by developer with equals. An empty developer and no matching task both
        // return "", so the page cannot tell them apart.
        if (TextUtils.isEmpty(developer)){
            return "";
        }
        List<DownloadTask> downloadTaskList = DownloadVideoUtil.getAllTask();
        List<DownloadTask> taskList = new ArrayList<>();
        for (int i = 0; i < downloadTaskList.size(); i++) {
            if (developer.equals(downloadTaskList.get(i).getDeveloper())){
                taskList.add(downloadTaskList.get(i));
            }
        }
        if (taskList.size()>0){
            return DownloadVideoUtil.getDownloadTaskDetail(taskList).toString();
        }else{
            return "";
        }
    }

    /**
     * 获取可用的下载空间大小
     */
    @JavascriptInterface public long getAvailableDownloadSize() {
        long sdcardMemorySize = EnvironmentService.getAvailableExternalMemorySize();
        // Falls back to the app data partition when external storage reports 0 or less.
        if (sdcardMemorySize <= 0) {
            sdcardMemorySize = EnvironmentService.getAndroidDataAvailableMemorySize();
        }
        HiLog.d(TAG, "JavascriptInterface getAvailableDownloadSize:" + sdcardMemorySize);
        return sdcardMemorySize;
    }

    /**
     * 获取下载占用总大小
     */
    @JavascriptInterface
    public long getTotalDownloadSize() {
        List<DownloadTask> downloadTaskList = DownloadVideoUtil.getAllTask();
        long size = 0;
        // Adds each task's downloaded size across every developer and task state.
        for (int i = 0; i < downloadTaskList.size(); i++) {
            size += downloadTaskList.get(i).getDownloadSize();
        }
        HiLog.d(TAG, "JavascriptInterface getTotalDownloadSize:" + size);
        return size;
    }

	/**
	 * 获取用户是否有新版本
	 */
	@JavascriptInterface
	public int hasNewVersion(){
        HiLog.d(TAG, "JavascriptInterface hasNewVersion:" + BaseAppManage.getInstance().getHavaUpdate());
		// Holds the 0 or 1 stored by checkUpdate's callback, or BaseAppManage's initial value if
		// no check has finished.
		return BaseAppManage.getInstance().getHavaUpdate();
	}

    /**
     * 我的下载
     */
    @JavascriptInterface
    public void goToMyDownload(){
    	HiLog.d(TAG, "JavascriptInterface goToMyDownload:");
		// ScanResultActivity is finished before the download screen opens.
		AppExitManager.getInstance().finishActivity(ScanResultActivity.class);
        UtilTools.goToMyDownload(mContext);
    }

    /**
	 * WebView 显示状态时调用
	 */
    @JavascriptInterface
	public int getWebViewShowStatus(){
		HiLog.d(TAG, "JavascriptInterface getWebViewShowStatus:" + mIsVisible);
		// Reported as 1 or 0 instead of a boolean; hideTabHost and showTabHost compare against 1.
		return mIsVisible ? 1 : 0;
	}

    public void setCanControlTabbar(boolean canControlTabbar) {
        mCanControlTabbar = canControlTabbar;
    }

	public void setIsVisible(boolean isVisible) {
		// Written only by the host; the tab bar methods read it through getWebViewShowStatus.
		mIsVisible = isVisible;
	}
    /**
     * 从终端客户端获取数据，outputType 0:get 1:post String 2:post Json
     */
    @JavascriptInterface public String getDataByTerminalClient(String url, String jsonStr, String charset, int outputType){
        HiLog.d(TAG, "JavascriptInterface getDataByTerminalClient:"+url+" json:"+ jsonStr+" encode:"+charset+" method:"+outputType);
        String result = null;
        try {
            // Type 0 sends a GET, 1 posts the JSON object's top-level keys as string form fields,
            // and 2 posts jsonStr as is; any other type or a thrown exception returns null. For
            // example, type 1 with {"a":1,"b":"x"} posts a=1 and b=x.
            switch (outputType){
                case 0:
                    return HttpClientHandler.getString(url,charset);
                case 1:
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Iterator stringIterator = jsonObject.keys();
                    Map<String,String> params = new HashMap<String, String>();
                    while (stringIterator.hasNext()){
                        String key = (String) stringIterator.next();
                        params.put(key, jsonObject.optString(key));
                    }
                    return HttpClientHandler.postString(url, params, charset);
                case 2:
                    return HttpClientHandler.postJsonString(url, jsonStr, charset);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从终端客户端获取请求状态码，outputType 0:get 1:post String 2:post Json
     */
    @JavascriptInterface public int getStatusCodeByTerminalClient(String url, String jsonStr, String charset, int outputType){
        HiLog.d(TAG, "JavascriptInterface getDataByTerminalClient:"+url+" json:"+ jsonStr+" encode:"+charset+" method:"+outputType);
        // Same dispatch as getDataByTerminalClient but returns the HTTP status; -1 means an
        // unknown type or an exception.
        int result = -1;
        try {
            switch (outputType){
                case 0:
                    return HttpClientHandler.getStringStatusCode(url,charset);
                case 1:
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Iterator stringIterator = jsonObject.keys();
                    Map<String,String> params = new HashMap<String, String>();
                    while (stringIterator.hasNext()){
                        String key = (String) stringIterator.next();
                        params.put(key, jsonObject.optString(key));
                    }
                    return HttpClientHandler.postStringStatusCode(url, params, charset);
                case 2:
                    return HttpClientHandler.postJsonStringStatusCode(url, jsonStr, charset);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存mediaId
     * mediaId 视频ID
     */
    @JavascriptInterface public void saveMediaId(String mediaId) {
        HiLog.d(TAG, "JavascriptInterface saveMediaId:" + mediaId);
        // Stored in the same custom-value store, so getCustomValue("KEY_MEDIAID") reads it back.
        SettingUtils.saveCustomValue(mContext, "KEY_MEDIAID", mediaId);
    }

	/**
	 * 取消推送到手机
	 */
	@JavascriptInterface public void cancelPushBackToMobile(){
		HiLog.d(TAG, "JavascriptInterface cancelPushBackToMobile");
		H5Interface.LiveBackToMobile();
	}

	/**
	 * 隐藏 遥控器终端遥控悬浮窗
	 */
	@JavascriptInterface public void hidePopRemote(){
		HiLog.d(TAG, "JavascriptInterface hidePopRemote");
		H5Interface.hidePopRemote();
	}

	/**
	 * 根据请求权限类型弹不同Dialog
	 *
	 * @param dialogType 权限类型
	 */
	@JavascriptInterface
	public void showRequestPermissionDialog(int dialogType) {
		HiLog.d(TAG, "JavascriptInterface showRequestPermissionDialog dialogType:" + dialogType);
		try {
			// dialogType is a DialogType ordinal; an out-of-range value throws and is caught, so
			// no dialog appears.
			H5Interface.showRequestNotifyPermissionDialog(mContext,H5Interface.DialogType.values()[dialogType]);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 原生直接调出toast
	 * 
	 * @param message
	 *            显示的信息
	 */
	@JavascriptInterface
	public void showNativeToast(final String message) {
		HiLog.d(TAG, "JavascriptInterface showNativeToast：" + message);
		// Posted to the main-looper handler, since a toast can't be shown from the bridge thread,
		// which has no Looper.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(mContext, message);
			}
		});
	}

	@JavascriptInterface
	public int hasNotificationPermission(){
		boolean notificationEnabled = isNotificationEnabled();
		HiLog.d(TAG, "JavascriptInterface hasNotificationPermission：" + notificationEnabled + " SDK_INT:" + Build.VERSION.SDK_INT);
		return notificationEnabled ? 1 : 0;
	}

	private boolean isNotificationEnabled() {
		// API 24 and above uses NotificationManagerCompat. API 19–23 uses reflection on
		// AppOpsManager to reach checkOpNoThrow and OP_POST_NOTIFICATION. Older versions and any
		// reflection failure return false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0以上
			NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
			boolean isOpened = manager.areNotificationsEnabled();
			return isOpened;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//Android 4.4以上
			AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = mContext.getApplicationInfo();
			String pkg = mContext.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			Class appOpsClass = null;

			try {
				appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
						String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				// The field is static, so the argument passed to Field.get is ignored.
				int value = (int) opPostNotificationValue.get(Integer.class);
				return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@JavascriptInterface
	public void showNotificationSettingPage(){
		String packageName = mContext.getPackageName();
		HiLog.d(TAG, "JavascriptInterface showNotificationSettingPage getPackageName:" + packageName);
		// Opens this app's details page; if starting it throws, the general settings screen is
		// opened instead.
		try {
			Intent appIntent = new Intent();
			appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			appIntent.addCategory(Intent.CATEGORY_DEFAULT);
			appIntent.setData(Uri.parse("package:" + packageName));
			HiLog.d(TAG, "JavascriptInterface showNotificationSettingPage DETAILS_SETTINGS");
			mContext.startActivity(appIntent);
		}catch (Exception e){
			e.printStackTrace();
			HiLog.d(TAG, "JavascriptInterface showNotificationSettingPage ACTION_SETTINGS");
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 接口打点
	 */
	@JavascriptInterface
	public void printTime(int type,long time){
		Log.d(TAG, "JavascriptInterface printTime type：" + type+ " time:" + time +" phonetime:"+System.currentTimeMillis());
	}

	/**
	 * Names of annotated methods, filled on the first canIUse call; as a set it holds overloaded
	 * names only once.
	 */
	Set<String> msetInterfaces = new TreeSet<String>();
	@JavascriptInterface
	@RequiresApi(api = 17)
	public String canIUse(String sFunctionNames){
		HiLog.d(TAG, "JavascriptInterface canIUse sFunctionNames=" + sFunctionNames);
		// Built only while the set is empty; getDeclaredMethods on the runtime class lists just
		// the methods that class declares itself.
		if (msetInterfaces.size() < 1){
			Method[] methods = this.getClass().getDeclaredMethods();
			if (methods != null){
				for(Method method : methods){
					boolean boolResult = true;
					// Below API 17 the annotation isn't checked, and every declared method counts,
					// private ones included.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
						boolResult = method.isAnnotationPresent(JavascriptInterface.class);
					}
					HiLog.d(TAG, "JavascriptInterface canIUse FIRST RUN " + method.getName() + "=" + boolResult);
					if (boolResult){
						msetInterfaces.add(method.getName());
					}
				}
			}
		}
		StringBuffer sbResult = new StringBuffer();
		if (!TextUtils.isEmpty(sFunctionNames)){
			// One digit per name, in order. For example, "getToken,foo" gives "1,0" and empty
			// input gives ""; names must match exactly, with no spaces after commas.
			String[] sArrFunctionNames = sFunctionNames.split(",");
			String[] sArrResult = new String[sArrFunctionNames.length];
			for (int i=0; i<sArrFunctionNames.length; i++){
				if (msetInterfaces.contains(sArrFunctionNames[i])){
					sbResult.append("1");
				}else{
					sbResult.append("0");
				}
				if (i!=sArrFunctionNames.length-1){
					sbResult.append(",");
				}
			}
		}
		String sResult = sbResult.toString();
		HiLog.d(TAG, "JavascriptInterface canIUse return " + sResult);
		return sResult;
	}

	@JavascriptInterface
	public String hasApps(String sApps){
		HiLog.d(TAG, "JavascriptInterface hasApps sApps=" + sApps);
		PackageManager pm = mContext.getPackageManager();
		StringBuffer sbResult = new StringBuffer();
		if (!TextUtils.isEmpty(sApps)){
			// Same output shape as canIUse, one digit per package; NameNotFoundException gives 0.
			// For example, "com.a,com.b" with only the first visible gives "1,0", and
			// package-visibility rules on newer Android also affect what is found.
			String[] sArrApps = sApps.split(",");
			String[] sArrResult = new String[sArrApps.length];
			for (int i=0; i<sArrApps.length; i++){
				try {
					pm.getPackageInfo(sArrApps[i], PackageManager.GET_ACTIVITIES);
					sbResult.append("1");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					sbResult.append("0");
				}
				if (i!=sArrApps.length-1){
					sbResult.append(",");
				}
			}
		}
		String sResult = sbResult.toString();
		HiLog.d(TAG, "JavascriptInterface hasApps return " + sResult);
		return sResult;
	}


    /**
     * 获取用户绑定手机号
     *
     * @return 用户绑定手机号
     */
    @JavascriptInterface public String getUserPhone() {
        Log.d(TAG, "JavascriptInterface getUserPhone:" + BaseAppManage.getInstance().getPhoneNumber());
        return BaseAppManage.getInstance().getPhoneNumber();
    }

    /**
     * 返回值：品牌 型号
     */
    @JavascriptInterface public String getPhoneInfo() {
        String phoneInfo = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        Log.d(TAG, "JavascriptInterface getPhoneInfo:" + phoneInfo);
        return phoneInfo;
    }

    /**
     * 获取连接的WiFi名称
     *
     * @return 连接的WiFi名称
     */
    @JavascriptInterface public String getWifiName() {
        Log.d(TAG, "JavascriptInterface getWifiName");
        String nameSsid = "";
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            // WifiInfo wraps the SSID in double quotes, which replace strips; without the needed
            // permissions the platform may return a placeholder such as "<unknown ssid>".
            nameSsid = wifiInfo.getSSID().replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getWifiName SSID:" + nameSsid);
        return nameSsid;
    }

	/**
	 * 返回 signon返回的数据
	 */
	@JavascriptInterface
	public String getSignOnInfo(){
		// Serializes the in-memory SignOnInfo that saveH5TokenInfo stored.
		String signonString = JsonParseUtil.getJsonStringFromObject(BaseAppManage.getInstance().getSignOnInfo());
		Log.d(TAG, "JavascriptInterface getSignOnInfo");
		return signonString;
	}

	/**
	 * 返回当前sdk版本号
	 */
	@JavascriptInterface
	public int getSDKVersionCode() {
		// A fixed constant, not read from the package manager and separate from
		// getCurrentVersionCode.
		return 366;
	}

}
