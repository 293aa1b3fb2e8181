/*
 * Renders a column whose templateId is 5602 as a header over a row of three poster tiles. convert
 * sets the header, attaches a MoreListener and builds a fresh adapter on a 3-span
 * MyGridLayoutManager. The adapter caps the tiles at 3 unless isShowAll is true. Each tile binds
 * its title, a sized poster loaded through GlideUtils with a circular placeholder, and a play icon
 * chosen by typeCode. Each tile opens through TileClickListener with the column and navigation
 * context.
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
 * @Description: 圆形3个排版
 */
public class ThreeCircleTemplet extends BaseTemplet implements Serializable, ItemViewDelegate<Column> {
  private RecyclerView mRecyclerView;
  /**
   * When true, convert hides the rl_title header and lifts the tile cap; the one-argument
   * constructor sets it.
   */
  private boolean isShowAll; //是否显示全部
  private String TAG = "ThreeCircleTemplet";
  /**
   * Passed unchanged to MoreListener and TileClickListener; the one-argument constructor leaves
   * these at 0 and null.
   */
  private long navID; //顶部导航栏
  private String navName;
  private long sideBarID; //侧边栏
  private String sideBarName; //侧边栏

  public ThreeCircleTemplet(Activity activity) {
    super(activity);
    this.isShowAll = true;
  }

  public ThreeCircleTemplet(Activity activity, boolean isShowAll, long navID, String navName, long sideBarID, String sideBarName) {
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
    if (item.templateId == 5602) {
      // Logs the tile count and template id each time a matching column is checked.
      Logger.d(TAG, "isForViewType SIZE == " + item.tiles.size() + "  SHOW_TYPE == " + item.templateId);
      return true;
    }
    return false;
  }

  @Override
  public void convert(ViewHolder holder, Column column, int position, List<Column> listCol) {
    holder.setText(R.id.templte_title, column.title); //设置栏目标题
    holder.setText(R.id.templte_sub_title, column.subTitle);//设置栏目副标题
    if (isShowAll) {
      holder.setVisible(R.id.rl_title, false);//隐藏该布局
    }
    holder.getView(R.id.templte_more).setOnClickListener(new MoreListener(column, navID, navName, sideBarID, sideBarName));

    mRecyclerView = holder.getView(R.id.rl_music_external);
    // Three spans with a cap of 3 keep the collapsed view to a single row.
    MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(mActivity, 3);
    // 设置布局管理器
    mRecyclerView.setLayoutManager(gridLayoutManager);
    CommonAdapter<Tile> adapter = new CommonAdapter<Tile>(mActivity, R.layout.item_music_template_three_circle, column.tiles) {
      @Override
      public int getItemCount() {
        // Example: 7 tiles with isShowAll false shows 3; 2 tiles shows 2.
        if (isShowAll || (super.getItemCount() <= 3)) {
          return super.getItemCount();
        }
        return 3;
      }

      @Override
      protected void convert(ViewHolder itemViewHolder, final Tile tile, int position) {
        Logger.d(TAG, "convert" + tile);
        itemViewHolder.setText(R.id.templte_title, tile.showInfo.title);//设置标题
        // The poster size is reapplied on every bind, before the image load.
        itemViewHolder.setThreeSquareSize(mContext, R.id.image_poster);//设置海报尺寸
        GlideUtils.getInstance().glideLoad(mContext, tile.showInfo.frontPic, R.drawable.no_poster_circle_288x288px, (ImageView) itemViewHolder.getView(R.id.image_poster));

        // Both branches set the icon, which resets it on recycled views; typeCode must be non-null
        // for the switch.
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
        // The click carries this column's templateId, id and title, captured from the outer
        // convert.
        itemViewHolder.itemView.setOnClickListener(new TileClickListener(mActivity, tile, column.templateId,
                navID, navName, sideBarID, sideBarName, column.id, column.title));
      }
    };
    mRecyclerView.setAdapter(adapter);
  }
}
