/*
 * The native side of the player that the page's script calls. It loads video and partner data,
 * shows, hides, pauses and plays the player, reports the play position, and passes back
 * recognition, device-id, permission, cache-clear, favourite and push results.
 */
package com.zalmevik.hiphone.webappbase.mediaplayer;

/** What the JS bridge asks of the page's native player (ContentVideoFragment). */
public interface OnVideoControlListener {
    void refreshVideoDetailData(String videoDetail, boolean isBought, int videoIndex, int playhistoryPos, boolean canPlayVip);

    /**
     * The two overloads differ only in the bought and VIP flags; what the returned int means is up
     * to the implementation.
     */
    int refreshPartnerVideoData(int videoType, String videPageInfo, int videoIndex, int playhistoryPos);

    int refreshPartnerVideoData(int videoType, String videPageInfo, int videoIndex, int playhistoryPos, boolean isBuyed, boolean canPlayVip);

    void playVideoWithType(int videoType, String videPageInfo, int videoIndex, int playhistoryPos);

    void addPartnerVideoData(int videoType, String videPageInfo);

    void refreshVipInfo(String vipInfo);

    void showVideoPlayer(int isFullScreen);

    void hideVideoPlayer();

    void pauseVideo();

    void playVideo(String url, String name, String videoUrl, int index, int playhistoryPos, boolean isPlaySelf);

    int getCurrentPlayPosition();

    void reload();

    void sendRecognizeResult(String result, int error);

    void sendTVDeviceId(String id, String functionName);

    void sendPermissionResult(int result, String functionName);

    void requestPermission(String functionName);

    void sendClearCacheResult(String functionName);

    void refreshCollectImage(String isCollected);

    void sendDlnaPushResult(int result, String functionName);
}
