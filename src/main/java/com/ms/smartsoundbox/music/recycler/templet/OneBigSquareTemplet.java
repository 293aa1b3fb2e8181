/*
 * List row for template 5600 that shows a column header and a nested one-column grid of large
 * poster tiles. convert sets the title, subtitle and "more" listener, then attaches a new
 * CommonAdapter over column.tiles. In isShowAll mode the header is hidden and every tile shows;
 * otherwise only the first tile shows. Each poster gets a play badge for certain typeCodes and a
 * TileClickListener that carries the nav, side-bar and column context.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.recycler.CommonAdapter;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.music.recycler.utils.MyGridLayoutManager;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.TileClickListener;

import java.io.Serializable;
import java.util.List;

/**
 * Template_one_big_square(大高清方图) 模板 -> OneBigSquareTemplet
 */

public class OneBigSquareTemplet extends BaseTemplet implements Serializable, ItemViewDelegate<Column> {
    /**
     * Overwritten on every convert, so it only refers to the nested list of the most recently
     * bound row.
     */
    private RecyclerView mRecyclerView;
    private String TAG = "OneBigSquareTemplet";

    /**
     * 判断是否显示全部
     */
    private boolean isShowAll = false;

    /**
     * This constructor turns show-all mode on and leaves the nav and side-bar fields at 0/null,
     * and MoreListener and TileClickListener receive those values.
     */
    public OneBigSquareTemplet(Activity activity) {
        super(activity);
        this.isShowAll = true;
    }

    private long navID;
    private String navName;
    private long sideBarID;
    private String sideBarName;

    public OneBigSquareTemplet(Activity activity, boolean isShowAll, long navID, String navName, long sideBarID, String sideBarName) {
        super(activity);
        this.isShowAll = isShowAll;
        this.navID = navID;
        this.navName = navName;
        this.sideBarID = sideBarID;
        this.sideBarName = sideBarName;
    }

    @Override

    public int getItemViewLayoutId() {
        return R.layout.item_music_recyclerview;
    }

    /**
     * 判断是否 属于 本类模板
     *
     * @param item     实体类(Item)
     * @param position 位置
     * @return true属于本模板，false 不属于
     */
    @Override
    public boolean isForViewType(Column item, int position) {
        // Claims only columns whose templateId is 5600.
        if (item.templateId == 5600) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, final Column column, int position, List<Column> mColumns) {
        holder.setText(R.id.templte_title, column.title);
        holder.setText(R.id.templte_sub_title, column.subTitle);
        // Each bind attaches a new MoreListener, so its 500 ms repeat-click window restarts
        // whenever the row is rebound.
        holder.getView(R.id.templte_more).setOnClickListener(new MoreListener(column, navID, navName, sideBarID, sideBarName));
        // The header is only hidden, never shown again here, so a recycled holder keeps whatever
        // visibility its layout or an earlier bind left.
        if (isShowAll) {
            holder.setVisible(R.id.rl_title, false);
        }
        mRecyclerView = (RecyclerView) holder.getView(R.id.rl_music_external);
        // Span count 1, so the grid lays tiles out in a single column.
        MyGridLayoutManager linearLayoutManager = new MyGridLayoutManager(mActivity, 1);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        CommonAdapter<Tile> commonAdapter = new CommonAdapter<Tile>(mActivity, R.layout.item_music_template_one_big_square, column.tiles) {
            @Override
            public int getItemCount() {
                // Example: with isShowAll false, 3 tiles give a count of 1 and 0 tiles give 0;
                // with isShowAll true, all 3 show.
                return isShowAll || super.getItemCount() <= 1 ? super.getItemCount() : 1;
            }

            @Override
            protected void convert(ViewHolder holder, final Tile tile, int position) {
                Logger.d(TAG, "convert" + tile);

                holder.setOneBigSize(mContext, R.id.image_poster);
                // Reads tile.showInfo.frontPic directly, so each tile in column.tiles is expected
                // to have showInfo set.
                GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, R.drawable.no_poster_972x450px, (ImageView) holder.getView(R.id.image_poster));

                //设置显示隐藏bofang标签
                String mType = tile.typeCode;
                // typeCode 19003, 19005, 19008 or 19009 shows the play badge, and every other code
                // hides it; both branches set it, so a recycled holder's badge is always reset.
                switch (mType) {
                    case "19003":
                    case "19005":
                    case "19008":
                    case "19009":
                        holder.setVisible(R.id.iv_single_play, true);
                        break;
                    default:
                        holder.setVisible(R.id.iv_single_play, false);
                        break;
                }

                // Passes the column's templateId, id and title with the nav and side-bar values so
                // the click handler gets the full context.
                holder.itemView.setOnClickListener(new TileClickListener(mActivity, tile, column.templateId, navID, navName, sideBarID, sideBarName, column.id, column.title));
            }
        };
        // A new adapter is created and attached on each bind rather than updating the existing
        // one.
        mRecyclerView.setAdapter(commonAdapter);
    }

}
