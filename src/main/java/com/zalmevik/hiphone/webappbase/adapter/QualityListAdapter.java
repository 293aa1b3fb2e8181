/*
 * Lists the quality variants (play ways) of one Videos item, with each row showing a quality name
 * resolved through UtilTools.getVideoQualityName. mCurrentPlayWays marks the selected variant,
 * whose row is tinted red or green depending on the isRed flag, while the other rows are shown in
 * white. Tapping a row with a different quality makes that variant current, rebinds all rows and
 * passes it to OnQualityChangeListener. setVideoInfo replaces both the list and the current
 * variant from a new Videos item, and setCurrentPlayWays changes only the selection, without
 * rebinding.
 */
package com.zalmevik.hiphone.webappbase.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.Play_ways;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.util.UtilTools;

import java.util.Arrays;
import java.util.List;

public class QualityListAdapter extends RecyclerView.Adapter<QualityListAdapter.QualityViewHolder>{
    private final String TAG = QualityListAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * A fixed-size list view over the play-way array; it is replaced whole, never added to.
     */
    private List<Play_ways> mPlayWayList;
    /**
     * Matched against rows by video quality value, not by object identity.
     */
    private Play_ways mCurrentPlayWays;
    private final LayoutInflater mInflater;

    private OnQualityChangeListener mOnQualityListener;
    private boolean mIsRedType;

    public QualityListAdapter(Context context, Videos videos, boolean isRed) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // videos.getPlay_ways() must be non-null, since Arrays.asList throws on a null array.
        mPlayWayList = Arrays.asList(videos.getPlay_ways());
        mCurrentPlayWays = videos.getCurrentPlayWays();
        this.mIsRedType = isRed;
        Log.i(TAG, "mIsRedType:" + mIsRedType);
    }

    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both styles use the same row layout; they differ only in the highlight color.
        view = mInflater.inflate(R.layout.item_qualitylist_vod, null);
        QualityViewHolder holder = new QualityViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(QualityViewHolder holder, int position) {
        // The position is recorded so the click handler can look up this row's play way.
        holder.setVideoQuality(mPlayWayList.get(position).getVideo_quality());
        holder.setPos(position);
    }

    @Override
    public int getItemCount() {
        if (null != mPlayWayList) {
            return mPlayWayList.size();
        } else {
            return 0;
        }
    }

    class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTx;
        private int mPosition;
        public QualityViewHolder(View itemView) {
            super(itemView);
            mTitleTx = itemView.findViewById(R.id.quality_list_item_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only switch when a different quality is picked
                    if (mCurrentPlayWays != null && mPlayWayList.size() > mPosition && mPlayWayList.get(mPosition).getVideo_quality() != mCurrentPlayWays.getVideo_quality()) {
                        // The selection is updated before the rebind so that the highlight moves
                        // to the tapped row.
                        mCurrentPlayWays = mPlayWayList.get(mPosition);
                        notifyDataSetChanged();
                        if (mOnQualityListener != null) {
                            mOnQualityListener.changeQuality(mCurrentPlayWays);
                        }
                    }
                }
            });
        }

        public void setPos(int position) {
            this.mPosition = position;
        }

        public void setVideoQuality(int quality) {
            mTitleTx.setText(mContext.getResources().getString(UtilTools.getVideoQualityName(quality)));
            // Without a current play way, the text color is not set at all.
            if (mCurrentPlayWays != null) {
                if (mCurrentPlayWays.getVideo_quality() == quality) {
                    if (mIsRedType) {
                        mTitleTx.setTextColor(mContext.getResources().getColor(R.color.color_ec1d39));
                    } else {
                        mTitleTx.setTextColor(mContext.getResources().getColor(R.color.color_00ffa8));
                    }
                } else {
                    mTitleTx.setTextColor(Color.WHITE);
                }
            }
        }
    }


    public void setVideoInfo(Videos videos) {
        this.mPlayWayList = Arrays.asList(videos.getPlay_ways());
        mCurrentPlayWays = videos.getCurrentPlayWays();
        // Rebinds every row so that the names and the highlight match the new item.
        notifyDataSetChanged();
    }

    public void setQualityChangeListener(OnQualityChangeListener onQualityListener){
        this.mOnQualityListener = onQualityListener;
    }

    public interface OnQualityChangeListener {
        void changeQuality(Play_ways playWays);
    }

    public void setCurrentPlayWays(Play_ways currentPlayWays) {
        // No rebind happens here, so the highlight shown changes only on the next bind.
        this.mCurrentPlayWays = currentPlayWays;
    }
}
