/*
 * Supplies a horizontal pager with three alarm-type cards (plain, weather, news) framed by blank
 * spacer views at positions 0 and 4. Each page takes a third of the pager width. setSelect(page)
 * restyles the cards so the one at list index page + 1 is large and dark while the others are
 * small and grey. Views are built once in the constructor and reused as pages are added and
 * removed.
 */
package com.ms.smartsoundbox.clock.version_type;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ms.smartsoundbox.R;

import java.util.ArrayList;
import java.util.List;

public class TypeAdapter extends PagerAdapter {
    private Activity mActivity;
    /**
     * Stays null when the constructor returns early for a missing or finishing activity; getCount
     * then reports no pages.
     */
    private List<View> mList = null;

    public TypeAdapter(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mActivity = activity;
        mList = new ArrayList<>();
        // Five pages in order: spacer, cards 1 to 3, spacer. Card 1 starts selected and the other
        // two unselected.
        mList.add(new View(mActivity));
        mList.add(setSelect(View.inflate(activity, R.layout.item_vp_clock_type, null), true, 1));
        mList.add(setSelect(View.inflate(activity, R.layout.item_vp_clock_type, null), false, 2));
        mList.add(setSelect(View.inflate(activity, R.layout.item_vp_clock_type, null), false, 3));
        mList.add(new View(mActivity));
    }


    /**
     * List index page + 1 is selected, e.g. page 0 selects card 1 (plain alarm). The spacers at 0
     * and 4 pass through the styler unchanged because it styles only pages 1 to 3.
     */
    public void setSelect(int page) {
        if (mList == null || mList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (i - 1 == page) {
                setSelect(mList.get(i), true, i);
            } else {
                setSelect(mList.get(i), false, i);
            }
        }
    }

    /**
     * Sets the label for card page (1 plain, 2 weather, 3 news). The card gets 16dip black text
     * and the selected icon when select is true, else 12dip grey text and the unselected icon; any
     * other page number leaves the view as is.
     */
    private View setSelect(View view, boolean select, int page) {
        if (view == null) {
            return new View(mActivity);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_type);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_type);
        if (page == 1) {
            if (select) {
                textView.setText("普通闹钟");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                imageView.setImageResource(R.drawable.ic_clock_selected);
            } else {
                textView.setText("普通闹钟");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                imageView.setImageResource(R.drawable.ic_clock_unselect);
            }
        } else if (page == 2) {
            if (select) {
                textView.setText("天气闹钟");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                imageView.setImageResource(R.drawable.ic_clock_selected);
            } else {
                textView.setText("天气闹钟");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                imageView.setImageResource(R.drawable.ic_clock_unselect);
            }
        } else if (page == 3) {
            if (select) {
                textView.setText("新闻闹钟");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                imageView.setImageResource(R.drawable.ic_clock_selected);
            } else {
                textView.setText("新闻闹钟");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                imageView.setImageResource(R.drawable.ic_clock_unselect);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The prebuilt view is added and returned as the page key, so isViewFromObject can match
        // it by identity.
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; it stays in mList and is re-added when the page is instantiated
        // again.
        container.removeView(mList.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {//设置每个item的宽度占屏幕宽度的0.33
        return 0.33f;
    }
}
