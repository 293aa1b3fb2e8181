/*
 * Holds four sound box identifiers as immutable strings and checks whether the set is usable:
 * isValid requires every id to be non-empty and to contain some character other than '0'. toString
 * joins the ids with short labels.
 */
package com.ms.smartsoundbox.soudboxsetup.softap;

import android.text.TextUtils;

public class GlobalSoundBoxIDs {

    private final String jhkdeviceid;
    private final String jhldeviceid;
    private final String wifiid;
    private final String uuid;

    public GlobalSoundBoxIDs(String jhkdeviceid, String jhldeviceid, String wifiid, String uuid) {
        this.jhkdeviceid = jhkdeviceid;
        this.jhldeviceid = jhldeviceid;
        this.wifiid = wifiid;
        this.uuid = uuid;
    }


    public String getJhkdeviceid() {
        return jhkdeviceid;
    }

    public String getJhldeviceid() {
        return jhldeviceid;
    }

    public String getWifiid() {
        return wifiid;
    }

    public String getUuid() {
        return uuid;
    }


    /**
     * Stops at the first id that fails, so later ids are not checked; the result is a boxed
     * Boolean that is never null.
     */
    public Boolean isValid() {
       if( isvalid(jhkdeviceid) &&
               isvalid(jhldeviceid)&&
               isvalid((wifiid))&&
               isvalid(uuid)
               )
       {
           return true;
       }

        return false;
    }

    private boolean isvalid(String id)
    {
        if (TextUtils.isEmpty(id))
        {
            return false;
        }
        //check all 0
        else{
            // Removing every '0' leaves nothing only when the id is all zeros: "0000" becomes ""
            // and fails, while "0a00" becomes "a" and passes.
            String tempid=id.replaceAll("0","");
            if (TextUtils.isEmpty(tempid))
            {
                return false;
            }
            else{
                return  true;
            }
        }
    }

    @Override
    public String  toString()
    {
        return " jhk:" + jhkdeviceid + " jhl:"+jhldeviceid +" wifiid:" +wifiid+" uuid:" +uuid;
    }


}
