// Stand-in for the maker's smart-home SDK home bean.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import java.io.Serializable;

public class Home implements Serializable {
    private long homeId;
    private String homeName;
    private int roleFlag;

    public Home() {
    }

    public Home(long homeId, String homeName, int roleFlag) {
        this.homeId = homeId;
        this.homeName = homeName;
        this.roleFlag = roleFlag;
    }

    public long getHomeId() { return homeId; }
    public String getHomeName() { return homeName; }
    public void setHomeName(String homeName) { this.homeName = homeName; }
    public int getRoleFlag() { return roleFlag; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Home && ((Home) o).homeId == homeId;
    }

    @Override
    public int hashCode() {
        return (int) homeId;
    }

    @Override
    public String toString() {
        return "Home{" + homeId + ", " + homeName + ", role " + roleFlag + "}";
    }
}
