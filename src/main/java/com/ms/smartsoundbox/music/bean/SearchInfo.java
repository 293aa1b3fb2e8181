/*
 * Search result whose title, singer, id, image and provider id are set only in the constructor and
 * read through getters. getCtrlCmd turns the id and provider into a list of CtrCmd commands
 * through CmdUtil.
 */
package com.ms.smartsoundbox.music.bean;

import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.entity.BaseBean;
import com.ms.smartsoundbox.utils.CmdUtil;

import java.util.List;

public class SearchInfo extends BaseBean {
    private String title;

    private String singer;

    private String id;
    private String image;
    private String providerId;

    public SearchInfo(String title, String singer, String id,String image,String providerId) {
        this.title = title;
        this.singer = singer;
        this.id = id;
        this.image = image;
        this.providerId=providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Passes providerId and the MIGU provider string to the inherited getProvider, then hands the
     * id and that result to CmdUtil.splitMusicID, whose list is returned unchanged.
     */
    @Override
    public List<CtrCmd> getCtrlCmd() {
        //目前使用的咪咕的ID
        return CmdUtil.splitMusicID(id, getProvider(providerId, CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue()));
    }
}
