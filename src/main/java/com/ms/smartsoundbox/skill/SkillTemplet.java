/*
 * Binds one Column of the skill page into a row whose nested RecyclerView lists the column's
 * tiles, each with a round-cropped picture, a title and up to two voice examples. convert gives
 * the nested list a fresh layout manager, a single spacing decoration and an adapter over
 * column.tiles. Tapping a tile sends a click report with the navigation, sidebar, column and tile
 * ids, then opens SkillActivity for that tile. The navigation and sidebar values come from the
 * constructor and stay fixed for the templet's lifetime.
 */
package com.ms.smartsoundbox.skill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.SkillList.SkillActivity;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.recycler.CommonAdapter;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.music.recycler.templet.BaseTemplet;
import com.ms.smartsoundbox.music.recycler.utils.MyLinearLayoutManager;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;

import java.io.Serializable;
import java.util.List;

/**
 * Accepts every Column as a delegate, since isForViewType returns true whatever the item or
 * position.
 */
public class SkillTemplet extends BaseTemplet implements Serializable, ItemViewDelegate<Column> {
    private String TAG = "SkillTemplet";
    private RecyclerView mRecyclerView;
    /**
     * When true, convert hides the column title row. The one-argument constructor keeps it true,
     * leaves the navigation and sidebar ids at 0 and the names at null, and the click report then
     * carries those values.
     */
    private boolean isShowAll = true;
    private long navID;
    private String navName;
    private long sideBarID;
    private String sideBarName;

    public SkillTemplet(Activity context, boolean isShowAll, long navID, String navName, long sideBarID, String sideBarName) {
        super(context);
        this.isShowAll = isShowAll;
        this.navID = navID;
        this.navName = navName;
        this.sideBarID = sideBarID;
        this.sideBarName = sideBarName;
    }

    public SkillTemplet(Activity context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Column item, int position) {
        return true;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_skill_recycle_text;
    }

    @Override
    public void convert(final ViewHolder holder, final Column column, int position, List<Column> datas) {
        holder.setText(R.id.tv_title, column.title);
        if (isShowAll) {
            holder.setVisible(R.id.rl_title, false);
        }
        // The field is overwritten on every bind, so it only refers to the nested list of the
        // column bound most recently.
        mRecyclerView = (RecyclerView) holder.getView(R.id.rv_skill);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        CommonAdapter adapter;
        // The spacing is negated before it is handed over. The tile count is passed so the
        // decoration can tell which item is last. A rebound column replaces the one it has.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        // With density 3.0, getBottomTopspace returns 76, so the decoration receives -76 together
        // with this column's tile count.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(-getBottomTopspace(), column.tiles.size()));
        // The adapter reads column.tiles directly. The click listener below captures both this
        // column and the tile, so each report names the column the tile was bound under.
        adapter = new CommonAdapter<Tile>(mActivity, R.layout.item_skill_recycle_skill, column.tiles) {
            @Override
            public int getItemCount() {
                return super.getItemCount();
            }

            @Override
            protected void convert(ViewHolder VH, final Tile item, int viewType) {
                Logger.e(SkillTemplet.this.TAG, item.id + "");
                VH.setText(R.id.tv_skill_title,item.showInfo.title );
                ImageView imageView = (ImageView) VH.getView(R.id.templete_img);
                GlideUtils.getInstance().glideLoad(mContext, item.showInfo.frontPic, imageView, new CircleCrop());
                VH.setText(R.id.tv_skill_title, item.showInfo.title);
                // The first two voice examples fill the two lines, so three or more examples still
                // show only the first two. Every other case writes empty strings explicitly, so a
                // recycled tile view never keeps text from an earlier tile.
                if(item.aivbInfo !=null && item.aivbInfo.activityInfo!=null && item.aivbInfo.activityInfo.voiceExamples!=null){
                    List<String> text = item.aivbInfo.activityInfo.voiceExamples;
                    if(text.size()>1){
                            VH.setText(R.id.tv_skill_constant1, text.get(0));
                            VH.setText(R.id.tv_skill_constant2, text.get(1));
                    }else if(text.size()==1){
                            VH.setText(R.id.tv_skill_constant1, text.get(0));
                            VH.setText(R.id.tv_skill_constant2, "");
                    }else{
                            VH.setText(R.id.tv_skill_constant1, "");
                            VH.setText(R.id.tv_skill_constant2, "");
                    }
                }else{
                    VH.setText(R.id.tv_skill_constant1, "");
                    VH.setText(R.id.tv_skill_constant2, "");
                }
                VH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The report is posted before the screen opens. It pairs the constructor's
                        // navigation and sidebar values with the column and tile ids and titles.
                        LogReportManager.getInstance().postRecommendClick(navID,navName,
                                sideBarID,sideBarName,column.id,column.title,item.id,item.showInfo.title);
                        // typeCode must not be null here. Both branches open the same screen with
                        // productCode CODE_SKILL, but only other type codes add flag=true.
                        if (item.typeCode.equals(TypeCode.CODE_SKILL)) {
                            Intent intent = new Intent(mContext, SkillActivity.class);
                            intent.putExtra("productCode",TypeCode.CODE_SKILL);
                            // The numeric tile id is sent as a String extra, and the title goes
                            // under its own key.
                            intent.putExtra("tile.id","" +item.id);
                            intent.putExtra("tile.showInfo.title",item.showInfo.title);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, SkillActivity.class);
                            intent.putExtra("productCode",TypeCode.CODE_SKILL);
                            intent.putExtra("tile.id","" +item.id);
                            intent.putExtra("tile.showInfo.title",item.showInfo.title);
                            intent.putExtra("flag",true);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    // Item spacing derived from the screen density
    public int getBottomTopspace(){
        // Screen metrics are read from the default display on every call, and only density affects
        // the result.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outDisplayMetrics);
        int screenWidth = outDisplayMetrics.widthPixels;
        int screenHeight = outDisplayMetrics.heightPixels;
        float density = outDisplayMetrics.density;
        int densityDpi = outDisplayMetrics.densityDpi;
        // The result is 76 times density divided by 3, truncated toward zero: density 3.0 gives
        // 76, density 2.0 gives 152/3 = 50.67 and so 50, and density 2.75 gives 69.
        int decorHeight = (int)(76 * density / 3);
        return decorHeight;
    }

}
