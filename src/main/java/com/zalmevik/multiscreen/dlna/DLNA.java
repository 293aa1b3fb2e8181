/*
 * Declares the operations of the DLNA stack: starting and stopping it, registering device and
 * render-event listeners, and searching for devices. It also covers pushing local or online media
 * to a renderer picked by UDN, and watching and controlling that renderer's playback, volume, mute
 * state and position. Every call except getDeviceList returns an int status; getDeviceList returns
 * the devices of one type directly.
 */
package com.zalmevik.multiscreen.dlna;

import android.content.Context;

import com.zalmevik.multiscreen.dlna.enums.DLNADeviceType;
import com.zalmevik.multiscreen.dlna.enums.DLNAPlayState;
import com.zalmevik.multiscreen.dlna.model.DLNADevice;
import com.zalmevik.multiscreen.dlna.model.DLNALocalMediaItem;
import com.zalmevik.multiscreen.dlna.model.DLNAOnlineMediaItem;

import java.util.List;

public interface DLNA {
	int start(Context context, String ip);

	int stop();

	int registerRenderEventListener(RenderEventListener listener);

	int unregisterRenderEventListener();

	int registerDeviceListener(DeviceListener listener);

	int unregisterDeviceListener();

	int searchDevice(String udn);

	int searchDevices();

	int pushLocalResource(String deviceUdn, DLNALocalMediaItem mediaItem);

	int pushOnlineResource(String deviceUdn, DLNAOnlineMediaItem mediaItem);

	int isSupportPushResourceList(String deviceUdn);

	int pushOnlineResourceList(String deviceUdn, List<DLNAOnlineMediaItem> resourceList, int position);

	int monitorRenderEvent(String deviceUdn);

	int unmonitorRenderEvent(String deviceUdn);

	int setRenderPlayStatus(String deviceUdn, DLNAPlayState playState);

	int setRenderVolume(String deviceUdn, int volume);

	int setRenderMuteState(String deviceUdn, boolean mute);

	int getRenderVolume(String deviceUdn);

	int getRenderMuteState(String deviceUdn);

	int setRenderSeekPos(String deviceUdn, int seekPos);

	int getRenderCurrentPos(String deviceUdn);

	int getRenderCurrentDuration(String deviceUdn);

	List<DLNADevice> getDeviceList(DLNADeviceType type);
}
