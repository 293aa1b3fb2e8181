/*
 * Binds each row of a music list RecyclerView, filling and wiring the row according to the runtime
 * type of its item: album items, song beans, local song records, merged records, bare id strings,
 * play records, collection tiles, Xmly entries and media details. Fields set from outside
 * (provider string, album id, playing id, performer and an optional song sheet) are read on every
 * bind to choose the highlighted row, the caption, and what a click sends to the device through
 * CmdUtil or VariableCmdUtil. Rows lacking details are filled later by HttpClientManager,
 * QQContentUtil or an RxJava request. A bean cache and an expanded-group map persist between
 * binds, so provider, album and playing id should be set before rows are bound.
 */
package com.ms.smartsoundbox.detail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.detail.timing.ItemAdapter;
import com.ms.smartsoundbox.entity.AivbInfo;
import com.ms.smartsoundbox.entity.AivbItem;
import com.ms.smartsoundbox.entity.MediaDetail;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.entity.TileDetail;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.qq.QQContentUtil;
import com.ms.smartsoundbox.music.qq.QQDetailListsListener;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.music.qq.response.QQMergeInfo;
import com.ms.smartsoundbox.play.PlayInfo;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.play.data.Xmly;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the base recycler adapter with a single row layout; all type-specific work happens in
 * convert, while the public setters only change fields that the next bind reads.
 */
public class MusicAdapter extends BaseRecyclerAdapter {

    private String mProvider; // audio-source-provider
    /**
     * Set by every setDataList call; the one-argument override always passes false, so only the
     * two-argument form can mark a list as a collection.
     */
    private boolean isCollect;
    /**
     * A non-empty album id makes AivbItem and MusicInfo clicks send an album command instead of
     * single-song commands, and in detail groups it decides which album name is highlighted; a
     * PlayInfo click with provider 50001 or 50002 overwrites it.
     */
    private String mAlbumID;
    /**
     * Each branch of convert compares its own id field against this value to pick the highlighted
     * row, and the detail branch also passes it to every nested ItemAdapter.
     */
    private String musicID;
    /**
     * setPerformer stores "" in place of null, but PlayInfo rows overwrite this field with their
     * own singer while binding, so what later AivbItem rows show depends on which rows were bound
     * before them.
     */
    private String performer;
    /**
     * Non-null only after the four-argument setProvider; while set, a MusicInfo click sends a
     * multi-song request instead of an album or split command.
     */
    private List<MusicInfo> musicSheet;
    /**
     * Receives the adapter position of the playing row; convert calls it whenever a highlighted
     * song row is bound, so it can fire again for the same position each time that row is rebound.
     */
    private setCurrentPlayListener mCurrentListener;
    private String TAG = "MusicAdapter";
    /**
     * Screen width in pixels, read once in the constructor and used to scale the actor column.
     */
    private final int mWidth;

    /**
     * 此变量仅自用类型QQ使用
     */
    private ArrayList<String> currentShowItems = new ArrayList<>();

    /**
     * 记录展开的组
     */
    private Map<String, Boolean> mapExpand = new HashMap<>();

    /**
     * Caches beans fetched for bare-String rows, keyed by the bean's music id, so a row bound
     * again after a successful fetch is filled at once without a new request.
     */
    private Map<String, MusicInfo> mapVoice = new HashMap<>();

    /**
     * Reads the screen width only here, so a width change after construction is not picked up.
     */
    public MusicAdapter(Context context) {
        super(context);
        mWidth = getAndroiodScreenProperty(context);
    }

    @Override
    public void setDataList(List data) {
        // A plain list update always clears the collection flag.
        setDataList(false, data);
    }

    public void setDataList(boolean isCollect, List data) {
        // The flag is stored before the list is handed to the base adapter.
        this.isCollect = isCollect;
        super.setDataList(data);
    }

    public boolean isCollect() {
        return isCollect;
    }

    /**
     * Tests membership among ids collected while QQ String rows were bound; convert appends on
     * every bind, so an id may be stored more than once without changing the answer.
     */
    public boolean isShowed(String id) {
        return currentShowItems.contains(id);
    }

