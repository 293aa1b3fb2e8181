/*
 * Feeds a grid with the server's head pictures: setList supplies the items, and getView loads each
 * picture's URL through Glide, circle-cropped, into a square ImageView.
 */
package com.zalmevik.hitv.hicloud.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hitv.hicloud.bean.account.PicList.PicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The head pictures offered by the server, one round image per grid cell.
 */
public class HeadAdapter extends BaseAdapter {
	private final Context mContext;
	private final int mSize;
	private List<PicInfo> mList = new ArrayList<PicInfo>();

	public HeadAdapter(Context context) {
		mContext = context;
		// 72 dp in pixels, e.g. 144 px at density 2.0; the fraction is truncated.
		mSize = (int) (72 * context.getResources().getDisplayMetrics().density);
	}

	public void setList(List<PicInfo> list) {
		// A null list becomes empty so getCount returns 0; the grid only redraws after
		// notifyDataSetChanged.
		mList = list == null ? new ArrayList<PicInfo>() : list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PicInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		// Recycled views already carry the size, so only new ones need layout params; Glide
		// replaces any earlier picture in a reused view.
		if (view == null) {
			view = new ImageView(mContext);
			view.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
		}
		Glide.with(mContext).load(mList.get(position).getPicUrl()).apply(RequestOptions.circleCropTransform()).into(view);
		return view;
	}
}
