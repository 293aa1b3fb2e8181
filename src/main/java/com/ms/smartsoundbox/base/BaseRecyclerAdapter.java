/*
 * Single-layout RecyclerView adapter base over a list of DATA that the subclass binds through
 * convert. The list is kept by reference and edited in place by the add and remove helpers, each
 * followed by the matching notify call so the RecyclerView animates or refreshes. Binding calls
 * convert and, when a Listener is set, wires item click and long click to it with the position
 * read at click time. The nested Holder caches child views by id and offers typed setters that
 * look a view up once and then reuse it.
 */
package com.ms.smartsoundbox.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：RecyclerView adapter的集成基类
 */

public abstract class BaseRecyclerAdapter<DATA> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {

    /**
     * Runtime class name of the concrete adapter, used as the log tag for index errors.
     */
    protected final String TAG = getClass().getName();

    /**
     * Null until a list is supplied or an add helper creates one; the list is held by reference,
     * so the add and remove helpers change the caller's list.
     */
    private List<DATA> mListData = null;
    protected Context mContext = null;

    /**
     * Read at bind time: holders bound while it is null get no click handlers.
     */
    protected Listener<DATA> mListener;

    @LayoutRes
    protected abstract int getLayoutID();

    /**
     * Called on every bind with the item at position; holders for all items come from the one
     * layout of getLayoutID.
     */
    protected abstract void convert(Holder holder, DATA data, int position);

    /**
     * item点击pos接口
     *
     * @param <DATA>
     */
    public interface Listener<DATA> {

        void OnClickListener(View view, Holder holder, DATA data, int position);

        /**
         * Optional; the default ignores long presses.
         */
        default void OnLongListener(View view, Holder holder, DATA data, int position) {
        }
    }

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    public BaseRecyclerAdapter(Context context, List<DATA> list) {
        this.mListData = list;
        this.mContext = context;
    }

    public void setDataList(List<DATA> data) {
        // Stores the given list itself, which may be null, and redraws all rows.
        this.mListData = data;
        notifyDataSetChanged();
    }

    public void updateData(List<DATA> data) {
        // The old list is emptied before being replaced; if data is that same list, it is cleared
        // too and the adapter ends up empty.
        if (this.mListData != null) {
            mListData.clear();
        }
        setDataList(data);
    }

    public void addData(int index, DATA data) {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        // Out-of-range positions are logged and clamped instead of thrown: with 5 items, -2
        // becomes 0 and 9 becomes 5, an append.
        if (index < 0 || index > mListData.size()) {
            Logger.e(TAG, "index = " + index + " 数组越界");
            if (index < 0) {
                index = 0;
            } else {
                index = mListData.size();
            }
        }
        mListData.add(index, data);
        notifyItemInserted(index);
    }

    public void addDatas(int index, List<DATA> data) {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        // Same clamping as the single insert; the range notification then covers data.size() rows
        // from the clamped index.
        if (index < 0 || index > mListData.size()) {
            Logger.e(TAG, "index = " + index + " 数组越界");
            if (index < 0) {
                index = 0;
            } else {
                index = mListData.size();
            }
        }
        mListData.addAll(index, data);
        notifyItemRangeInserted(index, data.size());
    }

    public void addData(DATA data) {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        mListData.add(data);
        // Notified after the add, so size - 1 is the new item's position.
        notifyItemInserted(mListData.size() - 1);
    }

    public void addData(List<DATA> data) {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        mListData.addAll(data);
        // The insert start is the new size minus the added count: 4 items plus 3 gives start 4 and
        // count 3.
        notifyItemRangeInserted(mListData.size() - data.size(), data.size());
    }

    public void removeData(int index) {
        // Removing from a missing or empty list throws NullPointerException rather than being
        // ignored.
        if (mListData == null || mListData.isEmpty()) {
            throw new NullPointerException();
        }

        // An invalid index is clamped and an item is still removed: with 5 items, index 7 removes
        // position 4 and -1 removes position 0.
        if (index < 0 || index >= mListData.size()) {
            Logger.e(TAG, "index = " + index + " 数组越界");
            if (index < 0) {
                index = 0;
            } else {
                index = mListData.size() - 1;
            }
        }
        mListData.remove(index);
        notifyItemRemoved(index);
    }

