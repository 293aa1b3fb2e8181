/*
 * Click handler built for each tile along with the page context it sits in: the navigation tab,
 * side bar and column ids and names. onClick reports the click with that context first, then
 * switches on the tile's typeCode to start a screen or send a play command. A typeCode that
 * matches no case is only reported. The template id is passed on only to MusicAlbumActivity.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ms.smartsoundbox.SkillList.SkillActivity;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.RadioMoreActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.web.WebViewActivity;

/**
 * Opens a recommended tile by its typeCode: albums and readings in MusicAlbumActivity, single
 * songs and radio stations are played on the bound speaker, a radio category opens its stations
 * in RadioMoreActivity, H5 tiles in WebViewActivity, skills in
 * SkillActivity. Each click is reported as a recommend click.
 */
public class TileClickListener implements View.OnClickListener {
    private final Activity mActivity;
    private final Tile mTile;
    private final int mTemplateId;
    private final long mNavID;
    private final String mNavName;
    private final long mSideBarID;
    private final String mSideBarName;
    private final int mColumnId;
    private final String mColumnTitle;

    public TileClickListener(Activity activity, Tile tile, int templateId, long navID, String navName,
                             long sideBarID, String sideBarName, int columnId, String columnTitle) {
        mActivity = activity;
        mTile = tile;
        mTemplateId = templateId;
        mNavID = navID;
        mNavName = navName;
        mSideBarID = sideBarID;
        mSideBarName = sideBarName;
        mColumnId = columnId;
        mColumnTitle = columnTitle;
    }

    public TileClickListener(Activity activity, Tile tile, long navID, String navName, long categoryId,
                             String sideBarName, int columnId, String columnTitle) {
        // Shorter form that fills the template id with the fixed value 5603 and uses categoryId as
        // the side bar id.
        this(activity, tile, 5603, navID, navName, categoryId, sideBarName, columnId, columnTitle);
    }

    @Override
    public void onClick(View v) {
        // A missing tile, typeCode or activity ends the click before anything is reported.
        if (mTile == null || mTile.typeCode == null || mActivity == null) return;
        // The report goes out before the switch, so clicks on song and station tiles are counted
        // even when no speaker is bound.
        LogReportManager.getInstance().postRecommendClick(mNavID, mNavName, mSideBarID, mSideBarName,
                mColumnId, mColumnTitle, mTile.id, mTile.typeCode);
        String title = mTile.showInfo != null ? mTile.showInfo.title : null;
        Intent intent;
        switch (mTile.typeCode) {
            case TypeCode.CODE_ALBUM:
            case TypeCode.CODE_ALBUM_ONE:
            case TypeCode.CODE_READING:
            case TypeCode.CODE_READING_ONE:
            case TypeCode.CODE_MIGU_LIST:
                intent = new Intent(mActivity, MusicAlbumActivity.class);
                String provider = mTile.aivbInfo != null ? mTile.aivbInfo.providerId : null;
                // Tiles whose provider equals TypeCode.PROVIDER_MIGI are opened by their
                // aivbInfo.sourceId; any other provider, or none, uses the tile id as a string.
                intent.putExtra(MusicAlbumActivity.TAG_ALBUM_ID, TypeCode.PROVIDER_MIGI.equals(provider)
                        ? mTile.aivbInfo.sourceId : mTile.id + "");
                intent.putExtra(MusicAlbumActivity.TAG_PROVIDER, provider);
                intent.putExtra(MusicAlbumActivity.TAG_TEMPLATE_ID, mTemplateId);
                intent.putExtra(MusicAlbumActivity.TAG_TYPE_CODE, mTile.typeCode);
                intent.putExtra(MusicAlbumActivity.TAG_TITLE, title);
                // Without showInfo the title extra is null and no background picture is passed.
                if (mTile.showInfo != null) {
                    intent.putExtra(MusicAlbumActivity.TAG_ALBUM_BG, mTile.showInfo.frontPic);
                }
                mActivity.startActivity(intent);
                break;
            case TypeCode.CODE_RADIO: // a radio category: its stations in a grid
                intent = new Intent(mActivity, RadioMoreActivity.class);
                // The tile id serves as the category id, and the navigation and side bar ids and
                // names go along with it.
                intent.putExtra("categoryId", mTile.id);
                intent.putExtra("title", title);
                intent.putExtra("navID", mNavID);
                intent.putExtra("navName", mNavName);
                intent.putExtra("sideBarID", mSideBarID);
                intent.putExtra("sideBarName", mSideBarName);
                mActivity.startActivity(intent);
                break;
            case TypeCode.CODE_MUSIC:
            case TypeCode.CODE_REDIO:
                // Without a bound speaker, the prompt to set one up appears and no command is
                // sent.
                if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                    HasNoBindSoundboxDialog.show(mActivity);
                    return;
                }
                CmdUtil.init(mActivity).sendCmd(mTile);
                break;
            case TypeCode.CODE_H5:
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("Url", mTile.h5Url);
                intent.putExtra("useBaseUrl", true);
                mActivity.startActivity(intent);
                break;
            case TypeCode.CODE_SKILL:
                intent = new Intent(mActivity, SkillActivity.class);
                // Skill tiles pass their id as a string and their typeCode as productCode.
                intent.putExtra("tile.id", "" + mTile.id);
                intent.putExtra("productCode", mTile.typeCode);
                intent.putExtra("tile.showInfo.title", title);
                mActivity.startActivity(intent);
                break;
        }
    }
}
