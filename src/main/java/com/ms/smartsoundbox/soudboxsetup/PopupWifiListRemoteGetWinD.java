/*
 * Popup list of networks backed by an ArrayAdapter whose rows show each item's toString. The
 * constructor keeps the caller's list in mList and fills the adapter from a separate list;
 * updateData puts the new contents into both, so the position handed to the click listener still
 * indexes the list the caller holds.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ms.smartsoundbox.soudboxsetup.softap.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the networks the speaker reports; a tap goes to the given listener with the
 * position in the list given at construction, which updateData keeps equal to what is shown.
 */
public class PopupWifiListRemoteGetWinD extends PopupWindow {

    private final ArrayAdapter<Object> mAdapter;
    private final List<Object> mList;

    public PopupWifiListRemoteGetWinD(Context context, List<WifiInfo> list, AdapterView.OnItemClickListener listener) {
        this(context, list, listener, 0);
    }

    protected PopupWifiListRemoteGetWinD(Context context, List<?> list, AdapterView.OnItemClickListener listener, int unused) {
        super(context);
        mList = (List) list;
        // The adapter owns its own ArrayList, so clearing the adapter never empties the caller's
        // list.
        mAdapter = new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1, new ArrayList<Object>());
        if (list != null) mAdapter.addAll(list);
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void updateData(List<?> list) {
        if (mList != null && mList != list) {
            // Copied before mList is cleared, so a list that shares storage with mList, such as a
            // subList of it, is not emptied first; a null list becomes empty.
            List<?> shown = list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
            mList.clear();
            mList.addAll(shown);
        }
        mAdapter.clear();
        if (list != null) mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public boolean hasList() {
        // True once at least one network row is in the adapter.
        return mAdapter.getCount() > 0;
    }
}
