/*
 * Builds a horizontal RecyclerView of function-entry tiles from one Column and opens the matching
 * screen when a tile is tapped. The constructor stores the column and navigation identifiers and
 * then calls initView. initView may drop one tile depending on the speaker version, builds a
 * FunctionAdapter over the same list and handles clicks. Each click is reported through
 * LogReportManager with the navigation, side and column data, then launches SkillCustomActivity or
 * SkillActivity.
 */
package com.ms.smartsoundbox.skill;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.SkillList.SkillActivity;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.utils.LogReportManager;

import java.util.List;

/**
 * 功能入口
 */

public class FunctionEntranceTemplet {

    private String TAG = "FunctionEntranceTemplet";
    private List<Tile> mTiles;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private long mNavID;
    private String mNavName;
    private long mSideID;
    private String mSideName;
    private int mColumnID;
    private String mColumnName;

    public FunctionEntranceTemplet(Context context, RecyclerView recyclerView, Column column, long navID, String navName
            , long sideID, String sideName) {

        mTiles = column.tiles;
        mNavID = navID;
        mNavName = navName;
        mSideID = sideID;
        mSideName = sideName;
        mColumnID = column.id;
        mColumnName = column.title;
        mContext = context;
        mRecyclerView = recyclerView;
        mTiles = column.tiles;

        initView();

    }

    private void initView() {

        // 低于咪咕母婴版本或酷控版本时，移除第一个带子类型编码的入口
        int soundBoxVersion = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();

        // The tile is removed from column.tiles itself, because mTiles holds the same list. Only
        // the first tile with a non-empty subTypeCode is dropped. The break right after the
        // removal is required, because continuing the for-each loop over a list that has just been
        // modified throws ConcurrentModificationException.
        if (mTiles != null) {
            for (Tile t : mTiles) {
                if (t.subTypeCode != null && !t.subTypeCode.isEmpty()) {
                    if (soundBoxVersion < VersionConstants.ver_migu_baby ||
                            soundBoxVersion == VersionConstants.ver_qq_kukong) {
                        mTiles.remove(t);
                        break;
                    }
                }
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given the same filtered list, so the position passed to onItemClick
        // indexes mTiles after any removal.
        FunctionAdapter adapter = new FunctionAdapter(mContext, mTiles);

        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FunctionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                final Tile tile = mTiles.get(i);
                // The click is reported before navigation, so both branches below, the custom
                // skill screen and the skill list, are logged.
                LogReportManager.getInstance().postRecommendClick(mNavID, mNavName, mSideID, mSideName,
                        mColumnID, mColumnName, tile.id, tile.showInfo != null ? tile.showInfo.title : "");

                // 自定义技能：打开自定义技能界面
                if(tile != null && tile.subTypeCode != null && !tile.subTypeCode.isEmpty()
                        && tile.subTypeCode.equals("19007006")) {
                    mContext.startActivity(new Intent(mContext, SkillCustomActivity.class));
                    return;
                }

                // SkillActivity receives flag=true, the skill product code, and the tile id
                // converted to a string, plus its title or an empty string when showInfo is null.
                Intent ite = new Intent(mContext, SkillActivity.class);
                ite.putExtra("flag", true);
                ite.putExtra("productCode", TypeCode.CODE_SKILL);
                ite.putExtra("tile.id", tile.id + "");
                ite.putExtra("tile.showInfo.title", tile.showInfo != null ? tile.showInfo.title : "");
                mContext.startActivity(ite);
            }
        });
    }
}
