/*
 * Wraps a device record from one of two sources behind one set of getters: a Devices reply object,
 * tagged FROM.JHK, or an SDK Device, tagged FROM.JHL, held in realObj. Each getter checks the
 * runtime type of realObj and reads the matching field. It returns null, or a fixed default, when
 * the type matches neither or the field is absent. The utterance methods read only the Devices
 * function and action lists and fall back to generated on and off phrases built from the nickname.
 * Equality and hashing combine the resolved device id with the source tag.
 */
package com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel;

import com.zalmevik.smarthome.sdk.bean.wgapi.Device;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Actions;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AiotDevice implements Serializable{
    private AiotDevice()
    {

    }
    /**
     * The tag takes part in equals and hashCode, so a Device and a Devices with the same id never
     * compare equal.
     */
    public AiotDevice(Device obj)
    {
        where = FROM.JHL;
        realObj = obj;
    }

    public String getDeviceId()
    {
        if(realObj instanceof Devices)
        {
            return ((Devices)realObj).id;
        }else if(realObj instanceof Device)
        {
            return ((Device)realObj).getDeviceId();
        }
        return null;
    }

    /**
     * Only Devices records carry an icon; a Device wrapper yields null.
     */
    public String getDeviceIconUrl()
    {
        if(realObj instanceof Devices)
        {
            return ((Devices)realObj).smallIcon;
        }
        return null;
    }

    public String getDeviceTypeCode()
    {
        if(realObj instanceof Devices)
        {
            return ((Devices)realObj).type;
        }else if(realObj instanceof Device)
        {
            return ((Device)realObj).getDeviceTypeCode();
        }
        return null;
    }

    public String getDeviceSubTypeCode()
    {
        // Devices records have no subtype, so an empty string is returned here, while an unknown
        // wrapped type still yields null.
        if(realObj instanceof Devices)
        {
            return "";
        }else if(realObj instanceof Device)
        {
            return ((Device)realObj).getDeviceSubTypeCode();
        }
        return null;
    }



    public String getDeviceRoom()
    {
        if(realObj instanceof Devices)
        {
            // A Devices record with no room falls through to the final return null.
            if(((Devices) realObj).room != null) return ((Devices)realObj).room.name;
        }else if(realObj instanceof Device)
        {
            return ((Device)realObj).getRoomName();
        }

        return null;
    }

    public void setDevicNickName(String name)
    {
        // For Devices the nickname lives in the nested name object; if that object is null the
        // call does nothing, and getDeviceNickName keeps returning null.
        if(realObj instanceof Devices)
        {
            if(((Devices) realObj).name != null)
                ((Devices) realObj).name.userDefName = name;
        }else if(realObj instanceof Device)
        {
            ((Device)realObj).setDeviceNickName(name);
        }
    }

    public String getDeviceNickName()
    {
        if(realObj instanceof Devices)
        {
            if(((Devices) realObj).name != null)
                return ((Devices)realObj).name.userDefName;
        }else if(realObj instanceof Device)
        {
            return ((Device)realObj).getDeviceNickName();
        }
        return null;
    }

    public String getPartnerName()
    {
        // Only a Devices record with both a partner and a partner name yields its own name; every
        // other case, Device wrappers included, returns the fixed default name.
        if(realObj instanceof Devices)
        {
            if(((Devices)realObj).partner != null && (((Devices)realObj).partner.name != null))
            {
                return((Devices)realObj).partner.name;
            }
        }
        return "星辰";
    }

    public String getWifiId()
    {
        if(realObj instanceof Devices)
        {
            // A Devices record has no separate Wi-Fi id, so its device id is returned and matches
            // getDeviceId.
            return ((Devices)realObj).id;
        }else if(realObj instanceof Device)
        {
            return ((Device)realObj).getWifiId();
        }
        return null;
    }

    public List<String> getAllAction()
    {
        // Collects the utterance of every action across all functions in list order, skipping null
        // function or action lists; a Device wrapper contributes nothing.
        List<String> result = new ArrayList<>();
        if(realObj instanceof Devices)
        {
            List<Functions> funcs = ((Devices)realObj).functions;
            if(funcs != null)
            {
                for(Functions func:funcs)
                {
                    List<Actions> actions = func.actions;
                    if(actions != null)
                    {
                        for(Actions action:actions)
                        {
                            result.add(action.utterance);
                        }
                    }

                }
            }

        }

        // With no utterances found, two defaults are built from the fixed wake prefix, a turn-on
        // or turn-off word and the nickname, so the result always has at least two entries.
        if(result.size() == 0)
        {
            result.add("星辰小悦，打开"+getDeviceNickName());
            result.add("星辰小悦，关闭"+getDeviceNickName());
        }

        return result;
    }

    /*
        获取具体指令内容
     */
    public List<String> getAllCommand()
    {
        // Same walk as getAllAction but collects each action's command, with no fallback, so
        // Device wrappers or records without actions give an empty list.
        List<String> result = new ArrayList<>();
        if(realObj instanceof Devices)
        {
            List<Functions> funcs = ((Devices)realObj).functions;
            if(funcs != null)
            {
                for(Functions func:funcs)
                {
                    List<Actions> actions = func.actions;
                    if(actions != null)
                    {
                        for(Actions action:actions)
                        {
                            result.add(action.command);
                        }
                    }

                }
            }

        }

        return result;
    }

    /**
     * Builds the full utterance list and returns its first entry; with functions [f1: [u1], f2:
     * [u2, u3]] it returns u1, and with none the turn-on default that getAllAction would also list
     * first.
     */
    public String getFirstAction()
    {
        List<String> result = new ArrayList<>();
        if(realObj instanceof Devices)
        {
            List<Functions> funcs = ((Devices)realObj).functions;
            if(funcs != null)
            {
                for(Functions func:funcs)
                {
                    List<Actions> actions = func.actions;
                    if(actions != null)
                    {
                        for(Actions action:actions)
                        {
                            result.add(action.utterance);
                        }
                    }

                }
            }

        }

        if(result.size() > 0)
        {
            return result.get(0);
        }else
        {
            return "星辰小悦，打开"+getDeviceNickName();
        }
    }

    /**
     * Returns index 1 of the same list, u2 in that example; fewer than two utterances give the
     * turn-off default, even when one real utterance exists.
     */
    public String getSecondAction()
    {
        List<String> result = new ArrayList<>();
        if(realObj instanceof Devices)
        {
            List<Functions> funcs = ((Devices)realObj).functions;
            if(funcs != null)
            {
                for(Functions func:funcs)
                {
                    List<Actions> actions = func.actions;
                    if(actions != null)
                    {
                        for(Actions action:actions)
                        {
                            result.add(action.utterance);
                        }
                    }

                }
            }

        }

        if(result.size() > 1)
        {
            return result.get(1);
        }else
        {
            return "星辰小悦，关闭"+getDeviceNickName();
        }
    }

    /**
     * Holds a Devices or a Device; setRealObj can replace it with any Serializable without
     * changing where, after which the getters take their default branches.
     */
    private Serializable realObj;

    public enum FROM
    {
        JHK,JHL
    }

    public FROM where;

    public AiotDevice(Devices devices) {
        where = FROM.JHK;
        realObj = devices;
    }

    public Serializable getRealObj()
    {
        return realObj;
    }

    public void setRealObj(Serializable obj)
    {
        realObj = obj;
    }

    public boolean isOnline()
    {
        boolean status  =  true;
        // Online unless a Devices record carries a non-null onlineStatus, in which case only the
        // string "1" counts; Device wrappers and missing status data report online.
        if(realObj instanceof Devices)
        {
            if(((Devices) realObj).states != null)
            {
                if(((Devices) realObj).states.status != null)
                {
                    if(((Devices) realObj).states.status.onlineStatus != null)
                    {
                        return "1".equals(((Devices) realObj).states.status.onlineStatus);
                    }
                }
            }
        }
        return status;
    }


    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)  return false;

        if(obj instanceof AiotDevice)
        {
            AiotDevice otherdevice = (AiotDevice)obj;
            // Requires a non-null id on the other wrapper and the same tag; two JHK wrappers with
            // id "a" are equal, while a JHK and a JHL wrapper with id "a" are not.
            if(otherdevice.getDeviceId()!= null && otherdevice.getDeviceId().equals(getDeviceId()) &&
                    otherdevice.where  == this.where)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two values equals compares, so equal wrappers share a hash code.
        return Objects.hash(getDeviceId(), where);
    }
}
