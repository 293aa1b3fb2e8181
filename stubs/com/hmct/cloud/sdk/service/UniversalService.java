// Stand-in for the maker's generic HTTP client of its cloud: GET/POST to the maker's hosts are
// answered in-process (IoT paths by Iot, layout/content paths by Catalogue); nothing leaves the JVM.
package com.hmct.cloud.sdk.service;

import com.hmct.cloud.sdk.Catalogue;
import com.hmct.cloud.sdk.Iot;
import com.hmct.cloud.sdk.bean.UniversalBean;

import java.util.Map;

public class UniversalService {

    public UniversalBean get(String url, Map<String, ?> params, boolean https) {
        String answer = Catalogue.byUrl(url, params);
        return answer == null ? new UniversalBean(false, "", "404 " + url) : new UniversalBean(true, answer, "");
    }

    public UniversalBean post(String url, String body, boolean https) {
        int i = url == null ? -1 : url.indexOf("/iot/");
        if (i < 0) {
            return new UniversalBean(false, "", "404 " + url);
        }
        return new UniversalBean(true, Iot.answer(url.substring(i + 5), body), "");
    }
}
