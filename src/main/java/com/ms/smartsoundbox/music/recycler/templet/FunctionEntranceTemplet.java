/*
 * Sets up a horizontal RecyclerView of function tiles from one Column and sends each tile click to
 * its screen. The constructor copies the column's tiles, id and title, stores the nav and side-bar
 * context, then calls initView. initView installs a MyLinearLayoutManager and a FunctionAdapter
 * over the same tile list. It then registers a click handler that reports the click through
 * LogReportManager. The handler then starts an activity chosen by the tile's subTypeCode. The
 * clock entry also checks the speaker version from SmartHomeMgrJhl.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.baby.BabyActivity;
import com.ms.smartsoundbox.clock.version_original.ClockActivity;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.collect.CollectActivity;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.fmxos.FmxosMainActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.tvcompanion.TvCompanionActivity;
import com.ms.smartsoundbox.utils.LogReportManager;

import java.util.List;

public class FunctionEntranceTemplet {
    private String TAG = "FunctionEntranceTemplet";
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Same list object passed to FunctionAdapter, so the position from the adapter indexes
     * straight into it.
     */
    private List<Tile> mTiles;
    private final long mNavID;
    private final String mNavName;
    private long mSideID;
    private String mSideName;
    private int mColumnID;
    private String mColumnName;

    /**
     * data must be non-null; its tiles, id and title are read here. Building the object wires the
     * RecyclerView at once through initView.
     */
    public FunctionEntranceTemplet(Context context, RecyclerView rv, Column data, long navID, String navName, long sideID, String sideName) {
        this.mContext = context;
        this.mRecyclerView = rv;
        this.mTiles = data.tiles;
        this.mNavID = navID;
        this.mNavName = navName;
        this.mSideID = sideID;
        this.mSideName = sideName;
        this.mColumnID = data.id;
        this.mColumnName = data.title;
        initView();
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        FunctionAdapter mAdapter = new FunctionAdapter(mContext, mTiles);
        mRecyclerView.setAdapter(mAdapter);
        // The listener is set after setAdapter; it still reaches holders bound afterwards, since
        // FunctionAdapter reads mListener on each bind.
        mAdapter.setOnItemClickListener(new FunctionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Tile item = mTiles.get(position);

                // The click is reported before navigation with the nav, side-bar and column
                // context plus the tile id and title; this line reads item.showInfo.title
                // directly.
                LogReportManager.getInstance().postRecommendClick(mNavID, mNavName, mSideID, mSideName, mColumnID, mColumnName, item.id, item.showInfo.title);

                int mSoundBoxVer = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
                switch (item.subTypeCode) {
                    case "19007001"://大屏陪练
                        mContext.startActivity(new Intent(mContext, TvCompanionActivity.class));
                        break;
                    case "19007002"://智能家居
                        Intent intent1 = new Intent(mContext, HomaPageActivity.class);
                        // REORDER_TO_FRONT brings an existing HomaPageActivity to the front
                        // instead of stacking a new one, and TAB_INDEX picks the smart home tab.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent1.putExtra("TAB_INDEX", HomaPageActivity.smartHomeTabIndex);
                        mContext.startActivity(intent1);
                        break;
                    case "19007003"://闹钟入口
                        // && binds tighter than ||, so the new clock opens when the version is
                        // strictly between ver_migu_baby and ver_qq_kukong, or is at least
                        // ver_qq_002. Every other version, including those equal to either bound
                        // of the first range, gets ClockActivity.
                        if (mSoundBoxVer > VersionConstants.ver_migu_baby  && mSoundBoxVer< VersionConstants.ver_qq_kukong
                                ||mSoundBoxVer >= VersionConstants.ver_qq_002){
                            //新的闹钟
                            mContext.startActivity(new Intent(mContext, ClockTypeActivity.class));
                        }else {
                            //原来的闹钟
                            mContext.startActivity(new Intent(mContext, ClockActivity.class));
                        }
                        break;
                    case "19007004"://收藏
                        mContext.startActivity(new Intent(mContext, CollectActivity.class));
                        break;
                    case "19007005"://宝宝
                        mContext.startActivity(new Intent(mContext, BabyActivity.class));
                        break;
                    case "19007006"://场景配置
                        mContext.startActivity(new Intent(mContext, SkillCustomActivity.class));
                        break;
                    case "19007007"://喜马拉雅
                        mContext.startActivity(new Intent(mContext, FmxosMainActivity.class));
                        break;

                    // Any unlisted subTypeCode opens favorites, matching the favorites icon
                    // FunctionAdapter shows for such tiles.
                    default:
                        //跳转到收藏
                        mContext.startActivity(new Intent(mContext, CollectActivity.class));
                        break;
                }


            }
        });
    }


}
