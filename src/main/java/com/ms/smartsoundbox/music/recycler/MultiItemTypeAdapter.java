/*
 * Chooses each row's view type by asking the registered ItemViewDelegates in order: the index of
 * the first delegate that accepts the item becomes the view type, and that same delegate inflates
 * and binds the row. Click and long-click listeners are attached once per holder and report the
 * holder's position at the moment of the click.
 */
package com.ms.smartsoundbox.music.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are bound by the first registered delegate that takes the item.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    private List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ViewHolder holder, int position);

        default boolean onItemLongClick(View view, ViewHolder holder, int position) {
            return false;
        }
    }

    public MultiItemTypeAdapter(Context context) {
        mContext = context;
    }

    public MultiItemTypeAdapter addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    public void setmDatas(List<T> datas) {
        // A null list becomes an empty list; a non-null list is kept by reference, so later
        // changes the caller makes to it appear after the next notify.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<T> datas) {
        // A null argument adds nothing but still refreshes the whole list.
        if (datas != null) mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            // Example: with delegates [header, song], where header accepts only position 0, row 0
            // gets type 0 and every other row gets type 1; registration order decides when two
            // delegates accept the same item.
            if (mDelegates.get(i).isForViewType(mDatas.get(position), position)) return i;
        }
        // An item that no delegate accepts fails here, while the list is being laid out.
        throw new IllegalArgumentException("No ItemViewDelegate added for position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mDelegates.get(viewType).getItemViewLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens and not captured at creation,
                // because the holder is reused for different positions.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long click returns false, so it is not consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs the delegate scan again to find the binding delegate, so it must give the same
        // answer getItemViewType gave when the holder was created.
        mDelegates.get(getItemViewType(position)).convert(holder, mDatas.get(position), position, mDatas);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
