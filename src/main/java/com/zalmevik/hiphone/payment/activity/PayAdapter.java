/*
 * Backs a list view of pay platforms given as id strings. setData swaps in the whole list and
 * refreshes the view. getView inflates a row or reuses one, then picks the icon, name and
 * description by id. Ids "1" and "2" have their own resources, and any other id is shown as the
 * card option.
 */
package com.zalmevik.hiphone.payment.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiphone.payment.R;

import java.util.ArrayList;
import java.util.List;

/** List of pay platforms by id: "1" Alipay, "2" WeChat, "99" card. */
public class PayAdapter extends BaseAdapter {
    private final Context mContext;
    private List<String> mData = new ArrayList<String>();

    public PayAdapter(Context context, List<String> data) {
        mContext = context;
        setData(data);
    }

    public void setData(List<String> data) {
        // A null list becomes empty, so getCount returns 0 instead of failing. The given list is
        // kept, not copied, so the caller's later changes show up after the next notify.
        mData = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay, parent, false);
        }
        String platform = mData.get(position);
        // Card resources are the default: "99", and any unknown id, fall through to them.
        int icon = R.drawable.card_icon_pay, name = R.string.card_name, desc = R.string.card_desc;
        if ("1".equals(platform)) {
            icon = R.drawable.alipay_pay; name = R.string.alipay_name; desc = R.string.alipay_desc;
        } else if ("2".equals(platform)) {
            icon = R.drawable.weixin_pay; name = R.string.weixin_name; desc = R.string.weixin_desc;
        }
        ((ImageView) convertView.findViewById(R.id.pay_icon)).setImageResource(icon);
        ((TextView) convertView.findViewById(R.id.pay_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.pay_desc)).setText(desc);
        return convertView;
    }
}
