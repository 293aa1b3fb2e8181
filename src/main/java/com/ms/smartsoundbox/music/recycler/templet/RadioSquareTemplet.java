/*
 * Renders a column whose templateId is 5612 as a header over a four-column grid of text-only
 * tiles. convert fills the title and subtitle and hides the header image and the more button. It
 * then builds a new CommonAdapter over column.tiles that shows at most 8 tiles unless isShowAll is
 * set. Each tile shows only its title and opens through TileClickListener with the stored
 * navigation and sidebar context.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.recycler.CommonAdapter;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.widget.TileClickListener;

import java.util.List;

public class RadioSquareTemplet extends BaseTemplet implements ItemViewDelegate<Column> {
  private RecyclerView mRecyclerView;
  /**
   * True from the one-argument constructor; when true, the header is hidden and the 8-tile cap is
   * lifted.
   */
  private boolean isShowAll; //是否显示全部
  private String TAG = "OneSquareTemplet";
  private long navID; //顶部导航栏
  private String navName;
  private long sideBarID; //侧边栏
  private String sideBarName; //侧边栏

  public RadioSquareTemplet(Activity activity) {
    super(activity);
    this.isShowAll = true;
  }

  public RadioSquareTemplet(Activity activity, boolean isShowAll, long navID, String navName, long sideBarID, String sideBarName) {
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
    if (item.templateId == 5612) {
      return true;
    }
    return false;
  }

  @Override
  public void convert(ViewHolder holder, Column column, int position, List<Column> listCol) {
    holder.setText(R.id.templte_title, column.title); //设置栏目标题
    holder.setText(R.id.templte_sub_title, column.subTitle);//设置栏目副标题
    // No MoreListener is attached here; the more button is simply hidden along with the header
    // image.
    holder.setVisible(R.id.templete_img, false);
    holder.setVisible(R.id.templte_more, false);
    if (isShowAll) {
      holder.setVisible(R.id.rl_title, false);//隐藏该布局
    }

    mRecyclerView = holder.getView(R.id.rl_music_external);
    // With four spans, the cap of 8 gives at most two full rows when isShowAll is false.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
    mRecyclerView.setLayoutManager(gridLayoutManager);
    CommonAdapter<Tile> adapter = new CommonAdapter<Tile>(mActivity, R.layout.item_music_template_radio_square, column.tiles) {
      @Override
      public int getItemCount() {
        // Example: 12 tiles with isShowAll false shows 8; 5 tiles shows 5.
        if (isShowAll || (super.getItemCount() <= 8)) {
          return super.getItemCount();
        }
        return 8;
      }

      @Override
      protected void convert(ViewHolder itemViewHolder, final Tile tile, int position) {
        itemViewHolder.setText(R.id.tv_content, tile.showInfo.title);
        // Clicks report this column's templateId, id and title along with the constructor's
        // navigation values.
        itemViewHolder.itemView.setOnClickListener(new TileClickListener(mActivity, tile, column.templateId,
                navID, navName, sideBarID, sideBarName, column.id, column.title));
      }
    };
    mRecyclerView.setAdapter(adapter);
  }
}
