/*
 * Builds control commands for a sound box and sends them through SmartHomeMgrJhl. An id of up to
 * 16 characters is mapped through KeyValueTable into a digit string. That string is cut from the
 * right into four parts of at most eight characters, and each part becomes one CtrCmd whose
 * command id depends on the provider; convert_2to1 rebuilds an id from four such values. Every
 * send method first checks the shared SmartHomeMgrJhl instance for online state and TV companion
 * mode, and shows a toast and stops if either blocks sending. Sends run on an RxJava io thread,
 * and results come back on the Android main thread as toasts or through CallBack.
 */
package com.ms.smartsoundbox.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.CtrCmd.CTR_CMD_ID;
import com.ms.smartsoundbox.cloud.data.KeyValueTable;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.bean.SearchInfo;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.MusicInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 控制指令的辅助类
 *
 */
public class CmdUtil {
    private static final String TAG = "CmdUtil";

    /**
     * The single shared instance, created by init on its first call.
     */
    private static CmdUtil util;
    /**
     * Used for every SmartHomeMgrJhl lookup, resource string and toast; only the String-provider
     * sendAlbumCmd checks whether it is an Activity.
     */
    protected Context mContext;

    protected CmdUtil(Context context){
        this.mContext = context;
    }
    /**
     * 初始化
     */
    public static CmdUtil init(Context context){
        // Lazy creation means later calls return the first instance and ignore their own context
        // argument, so the stored context is always the one passed first.
        if(util == null){
            util = new CmdUtil(context);
        }
        return util;
    }

    /**
     * 将数字号分成4段
     * @param id
     */
    public static String[] getIdsStr(String id){
        String to2 = convert_1to2(id);
        Logger.i("CmdUtil"," to2: "+to2);
        // The length is read before the empty check; when convert_1to2 returns an empty string (id
        // over 16 characters or a conversion error), all four parts come back as "0".
        int length = to2.length();
        // Parts the digit string is too short to fill stay "0", so even a short id yields four
        // values that Integer.parseInt accepts.
        String[]idsStr={"0","0","0","0"};
        if(to2 == null||TextUtils.isEmpty(to2)){
            return idsStr;
        }
        // Cuts from the right end, eight characters at a time, filling idsStr[3] down to
        // idsStr[0]; the first part that needs eight or fewer characters takes the rest and ends
        // the loop. Example with 20 characters: idsStr[3] gets characters 12 to 19, idsStr[2] gets
        // 4 to 11, idsStr[1] gets 0 to 3, and idsStr[0] stays "0". Together the four parts hold at
        // most 32 characters.
        for(int i =3;i>=0;i--){
            if(length - 8<=0){
                idsStr[i] = to2.substring(0,length);
                break;
            }else{
                idsStr[i] = to2.substring(length - 8,length);
                to2 = to2.substring(0,length - 8);
                length = to2.length();
            }
        }
        Logger.i("CmdUtil",idsStr[0]+"- " +
                idsStr[1]+"- " +
                idsStr[2]+"- " +
                idsStr[3]+"");
        return idsStr;
    }

