/*
 * List row for template 5609 that shows either a "no baby" layout or the baby's avatar, name and
 * age, all read from the BabyInfo singleton. The row adapter asks isForViewType to claim a Column,
 * then calls convert to bind the row's views. The whole row and its set-info button share one
 * onClick, which checks BabyInfo again at click time. That click opens BabyActivity when no baby
 * is set, and HabitActivity otherwise.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.baby.BabyActivity;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

public class BabyTemplet extends BaseTemplet implements ItemViewDelegate<Column>, View.OnClickListener {

    private String TAG = "OneSquareTemplet";
    private long navID;
    private String navName;
    private long sideBarID;
    private String sideBarName;

    public BabyTemplet(Activity activity) {
        super(activity);
    }

    /**
     * The nav and side-bar values are only stored; nothing in this class reads them.
     */
    public BabyTemplet(Activity activity, long navid, String navName, long sideBarID, String sideBarName) {
        super(activity);
        this.navID = navid;
        this.navName = navName;
        this.sideBarID = sideBarID;
        this.sideBarName = sideBarName;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_music_baby;
    }

    @Override
    public boolean isForViewType(Column item, int position) {
        // Claims only columns whose templateId is 5609; any other column is left to other
        // delegates.
        if (item.templateId == 5609) {
            Logger.d(TAG, "  SHOW_TYPE == " + item.templateId);
            return true;
        }

        return false;
    }

    @Override
    public void convert(ViewHolder holder, Column column, int position, List<Column> mColumns) {

        // This object is the listener, so the target activity is chosen at click time, not bind
        // time; a row bound before baby data was set still opens HabitActivity once it exists.
        holder.itemView.setOnClickListener(this);

        Logger.d(TAG, " is null " + BabyInfo.getInstance().isNull());
        // Exactly one of the two layouts is visible; both are set on every bind because the holder
        // may be recycled from a row in the other state.
        if (BabyInfo.getInstance().isNull()) {
            holder.setVisible(R.id.layout_no_baby, true);
            holder.setVisible(R.id.layout_baby, false);
        } else {
            holder.setVisible(R.id.layout_no_baby, false);
            holder.setVisible(R.id.layout_baby, true);

        }
        // The name, age, sex and URL are read and bound even when isNull() is true; only the
        // visible layout differs.
        RoundedImageView img = (RoundedImageView) holder.getView(R.id.riv_baby_header);
        String name = BabyInfo.getInstance().getName();
        String mdestBirth = BabyInfo.getInstance().getAgeString();
        int mSex = BabyInfo.getInstance().getSex();
        String url = BabyInfo.getInstance().getUrl();
        holder.getView(R.id.btn_set_baby_info).setOnClickListener(this);
        // Sex 0 picks girl_face and any other value picks boy_face, and the same drawable is
        // passed in both drawable slots of glideLoad.
        GlideUtils.getInstance().glideLoad(mActivity, url, img, mSex == 0 ? R.drawable.girl_face : R.drawable.boy_face, mSex != 0 ? R.drawable.boy_face : R.drawable.girl_face);
        holder.setText(R.id.tv_baby_name, name);
        holder.setText(R.id.tv_baby_info, mdestBirth);

    }


    @Override
    public void onClick(View view) {
        // Same isNull() test as in convert, read again now so the target follows the current baby
        // state.
        if (BabyInfo.getInstance().isNull()) {
            mActivity.startActivity(new Intent(mActivity, BabyActivity.class));

        } else {
            mActivity.startActivity(new Intent(mActivity, HabitActivity.class));
        }

    }
}