    public void removeData(DATA data) {
        if (mListData == null || mListData.isEmpty()) {
            throw new NullPointerException();
        }

        // Removes the first element equal to data; the full refresh runs even when nothing
        // matched.
        mListData.remove(data);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the one layout from getLayoutID; viewType is not consulted.
        View view = LayoutInflater.from(mContext).inflate(getLayoutID(), parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        convert(holder, mListData.get(position), position);
        if (mListener != null) {
            // New listeners are set on each bind, and the position is read from the holder at
            // click time, so a row that moved since binding still reports its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mListener.OnClickListener(v, holder, mListData.get(pos), pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mListener.OnLongListener(v, holder, mListData.get(pos), pos);
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // can also fire when the press ends.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mListData == null || mListData.isEmpty()) {
            return 0;
        }
        return mListData.size();
    }

    @Nullable
    public DATA getItemData(int pos) {
        // Returns null for a missing list, an empty list or an out-of-range position, logging only
        // the last case.
        if (mListData == null || mListData.isEmpty()) {
            return null;
        }

        if (pos >= 0 && pos < mListData.size()) {
            return mListData.get(pos);
        } else {
            Logger.e(TAG, "index = " + pos + " 数组越界");
            return null;
        }
    }

    public List<DATA> getData() {
        // Returns the live list, or null if none was ever set.
        return mListData;
    }

    public void setListener(Listener<DATA> listener) {
        this.mListener = listener;
    }

    /**
     * Holder that keeps child views by id in mArray, so each findViewById runs once per id per
     * item view; every setter below shares that cache.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final static int VISIBLE = View.VISIBLE;
        public final static int INVISIBLE = View.INVISIBLE;
        public final static int GONE = View.GONE;

        /**
         * Lint-only constraint on setVisibility's argument; SOURCE retention means nothing is
         * checked at runtime.
         */
        @IntDef({VISIBLE, INVISIBLE, GONE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Visibility {
        }

        private SparseArray<View> mArray;

        public Holder(View itemView) {
            super(itemView);
            mArray = new SparseArray<>();
        }

        /**
         * 设置View
         *
         * @param resID    viewID
         * @param classV   v类型
         * @param callBack 回调
         * @param <V>      继承于View的类型的
         */
        public <V extends View> void setView(@IdRes int resID, Class<V> classV, CallBack<V> callBack) {
            // A missing id ends the call silently without running the callback; classV only fixes
            // V for the caller and the cast is unchecked.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return;
                }
                mArray.put(resID, view);
            }
            if (callBack != null) {
                callBack.run((V) view);
            }
        }

        /**
         * 取出VIEW
         *
         * @param resID viewID
         */
        public <V extends View> V initView(@IdRes int resID) {
            // Returns null when no view has the id; the unchecked cast means a wrong V surfaces as
            // ClassCastException where the caller uses the result.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            return (V) view;
        }

        /**
         * 设置View是否显示
         */
        public void setVisibility(@IdRes int resID, @Visibility int visibility) {
            // Unlike the setters, this has no null guard, so the id must exist in the item view.
            initView(resID).setVisibility(visibility);
        }

        /**
         * 设置View的文字
         *
         * @param resID viewID
         * @param text  文字
         */
        public final TextView setText(@IdRes int resID, CharSequence text) {
            // Returns null if the id is absent; a view that is not a TextView raises
            // ClassCastException at the cast.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            TextView v = (TextView) view;
            v.setText(text);
            return v;
        }

        /**
         * 设置View的文字
         *
         * @param resID viewID
         * @param resId 文字ID
         */
        public final TextView setText(@IdRes int resID, @StringRes int resId) {
            // resId is a string resource, not a view id; lookup and caching match the CharSequence
            // form.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            TextView v = (TextView) view;
            v.setText(resId);
            return v;
        }

        /**
         * color is a resolved color int, not a color resource id; an absent view is skipped.
         */
        public final void setTextColor(@IdRes int resID, int color) {
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return;
                }
                mArray.put(resID, view);
            }
            TextView v = (TextView) view;
            v.setTextColor(color);
        }

        /**
         * 设置View的文字
         *
         * @param resID  viewID
         * @param text   文字
         * @param vClass V
         */
        public final <V extends TextView> V setText(@IdRes int resID, Class<V> vClass, CharSequence text) {
            // vClass is unused at runtime and only types the return value.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            TextView v = (TextView) view;
            v.setText(text);
            return (V) v;
        }

        /**
         * 动态动态设置ImageView的图片
         *
         * @param resID     view ID
         * @param imgResSrc 图片资源
         */
        public final void setImage(@IdRes int resID, @DrawableRes int imgResSrc) {
            // Absent ids are skipped; the view must be an ImageView.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return;
                }
                mArray.put(resID, view);
            }
            ImageView v = (ImageView) view;
            v.setImageResource(imgResSrc);
        }

        /**
         * 动态动态设置ImageView的图片
         *
         * @param resID     view ID
         * @param imgResSrc 图片资源
         * @param vClass    VIEW的类型
         */
        public final <V extends ImageView> V setImage(@IdRes int resID
                , Class<V> vClass, @DrawableRes int imgResSrc) {
            // Like setImage above but returns the view, typed by vClass, or null if absent.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            ImageView v = (ImageView) view;
            v.setImageResource(imgResSrc);
            return (V) v;
        }

        /**
         * 设置多选框
         *
         * @param resID viewID
         */
        public final <V extends CompoundButton> V setChecked(@IdRes int resID, boolean isChecked) {
            // Any CompoundButton such as a check box or switch works; returns null if absent.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            CompoundButton v = (CompoundButton) view;
            v.setChecked(isChecked);
            return (V) v;
        }


        /**
         * 设置动作按钮上的文字
         *
         * @param resID viewID
         * @param resId 文字ID
         */
        public final <V extends Button> V setActionBtnTitle(@IdRes int resID, @StringRes int resId) {
            // The view must be a Button; the text comes from a string resource.
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            Button v = (Button) view;
            v.setText(resId);
            return (V) v;
        }

        /**
         * CharSequence form of the same lookup.
         */
        public final <V extends Button> V setActionBtnTitle(@IdRes int resID, CharSequence text) {
            View view = mArray.get(resID);
            if (view == null) {
                view = itemView.findViewById(resID);
                if (view == null) {
                    return null;
                }
                mArray.put(resID, view);
            }
            Button v = (Button) view;
            v.setText(text);
            return (V) v;
        }
    }

    /**
     * Receives the looked-up view from Holder.setView.
     */
    public interface CallBack<V> {
        void run(V view);
    }
}