    /**
     * Maps each character of id through KeyValueTable.getValue and joins the results. An id longer
     * than 16 characters, measured before trimming, throws inside the try and comes back as an
     * empty string.
     */
    private static String convert_1to2(String id){
        String to = "";
        try {
            if(id.length()>16) throw new Exception(" id out 16");
            // Splitting on the empty pattern breaks the trimmed id into single-character strings,
            // which serve as the KeyValueTable keys.
            String[] ids = id.trim().split("");
            if(ids != null){
                for (int i=0;i<ids.length;i++) {
                    to += KeyValueTable.getInstance().getValue(ids[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return to;
    }

    /**
     * Returns null for an id over 16 characters; otherwise returns exactly four commands carrying
     * the id's parts in order.
     */
    public static List<CtrCmd> splitMusicID(String musicID,SOURCE_PROVIDER source) {
        int length = musicID.length();
        if(length > 16){
            Logger.e(TAG, " musicId length oversize!");
            return null;
        }

        Logger.e(TAG,"musicId:"+musicID+" length:"+length+" source: "+source);
        String[] id = getIdsStr(musicID);
        List<CtrCmd> list = new ArrayList<CtrCmd>();
        // Only JUHAOKAN, MIGU and FM have their own command ids; QQ, UNKNOWN and a null source all
        // fall into the final branch and get the JUHAOKAN music commands.
        if (source == SOURCE_PROVIDER.JUHAOKAN) {
            // id[0] is the most significant part, and command numbers 1 to 4 keep that order. Each
            // part has at most eight characters, so a part made of decimal digits is at most
            // 99,999,999 and fits in an int.
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC4, Integer.parseInt(id[3])));

        }else if(source == SOURCE_PROVIDER.MIGU){
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_MUSIC1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_MUSIC2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_MUSIC3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_MUSIC4, Integer.parseInt(id[3])));
        }else if(source == SOURCE_PROVIDER.FM){
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_RADIO1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_RADIO2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_RADIO3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_RADIO4, Integer.parseInt(id[3])));
        }else{
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_MUSIC4, Integer.parseInt(id[3])));
        }

        return list;
    }


    /**
     * Same splitting and null-on-oversize rule as splitMusicID, but with album command ids; for FM
     * the parts go out as the audiobook commands rather than the radio ones.
     */
    public static List<CtrCmd> splitAlbumID(String albumID,SOURCE_PROVIDER source) {
        int length = albumID.length();
        if(length > 16){
            Logger.e(TAG, "album id length oversize!");
            return null;
        }
        Logger.e(TAG,"album id:"+albumID+" length: "+length);
        String[] id = getIdsStr(albumID);
        List<CtrCmd> list = new ArrayList<CtrCmd>();
        if (source == SOURCE_PROVIDER.JUHAOKAN) {
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM4, Integer.parseInt(id[3])));
        }else if(source == SOURCE_PROVIDER.MIGU){
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM4, Integer.parseInt(id[3])));
        }else if(source == SOURCE_PROVIDER.FM){
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS4, Integer.parseInt(id[3])));
        }else{
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM4, Integer.parseInt(id[3])));
        }

        return list;
    }


    /**
     * The album id is checked before the music id, so when both are oversize only the album error
     * is logged. On success it returns eight commands: the four album parts first, then the four
     * parts of the single track.
     */
    public static  List<CtrCmd> splitAlbumAndOneID(String albumID,String musicID,SOURCE_PROVIDER source) {
        int length = albumID.length();
        if(length > 16){
            Logger.e(TAG, "album id length oversize!");
            return null;
        }
        int lengthMusic = musicID.length();
        if(lengthMusic > 16){
            Logger.e(TAG, "music id length oversize!");
            return null;
        }
        Logger.e(TAG,"album id:"+albumID+" length: "+length+" music id:"+musicID+" length:  "+lengthMusic);


        String[] id = getIdsStr(albumID);
        String[] musicIdList =  getIdsStr(musicID);
        List<CtrCmd> list = new ArrayList<CtrCmd>();
        if (source == SOURCE_PROVIDER.JUHAOKAN) {
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM4, Integer.parseInt(id[3])));

            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE1, Integer.parseInt(musicIdList[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE2, Integer.parseInt(musicIdList[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE3, Integer.parseInt(musicIdList[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE4, Integer.parseInt(musicIdList[3])));
        }else if(source == SOURCE_PROVIDER.MIGU){
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM4, Integer.parseInt(id[3])));

            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM_ONE1, Integer.parseInt(musicIdList[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM_ONE2, Integer.parseInt(musicIdList[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM_ONE3, Integer.parseInt(musicIdList[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_MIGU_ALBUM_ONE4, Integer.parseInt(musicIdList[3])));
        }else if(source == SOURCE_PROVIDER.FM){
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS4, Integer.parseInt(id[3])));

            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS_ONE1, Integer.parseInt(musicIdList[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS_ONE2, Integer.parseInt(musicIdList[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS_ONE3, Integer.parseInt(musicIdList[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_FM_AUDIOBOOKS_ONE4, Integer.parseInt(musicIdList[3])));
        }else{


            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM1, Integer.parseInt(id[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM2, Integer.parseInt(id[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM3, Integer.parseInt(id[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM4, Integer.parseInt(id[3])));

            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE1, Integer.parseInt(musicIdList[0])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE2, Integer.parseInt(musicIdList[1])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE3, Integer.parseInt(musicIdList[2])));
            list.add(new CtrCmd(CTR_CMD_ID.PUSH_JUHAOKAN_ALBUM_ONE4, Integer.parseInt(musicIdList[3])));
        }
        return list;
    }

    /**
     * Receives the send result from postCmds and both postCmd overloads on the main thread.
     */
    public interface CallBack{
        void run(boolean result);
    }

    /**
     * 将字符重复nTimes次
     * @param character
     * @param nTimes
     * @return
     */
    public static String repeatChar(Character character, int nTimes){

        // The buffer starts with one copy and the loop adds nTimes - 1 more. So 'a' with 3 gives
        // "aaa", and an nTimes of 0 or less still gives one copy.
        StringBuffer buffer = new StringBuffer(character.toString());
        for(int i = 0 ; i < nTimes - 1 ; i++)
        {
            buffer.append(character);
        }
        return buffer.toString();
    }

    /**
     * Decodes four command values back into an id. Each value goes through the String overload,
     * the pieces are joined in order, and leading '0' characters are then removed.
     */
    public static String convert_2to1(int id1,int id2,int id3,int id4){
        String ret = convert_2to1(""+id1) +
                convert_2to1(""+id2) +
                convert_2to1(""+id3) +
                convert_2to1(""+id4);
        while (true) {
            // Removes one leading '0' per pass, so "007" becomes "7"; the emptiness check ends the
            // loop when every character was a '0', giving an empty string.
            if (ret!=null&&!ret.isEmpty()&&ret.substring(0,1).equals("0")) {
                ret = ret.substring(1,ret.length());
            }else{
                break;
            }
        }
        return ret;
    }

    public static String convert_2to1(String id){
        String to = "";
        try {
            // Null or empty input gives an empty string without reaching the table lookups.
            if(id == null||id.isEmpty()){
                return "";
            }
            if(id.length()>64) throw new Exception("id out 64");
            // Integer.parseInt on the sending side drops the leading zeros of a part such as
            // "00000012". Values shorter than eight characters are therefore padded back to eight
            // digits, so "12" becomes "00000012". A non-numeric value throws here, and the method
            // returns an empty string.
            if(id.length()<8){
                id = String.format("%08d", Integer.parseInt(id));
            }
            // Reads the digits two characters at a time and maps each pair back with
            // getKeyByValue. With an odd length the last character is left out; for example, nine
            // digits give four pairs. An exception partway through returns whatever was joined so
            // far.
            int lenth = id.length()/2;
            for (int i=0;i<lenth;i++) {
                String numId = id.substring(i*2,(i*2)+2);
                String keyId = KeyValueTable.getInstance().getKeyByValue(numId);
                to += keyId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return to;
    }

    /**
     * Sends an album, a single track or both when the provider is given as a code string. It picks
     * between the split-command path and VariableCmdUtil from the provider and the sound box
     * version.
     */
    public void sendAlbumCmd(String albumId, String musicId, String provider, SOURCE_TYPE sourceType) {
        Logger.d(TAG, "sendAlbumCmd: \n" +
                " albumId >> "+albumId+" musicId >> "+musicId+ " provider >> "+provider);
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            // The toast is posted through runOnUiThread only when the context is an Activity; with
            // any other context the method returns without a message.
            if(mContext instanceof Activity){
                ((Activity) mContext).runOnUiThread(() -> ToastUtil.showToast(mContext,
                        mContext.getResources().getString(R.string.offline)));
            }
            return;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            if(mContext instanceof Activity){
                ((Activity) mContext).runOnUiThread(() ->
                        ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode)));
            }
            return;
        }
        // The play is logged before any command is sent, so it is recorded even if the send later
        // fails. sourceType.toString() yields the constant's name, not its code, because
        // SOURCE_TYPE does not override toString.
        LogReportManager.getInstance().postPlay(musicId, sourceType.toString());

        // The split-command path is taken when the string equals FM's "50001" or MIGU's "50003",
        // or when the sound box version is at or below ver_migu_only. Otherwise the ids go to
        // VariableCmdUtil as they are.
        if(provider.equals(CmdUtil.SOURCE_PROVIDER.FM.getStringValue())
                || provider.equals(CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue())
                || SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() <= VersionConstants.ver_migu_only){
            List<CtrCmd> cmds;
            // JUHAOKAN stays the provider when the string matches none of the three TypeCode
            // constants.
            CmdUtil.SOURCE_PROVIDER sourceProvider = CmdUtil.SOURCE_PROVIDER.JUHAOKAN;
            if(TypeCode.PROVIDER_FM.equals(provider)){
                sourceProvider = CmdUtil.SOURCE_PROVIDER.FM;
            }else if(TypeCode.PROVIDER_JHK.equals(provider)){
                sourceProvider = CmdUtil.SOURCE_PROVIDER.JUHAOKAN;
            }else if(TypeCode.PROVIDER_MIGI.equals(provider)){
                sourceProvider = CmdUtil.SOURCE_PROVIDER.MIGU;
            }

            // With both ids, the album commands plus the single-track commands are sent. With only
            // a music id, the track commands are sent. Without a music id, the album id is split
            // on its own.
            if(musicId != null &&!TextUtils.isEmpty(musicId)){
                if(albumId != null &&!TextUtils.isEmpty(albumId)){
                    cmds = splitAlbumAndOneID(albumId,musicId,sourceProvider);
                }else{
                    cmds = splitMusicID(musicId,sourceProvider);
                }
            }else{
                cmds = splitAlbumID(albumId,sourceProvider);
            }

            // postList repeats the online and companion checks and sends asynchronously, so this
            // method returns before the sound box answers.
            postList(cmds,sourceProvider);
        }else{
            // 新接口
            VariableCmdUtil.init(mContext)
                    .sendJHKAlbumAndSongId(albumId, musicId, provider, null);
        }
    }


    /**
     * Same routing as the String overload, with the enum passed straight to the split methods and
     * no TypeCode mapping. Its offline and companion toasts are shown on the calling thread
     * instead of through runOnUiThread.
     */
    public void sendAlbumCmd(String albumId, String musicId, CmdUtil.SOURCE_PROVIDER provider,SOURCE_TYPE sourceType) {
        Logger.d(TAG, "sendAlbumCmd: \n" +
                " albumId >> "+albumId+" musicId >> "+musicId+ " provider >> "+provider);
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return;
        }

        LogReportManager.getInstance().postPlay(musicId, sourceType.toString());
        // The FM and MIGU providers take the split-command path. Any provider takes it when
        // the sound box version is at or below ver_migu_only.
        if(provider == CmdUtil.SOURCE_PROVIDER.MIGU
                || provider == CmdUtil.SOURCE_PROVIDER.FM
                || SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() <= VersionConstants.ver_migu_only){
            List<CtrCmd> cmds;

            if(musicId != null &&!TextUtils.isEmpty(musicId)){
                if(albumId != null &&!TextUtils.isEmpty(albumId)){
                    cmds = splitAlbumAndOneID(albumId,musicId,provider);
                }else{
                    cmds = splitMusicID(musicId,provider);
                }
            }else{
                cmds = splitAlbumID(albumId,provider);
            }

            postList(cmds,provider);
        }else{
            // 新接口
            VariableCmdUtil.init(mContext)
                    .sendJHKAlbumAndSongId(albumId, musicId, provider.getStringValue(), null);
        }
    }

    /**
     * 发送控制命令
     */
    public void sendCmd(Tile tile) {
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return;
        }
        // The tile carries its own prepared commands. The provider comes from tile.getProvider
        // with the aivbInfo provider id, or an empty string when aivbInfo is null. Unlike
        // sendAlbumCmd, the play is logged after the send has been started.
        postList(tile.getCtrlCmd(),tile.getProvider(tile.aivbInfo != null ? tile.aivbInfo.providerId : "", tile.typeCode));
        LogReportManager.getInstance().postPlay(tile.aivbInfo != null ? tile.aivbInfo.sourceId : "", tile.getSourceType(tile.typeCode).toString());
    }

    /**
     * 发送控制命令
     */
    public void sendCmd(MusicInfo music) {
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return;
        }
        // A MusicInfo is always treated as MIGU music: its id is split into the four MIGU music
        // commands.
        postList(splitMusicID(music.getMusicId(),SOURCE_PROVIDER.MIGU),SOURCE_PROVIDER.MIGU);
        LogReportManager.getInstance().postPlay(music.getMusicId(), SOURCE_TYPE.音乐.toString());
    }

    /**
     * 发送控制命令
     */
    public void sendCmd(SearchInfo search) {
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return;
        }
        // The search result supplies ready-made commands, and they are always sent as MIGU.
        postList(search.getCtrlCmd(),SOURCE_PROVIDER.MIGU);
        LogReportManager.getInstance().postPlay(search.getId(), SOURCE_TYPE.音乐.toString());
    }



    /**
     * Repeats the online and TV companion checks so that direct callers are blocked too. It then
     * sends the list off the main thread and reports the outcome only as a toast, returning before
     * the send completes.
     */
    public void postList(List<CtrCmd> list,SOURCE_PROVIDER provider){
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return;
        }
        // The blocking send runs on an io thread, and the result is observed on the main thread,
        // so the toasts and the error-code read happen there.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean ret = SmartHomeMgrJhl.getInstance(mContext).sendLogicCTLCmdsToSoundBox(list);
                emitter.onNext(ret);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        if(bool) {
                            ToastUtil.showToast(mContext, R.string.sendsuccess);
                        } else {
                            // The failure reason is read from SmartHomeMgrJhl after the send has
                            // returned. Code 1004 shows a message that the sound box was unbound
                            // and must be configured again, 1005 shows the offline text, and any
                            // other code shows the generic failure text.
                            int mErrorCode = SmartHomeMgrJhl.getInstance(mContext).mErrorCode;
                            if (mErrorCode == 1004) {
                                ToastUtil.showToast(mContext, "音箱已被解除绑定，请重新配置音箱");
                            } else if(mErrorCode == 1005){
                                ToastUtil.showToast(mContext, R.string.offline);
                            } else {
                                ToastUtil.showToast(mContext, R.string.sendfailed);
                            }
                        }
                    }
                });
    }

    //异步提交数据类型指令
    public boolean postCmds(List<CtrCmd> list,CallBack callBack) {
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            // Returns false only in the two blocking cases, after showing a toast.
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return false;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return false;
        }
        // Same io-to-main-thread flow as postList, but the result goes to callBack instead of a
        // toast; nothing runs when callBack is null.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                        boolean ret = SmartHomeMgrJhl.getInstance(mContext).sendLogicCTLCmdsToSoundBox(list);
                        emitter.onNext(ret);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        if(callBack != null && bool != null){
                            callBack.run(bool);
                        }
                    }
                });
        // True only means the send was scheduled; success or failure reaches callBack later.
        return true;
    }

    //异步提交单个指令
    public boolean postCmd(CtrCmd cmd,CallBack callBack) {
        // The command is wrapped in a one-element list, and the method then follows the same rules
        // as postCmds.
        List<CtrCmd> list = new ArrayList<>();
        list.add(cmd);
        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return false;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return false;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                boolean ret = SmartHomeMgrJhl.getInstance(mContext).sendLogicCTLCmdsToSoundBox(list);
                emitter.onNext(ret);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        if(callBack != null && bool != null){
                            callBack.run(bool);
                        }
                    }
                });
        return true;
    }

    //异步提交单个指令
    public boolean postCmd(CtrCmd.CTR_CMD_ID cmdId,int parma,CallBack callBack) {

        // 判断一下设备是否在线
        if(!SmartHomeMgrJhl.getInstance(mContext).isOnline
        ){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.offline));
            return false;
        }

        if(SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle){
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.tvcompanion_mode));
            return false;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                // The CtrCmd is built on the io thread and sent with the single-command call
                // sendLogicCTLCmdToSoundBox. The return value and callback follow postCmds.
                CtrCmd ctrCmd = new CtrCmd(cmdId,parma);
                boolean ret = SmartHomeMgrJhl.getInstance(mContext).sendLogicCTLCmdToSoundBox(ctrCmd);
                emitter.onNext(ret);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        if(callBack != null && bool != null){
                            callBack.run(bool);
                        }
                    }
                });
        return true;
    }

    /**
     * 提供商
     **/
    public enum SOURCE_PROVIDER {
        /**
         * Provider codes. getStringValue gives the decimal string of the code (MIGU gives
         * "50003"), which the String-provider sendAlbumCmd compares against.
         */
        FM(50001),
        JUHAOKAN(50002),
        MIGU(50003),
        QQ(50007),
        UNKNOWN(-1);
        private final int type;

        SOURCE_PROVIDER(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }

        public String getStringValue() {
            return Integer.toString(type);
        }
    }

    /**
     * Content types with their code strings. getType maps a code back to its constant; null, empty
     * or unmatched codes all give 其它, whose own code is the empty string.
     */
    public enum SOURCE_TYPE {
        其它(""),
        技能("19002"),
        音乐("19003"),
        音乐专辑("19004"),
        电台("19005"),
        有声读物("19006"),
        功能二级页("19007"),
        音乐专辑单集("19008"),
        有声读物单集("19009"),
        专题("8001");

        private final String type;

        public static SOURCE_TYPE getType(String code) {
            if (code == null || "".equals(code)) {
                return 其它;
            }
            // Each case string matches one constant's code, so getType(code) returns the constant
            // built with that code, for example "19004" gives 音乐专辑.
            switch (code) {
                case "19002":
                    return 技能;
                case "19003":
                    return 音乐;
                case "19004":
                    return 音乐专辑;
                case "19005":
                    return 电台;
                case "19006":
                    return 有声读物;
                case "19007":
                    return 功能二级页;
                case "19008":
                    return 音乐专辑单集;
                case "19009":
                    return 有声读物单集;
                case "8001":
                    return 专题;
                default:
                    return 其它;
            }
        }

        SOURCE_TYPE(String type) {
            this.type = type;
        }
    }

}
