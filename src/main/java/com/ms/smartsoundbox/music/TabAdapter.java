/*
 * Renders a row of text tabs in one of two colour schemes and highlights the item at index select.
 * Each setter stores its value and calls notifyDataSetChanged(), so a change of selection, scheme
 * or width rebinds every item. Tab width depends on the item count: five or fewer share mWidth
 * equally, while more tabs are sized by their text length.
 */
package com.ms.smartsoundbox.music;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.utils.DensityUtil;

public class TabAdapter extends BaseRecyclerAdapter<String> {
    /**
     * Index of the highlighted tab, 0 by default. It is not checked against the item count, so an
     * out-of-range value highlights no tab.
     */
    private int select = 0;

    public TabAdapter(Activity context) {
        super(context);
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    /**
     * true gives a white background with the line_tab_red underline; false gives a tab_selected
     * background with white text and the line_tab_white underline.
     */
    private boolean mIsWhite = true;

    public void setBackGround(boolean isWhite) {
        mIsWhite = isWhite;
        notifyDataSetChanged();
    }
    /**
     * Total pixel width shared by the tabs when there are five or fewer; 1080 until setWidth is
     * called.
     */
    private int mWidth = 1080;

    public void setWidth(int w){
        mWidth = w;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(Holder holder, String data, int position) {
        TextView tv = holder.setText(R.id.tv_title, data);
        if (mIsWhite) {
            if (select == position) {
                tv.setTextColor(mContext.getResources().getColor(R.color.tab_selected));
                tv.getPaint().setFakeBoldText(true);
                holder.setVisibility(R.id.iv_tab, View.VISIBLE);
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                tv.getPaint().setFakeBoldText(false);
                holder.setVisibility(R.id.iv_tab, View.INVISIBLE);
            }
            // Both branches set the underline drawable and the item background on every bind, so a
            // reused view never keeps the other scheme's look.
            holder.initView(R.id.iv_tab).setBackgroundResource(R.drawable.line_tab_red);
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            if (select == position) {
                tv.setTextColor(mContext.getResources().getColor(R.color.white));
                tv.getPaint().setFakeBoldText(true);
                holder.setVisibility(R.id.iv_tab, View.VISIBLE);
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.white_80));
                tv.getPaint().setFakeBoldText(false);
                holder.setVisibility(R.id.iv_tab, View.INVISIBLE);
            }
            holder.initView(R.id.iv_tab).setBackgroundResource(R.drawable.line_tab_white);
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.tab_selected));
        }
        int itemCount = getItemCount();
        // With 4 tabs and mWidth 1080, each tab is 270 px wide. With 6 or more tabs, a 4-character
        // title is 4 × 16 dp wide. Every tab is 42 dp high.
        if (itemCount <= 5) {
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(mWidth / itemCount, DensityUtil.dip2px(mContext, 42)));
        } else {
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams((data.length() * DensityUtil.dip2px(mContext, 16)), DensityUtil.dip2px(mContext, 42)));
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_tab_item;
    }
}
