/*
 * Wraps a smart-home platform description from one of three record types: a Partner, tagged JHK,
 * or a DataPlatformTypeItem or DataPlatformDetail, both tagged JHL. Each accessor branches on the
 * runtime type of realObj and maps to that type's field, returning null where a type has no
 * matching field. Authorization status uses a different encoding per type, and a Partner's
 * operation descriptions are parsed from a single string. Equality and hashing combine the
 * platform code with the source tag, so a type item and a detail record with the same code compare
 * equal.
 */
package com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel;

import com.google.gson.Gson;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformDetail;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformTypeItem;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Partner;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.SupportedDevType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AiotPlatform implements Serializable{
    private AiotPlatform()
    {

    }

    /**
     * The tag reuses AiotDevice.FROM, so platforms and devices share one set of source values.
     */
    public AiotPlatform(Partner obj)
    {
        realObj = obj;
        where = AiotDevice.FROM.JHK;
    }

    public AiotPlatform(DataPlatformTypeItem obj)
    {
        realObj = obj;
        where = AiotDevice.FROM.JHL;
    }

    public AiotPlatform(DataPlatformDetail obj)
    {
        realObj = obj;
        where = AiotDevice.FROM.JHL;
    }

    public AiotDevice.FROM where;


    public boolean getAuthorizationstatus()
    {
        // Type items and detail records count as authorized only when the status is "0", a Partner
        // only when its status is "linked"; any other type is unauthorized.
        if(realObj instanceof DataPlatformTypeItem)
        {
            return "0".equals(((DataPlatformTypeItem)realObj).authorizationstatus);
        }else if(realObj instanceof DataPlatformDetail)
        {
            return "0".equals(((DataPlatformDetail)realObj).authorizationstatus);
        }else if(realObj instanceof Partner)
        {
            return "linked".equals(((Partner)realObj).status);
        }
        return false;
    }

    /**
     * Stores the raw string without translation, so callers must pass "0" for JHL records and
     * "linked" for a Partner to make getAuthorizationstatus return true.
     */
    public void setAuthorizationStatus(String authorizationstatus)
    {
        if(realObj instanceof DataPlatformDetail)
        {
            ((DataPlatformDetail)realObj).authorizationstatus = authorizationstatus;
        }else if(realObj instanceof DataPlatformTypeItem)
        {
            ((DataPlatformTypeItem)realObj).authorizationstatus = authorizationstatus;
        }else if(realObj instanceof Partner)
        {
            ((Partner)realObj).status = authorizationstatus;
        }
    }

    public String getPlatformname()
    {
        if(realObj instanceof DataPlatformTypeItem)
        {
            return ((DataPlatformTypeItem)realObj).platformname;
        }else if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).platformname;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).name;
        }
        return null;
    }

    public String getPlatformDetail()
    {
        // The text comes from a different field per type: a type item's synopsis, a detail
        // record's brand description, a Partner's detail.
        if(realObj instanceof DataPlatformTypeItem)
        {
            return ((DataPlatformTypeItem)realObj).synopsisinfo;
        }else if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).branddesc;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).detail;
        }
        return null;
    }

    public String getPlatformcode()
    {
        if(realObj instanceof DataPlatformTypeItem)
        {
            return ((DataPlatformTypeItem)realObj).platformcode;
        }else if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).platformcode;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).id;
        }

        return null;
    }

    public String getPurchaseurl()
    {
        // Type items carry no purchase link and give null.
        if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).purchaseurl;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).sales;
        }
        return null;
    }

    public String getPlatformSimpleDes()
    {
        // Detail records give null here, although getPlatformDetail returns text for them.
        if(realObj instanceof DataPlatformTypeItem)
        {
            return ((DataPlatformTypeItem)realObj).synopsisinfo;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).introduction;
        }

        return null;
    }

    public String getPlatformIcon()
    {
        if(realObj instanceof DataPlatformTypeItem)
        {
            return ((DataPlatformTypeItem)realObj).brandpicurl;
        }else if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).brandpicurl;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).small_icon;
        }
        return null;
    }

    public String getOauthurl()
    {
        // Only detail records and Partners carry an OAuth link; type items give null.
        if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).oauthurl;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).authorizeURL;
        }

        return null;
    }

    public String getPlatfromCompany()
    {
        if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).brandinfo;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).manufacturer;
        }
        return null;
    }

    public List<String> getOperationdesc()
    {
        // Detail records return their stored list as is; type items and unknown types give null.
        if(realObj instanceof DataPlatformDetail)
        {
            return ((DataPlatformDetail)realObj).operationdesc;
        }else if(realObj instanceof Partner)
        {
            String utterances = ((Partner)realObj).utterances;
            List<String> result = null;
            // Gson tries to read the string as a JSON array; a parse error is swallowed, and a
            // null string or JSON null leaves result null, so each of these cases reaches the
            // split fallback.
            try{
                result = new Gson().fromJson(utterances,List.class);
            }catch(Exception ex){}

            if(result == null)
            {
                result = new ArrayList<>();
                // not JSON: treat as a comma separated list (ASCII or full-width comma)
                if(utterances != null)
                {
                    // For "on,off，dim" this gives three entries; a null string gives an empty
                    // list, so a Partner never gets null from this method.
                    String[] uts = utterances.split(",|，");
                    if(uts != null)
                    {
                        for(int i = 0 ; i < uts.length;i++)
                        {
                            result.add(uts[i]);
                        }
                    }
                }
            }

            return result;
        }
        return null;
    }

    public List<SupportedDevType> getSupportDevType()
    {
        if(realObj instanceof DataPlatformDetail)
        {
            // Detail records return null explicitly; only a Partner supplies supported device
            // types.
            return null;
        }else if(realObj instanceof Partner)
        {
            return ((Partner)realObj).supportedDevTypes;
        }
        return null;
    }

    /**
     * Assigned only by the constructors, so the wrapped type always matches the tag those
     * constructors set.
     */
    private Object realObj;

    public Object getRealObj()
    {
        return realObj;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null) return false;

        if(obj instanceof AiotPlatform)
        {
            AiotPlatform otherplatform = (AiotPlatform)obj;
            // A null code on the other platform makes them unequal; otherwise both code and source
            // tag must match.
            if(otherplatform.getPlatformcode() != null && otherplatform.getPlatformcode().equals(getPlatformcode())
                    && this.where == otherplatform.where)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Computes 31 times the code's hash plus the tag's hash, using 0 for nulls, over the same
        // values equals compares; two JHL wrappers with code "x" therefore hash alike.
        String code = getPlatformcode();
        int h = code == null ? 0 : code.hashCode();
        return 31 * h + (where == null ? 0 : where.hashCode());
    }
}
