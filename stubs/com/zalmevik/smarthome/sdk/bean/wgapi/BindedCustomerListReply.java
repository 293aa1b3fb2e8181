// Stand-in for the maker's smart-home SDK reply BindedCustomerListReply.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class BindedCustomerListReply extends BaseInfo {
    private final List<WGCustomer> customerList = new ArrayList<>();

    public List<WGCustomer> getCustomerList() { return customerList; }
}
