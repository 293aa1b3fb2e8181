/*
 * Top-level Gson response for the ability query: a result code plus a list of Ability entries
 * under the key abilitys.
 */
package com.ms.smartsoundbox.entity.ability;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AbilityResp {
    @SerializedName("abilitys")
    public List<Ability> abilitys;

    @SerializedName("resultCode")
    public int resultCode;

    @Override
    public String toString() {
        return  " resultCode: " + resultCode + " abilitys: " + abilitys;
    }
}
