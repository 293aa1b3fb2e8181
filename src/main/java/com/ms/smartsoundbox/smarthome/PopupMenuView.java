/*
 * Shows a drop-down popup whose list mixes two row kinds: Home entries and plain String menu
 * titles. A Home row shows its name, plus a marker when it matches the sound box's current home.
 * The popup holds the list, and the inner adapter reads it on every layout pass; updateData swaps
 * in a new list and asks the adapter to redraw. Row clicks go to the listener given to the
 * constructor, and showAsDropDown sizes the window to its content before showing it.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView<T> extends PopupWindow {
    private LayoutInflater inflater;
    /**
     * Starts empty so the adapter reports zero rows before updateData is called; getCount calls
     * size on it, so it must not become null.
     */
    private List<T> list;

    private ListView mListView;
    private ListAdapter mAdapter;
    // 菜单类型
    public enum MENU_TYPE{
        TYPE_HOME_ITEM,
        TYPE_MENU_ITEM,
    }

    public PopupMenuView(Context context, AdapterView.OnItemClickListener listener){
        super(context);
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        init(listener);
    }

    private void init(AdapterView.OnItemClickListener listener) {
        View view = inflater.inflate(R.layout.la_popup_menu_window, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = view.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter = new ListAdapter());
        mListView.setOnItemClickListener(listener);
    }
    public void updateData(List<T> list){
        // Keeps the caller's list object itself, so changes the caller later makes to it show up
        // on the next redraw.
        this.list = list;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff){
        // Width is WRAP_CONTENT from init; measuring with no size limit gives the width of the
        // widest row, which is fixed on the window before it is placed under the anchor.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(getContentView().getMeasuredWidth());
        super.showAsDropDown(anchor, xoff, yoff);
    }
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Home and String items each get a freshly inflated row rather than the recycled view,
            // and the row kind is stored as the view's tag.
            Object item = list.get(i);
            View holder = view;
            if (item instanceof Home){
                holder = inflater.inflate(R.layout.la_item_homelist_item, null);
                holder.setTag(MENU_TYPE.TYPE_HOME_ITEM);
                TextView tvHome = holder.findViewById(R.id.home_name);
                Home home = (Home) item;
                tvHome.setText(home.getHomeName());
                Home soundBoxHome = SmartHomeMgrJhl.getInstance(viewGroup.getContext()).getCurrentSoundBoxHome();
                if (soundBoxHome != null){
                    // The row is marked current when its id matches the sound box's home; the tip
                    // and marker are hidden otherwise, including when there is no such home.
                    if (home.getHomeId() == soundBoxHome.getHomeId()){
                        holder.findViewById(R.id.control_tip).setVisibility(View.VISIBLE);
                        holder.findViewById(R.id.is_current).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.control_tip).setVisibility(View.GONE);
                        holder.findViewById(R.id.is_current).setVisibility(View.GONE);
                    }
                }else {
                    holder.findViewById(R.id.control_tip).setVisibility(View.GONE);
                    holder.findViewById(R.id.is_current).setVisibility(View.GONE);
                }
            }else if (item instanceof String){
                // 菜单项
                holder = inflater.inflate(R.layout.la_item_simple_text, null);
                holder.setTag(MENU_TYPE.TYPE_MENU_ITEM);
                String title = (String)item;
                TextView tvTitle = holder.findViewById(R.id.title);
                tvTitle.setText(title);
            }
            // 去除最后一个分割线
            if (i == list.size() - 1) holder.findViewById(R.id.container).setBackground(null);
            return holder;
        }
    }
}
