/*
 * Backs the list of discovered TVs. getView draws each row as pending, connected or idle by
 * comparing the row's device with Fly2tvApplication's handling device and with
 * TvCompanionActivity's current ip. A click on connect marks the device pending, requests its
 * voice version and starts a poll every 2 s. The static handler checks the version, sends the ip
 * to the companion activity, and calls loadtvCompanionIp until the soundbox reports the same ip,
 * then makes the device current. Every failure clears the pending device and asks the search
 * fragment to refresh.
 */
package com.ms.smartsoundbox.TVDevice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.tvcompanion.TVDeviceSearchFragment;
import com.ms.smartsoundbox.tvcompanion.TvCompanionActivity;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the discovered TV list. A row shows connecting, connected or idle, and the static
 * handler drives connecting through the Config codes GET_VOICEVERSION_FINISHED,
 * SELECTDEVICESUCCESS, SENDCMDFAIL, GET_COMPANIONIP and GET_COMPANIONIPRESULT.
 */
public class DeviceAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Replaced wholesale by setData and indexed by row position in getView and onClick; after
	 * setData(null), getCount reports 0.
	 */
	private ArrayList<HisenseDevice> deviceData = new ArrayList<HisenseDevice>();
	/**
	 * Holds the views of whichever row was bound last; it is reassigned on every getView call.
	 */
	private ViewHolder mViewHolder;
	private Activity mActivity;
	/**
	 * One animation instance is shared by every spinner row.
	 */
	private Animation mAnimRotate;
	
	/**
	 * Last device whose connect button was clicked. Cases GET_VOICEVERSION_FINISHED,
	 * SELECTDEVICESUCCESS and GET_COMPANIONIPRESULT read it, and case GET_VOICEVERSION_FINISHED
	 * dereferences it.
	 */
	private HisenseDevice targetDevice = null;

	private static final String TAG = "DeviceAdapter";
	/**
	 * Static, so each new adapter replaces it and all messages, including those from
	 * loadtvCompanionIp, reach the most recently created adapter. It runs on the looper of the
	 * thread that called the constructor.
	 */
	public static Handler mHandler;

	public DeviceAdapter(Activity context) {
		mActivity = context;
		mAnimRotate = AnimationUtils.loadAnimation(mActivity, R.anim.loading_progressbar);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Logger.i(TAG,"msg" + msg.what);
				switch (msg.what) {

					case Config.SELECTDEVICESUCCESS:
						
						// Acts only while a connect is pending. The pending mark is cleared before
						// targetDevice becomes the current device.
						if(Fly2tvApplication.getCurrentHandingDevice() != null){
							Logger.v(TAG,"Fly2tvApplication.getCurrentHandingDevice() !=null");
							Fly2tvApplication.setCurrenthandingDevice(null);
							if (TVDeviceSearchFragment.mHandler != null){
								TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.SELECTDEVICESUCCESS);
							}
							Fly2tvApplication.setCurrentDevice(targetDevice);
						}
					break;
					
					
					
					// Drops the pending connect and asks the search fragment to refresh with REFRESHUI.
					case Config.SENDCMDFAIL:
						
						// Runs even when nothing is pending, so a late failure message still
						// clears the pending mark.
						Fly2tvApplication.setCurrenthandingDevice(null);
						if (TVDeviceSearchFragment.mHandler != null){
							TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
						}
						
				    break;
				    
					// Polls the soundbox for the TV ip while a connect is pending; the answer
					// comes back as GET_COMPANIONIPRESULT.
					case Config.GET_COMPANIONIP:
						if(Fly2tvApplication.getCurrentHandingDevice() != null){
							// Uses the constructor's Activity as the context. When no connect is
							// pending, the poll stops here.
							loadtvCompanionIp(context);
						}
					break;
					
					case Config.GET_COMPANIONIPRESULT:
						// the IP reported by the soundbox; retry until it matches the device being connected
						if(msg.obj == null){
							Logger.v(TAG,"msg.obj  =null");
							// A null result is retried after 2000 ms whether or not a connect is
							// pending; the GET_COMPANIONIP case then drops the retry if nothing is
							// pending.
							sendEmptyMessageDelayed(Config.GET_COMPANIONIP, 2000);
						}else{
							String ip = msg.obj.toString();
							Logger.v(TAG," ip   =msg.obj.toString()::"+ip);
							// With nothing pending, nothing is rescheduled, so the
							// GET_COMPANIONIP/GET_COMPANIONIPRESULT polling loop stops here.
							if(Fly2tvApplication.getCurrentHandingDevice() != null){
								String targetip = Fly2tvApplication.getCurrentHandingDevice().getIp();
								Logger.v(TAG,"Fly2tvApplacation.getCurrentHandingDevice.ip="+targetip);
								// Only an exact string match completes the connect and records the
								// ip as the companion's current ip. Any other ip is polled again
								// after 2 s.
								if(ip.equals(targetip)){
									Fly2tvApplication.setCurrenthandingDevice(null);
									if (TVDeviceSearchFragment.mHandler != null){
										TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.SELECTDEVICESUCCESS);
									}
									TvCompanionActivity.setCurrentDeviceIp(ip);
									Fly2tvApplication.setCurrentDevice(targetDevice);
								}else{
									sendEmptyMessageDelayed(Config.GET_COMPANIONIP, 2000);
								}
							}
					   }
							
					break;
					
					case Config.GET_VOICEVERSION_FINISHED:
						// Checked in this order: an empty string, then "0.0", then the integer
						// value, which must be at least 21000104. For example, "21000103" is
						// rejected as too low and "21000104" passes. Each rejection clears the
						// pending device and ends the handling early.
						String voiceversion = Fly2tvApplication.getVoiceVersion();
						Logger.d(TAG,"voiceversion="+voiceversion);
						if(voiceversion.equals("")){
							Toast.makeText(mActivity, mActivity.getText(R.string.voice_version_no), Toast.LENGTH_SHORT).show();
							Fly2tvApplication.setCurrenthandingDevice(null);
							if (TVDeviceSearchFragment.mHandler != null){
								TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
							}
							return;
						}else if(voiceversion.equals("0.0")){
							Toast.makeText(mActivity, mActivity.getText(R.string.openwechat), Toast.LENGTH_SHORT).show();
							Fly2tvApplication.setCurrenthandingDevice(null);
							if (TVDeviceSearchFragment.mHandler != null){
								TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
							}
							return;
						}else if(Integer.parseInt(Fly2tvApplication.getVoiceVersion()) < 21000104){
							Toast.makeText(mActivity, mActivity.getText(R.string.voice_version_low), Toast.LENGTH_SHORT).show();
							Fly2tvApplication.setCurrenthandingDevice(null);
							if (TVDeviceSearchFragment.mHandler != null){
								TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
							}
							return;
						}
						
						// On a usable ip, the companion activity receives it as message SENDCMDIP.
						String deviceip = targetDevice.getIp();
						Logger.d(TAG,"deviceip ="+deviceip);
						// A null or empty ip ends the attempt the same way the version checks do.
						if(deviceip == null || deviceip.equals("")){
							Toast.makeText(mActivity, mActivity.getText(R.string.getiperro), Toast.LENGTH_SHORT).show();
							Fly2tvApplication.setCurrenthandingDevice(null);
							if (TVDeviceSearchFragment.mHandler != null){
								TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
							}
						}else{
							
							// The ip is dropped when the companion activity has no handler.
							if (TvCompanionActivity.mHandler != null){
								Message message = new Message();
								message.what = Config.SENDCMDIP;
								message.obj = deviceip;
								TvCompanionActivity.mHandler.sendMessage(message);
							}
						}
					break;
				}
			}

		};
	}
	
	@Override
	public int getCount() {
		if (deviceData == null) {
			return 0;
		}
		return deviceData.size();
	}
	
	public void setData(ArrayList<HisenseDevice> data) {
		this.deviceData = data;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the device.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item, null);

			mViewHolder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
			mViewHolder.deviceName = (TextView) convertView.findViewById(R.id.text_devicename);

			mViewHolder.btnSelected = (ImageView) convertView.findViewById(R.id.ime_connectselect);
			mViewHolder.textConnect = (TextView) convertView.findViewById(R.id.device_connect);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (null != deviceData) {
			HisenseDevice info = deviceData.get(position);
			if (null != info) {
				// Cuts the name at the first "DMR" when it ends with "DMR". For example,
				// "LivingRoomDMR" becomes "LivingRoom", and "DMRxDMR" becomes an empty name.
				String deviceName = info.getName().endsWith("DMR") ? info.getName().substring(0, info.getName().indexOf("DMR")): info.getName();
				mViewHolder.deviceName.setText(deviceName);
			}

			// A row counts as pending only when both its ip and its name equal those of the
			// pending device. The pending state takes priority over the connected state.
			if (Fly2tvApplication.getCurrentHandingDevice() != null && Fly2tvApplication.getCurrentHandingDevice().getIp().equals(info.getIp())
					&& Fly2tvApplication.getCurrentHandingDevice().getName().equals(info.getName())) {
				Logger.d(TAG,"targetDevice.getIp()=="+Fly2tvApplication.getCurrentHandingDevice().getIp());
				mViewHolder.btnSelected.setImageResource(R.drawable.ic_loading_60x60);
				mViewHolder.btnSelected.startAnimation(mAnimRotate);
				mViewHolder.btnSelected.setVisibility(View.VISIBLE);
				mViewHolder.textConnect.setText(R.string.connect);
				mViewHolder.textConnect.setBackgroundResource(R.drawable.bg_btn_connect);
			} else {

				// A row counts as connected when its ip equals the companion activity's current
				// ip.
				if (TvCompanionActivity.getCurrentDeviceIp().equals(info.getIp())) {
					Logger.d(TAG,"curDevice.getIp()=="+TvCompanionActivity.getCurrentDeviceIp());
					mViewHolder.btnSelected.setImageResource(R.drawable.ic_select);
					mViewHolder.btnSelected.setAnimation(null);
					mViewHolder.btnSelected.setVisibility(View.VISIBLE);
					mViewHolder.textConnect.setText(R.string.disconnect);
					mViewHolder.textConnect.setBackgroundResource(R.drawable.bg_btn_connectted);
				} else {
					Logger.d(TAG,"no curDeviceip");
					// The animation is cleared on the connected and idle branches because a
					// recycled row may still carry the spinner.
					mViewHolder.btnSelected.setAnimation(null);
					mViewHolder.btnSelected.setVisibility(View.INVISIBLE);
					mViewHolder.textConnect.setText(R.string.connect);
					mViewHolder.textConnect.setBackgroundResource(R.drawable.bg_btn_connect);
				}

			}
			mViewHolder.textConnect.setOnClickListener(this);
			// The position tag lets the shared click listener find the row's device in onClick.
			mViewHolder.textConnect.setTag(position);
		}

		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		// With no bound soundbox, a dialog is shown and the click is dropped, provided the
		// activity is not finishing.
		if(mActivity != null && !mActivity.isFinishing() && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
			HasNoBindSoundboxDialog.show(mActivity);
			return;
		}
		int viewId = view.getId();
		int position = (Integer) view.getTag();
		if (viewId == R.id.device_connect) {
			targetDevice = deviceData.get(position);
			// Clicking the connected device only shows a toast.
			if (TvCompanionActivity.getCurrentDeviceIp().equals(targetDevice.getIp())) {
				Toast.makeText(mActivity, mActivity.getText(R.string.disconnect), Toast.LENGTH_SHORT).show();
			}else if(targetDevice != Fly2tvApplication.getCurrentHandingDevice())
			{
                 // Marked pending first so getView shows the spinner and cases
                 // GET_COMPANIONIP/GET_COMPANIONIPRESULT see a pending device.
                 Fly2tvApplication.setCurrenthandingDevice(targetDevice);
                 
                 // If the device is already current, the pending mark set just above is removed at
                 // once and nothing is sent.
                 if(Fly2tvApplication.getCurrentDevice() != targetDevice){
                	 
                	 DeviceUtil.GetVoiceVersion(targetDevice);
                	 if (TVDeviceSearchFragment.mHandler != null){
                		 TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
                	 }
     				// The first poll for the companion ip runs 2000 ms after the click.
     				mHandler.sendEmptyMessageDelayed(Config.GET_COMPANIONIP, 2000);
                 }else{
                	 Logger.i(TAG, "select connected device");
                	 Fly2tvApplication.setCurrenthandingDevice(null);
                	 return;
                 }
                 
			}else{
				// Clicking the same pending device again, compared by reference, only shows a
				// toast.
				Toast.makeText(mActivity, mActivity.getText(R.string.connecting), Toast.LENGTH_SHORT).show();
				Logger.i(TAG, "select connectting device");
				return;
			}
		}
	}
	
	/**
	 * 加载电视伴侣ip
	 */
	public void loadtvCompanionIp(Context mcontext) {
		// The result always arrives as a GET_COMPANIONIPRESULT message rather than a return value.
		Logger.i(TAG, "loadtvCompanionIp");
		final Context context = mcontext;
		// Reads soundbox status on the io thread and posts GET_COMPANIONIPRESULT on the main thread,
		// carrying "ip1.ip2", or null when either part is missing or not above 0.
		Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
			@Override
			public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> emitter) {
				// The status read runs on the io scheduler. Its map is delivered to the consumers
				// below on the main thread.
				emitter.onNext(SmartHomeMgrJhl.getInstance(context).getSoundboxStatus());
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {

					@Override
					public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> result) throws Exception {
						Logger.i(TAG, "loadBoxInfo result=" + result);
						// No message is sent on an empty or null result, so polling stops until
						// the next GET_COMPANIONIP.
						if (null == result || result.isEmpty()) {
							return;
						}
						Integer ip1 = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip1);
						Logger.v(TAG,"ip1="+ip1);
						// Each part must be non-null and above 0. For example, ip1 = 0 sends a
						// null result, which the handler retries after 2 s.
						if(ip1 != null && ip1 > 0){
							String ip1String = DeviceUtil.intToString(ip1);

							Integer ip2 = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip2);
							Logger.v(TAG,"ip2="+ip2);
							if(ip2 != null && ip2 > 0){
								String ip2String = DeviceUtil.intToString(ip2);
								
								// The two converted parts are joined with one dot. The result is
								// compared as a string with the pending device's ip.
								String deviceIp = ip1String+"."+ip2String;
								Message msg = new Message();
								msg.what = Config.GET_COMPANIONIPRESULT;
								msg.obj = deviceIp;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = Config.GET_COMPANIONIPRESULT;
								msg.obj = null;
								mHandler.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							msg.what = Config.GET_COMPANIONIPRESULT;
							msg.obj = null;
							mHandler.sendMessage(msg);
						}
						
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						Logger.i(TAG, "loadBoxInfo error=" + throwable);
						Message msg = new Message();
						msg.what = Config.GET_COMPANIONIPRESULT;
						msg.obj = null;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout_item;
		TextView deviceName;
		TextView textConnect;
		ImageView btnSelected;
	}

}
