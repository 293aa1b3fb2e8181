/*
 * Receives connectivity-change broadcasts and passes the active network state to registered
 * callbacks. Callbacks live in a list created on first registration that refuses duplicates.
 * onReceive ignores other actions, calls netDisconnected when there is no connected active
 * network, wifiConnected for Wi-Fi and mobileConnected for mobile data, and only logs any other
 * network type.
 */
package com.ms.smartsoundbox.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;

public class NetReceiver extends BroadcastReceiver {

	private String TAG = "NetReceiver";

	private ArrayList<NetCallBack> callBack;

	public interface NetCallBack{
		public void mobileConnected();
		public void wifiConnected();
		public void netDisconnected();
	}

	/**
	 * The list is created on first add; a callback already present, by equals, is not added again.
	 */
	public void addCallBack(NetCallBack netCallBack) {
		if(callBack == null)
			callBack = new ArrayList<NetCallBack>();
		if(!callBack.contains(netCallBack)) {
			callBack.add(netCallBack);
		}
	}

	public void removeCallback(NetCallBack netCallBack) {
		if(callBack == null || callBack.size() == 0) {
			return;
		}
		callBack.remove(netCallBack);
	}

	public void removeAllCallbacks() {
		if(callBack == null || callBack.size() == 0) {
			return;
		}
		callBack.clear();
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();         

	if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
		Logger.e(TAG, "receive CONNECTIVITY_ACTION");            
    		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivityManager){
               		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			// A null active network means no connection; returning after notifying keeps the type
			// checks below from running on null.
			if (null == netInfo || !netInfo.isConnected()){
				Logger.v(TAG, "NET DISCONNECTED");
				if(callBack != null) {
					for(NetCallBack netCallBack : callBack) {
						// Null entries in the list are skipped instead of being called.
						if(netCallBack != null) {
							netCallBack.netDisconnected();
						}
					}
				}  
			return;
			}           
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI){
				Logger.v(TAG, "NetworkInfo.getType() == TYPE_WIFI");
				if(callBack != null) {
					for(NetCallBack netCallBack : callBack) {
						if(netCallBack != null) {
							netCallBack.wifiConnected();
						}
					}
				}
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				Logger.v(TAG, "NetworkInfo.getType() == TYPE_MOBILE");
				if(callBack != null) {
					for(NetCallBack netCallBack : callBack) {
						if(netCallBack != null) {
							netCallBack.mobileConnected();
						}
					}
				}
			} else{             
				// Network types other than Wi-Fi and mobile reach no callback.
				Logger.v(TAG, "NetworkInfo.getType() unknown == " + netInfo.getType());
			}
        }
       }
    }
}
