/*
 * Lists the user's saved skills. Each card shows the first phrasing as its title and nests a list
 * of reply entries. A menu button opens a popup whose delete and modify choices go to the
 * ClickListener set on this adapter. A tap on any nested reply row is forwarded to the base
 * listener as a click on the whole outer card.
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
import com.ms.smartsoundbox.skillcustom.widget.PopupMenuView;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

/**
 * Description: 我的技能
 */
public class MySkillAdapter extends BaseRecyclerAdapter<SkillResult> {

    /**
     * May be null; popup choices are then ignored.
     */
    private ClickListener clickListener;
    private Activity mActivity;

    public MySkillAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void convert(final Holder holder, final SkillResult item, final int position) {
        // The title is the first phrasing only. If there are no inputs, tv_name is cleared.
        final Skill skill = item.passback;
        // 问题
        List<Skill.Input.Data> inputs = skill.input.data;
        if (inputs != null && !inputs.isEmpty()) {
            String content = inputs.get(0).content;
            holder.setText(R.id.tv_name, content);
        } else {
            holder.setText(R.id.tv_name, "");
        }
        // 点击删除修改
        holder.initView(R.id.ibtn_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A popup is built on each tap, with the delete and modify items wired to the
                // callback below and a width of 180.
                PopupMenuView pmView = PopupMenuView.getInstance(mContext)
                        .setContentView(R.layout.layout_delete_modify)
                        .setOnClickListener(R.id.tv_delete)
                        .setOnClickListener(R.id.tv_modify)
                        .setClickListener(new PopupMenuView.ClickListener() {
                            @Override
                            public void onClick(View v, int id) {
                                if (clickListener == null)
                                    return;
                                // The item passed on is the whole SkillResult bound to this card,
                                // not a single phrasing or reply.
                                switch (id) {
                                    case R.id.tv_modify:
                                        clickListener.modify(item);
                                        break;
                                    case R.id.tv_delete:
                                        clickListener.delete(item);
                                        break;
                                }

                            }
                        })
                        .setSize(180, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .show();
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup drops down from the menu button, shifted 50 left.
                pmView.showAsDropDown(v, -50, 0, Gravity.CENTER);
            }
        });
        // 回复内容列表
        List<Skill.Payload.Data> payloads = skill.payload.data;

        // A new nested adapter is created each time the card is bound, so the reply list always
        // shows the current item's payloads.
        ItemSkillToDoAdapter adapter = new ItemSkillToDoAdapter(mContext);
        final RecyclerView rv_recycle = holder.initView(R.id.recycler_item);

        rv_recycle.setLayoutManager(new LinearLayoutManager(mContext));
        rv_recycle.setAdapter(adapter);
        // The one-argument setDataList leaves ItemSkillToDoAdapter's multi-line flag false, so
        // each reply is cut to one line.
        adapter.setDataList(payloads);
        adapter.setListener(new Listener<Skill.Payload.Data>() {
            @Override
            public void OnClickListener(View view, Holder holder1, Skill.Payload.Data data, int i) {
                Logger.d(TAG, "cloic  ololkjiolkjolkio");
                // The inner row's own data is dropped. The outer listener gets the outer holder,
                // item and position, so any reply tap reads as a tap on the card.
                if (mListener != null) {
                    mListener.OnClickListener(holder.itemView, holder, item, position);
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Gets the SkillResult whose popup choice was tapped; set it with setClickListener.
     */
    public interface ClickListener {
        void delete(SkillResult item);

        void modify(SkillResult item);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_my_skill;
    }
}
