/*
 * Gson-mapped hot word: its name and a product code.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

public class WordInfo {

    @SerializedName("productCode")
    public String productCode;
    @SerializedName("wordName")
    public String wordName;

}
