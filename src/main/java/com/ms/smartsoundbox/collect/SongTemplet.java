package com.ms.smartsoundbox.collect;

import android.content.Context;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.qq.QQContentUtil;
import com.ms.smartsoundbox.music.qq.QQDetailListsListener;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.play.MiguContentUtil;
import com.ms.smartsoundbox.play.MiguDetailListener;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.MusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 歌曲模板
 */
public class SongTemplet implements ItemViewDelegate<Tile> {

    private Context mContext;
    private String TAG = "ImageTemplet";
    // Tile each holder is currently bound to, so late lookups for an earlier tile are dropped.
    private final Map<ViewHolder, Tile> mBound = new WeakHashMap<>();

    public SongTemplet(Context c) {
        mContext = c;
    }

    /**
     * Compares by reference, so a different Tile object with the same content counts as a new
     * binding.
     */
    private boolean isBound(ViewHolder holder, Tile data) {
        return mBound.get(holder) == data;
    }

    @Override
    public void convert(final ViewHolder holder, final Tile data, int position, List<Tile> list) {
        // The binding is recorded before any request starts so that this bind's callbacks see it;
        // clearing the text stops the previous tile's song from lingering while the lookup runs.
        mBound.put(holder, data);
        holder.setText(R.id.tv_song, "");
        holder.setText(R.id.tv_singer, "");
        // aivbInfo and its providerId must be non-null, since both are dereferenced here for every
        // tile.
        switch (data.aivbInfo.providerId) {
            case "50003":
                // Provider 50003 is only resolved on soundboxes below ver_qq_kukong, and 50007
                // only at or above it. On the other side the row text stays blank.
                if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {
                    return;
                }
                MiguContentUtil.getInstance().getMusic(data.aivbInfo.sourceId, new MiguDetailListener() {
                    @Override
                    public void onSuccess(MusicInfo musicInfo) {
                        if (!isBound(holder, data)) {
                            return;
                        }
                        holder.setText(R.id.tv_song, musicInfo.getMusicName());
                        holder.setText(R.id.tv_singer, musicInfo.getSingerName());
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // The 999001 toast is shown even when the row has since been rebound,
                        // because the binding check comes after it.
                        if (code != null && !code.isEmpty()) {
                            if (code.equals("999001")) {
                                ToastUtil.showToast(mContext, "音乐信息初始化失败，请为设备重新配网");
                            }
                        }
                        if (!isBound(holder, data)) {
                            return;
                        }
                        holder.setText(R.id.tv_song, "--");
                        holder.setText(R.id.tv_singer, "当前设备无播放版权");
                    }
                });
                break;
            /**
             * qq
             */
            case "50007":
                if (SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion() < VersionConstants.ver_qq_kukong) {
                    return;
                }
                // The multi-song API is called with a one-element list holding this tile's
                // sourceId.
                List<String> songIds = new ArrayList<>();
                songIds.add(data.aivbInfo.sourceId);

                QQContentUtil.getInstance(mContext).getMultiSongDetail(songIds, new QQDetailListsListener() {
                    @Override
                    public void didLoadList(List<localManageSongItem> mSongList) {
                        Logger.d(TAG, " load music qq success: " + mSongList);
                        if (!isBound(holder, data)) {
                            return;
                        }

                        // A null or empty result gets the same placeholder text as a Migu failure.
                        if (mSongList == null || mSongList.size() < 1) {
                            holder.setText(R.id.tv_song, "--");
                            holder.setText(R.id.tv_singer, "当前设备无播放版权");
                            return;
                        }
                        // Scans for the entry whose sSongId equals sourceId. A null entry writes
                        // the placeholder, but scanning continues, so a later match still
                        // overwrites it. If nothing matches and there are no null entries, both
                        // fields stay blank.
                        for (localManageSongItem item : mSongList) {
                            if (item == null) {
                                holder.setText(R.id.tv_song, "--");
                                holder.setText(R.id.tv_singer, "当前设备无播放版权");
                                continue;
                            }
                            if (item.sSongId.equals(data.aivbInfo.sourceId)) {
                                holder.setText(R.id.tv_song, item.sSongName);
                                holder.setText(R.id.tv_singer, item.sSingerName);
                                return;
                            }
                        }
                    }

                    @Override
                    public void didReceivedErr() {
                        // On error the row keeps the blank text set at bind time.
                        Logger.d(TAG, " load music qq failed  ");
                    }
                }, false);
                break;
            // Tiles from other providers need no lookup; showInfo must be non-null for them.
            default:
                holder.setText(R.id.tv_song, data.showInfo.title);
                holder.setText(R.id.tv_singer, data.aivbInfo.performer);
                break;
        }
    }

    @Override
    public boolean isForViewType(Tile tile, int position) {
        String typeCode = tile.typeCode;
        // Only 19010 returns true. 19005, 19006 and 19009 break out and fall through to false like
        // any unknown code, and a null typeCode throws.
        switch (typeCode) {
            case "19005":
                break;
            case "19006":
                break;
            case "19009":
                break;
            case "19010":
                return true;
        }
        return false;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_collect_template_song;
    }
}
