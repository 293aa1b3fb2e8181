/*
 * Lists AppInfo entries as item_shareapp_vod rows, each showing an icon and a name. Taps and long
 * presses on the icon go to a single listener along with the row position. The list is held by
 * reference and its size is read live, so the adapter must be notified after the caller changes
 * the list.
 */
package com.zalmevik.hiphone.webappbase.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiphone.webappbase.R;

import java.util.List;

public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<AppInfo> mData;
    private OnItemClickListener mOnItemClickListener;

    public ShareRecyclerAdapter(Context context, List<AppInfo> datas) {
        this.mContext = context;
        this.mData = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shareapp_vod, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position){
        holder.icon.setImageDrawable(mData.get(position).getmAppIcon());
        holder.name.setText(mData.get(position).getmAppName());

        // With no listener at bind time nothing is attached, so a listener set later reaches only
        // rows bound after that.
        if (mOnItemClickListener != null) {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value at bind time; if items move without a rebind, it can
                    // point to a different entry.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
            holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.onItemLongClick(view,position);
                    // Returning false leaves the long press unconsumed, so Android also performs a
                    // click when the finger lifts, and both onItemLongClick and onItemClick fire.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_share_app_icon);
            name = (TextView) view.findViewById(R.id.text_share_app_name);
        }
    }
}
