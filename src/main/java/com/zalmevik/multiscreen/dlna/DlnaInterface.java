/*
 * Static facade over the IDLNA singleton: most methods log and forward to it, returning its
 * integer code unchanged. Two static fields are shared: cbInterface, set through setCallfunc, and
 * currentDeviceID, set by monitorRenderEvent, which every push method calls first. The single
 * render listener forwards only events from currentDeviceID to cbInterface. Events reach it only
 * after registerRenderEventListener, and are logged and dropped while no callback is set, so
 * setCallfunc should come first.
 */
package com.zalmevik.multiscreen.dlna;

import android.content.Context;

import com.zalmevik.ms.Utils.Log;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceType;
import com.zalmevik.multiscreen.dlna.enums.DLNAMediaType;
import com.zalmevik.multiscreen.dlna.enums.DLNAPlayState;
import com.zalmevik.multiscreen.dlna.enums.DLNARenderEventType;
import com.zalmevik.multiscreen.dlna.impl.IDLNA;
import com.zalmevik.multiscreen.dlna.model.DLNADevice;
import com.zalmevik.multiscreen.dlna.model.DLNALocalMediaItem;
import com.zalmevik.multiscreen.dlna.model.DLNAOnlineMediaItem;

import java.util.List;

public  class DlnaInterface {

	private static final String TAG = "DlnaInterface";

	/**
	 * One receiver for the whole process; a later setCallfunc replaces the earlier one.
	 */
	private static Callbackinterface cbInterface;

	public static void setCallfunc(Callbackinterface cbI)
	{
		cbInterface=cbI;
	}

	public static Callbackinterface getCallfunc()
	{
		return cbInterface;
	}
	
	/**
	 * The device named in the latest monitorRenderEvent call; nothing here clears it, so it
	 * persists after unmonitorRenderEvent.
	 */
	private static  String currentDeviceID;

	/**
	 * Always returns 0 to IDLNA, whether or not the event was forwarded.
	 */
	private static RenderEventListener mRenderEventListener = new RenderEventListener() {

		public int onEvent(String deviceId, DLNARenderEventType type, String value)
		{
			if(cbInterface != null)
			{
				Log.d(TAG,"RenderInfo(," + deviceId + "," + type + "," + value + ")");
				// For example, with currentDeviceID "A", an event from "B" is logged but not
				// forwarded; the second callback argument is always an empty string.
				if(currentDeviceID != null && currentDeviceID.equals(deviceId))
				{
					cbInterface.renderinfo(deviceId,"",type.toString(), value);
				}
			}else
			{
				Log.i(TAG ,"please init interface for null");
			}
			return 0;
		}
	};
	
	  /**
	   * Registers the shared listener above; callers cannot supply their own.
	   */
	  public static int registerRenderEventListener(){
		  Log.i(TAG ,"registerRenderEventListener");
	    return IDLNA.getInstance().registerRenderEventListener(mRenderEventListener);
	  }
	
	 public static int unregisterRenderEventListener(){
		 Log.i(TAG ,"unregisterRenderEventListener");
	     return IDLNA.getInstance().unregisterRenderEventListener();
	 }
	 
	public static int registerDeviceListener(DeviceListener listener){
		Log.i(TAG ,"registerDeviceListener");
		return IDLNA.getInstance().registerDeviceListener(listener);
	}
	    	

	public static int unregisterDeviceListener(){
		Log.i(TAG ,"unregisterDeviceListener");
	    return IDLNA.getInstance().unregisterDeviceListener();
	}
	 
	public static int start(Context context, String name){
		Log.i(TAG ,"start");
		return IDLNA.getInstance().start(context, name);
	}
	
	public static int stop(){
		Log.i(TAG ,"stop");
		return IDLNA.getInstance().stop();
	}
	
	   /**
     * 监听设备事件,需要先监听，再开始进行相关的渲染操作
     * 
     * @param deviceId
     *            当前正在连接的设备
     * @return 操作返回值
     */
	public static int monitorRenderEvent(final String deviceId){
		Log.i(TAG ,"monitorRenderEvent");
		// Recorded before the IDLNA call and kept even if that call fails, so the event filter
		// follows whichever device was asked for last.
		currentDeviceID = deviceId;
		return IDLNA.getInstance().monitorRenderEvent(deviceId);
	}
	
	    /**
     * 取消监听设备事件
     * 
     * @param deviceId
     *            当前正在连接的设备
     * @return 操作返回值
     */
	public static int unmonitorRenderEvent(final String deviceId){
		Log.i(TAG ,"unmonitorRenderEvent");
		return IDLNA.getInstance().unmonitorRenderEvent(deviceId);
	}
	
	public static int searchDevice(String name){
		 Log.i(TAG ,"searchDevice " + name);
		 // A null, empty or "0000" name searches for all devices; any other name searches for that
		 // one.
		 if(name == null || name.equals("0000") || name.equals(""))
			 return IDLNA.getInstance().searchDevices();
		 else
			 return IDLNA.getInstance().searchDevice(name);	
	}

