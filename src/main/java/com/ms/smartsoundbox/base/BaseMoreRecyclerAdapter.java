/*
 * Multi-type adapter in which each BaseValue item picks its own layout through the shared
 * BaseViewFactory. The layout resource id returned by the item becomes the view type,
 * onCreateViewHolder inflates that id and asks the factory for a matching holder, and
 * onBindViewHolder passes the item and its position to the holder. Under a GridLayoutManager, each
 * item also decides how many spans it occupies.
 */
package com.ms.smartsoundbox.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseMoreRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context mContext;
    private BaseViewFactory factory;
    private List<BaseValue> data;

    public BaseMoreRecyclerAdapter(Context context, BaseViewFactory factory) {
        this.mContext = context;
        this.factory = factory;
    }

    public BaseMoreRecyclerAdapter(Context context, BaseViewFactory factory, List<BaseValue> datas) {
        this.mContext = context;
        this.factory = factory;
        this.data = datas;
    }

    public void setData(List<BaseValue> data) {
        // The list is kept by reference and the whole view refreshed; addData later appends to
        // this same list.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(BaseValue data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (data == null) {
            return super.getItemViewType(position);
        }
        // The view type is a layout resource id, so distinct layouts get distinct types and
        // onCreateViewHolder can inflate viewType directly.
        return data.get(position).getLayoutId(factory);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return factory.creatViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setUpView(mContext, data.get(position),position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached; it reads data at lookup time, so it follows later setData calls.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return data.get(position).getTypeColumn(factory);
                }
            });
        }
    }

}
