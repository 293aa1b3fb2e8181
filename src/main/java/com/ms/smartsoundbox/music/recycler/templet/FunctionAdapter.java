/*
 * Adapter for a horizontal row of function tiles (TV practice, smart home, alarm clock, favorites,
 * baby, scene config, Ximalaya), showing at most four of them. Each bind sets the cell width from
 * ScreenConfig, sets the title, and loads the tile's frontPic with a drawable fallback chosen by
 * subTypeCode. Clicks are not handled here: when an ItemClickListener is set, the icon's listener
 * tags the view with the tile and passes the position out. FunctionEntranceTemplet supplies that
 * listener.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.constant.ScreenConfig;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {
    private String TAG = "FunctionAdapter";
    private LayoutInflater mInflater;
    /**
     * List owned by the caller and read without copying, so outside changes show on the next bind
     * or count.
     */
    private List<Tile> mDatas;
    private Context mContext;

    public interface ItemClickListener {
        /**
         * Receives the adapter position captured when the holder was bound.
         */
        void onItemClick(int position);
    }

    /**
     * Read during each bind, so holders bound before setOnItemClickListener is called get no icon
     * click listener.
     */
    public ItemClickListener mListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    //RecyclerView使用的Adapter应该继承RecyclerView.Adapter<T>，其中T为自定义Holder
    public FunctionAdapter(Context context, List<Tile> mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Caps the row at four cells; e.g. six tiles show only the first four, and fewer than four
        // show all.
        if (mDatas.size() <= 4) {
            return mDatas.size();
        }
        return 4;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("FunctionAdapter", "onCreateViewHolder");
        // Every view type inflates the same layout, since getItemViewType is not overridden.
        View view = mInflater.inflate(R.layout.item_templet_five_column, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (mDatas != null) {
            // Every cell gets the fixed width from ScreenConfig's getWidth_five rather than the
            // layout's own width.
            ViewGroup.LayoutParams params = holder.mLlFunction.getLayoutParams();
            params.width = ScreenConfig.getInstance(mContext).getWidth_five();
            holder.mLlFunction.setLayoutParams(params);
            Tile mTile = mDatas.get(position);
            // A tile with no subTypeCode clears the recycled holder's title, icon and click
            // listener, then returns here.
            if (mTile == null || mTile.subTypeCode == null) {
                holder.mTvFunction.setText("");
                holder.mImageFunction.setImageDrawable(null);
                holder.mImageFunction.setOnClickListener(null);
                return;
            }

            // A tile without showInfo gets an empty title but is still bound by subTypeCode below.
            holder.mTvFunction.setText(mTile.showInfo != null ? mTile.showInfo.title : "");

            SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
            // Each case passes its own fallback drawable to glideLoad, or sets that drawable
            // directly when showInfo is null. Cases 19007005 and 19007006 use the overload with no
            // fallback drawable. Codes not listed fall through to the favorites icon.
            switch (mTile.subTypeCode) {
                case "19007001"://大屏陪练
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, R.drawable.ic_tv, holder.mImageFunction);
                    } else {
                        holder.mImageFunction.setImageResource(R.drawable.ic_tv);
                    }
                    break;
                case "19007002":
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, R.drawable.ic_intelligent_control, holder.mImageFunction);
                    } else {
                        holder.mImageFunction.setImageResource(R.drawable.ic_intelligent_control);
                    }
                    break;
                case "19007003"://闹钟入口
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, R.drawable.ic_clock, holder.mImageFunction);
                    } else {
                        holder.mImageFunction.setImageResource(R.drawable.ic_clock);
                    }
                    break;
                case "19007004"://收藏
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, R.drawable.ic_collect, holder.mImageFunction);
                    } else {
                        holder.mImageFunction.setImageResource(R.drawable.ic_collect);
                    }
                    break;
                case "19007005"://宝宝
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, holder.mImageFunction);
                    } else {
                        GlideUtils.getInstance().glideLoad(mContext, "", holder.mImageFunction);
                    }
                    break;
                case "19007006"://场景配置
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, holder.mImageFunction);
                    } else {
                        GlideUtils.getInstance().glideLoad(mContext, "", holder.mImageFunction);
                    }
                    break;
                case "19007007"://喜马拉雅
                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, R.drawable.ic_xmly, holder.mImageFunction);
                    } else {
                        holder.mImageFunction.setImageResource(R.drawable.ic_xmly);
                    }
                    break;
                default:

                    if (mTile.showInfo != null) {
                        GlideUtils.getInstance().glideLoad(mContext, mTile.showInfo.frontPic, R.drawable.ic_collect, holder.mImageFunction);
                    } else {
                        holder.mImageFunction.setImageResource(R.drawable.ic_collect);
                    }
                    break;
            }

            // The click handler captures the bind-time position, and at click time it reads the
            // tile from mDatas again before tagging the view.
            if (mListener != null) {
                holder.mImageFunction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setTag(mDatas.get(position));
                        mListener.onItemClick(position);
                    }
                });
            }

        }
    }

    /**
     * Holds the three views found by id once per inflated cell, so binds skip the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageFunction;
        TextView mTvFunction;
        LinearLayout mLlFunction;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageFunction = (ImageView) itemView.findViewById(R.id.templete_img);
            mTvFunction = (TextView) itemView.findViewById(R.id.templte_title);
            mLlFunction = (LinearLayout) itemView.findViewById(R.id.ll_function_entrance);
        }
    }
}
