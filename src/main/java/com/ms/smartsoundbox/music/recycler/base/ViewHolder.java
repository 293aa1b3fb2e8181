/*
 * Finds child views by id once and caches them in a SparseArray, and offers chainable setters for
 * text, visibility, Glide-loaded images and tile sizes taken from ScreenConfig. Each setter
 * returns the holder, so calls can be chained on one line.
 */
package com.ms.smartsoundbox.music.recycler.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.constant.ScreenConfig;
import com.ms.smartsoundbox.utils.GlideUtils;

/**
 * Row holder that caches the views looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;

    public ViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails only when the result is used;
     * an id the row lacks stores null and is searched again on each call.
     */
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take up no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageUrl(Context context, int viewId, String url, int defRes) {
        // defRes is passed through unchanged, and the actual loading is left to GlideUtils.
        GlideUtils.getInstance().glideLoad(context, url, defRes, (ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setOneBigSize(Context context, int viewId) {
        ScreenConfig config = ScreenConfig.getInstance(context);
        // Width and height both come from ScreenConfig's one-big values; the two and three
        // variants below do the same with their own sizes.
        return setSize(viewId, config.getWidth_One_Big(), config.getHeight_One_Big());
    }

    public ViewHolder setTwoSquareSize(Context context, int viewId) {
        ScreenConfig config = ScreenConfig.getInstance(context);
        return setSize(viewId, config.getWidth_Two(), config.getHeight_Two());
    }

    public ViewHolder setThreeSquareSize(Context context, int viewId) {
        ScreenConfig config = ScreenConfig.getInstance(context);
        return setSize(viewId, config.getWidth_Three(), config.getHeight_Three());
    }

    private ViewHolder setSize(int viewId, int width, int height) {
        View view = getView(viewId);
        // Edits the existing layout params in place, so the view must already have some; calling
        // setLayoutParams again then triggers a new layout with the new size.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        return this;
    }
}
