/*
 * Receives DLNA status callbacks through msginfo and converts the library's MsgType enum into this
 * class's int codes with IntegerMsgname. It records the outcome in the static fields DlanState and
 * flag_protocol_state, which any code can read. On a bad status it asks the home page handler to
 * refresh the service and relays the code through myHandler to renderHandler. On an ok status it
 * starts device discovery and schedules a find-finished message for the home page.
 */
package com.ms.smartsoundbox.TVDevice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.zalmevik.multiscreen.dlna.Callbackinterface;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;

@SuppressLint("HandlerLeak")
public class CallbackDlna implements Callbackinterface{
	
	private final String TAG = "CallbackDlna";
	
	/**
	 * Last type received. The constructor sets it to MSG_INFO_OTHER, so get_Msgtype returns 117
	 * before any callback arrives.
	 */
	private Callbackinterface.MsgType Msgtype;
	
	/**
	 * True only after an ok status and false again after a bad one.
	 */
	public static boolean flag_protocol_state = false;
	
	private static Handler renderHandler = null;
	
	public static final int MSG_INFO_STATUS_OK = 111;
	public static final int MSG_INFO_STATUS_BAD = 112;
	public static final int MSG_INFO_OTHER = 117;
	public static final int MSG_INFO_UNINIT_OK = 100;
	public static final int MSG_INFO_UNINIT_FAILED = 101;
	
	/**
	 * Stays -1 until the first status or uninit callback, then holds one of the four codes 0 to 3
	 * declared below.
	 */
	public static int DlanState = -1;
	public static int InitOk = 0;
	public static int InitFailed = 1;
	public static int UnInitOk = 2;
	public static int UnInitFailed = 3 ;
	
	public CallbackDlna(){
		Msgtype = Callbackinterface.MsgType.MSG_INFO_OTHER;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * the relay to renderHandler runs on that thread, after msginfo has returned.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			Logger.i(TAG,"msg" + msg.what);
			switch (msg.what) {
			case MSG_INFO_STATUS_BAD:
						// The relay is dropped when renderHandler is null.
						if(renderHandler != null){
							Message mMsg = renderHandler.obtainMessage(MSG_INFO_STATUS_BAD);
							renderHandler.sendMessage(mMsg);
							Logger.i(TAG,"mMsg" + mMsg);
						}
						break;
			default:
				break;
				
			}
		};
	
	};

	
	
	public int get_Msgtype() {
		return IntegerMsgname(Msgtype);
	}
	
	/**
	 * Compares the argument against five enum values in turn and returns the matching int code.
	 * Any other value returns 1000, which no case in msginfo handles. A null argument throws from
	 * the first equals call.
	 */
	public int IntegerMsgname(Callbackinterface.MsgType Msgname) {
		
		if (Msgname.equals(Callbackinterface.MsgType.MSG_INFO_STATUS_OK)) {
			
			return MSG_INFO_STATUS_OK;	
		
		} else if (Msgname.equals(Callbackinterface.MsgType.MSG_INFO_STATUS_BAD)) {
		
			return MSG_INFO_STATUS_BAD;	
		
		} else if (Msgname.equals(Callbackinterface.MsgType.MSG_INFO_OTHER)) {
		
			return MSG_INFO_OTHER;
		
		}else if (Msgname.equals(Callbackinterface.MsgType.MSG_INFO_UNINITOK)) {
		
			return MSG_INFO_UNINIT_OK;
		
		}else if (Msgname.equals(Callbackinterface.MsgType.MSG_INFO_UNINITBAD)) {
		
			return MSG_INFO_UNINIT_FAILED;
		
		}else {
			return 1000;
		}
	}
	
	@Override
	public void msginfo(MsgType name) {
		// Stored first because get_Msgtype reads this field, not the argument.
		Msgtype = name;
		Logger.i(TAG, "msginfo_arg2：" + name);
		Logger.i(TAG, "IntegerMsgname：" + get_Msgtype());
		switch (get_Msgtype()) {
		
		case MSG_INFO_STATUS_BAD:
					Logger.d("DLNA","MSG_INFO_STATUS_BAD," + "send " + "DLNA_REFRESH_SERVICE" + " to refreshDlnaService");
					// A bad status is recorded as InitFailed (1).
					DlanState = InitFailed;
					flag_protocol_state = false;
					if(HomaPageActivity.mHandler != null){
						HomaPageActivity.mHandler.sendEmptyMessage(Config.DLNA_REFRESH_SERVICE);
					}
					// Posted after the home page has been told, so renderHandler hears of the bad
					// status later, from myHandler.
					myHandler.sendEmptyMessage(MSG_INFO_STATUS_BAD);
					break;
					
		case MSG_INFO_STATUS_OK:
					Logger.d("DLNA","MSG_INFO_STATUS_OK");
					DlanState = InitOk;
					flag_protocol_state = true;
					// Starts device discovery, then posts DLNA_FIND_FINISHED to the home page after
					// 20*1000 = 20000 ms.
					DeviceUtil.startFindDeviceList();
					if (HomaPageActivity.mHandler!=null) {
						HomaPageActivity.mHandler.sendEmptyMessageDelayed(Config.DLNA_FIND_FINISHED, 20*1000);
					}
					
					break;
					
		// Uninit results only update DlanState and leave flag_protocol_state unchanged.
		case MSG_INFO_UNINIT_OK:		
					Logger.d("DLNA", "MSG_INFO_UNINIT_OK");	
					DlanState = UnInitOk;
					break;
		case MSG_INFO_UNINIT_FAILED:		
					Logger.d("DLNA","MSG_INFO_UNINIT_FAILED");	
					DlanState = UnInitFailed;
					break;
		default:
				break;
		}
	}

	/**
	 * Render reports are ignored.
	 */
	@Override
	public void renderinfo(String actionString, String requetString,
			String resultString, String resultDescription) {
	}

}
