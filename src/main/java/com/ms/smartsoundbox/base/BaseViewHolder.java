/*
 * Base holder for the multi-type adapter: setUpView binds one item, and subclasses reach child
 * views through a per-holder SparseArray cache keyed by view id, so each id is normally searched
 * in the item view once. getView, setView, setText and setImage all share that cache.
 */
package com.ms.smartsoundbox.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.utils.Logger;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected View parent;

    private SparseArray<View> mArray;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.parent = itemView;
        mArray = new SparseArray<>();
    }
    protected <V extends View> V getView(int resID, Class<V> clazz) {
        // A miss logs the holder view's tag and caches the result; a search that finds nothing
        // stores null, so that id is searched again next time.
        View v = mArray.get(resID);
        if (v == null) {
            Logger.e("TAG","====>"+parent.getTag());
            v = parent.findViewById(resID);
            mArray.put(resID, v);
            return (V) v;
        } else {
            return (V) v;
        }
    }




    public abstract void setUpView(Context context, T data,int position);

    protected <V extends View> void setView(@IdRes int resID, Class<V> cl, Back<V> bc) {
        View view = mArray.get(resID);
        if (view == null) {
            view = parent.findViewById(resID);
            mArray.put(resID, view);
            // The callback runs whether the view came from the cache or a fresh search, even when
            // no view has that id.
            if (bc != null) {
                bc.run((V)view);
            }
        } else {
            if (bc != null) {
                bc.run((V)view);
            }
        }

    }
    protected final TextView setText(@IdRes int resID, CharSequence text) {
        View view = mArray.get(resID);
        // There is no null check here: the id must exist in the item layout and name a TextView,
        // or the setText call fails.
        if (view == null) {
            view = parent.findViewById(resID);
            mArray.put(resID, view);
        }
        TextView v = (TextView) view;
        v.setText(text);
        return v;
    }

    protected final void setImage(@IdRes int resID, @DrawableRes int imgResSrc) {
        View view = mArray.get(resID);
        // Same precondition as setText, with an ImageView in place of a TextView.
        if (view == null) {
            view = parent.findViewById(resID);
            mArray.put(resID, view);
        }
        ImageView v = (ImageView) view;
        v.setImageResource(imgResSrc);
    }


    public interface Back<V>{
        void run(V v);
    }
}
