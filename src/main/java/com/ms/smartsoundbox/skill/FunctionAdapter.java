/*
 * Binds a horizontal list of Tile entries to item_skill_type rows, each showing the tile's title
 * and an image. Every row's container is stretched to the width given by ScreenConfig. Images fall
 * back to one of five built-in drawables chosen by position. Clicks are forwarded by position to
 * an ItemClickListener, but only if one was set before the rows were bound.
 */
package com.ms.smartsoundbox.skill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.constant.ScreenConfig;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

/**
 * 功能入口布局适配器
 */
public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

	private String TAG = "FunctionAdapter";

	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * 功能入口默认图片列表
	 */
	private int[] functionIcons = {R.drawable.ic_recreation,R.drawable.ic_life,R.drawable.ic_household,R.drawable.ic_education,R.drawable.ic_tool};

	/**
	 * 模板可以产生图片等数据
	 */
	private List<Tile> mDatas;

	public FunctionAdapter(Context context,List<Tile> datats){
		mInflater = LayoutInflater.from(context);
		mDatas = datats;
		mContext = context;
	}


	public interface ItemClickListener{
		public void onItemClick(int position);
	}

   /**
    * The click handler is attached in onBindViewHolder, so rows bound before this setter is called
    * have no click handling.
    */
   public ItemClickListener mListener;
   public void setOnItemClickListener(ItemClickListener listener){
	   this.mListener = listener;
   }

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Logger.d(TAG,"onCreateViewHolder");

		View view = mInflater.inflate(R.layout.item_skill_type, viewGroup, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		if (mDatas == null) {
			return;
		}
		ViewGroup.LayoutParams m = holder.mLlFunction.getLayoutParams();
		// Each row takes the full width from ScreenConfig, so in a horizontal list one entry fills
		// the screen width.
		m.width = ScreenConfig.getInstance(mContext).getWidth();
		holder.mLlFunction.setLayoutParams(m);

		final Tile tile = mDatas.get(position);
		if (tile == null) {
			return;
		}

		holder.mTvFunction.setText(tile.showInfo != null ? tile.showInfo.title : "");

		if(tile.showInfo!=null){
			// position%5 cycles through the five default icons: for example, position 7 gives
			// index 2, ic_household. It serves as the placeholder for the frontPic load, and as
			// the image when showInfo is null.
			GlideUtils.getInstance().glideLoad(mContext,tile.showInfo.frontPic,functionIcons[position%5],holder.mImageFunction);
		}else{
			holder.mImageFunction.setImageResource(functionIcons[position%5]);
		}

		if(mListener!=null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The clicked view carries its Tile as a tag before the callback runs,
					// although the listener itself only receives the position.
					view.setTag(mDatas.get(position));
					mListener.onItemClick(position);
				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * 分类图标
		 */
		ImageView mImageFunction;
		/**
		 * 分类文本
		 */
		TextView mTvFunction;
		LinearLayout mLlFunction;

		public ViewHolder(View itemView) {
			super(itemView);
			mImageFunction = itemView.findViewById(R.id.templete_img);
			mTvFunction = itemView.findViewById(R.id.templte_title);
			mLlFunction = itemView.findViewById(R.id.ll_function_entrance);
		}
	}



}
