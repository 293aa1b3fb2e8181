/*
 * Paging banner for one column's tiles that advances itself on the main thread. setCardData copies
 * the column's tiles into mTiles, which the inner adapter pages over, then resets to the first
 * page and restarts the timer. The mLoop runnable moves one page forward, wrapping from the last
 * page to the first, and posts itself again. Attaching to a window restarts the timer and
 * detaching stops it, and each page's image click opens its tile through TileClickListener with
 * the stored column and tab context.
 */
package com.ms.smartsoundbox.widget.loopviewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.widget.TileClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of a column's tiles that turns to the next page every few seconds and wraps from the
 * last tile to the first. A click opens the tile through TileClickListener.
 */
public class LoopBannerLayout extends FrameLayout {
    /**
     * Time between automatic page turns, in milliseconds.
     */
    private static final long LOOP_DELAY = 4000;
    private final ViewPager mViewPager;
    private final List<Tile> mTiles = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private Column mColumn;
    private int mTabIndex;
    private String mTabTitle;
    private long mSideBarId;
    private String mSideBarName;

    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            // With zero or one tile the runnable stops posting itself; only setCardData or a new
            // attach starts it again.
            if (mTiles.size() > 1) {
                // Example with 3 tiles: pages go 0, 1, 2 and then (2 + 1) % 3 = 0, back to the
                // first.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mTiles.size(), true);
                mHandler.postDelayed(this, LOOP_DELAY);
            }
        }
    };

    public LoopBannerLayout(Context context) {
        this(context, null);
    }

    public LoopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new BannerAdapter());
    }

    public void setCardData(Activity activity, Column column, int tabIndex, String tabTitle,
                            long sideBarId, String sideBarName) {
        mActivity = activity;
        mColumn = column;
        mTabIndex = tabIndex;
        mTabTitle = tabTitle;
        mSideBarId = sideBarId;
        mSideBarName = sideBarName;
        // mTiles is cleared and refilled rather than replaced, because the adapter reads this same
        // list.
        mTiles.clear();
        if (column != null && column.tiles != null) {
            mTiles.addAll(column.tiles);
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        // Removing before posting keeps a single pending runnable, so repeated calls never speed
        // up the rotation.
        mHandler.removeCallbacks(mLoop);
        mHandler.postDelayed(mLoop, LOOP_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mLoop);
        mHandler.postDelayed(mLoop, LOOP_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the timer here keeps the handler from turning pages on a banner that is no
        // longer on screen.
        mHandler.removeCallbacks(mLoop);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mTiles.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged,
            // so new card data never shows stale pages.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Tile tile = mTiles.get(position);
            FrameLayout page = new FrameLayout(container.getContext());
            // the placeholder art with the tile's title shows until the picture arrives over it,
            // and stays when there is none
            TextView word = new TextView(container.getContext());
            word.setBackgroundResource(R.drawable.no_poster_972x450px);
            word.setGravity(Gravity.CENTER);
            word.setTextColor(Color.WHITE);
            page.addView(word);
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(iv);
            if (tile.showInfo != null) {
                word.setText(tile.showInfo.title);
                iv.setContentDescription(tile.showInfo.title);
                Glide.with(container.getContext()).load(tile.showInfo.frontPic)
                        .apply(new RequestOptions().centerCrop())
                        .into(iv);
            }
            // The tab index goes in as the navigation id. mColumn is read here safely because
            // pages exist only after setCardData has filled mTiles from a non-null column.
            iv.setOnClickListener(new TileClickListener(mActivity, tile, mColumn.templateId, mTabIndex,
                    mTabTitle, mSideBarId, mSideBarName, mColumn.id, mColumn.title));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page view is its own key object, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
