/*
 * Renders a column whose templateId is 5604 as a titled block holding a vertical, numbered list of
 * tiles. The multi-type adapter asks isForViewType whether this delegate handles the column,
 * inflates getItemViewLayoutId, and then calls convert. convert fills the column header, wires the
 * more button and builds a new inner CommonAdapter over column.tiles. That inner adapter binds
 * each tile's index, title, performer, play icon and poster, and caps the rows at 3 unless
 * isShowAll is set. The navigation and sidebar values given to the constructor pass unchanged into
 * every MoreListener and TileClickListener created here.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.recycler.CommonAdapter;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.widget.TileClickListener;

import java.util.List;

public class OneSquareTemplet extends BaseTemplet implements ItemViewDelegate<Column> {
    /**
     * Holds the nested list of whichever row was bound last; each convert call overwrites it.
     */
    private RecyclerView mRecyclerView;
    /**
     * The one-argument constructor sets this to true; when true, convert hides the rl_title header
     * and the inner list shows every tile instead of at most 3.
     */
    private boolean isShowAll; //是否展示全部
    private String TAG = "OneSquareTemplet";

    /**
     * Navigation and sidebar context that is passed through to the click listeners; with the
     * one-argument constructor these stay 0 and null.
     */
    private long navID; //顶部导航栏
    private String navName;
    private long sideBarID; //侧边栏
    private String sideBarName; //侧边栏

    public OneSquareTemplet(Activity activity) {
        super(activity);
        this.isShowAll = true;
    }

    public OneSquareTemplet(Activity activity, boolean isShowAll, long navID, String navName, long sideBarID, String sideBarName) {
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

    @Override
    public boolean isForViewType(Column item, int position) {
        // Only templateId 5604 matches; the position is not consulted.
        if (item.templateId == 5604) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, Column column, int position, List<Column> listCol) {
        holder.setText(R.id.templte_title, column.title); //设置栏目标题
        holder.getView(R.id.templte_more).setOnClickListener(new MoreListener(column, navID, navName, sideBarID, sideBarName));
        holder.setText(R.id.templte_sub_title, column.subTitle);//设置栏目副标题
        if (isShowAll) {
            holder.setVisible(R.id.rl_title, false);//隐藏该布局
        }

        // A fresh vertical layout manager and adapter are set on each bind, so a recycled row
        // never keeps the previous column's tiles.
        mRecyclerView = holder.getView(R.id.rl_music_external);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        CommonAdapter<Tile> adapter = new CommonAdapter<Tile>(mActivity, R.layout.item_music_template_one_square, column.tiles) {
            @Override
            public int getItemCount() {
                // Example: with isShowAll false and 10 tiles this returns 3; with 2 tiles it
                // returns 2; with isShowAll true it returns all of them.
                if (isShowAll || (super.getItemCount() <= 3)) {
                    return super.getItemCount();
                }
                return 3;
            }

            @Override
            protected void convert(ViewHolder itemViewHolder, final Tile tile, int position) {
                // Zero-padded one-based index: position 0 shows 01, position 9 shows 10, and
                // position 99 or beyond shows three digits.
                itemViewHolder.setText(R.id.tv_num, String.format("%02d", position + 1));//设置序号
                itemViewHolder.setText(R.id.templte_title, tile.showInfo.title);

                TextView tvPerformer = itemViewHolder.getView(R.id.templte_sub_title);
                // The else branch sets VISIBLE again because a recycled row may still be GONE from
                // an earlier tile that had no performer.
                if(tile.aivbInfo == null
                        ||tile.aivbInfo.performer == null
                        ||tile.aivbInfo.performer.isEmpty()){
                    tvPerformer.setVisibility(View.GONE);
                }else{
                    tvPerformer.setVisibility(View.VISIBLE);
                    tvPerformer.setText(tile.aivbInfo.performer);//设置主演
                }

                // Both branches set the play icon, so recycled rows are reset; typeCode must be
                // non-null for a String switch.
                switch (tile.typeCode) {
                    case "19003":
                    case "19005":
                    case "19008":
                    case "19009":
                        itemViewHolder.setVisible(R.id.iv_single_play, true);
                        break;
                    default:
                        itemViewHolder.setVisible(R.id.iv_single_play, false);
                        break;
                }


                //设置海报
                GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, R.drawable.no_poster_180x180px, (ImageView) itemViewHolder.getView(R.id.image_poster));
                // The click listener gets this column's templateId, id and title, captured from
                // the outer convert call.
                itemViewHolder.itemView.setOnClickListener(new TileClickListener(mActivity, tile, column.templateId,
                        navID, navName, sideBarID, sideBarName, column.id, column.title));
            }
        };
        mRecyclerView.setAdapter(adapter);
    }
}
