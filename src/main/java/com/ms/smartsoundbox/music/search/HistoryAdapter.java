/*
 * Shows search-history strings as list rows, each with the word and a delete icon. Tapping the
 * icon reports the row position through ItemClickListener.delete. Tapping the word passes the word
 * string itself to search, read from mDatas at tap time.
 */
package com.ms.smartsoundbox.music.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.smartsoundbox.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private static final String TAG = HistoryAdapter.class.getSimpleName() + "Tag";
    private Context mContext;
    private List<String> mDatas;
    private LayoutInflater mInflater;
    public ItemClickListener mListener;

    public HistoryAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mDatas = data;
    }

    /**
     * Only swaps the list reference; rows change on screen only after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setmDatas(List data) {
        mDatas = data;
    }


    @Override
    public Object getItem(int i) {
        return mDatas != null ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mListener = l;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // Inflates the row and looks up both child views only for a new row; recycled rows reuse
        // the ViewHolder kept in the view's tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_history, null);
            vh = new ViewHolder();
            vh.delete = (ImageView) view.findViewById(R.id.img_delete);
            vh.historyWord = (TextView) view.findViewById(R.id.tv_history);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        vh.historyWord.setText(mDatas.get(position));
        // Both handlers are attached only when a listener exists at bind time; with none, this
        // call attaches no handlers.
        if (mListener != null) {
            vh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.delete(position);
                }
            });
            vh.historyWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.search(mDatas.get(position));
                }
            });
        }
        return view;
    }

    class ViewHolder {
        ImageView delete;
        TextView historyWord;
    }

    public interface ItemClickListener {
        void delete(int position);

        void search(String word);
    }
}