    /**
     * Stores the playing id and the listener for later binds. Only for the QQ provider does it
     * also search the current data at once: the type of the first element chooses the search,
     * indexOf for String ids or a scan on sSongId for localManageSongItem lists, and the first
     * match is reported. An empty list, a null first element, no match or any other element type
     * reports nothing.
     */
    public void setmCurrentId(String musicID, setCurrentPlayListener atListener) {
        this.musicID = musicID;
        mCurrentListener = atListener;
        Logger.d(TAG, " setmCurrentId: " + musicID + " provider: " + mProvider);
        if (mProvider != null && mProvider.equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())) {
            List data = getData();
            if (data == null || data.isEmpty()) {
                return;
            }
            Object first = data.get(0);
            if (first == null) {
                return;
            }
            if (first instanceof String) {
                // For data ["a","b","c"] and musicID "b", indexOf gives 1 and didSetCurrent(1) is
                // called; an absent id gives -1 and nothing is reported.
                int index = data.indexOf(musicID);
                if (index < 0) {
                    return;
                }
                atListener.didSetCurrent(index);
            } else if (first instanceof localManageSongItem) {
                for (int i = 0; i < data.size(); i++) {

                    localManageSongItem one = (localManageSongItem) data.get(i);
                    // Null entries are skipped rather than ending the search.
                    if (one == null) {
                        continue;
                    }
                    if (one.sSongId != null && one.sSongId.equals(musicID)) {
                        atListener.didSetCurrent(i);
                        return;
                    }
                }
            }
        }
    }

    public void setProvider(String provider) {
        // Switching to a plain provider also drops the song sheet, so MusicInfo clicks go back to
        // the album or split command path.
        musicSheet = null;
        mProvider = provider;
    }

    /**
     * Sets everything a MusicInfo row needs in one call; a non-null sheet switches MusicInfo
     * clicks to the multi-song request.
     */
    public void setProvider(String provider, String musicID, String album_id, List<MusicInfo> sheet) {
        mProvider = provider;
        mAlbumID = album_id;
        this.musicID = musicID;
        musicSheet = sheet;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setPerformer(String performer) {
        // Null and empty both become "", which the AivbItem branch treats as having no performer;
        // the full refresh lets rows already bound pick up the new caption.
        this.performer = ((performer == null) || performer.isEmpty()) ? "" : performer;
        notifyDataSetChanged();
    }

    public void setAlbumID(String id) {
        Logger.e(TAG, "albumId :" + id);
        mAlbumID = id;
    }

    public String getAlbumID() {
        return mAlbumID;
    }

    /**
     * Returns the width in pixels from the default display's metrics, obtained through the window
     * manager.
     */
    private int getAndroiodScreenProperty(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 获取屏幕分辨率宽度
        return width;
    }

    /**
     * Binds one row. Common views are reset first, then the first matching instanceof branch fills
     * the row. A String item goes to the QQ branch only when mProvider equals the QQ provider
     * string; otherwise it goes to the id-lookup branch further down. A null item or an unlisted
     * type keeps the reset state.
     */
    @Override
    protected void convert(Holder holder, Object obj, int pos) {
        // default show:
        setPlayOn(holder, false);
        // Holders are recycled, so text, highlight and alpha left by a previously bound item must
        // be cleared before any branch runs.
        holder.setText(R.id.music_name, "--");
        holder.setText(R.id.music_actor, "");
        holder.itemView.setAlpha(1.0f);
        ViewGroup.LayoutParams mLayout = holder.initView(R.id.music_actor).getLayoutParams();
        // The actor column takes 252/1080 of the screen width: 252 px on a 1080-pixel screen and
        // 252*720/1080 = 168 px on a 720-pixel one. Multiplying before dividing keeps the integer
        // result from truncating to zero.
        mLayout.width = (252 * mWidth) / 1080;
        holder.initView(R.id.music_actor).setLayoutParams(mLayout);
        if (obj != null) {
            if (obj instanceof AivbItem) {
                final AivbItem music = (AivbItem) obj;
                holder.setText(R.id.music_name, music.title);
                // The caption falls back in order: the adapter-wide performer, then a placeholder
                // name when an album id is set, otherwise empty text.
                if (performer != null && !performer.isEmpty()) {
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), performer));
                } else if (mAlbumID != null && !mAlbumID.isEmpty()) {
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), "未知"));
                } else {
                    holder.setText(R.id.music_actor, "");
                }
                // The numeric id is turned into a string before comparing it with musicID; a match
                // also reports this position to the listener.
                if (Long.toString(music.id).equals(musicID)) {
                    setPlayOn(holder, true);
                    if (mCurrentListener != null) {
                        mCurrentListener.didSetCurrent(pos);
                    }
                }
                else{
                    setPlayOn(holder, false);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an album id, the album command carries the row position as its
                        // index. Without one, the mProvider string selects the provider constant
                        // passed to splitMusicID and postList, and any other value is only logged.
                        if (mAlbumID != null && !mAlbumID.isEmpty()) {
                            CmdUtil.init(mContext).sendAlbumCmd(mAlbumID, Long.toString(pos), mProvider, CmdUtil.SOURCE_TYPE.getType("19006"));
                        } else {
                            if (mProvider.equals("50001")) {
                                CmdUtil.init(mContext);
                                List<CtrCmd> list = CmdUtil.splitMusicID(Long.toString(music.id), CmdUtil.SOURCE_PROVIDER.FM);
                                CmdUtil.init(mContext).postList(list, CmdUtil.SOURCE_PROVIDER.FM);
                            } else if (mProvider.equals("50002")) {
                                CmdUtil.init(mContext);
                                List<CtrCmd> list = CmdUtil.splitMusicID(Long.toString(music.id), CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
                                CmdUtil.init(mContext).postList(list, CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
                            } else {
                                Logger.e(TAG, "provider " + mProvider + "is error");
                            }
                        }

                    }
                });
                Logger.d(TAG, "聚好看: " + music.id);
            } else if (obj instanceof MusicInfo) {
                final MusicInfo music = (MusicInfo) obj;
                holder.setText(R.id.music_name, music.getMusicName());
                holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), music.getSingerName()));
                // The song id must equal musicID exactly; a match highlights the row and reports
                // its position.
                if (music.getMusicId().equals(musicID)) {
                    setPlayOn(holder, true);
                    if (mCurrentListener != null) {
                        mCurrentListener.didSetCurrent(pos);
                    }
                }
                else{
                    setPlayOn(holder, false);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a sheet, the click follows the AivbItem path using the MIGU
                        // provider constant and the song id. With a sheet, it sends this song
                        // together with the album id as a multi-song request, but only when the
                        // box version is above ver_migu_only; otherwise nothing is sent.
                        if (musicSheet == null) {
                            if (mAlbumID != null && !mAlbumID.isEmpty()) {
                                CmdUtil.init(mContext).sendAlbumCmd(mAlbumID, music.getMusicId(), CmdUtil.SOURCE_PROVIDER.MIGU, CmdUtil.SOURCE_TYPE.getType(null));
                            } else {
                                CmdUtil.init(mContext);
                                List<CtrCmd> list = CmdUtil.splitMusicID(music.getMusicId(), CmdUtil.SOURCE_PROVIDER.MIGU);
                                CmdUtil.init(mContext).postList(list, CmdUtil.SOURCE_PROVIDER.MIGU);
                            }
                        } else {
                            if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                                VariableCmdUtil.init(mContext).sendMIGUMultiSongIds(true, DataUtil.buildMIGUMusicSendDataObjs(mAlbumID, music.getMusicId()));
                            }
                        }
                    }
                });
            } else if (obj instanceof localManageSongItem) {
                final localManageSongItem music = (localManageSongItem) obj;
                holder.setText(R.id.music_name, music.sSongName);
                holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), music.sSingerName));
                // The null check on sSongId lets rows without an id simply stay unhighlighted.
                if (music.sSongId != null && music.sSongId.equals(musicID)) {
                    setPlayOn(holder, true);
                    if (mCurrentListener != null) {
                        mCurrentListener.didSetCurrent(pos);
                    }
                }
                else{
                    setPlayOn(holder, false);
                }
                // Songs that cannot be played are dimmed to half opacity; the reset at the top
                // restores full opacity for the next item bound to this holder.
                if (music.sCanPlay) {
                    holder.itemView.setAlpha(1.0f);
                } else {
                    holder.itemView.setAlpha(0.5f);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                            if (music.sCanPlay) {
                                List<String> sendlist = new ArrayList<>();
                                sendlist.add(music.sSongId);
                                VariableCmdUtil.init(mContext).sendQQMultiSongIds(sendlist, null);
                            } else {
                                ToastUtil.showToast(mContext, "抱歉，暂时无版权，无法播放");
                            }
                        }
                    }
                });
            } else if (obj instanceof QQMergeInfo) {
                final QQMergeInfo music = (QQMergeInfo) obj;
                String joinedName = music.jhkInfo.title;
                // 标题格式为 "歌名 - 歌手"
                String[] tempSongName = joinedName.split(" - ");
                if (tempSongName.length == 2) {
                    holder.setText(R.id.music_name, tempSongName[0]);
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), tempSongName[1]));
                } else {
                    holder.setText(R.id.music_name, joinedName);
                }

                // Matched by containment, not equality, because songId carries extra text around
                // the id that the click handler strips off.
                if (music.songId.contains(musicID)) {
                    setPlayOn(holder, true);
                    if (mCurrentListener != null) {
                        mCurrentListener.didSetCurrent(pos);
                    }
                }
                else{
                    setPlayOn(holder, false);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                            List<String> sendlist = new ArrayList<>();
                            // Removes the prefix and every double quote to leave the bare id; for
                            // example, music.play$"123" becomes 123.
                            String sendStr = music.songId.replace("music.play$", "").replace("\"", "");
                            sendlist.add(sendStr);
                            VariableCmdUtil.init(mContext).sendQQMultiSongIds(sendlist, null);
                        }
                    }
                });
            } else if (mProvider != null && mProvider.equals(CmdUtil.SOURCE_PROVIDER.QQ.getStringValue())
                    && obj instanceof String) {
                // QQ String rows hold only an id. The id is recorded for isShowed, and details
                // come from the GlobalMusicListManager cache; on a cache miss the row keeps its
                // placeholder and no click listener is set during this bind.
                final String songID = (String) obj;
                currentShowItems.add(songID);
                final localManageSongItem music = GlobalMusicListManager.getInstance().getCacheSongInfo(songID);
                if (music != null) {
                    holder.setText(R.id.music_name, music.sSongName);
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor),
                            music.sSingerName));
                    if (music.sSongId != null && music.sSongId.equals(musicID)) {
                        setPlayOn(holder, true);
                        if (mCurrentListener != null) {
                            mCurrentListener.didSetCurrent(pos);
                        }
                    }
                    else{
                        setPlayOn(holder, false);
                    }
                    if (music.sCanPlay) {
                        holder.itemView.setAlpha(1.0f);
                    } else {
                        holder.itemView.setAlpha(0.5f);
                    }
                    // Same click rules as the localManageSongItem branch: the version gate first,
                    // then either send the song or show the toast.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                                if (music.sCanPlay) {
                                    List<String> sendlist = new ArrayList<>();
                                    sendlist.add(music.sSongId);
                                    VariableCmdUtil.init(mContext).sendQQMultiSongIds(sendlist, null);
                                } else {
                                    ToastUtil.showToast(mContext, "抱歉，暂时无版权，无法播放");
                                }
                            }
                        }
                    });
                }
            } else if (obj instanceof String) {
                // 适用于咪咕
                final String id = (String) obj;
                // A cached bean fills the row immediately. Otherwise the bean is fetched by id,
                // and the callback fills the captured holder and stores the bean in mapVoice for
                // later binds.
                MusicInfo info = mapVoice.get(id);
                if (info != null) {
                    holder.setText(R.id.music_name, info.getMusicName());
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), info.getSingerName()));
                    if (info.getMusicId().equals(musicID)) {
                        setPlayOn(holder, true);
                        if (mCurrentListener != null) {
                            mCurrentListener.didSetCurrent(pos);
                        }
                    }
                    else {
                        setPlayOn(holder, false);
                    }
                } else {
                    try {
                        HttpClientManager.findMusicInfoByid(id, new ResultCallback<MusicinfoResult>() {
                            @Override
                            public void onStart() {
                                Logger.d(TAG, " load music migu start");
                            }

                            @Override
                            public void onSuccess(MusicinfoResult result) {
                                MusicInfo musicInfo = result.getMusicInfo();
                                // The bean is cached under the returned music id, so a later bind
                                // of the same string hits the cache only when the two ids match.
                                mapVoice.put(musicInfo.getMusicId(), musicInfo);
                                holder.setText(R.id.music_name, musicInfo.getMusicName());
                                holder.setText(R.id.music_actor,
                                        String.format(mContext.getResources().getString(R.string.music_list_actor),
                                                musicInfo.getSingerName()));
                                // This callback only recolours the row; unlike the cached path, it
                                // does not notify mCurrentListener.
                                if (musicInfo.getMusicId().equals(musicID)) {
                                    setPlayOn(holder, true);
                                }
                                else
                                {
                                    setPlayOn(holder, false);
                                }
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Logger.d(TAG, " load music migu failed: " + errorCode + "  " + errorMessage);
                            }

                            @Override
                            public void onFinish() {
                                Logger.d(TAG, " load music migu finished ");
                            }
                        });
                    } catch (Exception e) {
                        // A failure to start the lookup is shown to the user as a toast suggesting
                        // the device's network setup be redone; failures reported through onFailed
                        // are only logged.
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, "音乐信息初始化失败，请为设备重新配网");
                    }
                }

                // The click is wired whether or not details have arrived, and sends the single id
                // as a non-album multi-song request when the box version allows it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                            List<String> sendlist = new ArrayList<>();
                            sendlist.add(id);
                            Logger.d(TAG, "咪咕纯列表点击: " + sendlist.toString());
                            VariableCmdUtil.init(mContext).sendMIGUMultiSongIds(false, DataUtil.buildMIGUMusicSendDataObjs(sendlist));
                        } else {
                            Logger.d(TAG, "咪咕纯列表点击: 版本错误");
                        }
                    }
                });
            } else if (obj instanceof PlayInfo) {
                final PlayInfo info = (PlayInfo) obj;
                holder.setText(R.id.music_name, info.getMusicName());
                // Overwrites the adapter-wide performer with this row's singer, and later AivbItem
                // rows read the same field.
                performer = info.getMusicSinger();
                if (performer != null && !performer.isEmpty()) {
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), performer));
                } else if (mAlbumID != null && !mAlbumID.isEmpty()) {
                    holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), "未知"));
                } else {
                    holder.setText(R.id.music_actor, "");
                }
                // PlayInfo rows are always shown as playing, without comparing any id.
                setPlayOn(holder, true);
                // 点击后的操作
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each PlayInfo carries its own provider, so the click dispatches on that
                        // instead of mProvider. 50003 uses the version-gated multi-song request,
                        // 50001 and 50002 use the album or split command path, and 50007 sends the
                        // id as a one-element list with no version check. Any other non-empty
                        // value does nothing.
                        String id = info.getId();
                        String provider = info.getProvider();
                        if (provider != null && !provider.isEmpty()) {
                            if (provider.equals("50003")) {
                                if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() > VersionConstants.ver_migu_only) {
                                    List<String> sendlist = new ArrayList<>();
                                    sendlist.add(id);
                                    Logger.d(TAG, "咪咕纯列表点击: " + sendlist.toString());
                                    VariableCmdUtil.init(mContext).sendMIGUMultiSongIds(false, DataUtil.buildMIGUMusicSendDataObjs(sendlist));
                                } else {
                                    Logger.d(TAG, "咪咕纯列表点击: 版本错误");
                                }
                            } else if (provider.equals("50001") || provider.equals("50002")) {
                                // The record's album id replaces the adapter's mAlbumID before the
                                // check, which also changes what later rows and clicks see.
                                mAlbumID = info.getAlbumId();
                                if (mAlbumID != null && !mAlbumID.isEmpty()) {
                                    CmdUtil.init(mContext).sendAlbumCmd(mAlbumID, Long.toString(pos), mProvider, CmdUtil.SOURCE_TYPE.getType("19006"));
                                } else {
                                    if (provider.equals("50001")) {
                                        CmdUtil.init(mContext);
                                        List<CtrCmd> list = CmdUtil.splitMusicID(id, CmdUtil.SOURCE_PROVIDER.FM);
                                        CmdUtil.init(mContext).postList(list, CmdUtil.SOURCE_PROVIDER.FM);
                                    } else if (provider.equals("50002")) {
                                        CmdUtil.init(mContext);
                                        List<CtrCmd> list = CmdUtil.splitMusicID(id, CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
                                        CmdUtil.init(mContext).postList(list, CmdUtil.SOURCE_PROVIDER.JUHAOKAN);
                                    } else {
                                        Logger.e(TAG, "provider " + provider + "is error");
                                    }
                                }
                            } else if (provider.equals("50007")) {
                                List<String> sendlist = new ArrayList<>();
                                sendlist.add(info.getId());
                                VariableCmdUtil.init(mContext).sendQQMultiSongIds(sendlist, null);
                            }
                        } else {
                            Logger.d(TAG, "provider is null");
                        }
                    }
                });


            } else if (obj instanceof Tile) {    //收藏列表使用
                final Tile tile = (Tile) obj;
                // A tile needs aivbInfo and its providerId; if either is null, the row keeps the
                // reset placeholder and gets no click listener.
                if (tile == null) {
                    return;
                }
                if (tile.aivbInfo == null) {
                    return;
                }
                if (tile.aivbInfo.providerId == null) {
                    return;
                }
                // The highlight compares sourceId with musicID, but the listener is not notified
                // for tiles.
                if (tile.aivbInfo.sourceId.equals(musicID)) {
                    setPlayOn(holder, true);
                }
                else{
                    setPlayOn(holder, false);
                }
                // Names load asynchronously by provider id: 50003 through HttpClientManager and
                // 50007 through QQContentUtil, while other ids keep the placeholder. Unlike other
                // rows, the actor line here shows the bare singer name without the caption format.
                if (tile.aivbInfo.providerId.equals("50003")) {
                    try {
                        HttpClientManager.findMusicInfoByid(tile.aivbInfo.sourceId, new ResultCallback<MusicinfoResult>() {
                            @Override
                            public void onStart() {
                                Logger.d(TAG, " load music migu start");
                            }

                            @Override
                            public void onSuccess(MusicinfoResult result) {
                                MusicInfo musicInfo = result.getMusicInfo();
                                Logger.d(TAG, " load music migu success: " + musicInfo);
                                holder.setText(R.id.music_name, musicInfo.getMusicName());
                                holder.setText(R.id.music_actor, musicInfo.getSingerName());
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Logger.d(TAG, " load music migu failed: " + errorCode + "  " + errorMessage);
                            }

                            @Override
                            public void onFinish() {
                                Logger.d(TAG, " load music migu finished ");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, "音乐信息初始化失败，请为设备重新配网");
                    }
                } else if (tile.aivbInfo.providerId.equals("50007")) {
                    List<String> ids = new ArrayList<>();
                    ids.add(tile.aivbInfo.sourceId);
                    QQContentUtil.getInstance(mContext).getMultiSongDetail(ids, new QQDetailListsListener() {
                        @Override
                        public void didLoadList(List<localManageSongItem> result) {
                            Logger.d(TAG, " load music qq success: " + result);
                            // An empty or null result shows the no-rights caption. In the loop, a
                            // null entry writes that caption but scanning continues, and the entry
                            // whose sSongId equals the tile's sourceId overwrites it and ends the
                            // loop.
                            if (result == null || result.size() < 1) {
                                holder.setText(R.id.music_name, "--");
                                holder.setText(R.id.music_actor, "当前设备无播放版权");
                                return;
                            }
                            for (localManageSongItem m : result) {
                                if (m == null) {
                                    holder.setText(R.id.music_name, "--");
                                    holder.setText(R.id.music_actor, "当前设备无播放版权");
                                    continue;
                                }
                                if (m.sSongId.equals(tile.aivbInfo.sourceId)) {
                                    holder.setText(R.id.music_name, m.sSongName);
                                    holder.setText(R.id.music_actor, m.sSingerName);
                                    return;
                                }
                            }
                        }

                        @Override
                        public void didReceivedErr() {
                            Logger.d(TAG, " load music qq failed  ");
                        }
                    }, false);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click passes both ids to sendCollectMultiSongIds whatever the
                        // provider is.
                        VariableCmdUtil.init(mContext).sendCollectMultiSongIds(tile.aivbInfo.providerId, tile.aivbInfo.sourceId);
                    }
                });
            }else if(obj instanceof Xmly){
                final Xmly xmly = (Xmly) obj;
                holder.setText(R.id.music_name, xmly.title);
                // Xmly rows show only a title, so the actor line is hidden with GONE.
                holder.setVisibility(R.id.music_actor, View.GONE);
                if (xmly.id.equals(musicID)) {
                    setPlayOn(holder, true);
                }
                else{
                    setPlayOn(holder, false);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id goes in the fourth argument with the XMLY tag; the other
                        // arguments are fixed.
                        VariableCmdUtil.init(mContext).sendPassbackListSongId("XMLY", 2, "", xmly.id, "");
                    }
                });
            } else if (obj instanceof MediaDetail.Detail) {
                // Detail rows take one of two shapes in the shared layout, chosen by typeCode:
                // 19006 is an expandable group with a nested list, while 19009 and 19005 are
                // single song rows. Any other code receives only the text set just below.
                final MediaDetail.Detail detail = (MediaDetail.Detail) obj;
                if (detail == null)
                    return;
                if (detail.showInfo != null) {
                    holder.setText(R.id.music_name, detail.showInfo.title);
                    holder.setText(R.id.tv_album_name, detail.showInfo.title);
                }
                // A missing performer shows the placeholder name inside the caption format.
                if (detail.aivbInfo != null) {
                    holder.setText(R.id.music_actor, detail.aivbInfo.performer);
                    if (detail.aivbInfo.performer != null && !detail.aivbInfo.performer.isEmpty()) {
                        holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), detail.aivbInfo.performer));
                    } else {
                        holder.setText(R.id.music_actor, String.format(mContext.getResources().getString(R.string.music_list_actor), "未知"));
                    }
                }
                final String typeCode = detail.typeCode;
                Logger.d(TAG, "typecode " + typeCode);
                Logger.d(TAG, "album " + mAlbumID);
                Logger.d(TAG, "id " + detail.id);
                if ((typeCode != null) && (!typeCode.isEmpty()) && (typeCode.equals("19006"))) {
                    // The group title is highlighted when its id, compared as a string, equals the
                    // adapter's album id.
                    if ((mAlbumID != null) && (!mAlbumID.isEmpty()) && (mAlbumID.equals("" + detail.id))) {
                        holder.setTextColor(R.id.tv_album_name, mContext.getResources().getColor(R.color.text_selected));
                    } else {
                        holder.setTextColor(R.id.tv_album_name, mContext.getResources().getColor(R.color.text_gray));
                    }
                    // Expanded state is kept by id in mapExpand rather than on the recycled view,
                    // so a group reopens correctly when scrolled back into view; an absent key
                    // means collapsed.
                    if (mapExpand.get("" + detail.id) == null) {
                        holder.initView(R.id.layout_item_list).setVisibility(View.GONE);
                        holder.setImage(R.id.iv_image, R.drawable.down_arrow);
                    } else {
                        holder.initView(R.id.layout_item_list).setVisibility(View.VISIBLE);
                        holder.setImage(R.id.iv_image, R.drawable.up_arrow);
                    }

                    holder.setVisibility(R.id.ll_music, View.GONE);
                    holder.setVisibility(R.id.layout_group, View.VISIBLE);
                    holder.initView(R.id.layout_group).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click toggles based on the current visibility and keeps
                            // mapExpand in step, removing the key on collapse so the null check
                            // above reads it as closed.
                            if (holder.initView(R.id.layout_item_list).getVisibility() == View.VISIBLE) {
                                mapExpand.remove("" + detail.id);
                                holder.initView(R.id.layout_item_list).setVisibility(View.GONE);
                                holder.setImage(R.id.iv_image, R.drawable.down_arrow);
                            } else {
                                mapExpand.put("" + detail.id, true);
                                holder.initView(R.id.layout_item_list).setVisibility(View.VISIBLE);
                                holder.setImage(R.id.iv_image, R.drawable.up_arrow);
                            }
                        }
                    });
                    RecyclerView recylerView = (RecyclerView) holder.initView(R.id.recycler_item);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                    recylerView.setLayoutManager(linearLayoutManager);
                    // A new nested adapter is built on every bind and given the playing id so it
                    // can highlight the current track.
                    ItemAdapter newAdapter = new ItemAdapter(mContext);
                    newAdapter.setCurrentId(musicID);
                    holder.initView(R.id.tv_load_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The page number comes from the items already shown at 30 per page:
                            // 30 items request page 1, 60 request page 2, and 45 also request page
                            // 1 by integer division.
                            final int row = newAdapter.getItemCount() / 30;
                            // The request runs on the io scheduler and its result is applied on
                            // the main thread. A JSON parse failure becomes an empty TileResult
                            // rather than an error, so the error consumer sees only failures of
                            // the request itself.
                            Observable.create(new ObservableOnSubscribe<TileResult>() {
                                @Override
                                public void subscribe(ObservableEmitter<TileResult> emitter) throws Exception {
                                    TileResult tileResult;
                                    HashMap map = HiCloudSDKWrapper.setPublic();
                                    map.put("id", "" + detail.id);
                                    map.put("typeCode", "19006");
                                    map.put("pageNum", "" + row);
                                    map.put("pageSize", "30");
                                    String aivbInfo = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, map);
                                    Logger.d(TAG, aivbInfo);
                                    try {
                                        tileResult = new Gson().fromJson(aivbInfo, TileResult.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        tileResult = new TileResult();
                                    }
                                    emitter.onNext(tileResult);
                                    emitter.onComplete();
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<TileResult>() {
                                        @Override
                                        public void accept(TileResult tileResult) throws Exception {
                                            if (tileResult != null) {
                                                // A page is appended only for a zero result code
                                                // with a tile detail; the load-more button hides
                                                // once the nested count reaches the reported total.
                                                if ((tileResult.resultCode == 0) && (tileResult.tileDetail != null)) {
                                                    TileDetail tileDetail = tileResult.tileDetail;
                                                    AivbInfo aivbInfo = tileDetail.aivbInfo;
                                                    List<AivbItem> aivbItems = aivbInfo.albumInfo;
                                                    newAdapter.addData(aivbItems);
                                                    if (newAdapter.getItemCount() >= aivbInfo.total) {
                                                        holder.initView(R.id.tv_load_more).setVisibility(View.GONE);
                                                    } else {
                                                        holder.initView(R.id.tv_load_more).setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            Logger.e(TAG, "load more failed: " + throwable);
                                        }
                                    });
                        }
                    });
                    newAdapter.setListener(new Listener<AivbItem>() {
                        @Override
                        public void OnClickListener(View view, Holder holder, AivbItem aivbItem, int pos) {

                        }
                    });
                    recylerView.setAdapter(newAdapter);
                    // Clicks on nested rows send the group id, with the row position as the last
                    // argument.
                    newAdapter.setListener(new Listener<AivbItem>() {
                        @Override
                        public void OnClickListener(View view, Holder holder, AivbItem aivbItem, int pos) {
                            VariableCmdUtil.init(mContext).sendPassbackListSongId("JHK", 2, "19006", "" + detail.id, "" + pos);
                        }
                    });
                    // The nested list is preloaded from PlayInfoUtils when that provider and id
                    // are cached. Load more shows only when at least 30 items are present and the
                    // count differs from the total: 30 of 95 shows it, while 12 of 12 or 30 of 30
                    // hides it.
                    TileResult playList = PlayInfoUtils.getInstance().getPlayList(detail.aivbInfo.providerId, "" + detail.id);
                    if (playList != null) {
                        AivbInfo aivbInfo = playList.tileDetail.aivbInfo;
                        int totalCount = aivbInfo.total;
                        newAdapter.setDataList(aivbInfo.albumInfo);
                        newAdapter.setPerformer(aivbInfo.performer);
                        if ((newAdapter.getItemCount() >= 30) && (newAdapter.getItemCount() != totalCount)) {
                            holder.initView(R.id.tv_load_more).setVisibility(View.VISIBLE);
                        } else {
                            holder.initView(R.id.tv_load_more).setVisibility(View.GONE);
                        }
                    }
                } else if ((typeCode != null) && (!typeCode.isEmpty()) && (typeCode.equals("19009"))) {
                    // Single song row: the group views are hidden, the actor line is shown, and
                    // the row is highlighted when musicID equals the detail id as a string.
                    holder.setVisibility(R.id.ll_music, View.VISIBLE);
                    holder.initView(R.id.layout_item_list).setVisibility(View.GONE);
                    holder.setVisibility(R.id.layout_group, View.GONE);
                    holder.setVisibility(R.id.music_actor, View.VISIBLE);
                    if ((musicID != null) && (!musicID.isEmpty()) && (musicID.equals("" + detail.id))) {
                        setPlayOn(holder, true);
                    } else {
                        setPlayOn(holder, false);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VariableCmdUtil.init(mContext).sendPassbackListSongId("JHK", 2, "19009", "" + detail.id, "");
                        }
                    });
                } else if ((typeCode != null) && (!typeCode.isEmpty()) && (typeCode.equals("19005"))) {
                    // Same as the 19009 row, except the actor line is hidden and the click sends a
                    // different type code.
                    holder.initView(R.id.layout_item_list).setVisibility(View.GONE);
                    holder.setVisibility(R.id.ll_music, View.VISIBLE);
                    holder.setVisibility(R.id.layout_group, View.GONE);
                    holder.setVisibility(R.id.music_actor, View.GONE);
                    if ((musicID != null) && (!musicID.isEmpty()) && (musicID.equals("" + detail.id))) {
                        setPlayOn(holder, true);
                    } else {
                        setPlayOn(holder, false);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VariableCmdUtil.init(mContext).sendPassbackListSongId("JHK", 2, "19005", "" + detail.id, "");
                        }
                    });
                }
            }
        }
    }

    public void clean() {
        // The map is replaced rather than cleared, so every group reads as collapsed on its next
        // bind.
        mapExpand = new HashMap<>();
    }

    /**
     * The playing row gets the selected colour on both texts plus the play-on icon; every other
     * row gets grey text and no icon.
     */
    private void setPlayOn(Holder holder, boolean bPlaying) {
        if (bPlaying) {
            holder.setTextColor(R.id.music_actor, mContext.getResources().getColor(R.color.text_selected));
            holder.setTextColor(R.id.music_name, mContext.getResources().getColor(R.color.text_selected));
            holder.setVisibility(R.id.music_play_on, View.VISIBLE);
        } else {
            holder.setTextColor(R.id.music_actor, mContext.getResources().getColor(R.color.text_gray));
            holder.setTextColor(R.id.music_name, mContext.getResources().getColor(R.color.text_gray));
            holder.setVisibility(R.id.music_play_on, View.GONE);
        }
    }

    /**
     * All item types share this one row layout, which is why the detail branch switches group and
     * song views on and off inside it.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.item_music_list;
    }
}
