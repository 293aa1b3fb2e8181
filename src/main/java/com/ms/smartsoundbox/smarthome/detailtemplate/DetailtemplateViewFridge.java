/*
 * A fridge detail panel: each constructor inflates the fridge layout into this RelativeLayout and
 * caches a power view, a mode view and three pairs of current and set temperature views.
 * updateDetail takes an AiotDevice and, only when it is non-null, checks whether its real object
 * is a Devices instance. FridgeStates is a nested BaseStates subtype with an empty body.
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

public class DetailtemplateViewFridge extends RelativeLayout {
    private TextView mPower;
    private TextView mMode;
    private TextView mVarCurrentTemp;
    private TextView mVarSetTemp;
    /**
     * The temperature views come in current and set pairs, one pair for each section of the
     * layout: var_tmp, code_tmp and freeze_tmp.
     */
    private TextView mCodeCurrentTemp;
    private TextView mCodeSetTemp;
    private TextView mFreezCurrentTemp;
    private TextView mFreezSetTemp;

    /**
     * All three constructors go through initView, so code-built and XML-inflated instances hold
     * the same cached views.
     */
    public DetailtemplateViewFridge(Context context) {
        super(context);
        initView(context);
    }

    public DetailtemplateViewFridge(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public DetailtemplateViewFridge(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated into this view, so each findViewById below looks only among its
     * children.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_detail_template_fridge, this);
        // The mode view here uses the fridge_mode id, not the plain mode id that the other detail
        // templates use.
        mMode = findViewById(R.id.fridge_mode);
        mPower = findViewById(R.id.power);

        mVarCurrentTemp = findViewById(R.id.var_tmp_current);
        mVarSetTemp = findViewById(R.id.var_tmp_set);

        mCodeCurrentTemp = findViewById(R.id.code_tmp_current);
        mCodeSetTemp = findViewById(R.id.code_tmp_set);

        mFreezCurrentTemp = findViewById(R.id.freeze_tmp_current);
        mFreezSetTemp = findViewById(R.id.freeze_tmp_set);
    }

    public void updateDetail(AiotDevice device){
        // A null device is ignored.
        if(device != null){
            boolean isDevices = device.getRealObj() instanceof Devices;
        }
    }

    static class FridgeStates extends BaseStates{


    }



}
