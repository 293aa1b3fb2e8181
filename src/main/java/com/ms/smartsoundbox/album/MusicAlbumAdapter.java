/*
 * Binds a list of AivbItem rows into item_music_album views for a RecyclerView. Each row shows its
 * item title plus one performer string shared by every row, and a tap passes the row position and
 * item to a listener. The list can start null and only grows by appending through addDatas; both
 * addDatas and setPerformer rebind every row.
 */
package com.ms.smartsoundbox.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.AivbItem;

import java.util.ArrayList;
import java.util.List;

public class MusicAlbumAdapter extends RecyclerView.Adapter<MusicAlbumAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private String performer;
    /**
     * May be null; addDatas creates it on first use and getItemCount reports 0 until then.
     */
    private List<AivbItem> mDatas;
    /**
     * Public and unset by default; it has to be set before any row is tapped, because the click
     * handler calls it directly.
     */
    public ItemClickListener mListener;
    private final Context context;

    public MusicAlbumAdapter(Context context, List<AivbItem> mDatas) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
        notifyDataSetChanged();
    }

    public void addDatas(List<AivbItem> itemList) {
        if (mDatas == null) mDatas = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            mDatas.addAll(itemList);
        }
        // Runs even when nothing was appended, so every call rebinds all rows.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_music_album, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The actor view is hidden when there is no performer and shown again for a row that
        // later has a performer.
        if (mDatas != null) {
            final AivbItem item = mDatas.get(position);
            holder.mTvMusicName.setText(item.title);

            if (performer != null && !performer.isEmpty()) {
                holder.mTvMusicActor.setText(performer);
                holder.mTvMusicActor.setVisibility(View.VISIBLE);
            } else {
                holder.mTvMusicActor.setVisibility(View.GONE);
            }
            // position is captured at bind time; it stays valid because addDatas only appends at
            // the end and never reorders earlier rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, item);
                }
            });
        }

    }

    public
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImagePlayOn;
        TextView mTvMusicActor;
        TextView mTvMusicName;

        LinearLayout mLLMusic;

        /**
         * Looks up the subtitle, title and container views once per inflated row so later binds
         * reuse them.
         */
        public ViewHolder(View view) {
            super(view);
            mTvMusicActor = view.findViewById(R.id.templte_sub_title);
            mTvMusicName = view.findViewById(R.id.templte_title);
            mLLMusic = view.findViewById(R.id.ll_album);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, AivbItem item);
    }
}
