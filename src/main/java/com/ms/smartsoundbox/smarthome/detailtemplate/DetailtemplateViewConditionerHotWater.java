/*
 * A device detail panel: any of the three constructors inflates a fixed layout into this
 * RelativeLayout and caches its seven TextViews in fields. updateDetail then accepts an AiotDevice
 * and, for a non-null one, tests whether its real object is a Devices instance. The nested
 * ConditionerStates type extends BaseStates and declares no members of its own.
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

public class DetailtemplateViewConditionerHotWater extends RelativeLayout {
    private TextView mPower;
    private TextView mCurrentTemp;
    private TextView mSetTemp;
    private TextView mMode;
    private TextView mAirVolume;
    private TextView mDeviceTip1;
    private TextView mDeviceTip2;


    /**
     * Each constructor calls initView after super, so the view has its children whether it is
     * built in code or inflated from XML.
     */
    public DetailtemplateViewConditionerHotWater(Context context) {
        super(context);
        initView(context);
    }

    public DetailtemplateViewConditionerHotWater(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public DetailtemplateViewConditionerHotWater(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // The layout is inflated with this view as its root, so the findViewById calls below
        // search only this panel's children; an id absent from the layout leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.layout_detail_template_conditioner_hotwater, this);
        mPower = findViewById(R.id.power);
        mCurrentTemp = findViewById(R.id.current_temprature);
        mSetTemp = findViewById(R.id.set_temperature);
        mMode = findViewById(R.id.mode);
        mAirVolume = findViewById(R.id.air_volume);
        mDeviceTip1 = findViewById(R.id.device_tip1);
        mDeviceTip2 = findViewById(R.id.device_tip2);

    }

    public void updateDetail(AiotDevice device){
        // A null device is skipped and nothing else happens.
        if(device != null){
            boolean isDevices = device.getRealObj() instanceof Devices;
        }
    }

    static class ConditionerStates extends BaseStates{


    }

}
