/*
 * Renders the "play all" header row of the collection list and, on tap, asks the soundbox to play
 * the whole collection. This row is chosen for every tile whose type code is not one of the four
 * codes handled by the album and song delegates. The click handler runs three guards in order:
 * bound soundbox, online, and TV-companion mode. It stops at the first that fails, showing a
 * dialog or toast. Only when all three pass is the play-all command posted.
 */
package com.ms.smartsoundbox.collect;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.util.List;

/**
 * 全部播放模版
 */
public class PlayAllTemplet implements ItemViewDelegate<Tile> {

    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private String TAG = "PlayAllTemplet";

    private boolean isShowAll;

    public PlayAllTemplet(Activity activity, boolean isShowAll) {
        mActivity = activity;
        this.isShowAll = isShowAll;
    }

    public PlayAllTemplet(Activity activity) {
        this(activity, true);
    }

    @Override
    public void convert(ViewHolder holder, final Tile tile, final int position, List<Tile> mDatas) {
        // The song count shown comes from tile.index, not from the size of mDatas.
        holder.setText(R.id.tv_count, "共" + tile.index + "首");
        holder.getView(R.id.iv_play_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binding check is skipped when the activity is missing or finishing, so the
                // no-soundbox dialog is only shown on a live activity.
                if (!(mActivity == null || mActivity.isFinishing())) {
                    if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                }

                if(!SmartHomeMgrJhl.getInstance(mActivity).isOnline){
                    ToastUtil.showToast(mActivity,mActivity.getResources().getString(R.string.offline));
                    return;
                }
                if(SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle){
                    ToastUtil.showToast(mActivity,mActivity.getResources().getString(R.string.tvcompanion_mode));
                    return;
                }

                CmdUtil.init(mActivity).postCmd(CtrCmd.CTR_CMD_ID.PLAY_ALL_COLLECT, 1, null);
            }
        });
    }


    @Override
    public boolean isForViewType(Tile tile, int position) {
        // This is the complement of ImageTemplet (19009, 19005, 19006) and SongTemplet (19010), so
        // each non-null type code matches exactly one of the three delegates.
        switch (tile.typeCode) {
            case "19010":
            case "19009":
            case "19005":
            case "19006":
                return false;
            default:
                return true;
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_collect_template_play_all;
    }
}
