/*
 * Feeds a RecyclerView with an episode list in one of two item styles, chosen by the isRed flag.
 * handleClassTitle builds mClassTitles in step with mPlayList: one TitleBean per episode, holding
 * its title and a try-watch flag based on the first play way's fee seconds and the bought state.
 * It runs in the constructor and again in updateVideoList, so the two lists keep the same length
 * and order. mPlayIndex marks the playing episode: the red style shows a playing image in place of
 * the series text, and the other style tints that title. A row tap reports the position stored at
 * bind time through OnClassClickListener.
 */
package com.zalmevik.hiphone.webappbase.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.Play_ways;
import com.zalmevik.hiphone.webappbase.bean.TitleBean;
import com.zalmevik.hiphone.webappbase.bean.Videos;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ItemViewHolder> {

    private final String TAG = PlayListAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * Position of the playing episode in both mPlayList and mClassTitles; it is not range-checked
     * when set.
     */
    private int mPlayIndex;
    private List<Videos> mPlayList;
    /**
     * Decides whether paid episodes are flagged as try-watch in handleClassTitle.
     */
    private boolean mIsBought;

    /**
     * One entry per element of mPlayList, in the same order; onBindViewHolder reads it by adapter
     * position.
     */
    private final ArrayList<TitleBean> mClassTitles = new ArrayList<>();
    private OnClassClickListener mClickListener;
    /**
     * Chooses both the item layout and the binding path: the series number with a playing image,
     * or the title with a try-watch badge.
     */
    private boolean mIsRedType;
    public PlayListAdapter(Context context, List<Videos> playList, int playIndex, boolean isBought, boolean isRed) {
        this.mContext = context;
        this.mPlayList = playList;
        this.mPlayIndex = playIndex;
        this.mIsBought = isBought;
        this.mIsRedType = isRed;
        Log.i(TAG, "mIsRedType:" + mIsRedType);
        // playList must be non-null here, because the for-each in handleClassTitle dereferences
        // it.
        handleClassTitle(playList);
    }

    private void handleClassTitle(List<Videos> playList) {
        // Cleared first, so repeated calls replace the titles rather than append duplicates.
        mClassTitles.clear();
        for (Videos info : playList) {
            TitleBean classTitle = new TitleBean();
            classTitle.setTitle(info.getTitle());
            Play_ways[] playWay = info.getPlay_ways();
            // Only the first play way is checked; an episode with no play ways never has its
            // try-watch flag set here.
            if (playWay != null && playWay.length > 0 && playWay[0] != null) {
                int seconds = playWay[0].getFeeSeconds();
                // Paid episodes are marked as trial watch unless already bought
                if (seconds != 0) {
                    if (!mIsBought) {
                        BaseAppManage.getInstance().setIsFreeTime(1);
                        classTitle.setTryWatch(true);
                    } else {
                        classTitle.setTryWatch(false);
                    }
                }
            }
            mClassTitles.add(classTitle);
        }
    }

    public void setPlayIndex(int playIndex) {
        // Rebinds every row, because both the old and the new playing row change their look.
        this.mPlayIndex = playIndex;
        notifyDataSetChanged();
    }

    public String getClassTitle() {
        // Returns "" when the index is past the end, for example index 5 with five titles.
        if (mClassTitles !=null && mClassTitles.size() > mPlayIndex) {
            TitleBean title = mClassTitles.get(mPlayIndex);
            if (title != null) {
                return title.getTitle();
            }
        }
        return "";
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder　mIsRedType:" + mIsRedType);
        View view;
        if (mIsRedType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlistlayout_red, null);
        } else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlistlayout_vod, null);
        }
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // With no titles built, rows are left unbound even though getItemCount may report
        // episodes.
        if (mClassTitles.size() > 0) {
            TitleBean classTitle = mClassTitles.get(position);
            // The stored position is what a later tap reports to the listener.
            holder.setPos(position);
            if (mIsRedType) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // A view inflated without a parent has no layout params, so a 72 by 52 dimension
                // size is supplied.
                if (params == null) {
                    params = new RecyclerView.LayoutParams(
                            mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_72),
                            mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_52));
                }
                holder.itemView.setLayoutParams(params);
                // The red style shows the episode's series value from mPlayList, not the TitleBean
                // title.
                holder.mTitle.setText(mPlayList.get(position).getSeries());
                if (mPlayIndex == position) {
                    holder.mPlayingImageLayout.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.GONE);
                } else {
                    holder.mTitle.setVisibility(View.VISIBLE);
                    holder.mPlayingImageLayout.setVisibility(View.GONE);
                }

            } else {
                holder.mTitle.setText(classTitle.getTitle());
                if (classTitle.isTryWatch()) {
                    holder.mTryWatch.setVisibility(View.VISIBLE);
                } else {
                    holder.mTryWatch.setVisibility(View.GONE);
                }
                // The playing row is tinted color_00ffa8 and every other row is set back to white,
                // so recycled rows do not keep the tint.
                if (mPlayIndex == position) {
                    holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.color_00ffa8));
                } else {
                    holder.mTitle.setTextColor(Color.WHITE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        if (null != mPlayList) {
            return mPlayList.size();
        } else {
            return 0;
        }
    }
    public void updateVideoList(List<Videos> newList, boolean isBought) {
        this.mPlayList = newList;
        // The bought state is updated before the titles are rebuilt, so the try-watch flags
        // reflect the new purchase state.
        this.mIsBought = isBought;
        handleClassTitle(mPlayList);
        notifyDataSetChanged();
    }
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        ImageView mTryWatch;
        LinearLayout mPlayingImageLayout;
        private int mPos;
        ItemViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.play_list_item_tv);
            mTryWatch = itemView.findViewById(R.id.play_list_item_tryWatch);
            // playing_image_layout is looked up only for the red layout and stays null in the
            // other style, where binding never touches it.
            if (mIsRedType) {
                mPlayingImageLayout = itemView.findViewById(R.id.playing_image_layout);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is set.
                    if (mClickListener != null) {
                        mClickListener.onItemClick(mPos);
                    }
                }
            });

        }

        void setPos(int position) {
            this.mPos = position;
        }
    }

    public interface OnClassClickListener {
        void onItemClick(int pos);
    }

    public void setItemClickListener(OnClassClickListener clickListener) {
        this.mClickListener = clickListener;
    }
}
