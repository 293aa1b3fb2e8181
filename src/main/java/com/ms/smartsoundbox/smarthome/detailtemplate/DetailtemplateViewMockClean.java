/*
 * A detail panel whose constructors inflate the smokeclean layout into this RelativeLayout and
 * cache four TextViews: power, mode, light and air volume. updateDetail accepts an AiotDevice and,
 * when it is non-null, checks whether its real object is a Devices instance. MockCleanStates
 * extends BaseStates with no members.
 */
package com.ms.smartsoundbox.smarthome.detailtemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BaseStates;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;

public class DetailtemplateViewMockClean extends RelativeLayout {
    private TextView mPower;
    private TextView mMode;
    private TextView mLight;
    private TextView mAir;


    /**
     * Each constructor delegates to initView, so the child views are bound however the panel is
     * created.
     */
    public DetailtemplateViewMockClean(Context context) {
        super(context);
        initView(context);
    }

    public DetailtemplateViewMockClean(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public DetailtemplateViewMockClean(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Inflating with this as the root attaches the children here, so the lookups below resolve
        // inside this panel.
        LayoutInflater.from(context).inflate(R.layout.layout_detail_template_smokeclean, this);
        mPower = findViewById(R.id.power);
        mMode = findViewById(R.id.mode);
        mLight = findViewById(R.id.light);
        // mAir is bound to the air_volume id.
        mAir = findViewById(R.id.air_volume);
    }

    public void updateDetail(AiotDevice device){
        if(device != null){
            boolean isDevices = device.getRealObj() instanceof Devices;
        }
    }

    static class MockCleanStates extends BaseStates {
    }



}
