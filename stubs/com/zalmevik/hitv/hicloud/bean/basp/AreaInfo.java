// Stand-in for the maker's area (BASP) bean.
package com.zalmevik.hitv.hicloud.bean.basp;

public class AreaInfo {
    private String areaId;
    private String areaName;
    private String areaCode;
    private String areaLevel;

    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getAreaLevel() { return areaLevel; }
    public void setAreaLevel(String areaLevel) { this.areaLevel = areaLevel; }
}
