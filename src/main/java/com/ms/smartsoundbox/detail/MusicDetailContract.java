/*
 * Defines both sides of the music detail screen. The View side holds the callbacks a presenter
 * uses to show play time, lists, volume, status, timers and favorites. The Presenter side holds
 * the operations the screen calls to load play lists for each source, send control commands, sync
 * the box and manage favorites. The nested View extends BaseView typed on this Presenter, which
 * ties the two together.
 */
package com.ms.smartsoundbox.detail;

import android.content.Context;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.TileDetail;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.rich.czlylibary.bean.MusicInfo;

import java.util.List;

public class MusicDetailContract {

    /**
     * Each show or set method pushes one piece of playback or list state to the screen; getContext
     * supplies the Context the presenter needs.
     */
    public interface View extends BaseView<Presenter> {
        void showPlayTime(int t);

        void showSumTime(int t);

        void showPlayDetail_qq_with_chache(localManageSongItem item);

        /**
         * The sheet ID is passed with the list so the sheet can refer back to its album.
         */
        void showMusicSheet(String sheetId, List<MusicInfo> list, MusicInfo mMusicInfo, String currentPlayId);

        void showPlayList_migu(List<MusicInfo> list, String albumID);

        void showPlayList_qq_withcache(List<localManageSongItem> list);

        void showVolume(final int value);

        void showPlayStatus(final boolean status);

        void showPlayModel(final int mode);

        void showPlayList_jhk(TileDetail detail, String albumID);

        void showError(String msg);

        void parseStatus(final DevStatusMsg msg ,final boolean cache);

        void showListVoice(List<String> list, String currentId, MusicInfo currentProgram);

        void setPlayDataList(List list);

        void setPlayDataCount(int count);

        Context getContext();

        void setProviderID(String provider);

        void setProgressbarEnable(final Boolean isable);

        void showTimerPlay(long time);

        void uploadTimerPlayDefail();

        void changePlayModeResult(int playMode, boolean success);

        void showCollectStatus(boolean isCollect);

        void showCollectList(List<Column> columns);
    }


    /**
     * Separate loaders for the jhk, migu and QQ lists, plus device control, timer and favorites
     * operations.
     */
    public interface Presenter extends BasePresenter {

        /**
         * Loads an album's play list for the given type code and source.
         */
        void loadPlayList_jhk(final String albumID, String typeCode, CmdUtil.SOURCE_PROVIDER currentSource);

        void loadPlayList_migu(String albumID);

        void loadPlayList_migu_gedan_and_voice(DataUtil.MIGUMusicPushObj info);

        void loadPlayList_QQ(List<String> list);

        /**
         * Sends one control command with an int argument; DialogMusicList calls it with
         * SET_PLAYMODE and the mapped mode value.
         */
        boolean postCmd(Context context, CtrCmd.CTR_CMD_ID cmd, int value);

        void loadPlayList_fix();

        void syncPlayList(Context context, CmdUtil.SOURCE_PROVIDER currentSource);

        void cleanPlayInfo();

        void syncBoxStatus(Context context);

        void loadTimerPlay();

        void uploadTimerPlay(long mTimerPlayTime);

        /**
         * Needs the program ID, provider and content type together.
         */
        void loadCollectStatus(String programId, String provider, String contentType);

        void loadCollect();

        boolean uploadCollect();

        boolean deleteCollect();
    }
}
