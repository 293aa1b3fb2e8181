// Stand-in for the maker's IoT (AIOT) cloud client: device discovery/list/detail/query/rename/
// unlink/delete, rooms and partner platforms, answered by the in-process IoT cloud (Iot).
package com.hmct.cloud.sdk.service;

import com.hmct.cloud.sdk.Iot;

public class IotService {
    /**
     * domain and https are ignored by every method here, which answers through Iot rather than
     * sending the request to that domain.
     */
    public String devicesDiscovery(String domain, boolean https, String body) { return Iot.answer("devices/discovery", body); }
    public String devicesUnlink(String domain, boolean https, String body) { return Iot.answer("devices/unlink", body); }
    public String devicesDelete(String domain, boolean https, String body) { return Iot.answer("devices/delete", body); }
    public String devicesList(String domain, boolean https, String body) { return Iot.answer("devices/list", body); }
    public String devicesDetail(String domain, boolean https, String body) { return Iot.answer("devices/detail", body); }
    public String devicesUpdateName(String domain, boolean https, String body) { return Iot.answer("devices/updatename", body); }
    public String devicesQuery(String domain, boolean https, String body) { return Iot.answer("devices/query", body); }
    public String roomsList(String domain, boolean https, String body) { return Iot.answer("rooms/list", body); }
    public String partnersList(String domain, boolean https, String body) { return Iot.answer("partners/list", body); }
    public String partnersDetail(String domain, boolean https, String body) { return Iot.answer("partners/detail", body); }
}
