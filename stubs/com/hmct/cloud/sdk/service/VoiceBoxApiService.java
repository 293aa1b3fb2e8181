// Stand-in for the maker's cloud SDK content service (home page, side bars, columns, details,
// search, hot words, layout resources): answers JSON computed from catalogue.json and the request.
package com.hmct.cloud.sdk.service;

import com.hmct.cloud.sdk.Catalogue;

import java.util.Map;

public class VoiceBoxApiService {
    /**
     * domain and https are ignored by every method here, which answers through Catalogue rather
     * than requesting that domain.
     */
    public String getMainPage(String domain, boolean https, Map<String, ?> params) { return Catalogue.mainPage(params); }
    public String getSideBar(String domain, boolean https, Map<String, ?> params) { return Catalogue.sideBar(params); }
    public String getColumns(String domain, boolean https, Map<String, ?> params) { return Catalogue.columns(params); }
    public String activityResources(String domain, boolean https, Map<String, ?> params) { return Catalogue.activityResources(params); }
    public String secondParams(String domain, boolean https, Map<String, ?> params) { return Catalogue.secondParams(params); }
    public String specInfo(String domain, boolean https, Map<String, ?> params) { return Catalogue.specInfo(params); }
    public String getItemDetail(String domain, boolean https, Map<String, ?> params) { return Catalogue.itemDetail(params); }
    public String getTopicDetail(String domain, boolean https, Map<String, ?> params) { return Catalogue.topicDetail(params); }
    public String getFavoriteContent(String domain, boolean https, Map<String, ?> params) { return Catalogue.favoriteContent(params); }
    public String getlauncherWord(String domain, boolean https, Map<String, ?> params) { return Catalogue.launcherWord(params); }
    public String gethotword(String domain, boolean https, Map<String, ?> params) { return Catalogue.hotWord(params); }
    public String getFirstResult(String domain, boolean https, Map<String, ?> params) { return Catalogue.firstResult(params); }
    public String getTabResult(String domain, boolean https, Map<String, ?> params) { return Catalogue.tabResult(params); }
    public String getAbilityList(String domain, boolean https, Map<String, ?> params) { return Catalogue.abilityList(params); }
    public String fileRequrl(String domain, boolean https, Map<String, ?> params) { return Catalogue.fileRequrl(params); }
    public String conductPlayUrl(String domain, boolean https, Map<String, ?> params) { return Catalogue.playUrl(params); }
    public String concatUrl(String domain, boolean https, Map<String, ?> params) { return Catalogue.playUrl(params); }
}
