/*
 * Binds each platform row: name, short description, icon and an action button. The button's label,
 * selected state and color depend on a feature flag, on whether the platform is authorized, and on
 * whether its name equals one fixed built-in platform name. A click on the button is forwarded,
 * with the row position, to the listener set by setActionBtnListener.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.utils.GlideUtils;

import java.util.List;

public class PlatformTypeAdapter extends BaseRecyclerAdapter<AiotPlatform> {

    /**
     * Receives action-button clicks; it is attached at bind time, so it only reaches rows bound or
     * rebound after it is set.
     */
    private Listener<Integer> mActionBtnListner;

    public PlatformTypeAdapter(Activity context, List<AiotPlatform> data) {
        super(context, data);
    }

    @Override
    protected void convert(Holder holder, AiotPlatform playRecord, int position) {
        // Reads the row by position; the playRecord parameter is not used.
        AiotPlatform itemData = getItemData(position);
        holder.setText(R.id.platform_name, itemData.getPlatformname());
        holder.setText(R.id.platform_des, itemData.getPlatformSimpleDes());

        // With SmartBoxApplication.AIOT_2_2_AVAL on, the built-in platform gets authorize wording
        // and the others get account-binding wording. With it off, the built-in platform always
        // shows an unselected add button regardless of authorization.
        if(SmartBoxApplication.AIOT_2_2_AVAL) {
            if ("海信慧享家支持设备".equals(itemData.getPlatformname())) {
            }
            holder.initView(R.id.platform_auth_state).setVisibility(View.VISIBLE);
            // Authorized rows are selected with the normal text color; unauthorized rows are
            // unselected with the highlight color, so the button style tracks
            // getAuthorizationstatus.
            if (itemData.getAuthorizationstatus()) {
                holder.initView(R.id.platform_auth_state).setSelected(true);
                if ("海信慧享家支持设备".equals(itemData.getPlatformname())){
                    holder.setActionBtnTitle(R.id.platform_auth_state, "已授权");
                }else{
                    holder.setActionBtnTitle(R.id.platform_auth_state, "已绑定");
                }

                ((Button) holder.initView(R.id.platform_auth_state)).setTextColor(mContext.getResources().getColor(R.color.text_normal));
            } else {
                holder.initView(R.id.platform_auth_state).setSelected(false);

                if ("海信慧享家支持设备".equals(itemData.getPlatformname())){
                    holder.setActionBtnTitle(R.id.platform_auth_state, "授权");
                }else{
                    holder.setActionBtnTitle(R.id.platform_auth_state, "绑定账号");
                }

                ((Button) holder.initView(R.id.platform_auth_state)).setTextColor(mContext.getResources().getColor(R.color.tab_selected));
            }
        }else{

            if ("海信慧享家支持设备".equals(itemData.getPlatformname())){
                holder.initView(R.id.platform_auth_state).setSelected(false);
                holder.setActionBtnTitle(R.id.platform_auth_state, "添加");
            }else{
                if (itemData.getAuthorizationstatus()) {
                    holder.initView(R.id.platform_auth_state).setSelected(true);
                    holder.setActionBtnTitle(R.id.platform_auth_state, "已绑定");
                    ((Button) holder.initView(R.id.platform_auth_state)).setTextColor(mContext.getResources().getColor(R.color.text_normal));
                } else {
                    holder.initView(R.id.platform_auth_state).setSelected(false);
                    holder.setActionBtnTitle(R.id.platform_auth_state, "绑定账号");
                    ((Button) holder.initView(R.id.platform_auth_state)).setTextColor(mContext.getResources().getColor(R.color.tab_selected));
                }
            }

        }
        // The built-in platform uses a bundled drawable with no URL; the others load
        // getPlatformIcon with a placeholder color. Both use 12-pixel rounded corners.
        if ("海信慧享家支持设备".equals(itemData.getPlatformname())){
            GlideUtils.getInstance().glideLoad(mContext, null, (ImageView) holder.initView(R.id.platform_icon), R.drawable.his_origin, new RoundedCorners(12));
        }else{
            GlideUtils.getInstance().glideLoad(mContext, itemData.getPlatformIcon(), (ImageView) holder.initView(R.id.platform_icon), R.color.image_loading, new RoundedCorners(12));
        }


        if (mActionBtnListner != null) {
            holder.initView(R.id.platform_auth_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third argument is 0 for every click; position is the adapter position
                    // captured when the row was bound.
                    mActionBtnListner.OnClickListener(v, holder, 0, position);
                }
            });
        }
    }

    public void setActionBtnListener(Listener<Integer> listner){
        mActionBtnListner=listner;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.la_item_platform;
    }
}
