/*
 * Plain holder grouping a QQMusicExtendedInfo, a CmdUtil.SOURCE_PROVIDER value and a song id
 * string. All three public fields are set by its single constructor.
 */
package com.ms.smartsoundbox.music.qq.response;

import com.ms.smartsoundbox.music.qq.response.jhkserver.QQMusicExtendedInfo;
import com.ms.smartsoundbox.utils.CmdUtil;

public class QQMergeInfo {
    public QQMusicExtendedInfo jhkInfo;
    public CmdUtil.SOURCE_PROVIDER providerId;
    public String songId;

    public QQMergeInfo(QQMusicExtendedInfo jhkInfo,CmdUtil.SOURCE_PROVIDER providerId,String songId){
        this.jhkInfo = jhkInfo;
        this.providerId = providerId;
        this.songId = songId;
    }
}
