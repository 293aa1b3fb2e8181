/*
 * Maps a device's type code to the drawable resource id of its icon. The name is "devicon_" plus
 * the type code, or for a network gateway the gateway code, "_" and the device type. Two type
 * codes map to fixed names, and the id is looked up by name at run time. A washer whose barcode
 * marks it as WshPulsator gets the drum icon, and a name with no drawable falls back to the
 * generic small device icon.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.constant.DeviceTypeCode;

public class ResourceUtil {

    private Context mContxt;

    private enum WasherType{
        WshPulsator, WshCylinder, WshOther
    }

    private ResourceUtil(){
    }

    public ResourceUtil(Context context){
        mContxt = context;
    }

    public int getResIdByDevTypCode(String devTypCode, String devType, String barcode){

        int iresId = 0;

        Boolean bDrum = false;
        if(null != barcode){
            // devTypCode must be non-null whenever a barcode is given, because equals is called on
            // it.
            if(devTypCode.equals( DeviceTypeCode.DEV_TYPE_CODE_WASHER)){
                if(WasherType.WshPulsator == getWshTypeWithBarcode(barcode)){
                    bDrum = true;
                }
            }
        }

        if(true == bDrum){
           iresId = R.drawable.devicon_drum;
        }else{
            String sImgName = "devicon_";
            if(DeviceTypeCode.DEV_TYPE_CODE_NET_GATE.equals(devTypCode)){
                sImgName += DeviceTypeCode.DEV_TYPE_CODE_NET_GATE + "_" + devType;
            }else{
                sImgName += devTypCode;
            }

            // 在这添加特殊的处理
            if("connector.device.type.LIGHT".equals(devTypCode)){
                sImgName = "devicon_043";
            }else if("connector.device.type.tv".equals(devTypCode)){
                sImgName = "devicon_040";
            }

            iresId = getResourceIdByName(sImgName);
        }

        if((-1 == iresId) || (0 == iresId)){
            iresId = R.drawable.device_ic_small;
        }
        return iresId;
    }

    public WasherType getWshTypeWithBarcode(String barCode){
        if(null != barCode && (barCode.length() >= 3)){
            // The third character decides the type, ignoring case: for barcode "12G45" it is "G",
            // giving WshPulsator; null or shorter barcodes give WshOther.
            String sType = barCode.substring(2,3);
            if(sType.equalsIgnoreCase("g")){
                return WasherType.WshPulsator;
            }else if(sType.equalsIgnoreCase("j")){
                return WasherType.WshCylinder;
            }else{
                return WasherType.WshOther;
            }
        }else{
            return WasherType.WshOther;
        }
    }

    private int getResourceIdByName(String resName){
        if(null == resName){
            return 0;
        }

        Context ctx = mContxt.getApplicationContext();

        // getIdentifier returns 0 when no drawable has that name, and the caller replaces 0 with
        // the default icon.
        int iNum = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());

        return iNum;
    }
}
