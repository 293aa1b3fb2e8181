// Stand-in for the maker's hicloud account list of selectable avatar pictures.
package com.zalmevik.hitv.hicloud.bean.account;

import java.util.ArrayList;
import java.util.List;

public class PicList extends ReplyInfo {
    public static class PicInfo {
        private final String picId;
        private final String picUrl;

        public PicInfo(String picId, String picUrl) {
            this.picId = picId;
            this.picUrl = picUrl;
        }

        public String getPicId() { return picId; }
        public String getPicUrl() { return picUrl; }
    }

    private final List<PicInfo> picInfoList = new ArrayList<>();

    public List<PicInfo> getPicInfoList() { return picInfoList; }
}
