/*
 * Binds AivbItem entries into list rows through BaseRecyclerAdapter, showing each item's title,
 * one performer line shared by every row, and a play-on marker for the row whose id matches the
 * current id. setPerformer and setCurrentId only store adapter-wide state and then call
 * notifyDataSetChanged, so every row is bound again through convert with the new values. convert
 * first resets a row to its default look, then applies the title, the performer line and the
 * highlight in that order.
 */
package com.ms.smartsoundbox.detail.timing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.AivbItem;
import com.ms.smartsoundbox.utils.Logger;

public class ItemAdapter extends BaseRecyclerAdapter<AivbItem> {

    /**
     * Compared with Long.toString of each item's id; null, or any string that is not that exact
     * decimal form, matches no row.
     */
    private String mCurrentId;
    private String mPerformer;

    public ItemAdapter(Context context) {
        super(context);
    }

    public void setPerformer(String mPerformer) {
        // Turns null into an empty string, so convert's empty check hides the performer line in
        // both cases.
        this.mPerformer = mPerformer == null || mPerformer.isEmpty() ? "" : mPerformer;
        notifyDataSetChanged();
    }

    public void setCurrentId(String id) {
        this.mCurrentId = id;
        notifyDataSetChanged();
    }


    /**
     * The holder's previous look is cleared first: gray text, hidden marker, "--" as the name, an
     * empty performer and full opacity. Only then is the item's own data applied.
     */
    @Override
    protected void convert(Holder holder, final AivbItem data, int position) {
        Holder h = holder;
        setPlayOn(h, false);
        TextView nameView = h.setText(R.id.music_name, "--");
        TextView actorView = h.setText(R.id.music_actor, "");
        h.itemView.setAlpha(1f);
        nameView.setText(data.title);

        if (mPerformer == null || mPerformer.isEmpty()) {
            actorView.setVisibility(View.GONE);
            actorView.setText("");
        } else {
            // Caps the title at 630 pixels wide while a performer line is shown.
            nameView.setMaxWidth(630);
            actorView.setVisibility(View.VISIBLE);
            // The music_list_actor string resource is used as a String.format pattern, with the
            // performer as its only argument.
            actorView.setText(String.format(mContext.getResources().getString(R.string.music_list_actor), mPerformer));
        }


        // 与当前 id 一致的条目标记为正在播放
        if (Long.toString(data.id).equals(mCurrentId)) {
            // An item with id 42 is highlighted only when mCurrentId is exactly "42"; "042" or "
            // 42" do not match.
            setPlayOn(h, true);
        } else {
            setPlayOn(h, false);
        }
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Logger.d(TAG, "聚好看: " + data.id);
    }

    /**
     * On, the name and performer take the text_selected color and music_play_on is shown. Off,
     * they take text_gray and the marker becomes INVISIBLE rather than GONE, so the row keeps the
     * marker's space either way.
     */
    private void setPlayOn(Holder h, boolean on) {
        if (on) {
            h.setTextColor(R.id.music_actor, mContext.getResources().getColor(R.color.text_selected));
            h.setTextColor(R.id.music_name, mContext.getResources().getColor(R.color.text_selected));
            h.setVisibility(R.id.music_play_on, View.VISIBLE);
        } else {
            h.setTextColor(R.id.music_actor, mContext.getResources().getColor(R.color.text_gray));
            h.setTextColor(R.id.music_name, mContext.getResources().getColor(R.color.text_gray));
            h.setVisibility(R.id.music_play_on, View.INVISIBLE);
        }
    }

    /**
     * Rows are inflated from item_play_list_item, which must hold the music_name, music_actor and
     * music_play_on views that convert and setPlayOn look up.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.item_play_list_item;
    }


}
