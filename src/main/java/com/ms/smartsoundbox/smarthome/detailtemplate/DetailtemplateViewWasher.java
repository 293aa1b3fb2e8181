/*
 * A washer detail panel: the constructors inflate the washer layout into this RelativeLayout and
 * keep its power, mode and remaining-time TextViews. updateDetail takes an AiotDevice and, for a
 * non-null one, checks whether its real object is a Devices instance. WasherStates extends
 * BaseStates and declares nothing.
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

public class DetailtemplateViewWasher extends RelativeLayout {
    private TextView mPower;
    private TextView mMode;
    private TextView mRestTime;


    /**
     * Every constructor ends in initView, so the three views are bound for both programmatic and
     * XML creation.
     */
    public DetailtemplateViewWasher(Context context) {
        super(context);
        initView(context);
    }

    public DetailtemplateViewWasher(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public DetailtemplateViewWasher(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // The layout becomes this view's children, which keeps the findViewById calls below local
        // to the panel.
        LayoutInflater.from(context).inflate(R.layout.layout_detail_template_wrasher, this);
        mPower = findViewById(R.id.power);
        mMode = findViewById(R.id.mode);
        mRestTime = findViewById(R.id.rest_time);
    }

    public void updateDetail(AiotDevice device){
        if(device != null){
            boolean isDevices = device.getRealObj() instanceof Devices;
        }
    }

    static class WasherStates extends BaseStates{


    }

}
