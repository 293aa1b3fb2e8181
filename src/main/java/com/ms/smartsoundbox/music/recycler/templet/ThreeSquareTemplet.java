/*
 * Renders columns whose templateId is 5603 or -1 as a header over a grid of square poster tiles
 * with three spans. convert sets the header, attaches a MoreListener and turns off touch-mode
 * focus on the nested list. It then builds a fresh CommonAdapter over column.tiles, capped at 6
 * unless isShowAll is true. Each tile binds its title, an optional performer line, a play icon
 * chosen by typeCode and a sized poster loaded via GlideUtils. Each tile opens through
 * TileClickListener with the stored navigation and sidebar values.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.List;

public class ThreeSquareTemplet extends BaseTemplet implements ItemViewDelegate<Column> {
  private RecyclerView mRecyclerView;
  /**
   * Set by the one-argument constructor; when true, the rl_title header is hidden and all tiles
   * are listed.
   */
  private boolean isShowAll; //是否显示全部
  private String TAG = "ThreeSquareTemplet";
  /**
   * Passed unchanged to MoreListener and TileClickListener; the one-argument constructor leaves
   * these at 0 and null.
   */
  private long navID; //顶部导航栏
  private String navName;
  private long sideBarID; //侧边栏
  private String sideBarName; //侧边栏

  public ThreeSquareTemplet(Activity activity) {
    super(activity);
    this.isShowAll = true;
  }

  public ThreeSquareTemplet(Activity activity, boolean isShowAll, long navID, String navName, long sideBarID, String sideBarName) {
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
    // Two ids map here, so a column with templateId -1 also renders with this layout.
    if (item.templateId == 5603 || item.templateId == -1 ) {
      Logger.d(TAG, "isForViewType SIZE == " + item.tiles.size() + "  SHOW_TYPE == " + item.templateId);
      return true;
    }
    return false;
  }

  @Override
  public void convert(ViewHolder holder, Column column, int position, List<Column> listCol) {
    holder.setText(R.id.templte_title, column.title); //设置栏目标题
    holder.setText(R.id.templte_sub_title, column.subTitle);//设置栏目副标题
    holder.getView(R.id.templte_more).setOnClickListener(new MoreListener(column, navID, navName, sideBarID, sideBarName));
    if (isShowAll) {
      holder.setVisible(R.id.rl_title, false);//隐藏该布局
    }

    // The layout manager and adapter are rebuilt on each bind, so a recycled row shows only this
    // column's tiles.
    mRecyclerView = holder.getView(R.id.rl_music_external);
    MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(mActivity, 3);
    // 设置布局管理器
    mRecyclerView.setLayoutManager(gridLayoutManager);
    //触摸时不获取焦点
    mRecyclerView.setFocusableInTouchMode(false);
    // With touch-mode focus disabled, this request takes focus only when the device is not in
    // touch mode, such as during key navigation.
    mRecyclerView.requestFocus();

    CommonAdapter<Tile> adapter = new CommonAdapter<Tile>(mActivity, R.layout.item_music_template_three_square, column.tiles) {
      @Override
      public int getItemCount() {
        // Example: 10 tiles with isShowAll false shows 6; 4 tiles shows 4; isShowAll true shows
        // all 10.
        if (isShowAll || (super.getItemCount() <= 6)) {
          return super.getItemCount();
        }
        return 6;
      }

      @Override
      protected void convert(ViewHolder itemViewHolder, final Tile tile, int position) {
        itemViewHolder.setText(R.id.templte_title, tile.showInfo.title); //设置标题

        TextView tvPerformer = itemViewHolder.getView(R.id.templte_sub_title);
        // The line is hidden as GONE when there is no performer text; the else branch restores
        // VISIBLE for recycled rows.
        if(tile.aivbInfo == null
                ||tile.aivbInfo.performer == null
                ||tile.aivbInfo.performer.isEmpty()){
          tvPerformer.setVisibility(View.GONE);
        }else{
          tvPerformer.setVisibility(View.VISIBLE);
          tvPerformer.setText(tile.aivbInfo.performer);//设置主演
        }

        //设置单体按钮icon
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
        // The poster size is reapplied on each bind, before the image is requested.
        itemViewHolder.setThreeSquareSize(mContext, R.id.image_poster);//设置海报尺寸
        GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, R.drawable.no_poster_square_288x288px, (ImageView) itemViewHolder.getView(R.id.image_poster));
        // The adapter captures column from convert, so clicks report this column's templateId, id
        // and title.
        itemViewHolder.itemView.setOnClickListener(new TileClickListener(mActivity, tile, column.templateId,
                navID, navName, sideBarID, sideBarName, column.id, column.title));
      }
    };
    mRecyclerView.setAdapter(adapter);
  }
}