	public static int pushImageOrVideo(final String deviceId,final String filepath,int bDuration){
		 Log.i(TAG ,"pushImageOrVideo " + filepath);
		 // Monitoring starts before the push so events from this playback already pass the filter.
		 monitorRenderEvent(deviceId);
  		DLNALocalMediaItem mediaItem= new DLNALocalMediaItem("",filepath, DLNAMediaType.MEDIA_TYPE_VIEDO);
	    int ret=IDLNA.getInstance().pushLocalResource(deviceId, mediaItem);
	    // A nonzero bDuration seeks after the push; the seek's result is not returned, only the
	    // push's code.
	    if(bDuration!=0)
	    	IDLNA.getInstance().setRenderSeekPos(deviceId, bDuration);
		return ret;
	}
	
	public static int pushNetVideo(final String deviceId, final String videoUrl){
		Log.i(TAG ,"pushNetVideo " + videoUrl);
		monitorRenderEvent(deviceId);
		DLNAOnlineMediaItem  mediaItem = new DLNAOnlineMediaItem();
		mediaItem.setUri(videoUrl);
		return IDLNA.getInstance().pushOnlineResource(deviceId, mediaItem);
	}
	
	    /**
     * 判断所连接的设备是否支持推送歌曲列表的能力
     * 
     * @param deviceId
     *            当前正在连接的设备
     * @return 操作返回值：1 支持
     */
	public static int isSupportPushResourceList(final String deviceId){
		// The capability is queried once for the log and again for the returned value.
		Log.i(TAG ,"isSupportPushResourceList " + IDLNA.getInstance().isSupportPushResourceList(deviceId));
		return IDLNA.getInstance().isSupportPushResourceList(deviceId);
	}
	
	    /**
     * 推送歌曲列表到电视并开始播放
     * 
     * @param deviceId
     *            正在连接的设备ID
     * @param pushMusicList
     *            歌曲列表
     * @param startIndex
     *            播放歌曲的开始索引
     * @return 操作返回值: -1 设备不支持推送列表
     */
	public static  int pushOnlineResourceList(final String deviceId,final List<DLNAOnlineMediaItem> pushMusicList,int startIndex)
	{
			Log.i(TAG ,"pushOnlineResourceList " + pushMusicList);
			// Monitoring begins even when the device then turns out not to support lists.
			monitorRenderEvent(deviceId);
			// Any answer other than 1 counts as unsupported and returns -1 without pushing.
			if(IDLNA.getInstance().isSupportPushResourceList(deviceId) != 1)
			{
				Log.i(TAG ,"CurrentDevice cannot support push resource list");
				return -1;
			}
			else
			{
				int ret = IDLNA.getInstance().pushOnlineResourceList(deviceId, pushMusicList, startIndex);
				Log.i(TAG ,"pushOnlineResourceList " + ret);
				return ret;
			}
		}


	public static int sendPlayCmd(final String deviceId){
		Log.i(TAG ,"sendPlayCmd ");
		return IDLNA.getInstance().setRenderPlayStatus(deviceId, DLNAPlayState.DLNA_PLAY_STATE_PLAY);
	}
	
	public static int sendPauseCmd(final String deviceId){
		Log.i(TAG ,"sendPauseCmd ");
		return IDLNA.getInstance().setRenderPlayStatus(deviceId, DLNAPlayState.DLNA_PLAY_STATE_PAUSE);
	}

	public static int sendSetSeekCmd(final String deviceId, int bDuration){
		Log.i(TAG ,"sendSetSeekCmd ");
		return IDLNA.getInstance().setRenderSeekPos(deviceId, bDuration);
	}
	
	public static int sendGetCurPosCmd(final String deviceId){
		Log.i(TAG ,"sendGetCurPosCmd ");
		return IDLNA.getInstance().getRenderCurrentPos(deviceId);
	}
	
	public static int sendGetDurationCmd(final String deviceId){
		Log.i(TAG ,"sendGetDurationCmd ");
		return IDLNA.getInstance().getRenderCurrentDuration(deviceId);
	}

	public static int sendSetMuteCmd(final String deviceId, int nmute){
		Log.i(TAG ,"sendSetMuteCmd ");
		// Any nonzero nmute mutes; 0 unmutes.
		return IDLNA.getInstance().setRenderMuteState(deviceId, nmute != 0);
	}

	public static int sendSetVolumeCmd(final String deviceId, int svol){
		Log.i(TAG ,"sendSetVolumeCmd " + svol);
		return IDLNA.getInstance().setRenderVolume(deviceId, svol);
	}

	public static int sendGetVolumeCmd(final String deviceId){
		Log.i(TAG ,"sendGetVolumeCmd ");
		return IDLNA.getInstance().getRenderVolume(deviceId);
	}
	
	public static int sendGetIsMuteCmd(final String deviceId){
		Log.i(TAG ,"sendGetIsMuteCmd ");
		return IDLNA.getInstance().getRenderMuteState(deviceId);
	}

	public static int sendStopCmd(final String deviceId){
		Log.i(TAG ,"sendStopCmd ");
		return IDLNA.getInstance().setRenderPlayStatus(deviceId, DLNAPlayState.DLNA_PLAY_STATE_STOP);
	}
	
	public static int sendExitCmd(final String deviceId){
		Log.i(TAG ,"sendExitCmd ");
		// Sends the same STOP state as sendStopCmd.
		return IDLNA.getInstance().setRenderPlayStatus(deviceId, DLNAPlayState.DLNA_PLAY_STATE_STOP);
	}
	    
	 public static List<DLNADevice> getDeviceList(DLNADeviceType type){
		 Log.i(TAG ,"getDeviceList ");
	    return IDLNA.getInstance().getDeviceList(type);
	 }

}
