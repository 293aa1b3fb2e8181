/*
 * Converts media identifiers to and from a character-substitution form built on KeyValueTable.
 * Encoders map each character to its table value, and decodeStr maps each two-character unit back
 * with getKeyByValue. Builders join ids with '!' and '?' separators and pad with '?'; for MIGU
 * they also wrap the result in numbered packs held by MIGUSendDataObj. Parsers decode first, strip
 * '?' padding, split on '!' or full-width '！', and return small holder objects, or null when the
 * number of parts is wrong. All methods are static and keep no state of their own.
 */
package com.ms.smartsoundbox.cloud.data;

import android.text.TextUtils;

import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.listItem;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {
    /**
     * Lists are packed in groups of this value plus one, so each pack carries up to five ids.
     */
    private static int MAX_MIGU_SONG_NUM = 4;

    /**
     * 将 MIGU 歌单id 和 歌曲id 编码为 分包数据
     * @param songListId 歌单Id
     * @param songId 歌曲id
     */
    public static List<MIGUSendDataObj> buildMIGUMusicSendDataObjs(String songListId, String songId) {
        Logger.d("DataUtil", "咪咕歌单: " + songListId + " 歌曲: " + songId);
        // Playlist id and song id are joined with '!' and always sent as a single pack numbered 1
        // of 1.
        String idsStr = songListId + "!" + songId;

        List<MIGUSendDataObj> list = new ArrayList<>();
        // 没有分段传送 总共分段就为1段
        int totalPackNum = 1;
        // 当前段也是为1段
        int curPackNum = 1;

        // 长度为4的倍数时 在结尾加 ?
        while (idsStr.length() % 4 == 0) {
            // Runs at most once, because one '?' moves the length off a multiple of 4: "12!3"
            // (length 4) becomes "12!3?" (length 5).
            idsStr += "?";
        }
        String currPackContent = encodeStr(idsStr);
        list.add(new MIGUSendDataObj(totalPackNum, curPackNum, currPackContent));

        Logger.i("DataUtil", " MIGU 歌单编码分包: " + list);
        return list;
    }

    /**
     * 将 MIGU 歌曲列表 编码为 分包数据
     * @param ids 歌曲id 列表
     */
    public static List<MIGUSendDataObj> buildMIGUMusicSendDataObjs(List<String> ids) {
        List<MIGUSendDataObj> list = new ArrayList<>();
        int totalPackNum;    // 总共 段数
        // Pack count is the ceiling of size / 5: 7 ids give 7 / 5 + 1 = 2 packs, and 10 ids give
        // 2. An empty list gives 0, the loop adds nothing, and an empty list is returned.
        if (ids.size() % (MAX_MIGU_SONG_NUM+1) == 0) {
            totalPackNum = ids.size() / (MAX_MIGU_SONG_NUM+1);
        } else {
            totalPackNum = ids.size() / (MAX_MIGU_SONG_NUM+1) + 1;
        }

        String currPackContent = "";
        int currPackNum = 1;

        // Ids inside a pack are separated by '?', with no separator before the first id.
        for (int i = 0; i < ids.size(); i++) {
            // 如果是当前段的第一条数据
            if (currPackContent.isEmpty()) {
                currPackContent = ids.get(i);
            } else {
                currPackContent += "?";
                currPackContent += ids.get(i);
            }

            // 只有1个 实体时 或者 段里有5个实体时 或者 最后一个实体时 区分段
            if (i == 0 && ids.size() == 1
                    || i > 0 && (i+1) % (MAX_MIGU_SONG_NUM+1)  == 0
                    || (i > 0) && ((i+1) == ids.size())) {
                // Reached after the only id of a one-id list, after every fifth id (i = 4, 9, ...)
                // and after the last id. For 7 ids, pack 1 holds ids 0 to 4 and pack 2 holds ids 5
                // and 6.
                Logger.i("DataUtil", " MIGU 纯列表" + " 第" + currPackNum + "包数据: " + currPackContent);

                // 补齐 保证总长度 是4的倍数
                while (currPackContent.length() % 4 != 0) {
                    currPackContent += "?";
                }
                Logger.d("DataUtil", currPackContent);
                Logger.d("DataUtil", "咪咕 长度: " + currPackContent.length());

                // The content was padded with '?' to a multiple of 4 before encoding, so "a?b"
                // became "a?b?".
                String encodeStr = encodeStr(currPackContent);

                list.add(new MIGUSendDataObj(totalPackNum, currPackNum, encodeStr));
                // Clearing the content makes the next id start a new pack.
                currPackContent = "";
                currPackNum ++;

            }
        }

        Logger.i("TAGMIGU", " MIGU 纯列表: " + list);

        return list;
    }

    /**
     * 根据所传 QQ音乐 列表item 获取 对应编码后的 id组
     * @param listType QQ音乐列表类型
     * @param itmes 列表item
     */
    public static String buildQQMusicIdsStr(int listType, List<listItem> itmes) {
        String original = "";
        for (int i = 0; i < itmes.size(); i ++) {
            listItem item = itmes.get(i);

            // Each item becomes listType!songId, and items are joined with '?'; type 3 with songs
            // a and b gives "3!a?3!b".
            original += listType + "!" + item.songItem.songId;
            // 最后一个歌曲id 不需要加 ?
            if (i < itmes.size() -1) {
                original += "?";
            }
        }
        Logger.i("DataUtil", " original ids : " + original);

        String translatedIds = "";
        // Maps one character at a time, as encodeStr does. An empty list leaves original empty,
        // and substring(0, 1) then throws StringIndexOutOfBoundsException.
        while (original != null) {
            String charAtFirst = original.substring(0, 1);
            translatedIds += KeyValueTable.getInstance().getValue(charAtFirst);

            if (original.length() > 1) {
                original = original.substring(1);
            } else {
                original = null;
            }
        }

        Logger.i("DataUtil", " translatedIds: " + translatedIds);

        return translatedIds;
    }

    /**
     * 解析 酷控服务器参数
     */
    public static KUKongSeverSocket parseKuKongServerSocket(String ids) {
        Logger.e("DataUtil", " 解析KuKong >>>>>> " + ids);

        // 将固定数据 还原为 对应的数据串
        String translateStr = decodeStr(ids);
        // 去掉填充的 ?
        translateStr = translateStr.replaceAll("\\?", "");
        Logger.e("DataUtil", " 酷控服务信息: " + translateStr);

        // Splits the stripped text on ':' into ip and port; later parts are ignored, and fewer
        // than two parts return null. Decoded "host:8080?" gives ip "host" and port "8080".
        String[] arr = translateStr.split(":");

        if (arr.length < 2) {
            Logger.i("DataUtil", " 错误的酷控服务信息");
            return null;
        } else {
            String ip = arr[0];
            String port = arr[1];

            return new KUKongSeverSocket(ip, port);
        }
    }

    /**
     * 解析透传的数据
     * 格式一：[供应商]![操作类型]!id
     * 格式二：[供应商]![操作类型]![类型]!id?id1
     */
    public static PassbackMusic parsePassbackMusic(String ids) {
        Logger.e("DataUtil", " 解析  透传 >>>>>> " + ids);

        // 将固定数据 还原为 对应的数据串
        String translateStr = decodeStr(ids);
        Logger.e("DataUtil", " translatedStr: " + translateStr);
        if (translateStr == null) {
            return null;
        }

        // Trimming comes first. Only trailing '?' are removed, so the '?' between id and id1 stays
        // in place.
        translateStr = translateStr.trim();
        // 去掉尾部填充的 ?
        while (translateStr != null && !translateStr.isEmpty()) {
            int length = translateStr.length();
            String last = translateStr.substring(length-1, length);
            if (last.equals("?")) {
                translateStr = translateStr.substring(0, length-1);
            } else {
                break;
            }
        }
        Logger.e("DataUtil", " 透传 媒资 : " + translateStr);

        // Splits on ASCII '!' or full-width '！'; any part count other than 3 or 4 returns null.
        String[] arr = translateStr.split("!|！");

        // 格式一
        if (arr.length == 3) {
            String vender = arr[0];
            // 第二位字段: "2" 表示不更新
            String isUpData = arr[1];

            String typeCode = arr[2];

            // The three-argument constructor stores arr[2] as id and leaves typeCode and id1
            // empty.
            return new PassbackMusic(vender, isUpData, typeCode);
            // 格式二
        } else if (arr.length == 4){
                String vender = arr[0];
                // 第二位字段: "2" 表示不更新
                String isUpData = arr[1];
                String typeCode = arr[2];
                String id = arr[3];

                // String.split drops trailing empty parts, so "x?" yields one part. "x?y" gives id
                // x and id1 y, while "x?y?z" or "x??y" give three parts and return null.
                String idsArr[] = id.split("\\?");

                // 需要分成 1～2部分
                if (idsArr.length != 1 && idsArr.length != 2) {
                    Logger.e("DataUtil", " 透传媒资格式错误！");
                    return null;
                }

                if (idsArr.length == 1) {
                    return new PassbackMusic(vender, isUpData, typeCode, idsArr[0], "");
                } else {
                    return new PassbackMusic(vender, isUpData, typeCode, idsArr[0], idsArr[1]);
                }
        } else {
                Logger.e("DataUtil", " 透传媒资格式错误！");
                return null;
        }
    }

    /**
     * 解析MIGU 歌单 和 列表 的 ids
     * @param type MIGU String 类型 1：歌单 2： 列表
     * @param ids 需要解析的 ID串
     */
    public static MIGUMusicPushObj parseMIGUMusicIds(int type, String ids) {
        Logger.e("DataUtil", " 解析MIGU >>>>>> ");

        int lenght = ids.length();
        // decodeStr reads two characters per decoded character, so an odd length is rejected
        // before decoding.
        if (lenght % 2 != 0) {
            Logger.e("DataUtil", " error lenght: " + lenght);
            return null;
        }

        // 将固定数据 还原为 对应的数据串
        String translateStr = decodeStr(ids);
        Logger.e("DataUtil", " translatedStr: " + translateStr);
        if (translateStr == null) {
            return null;
        }

        if (type == 1) {

            // 去掉尾部填充的 ?
            if (translateStr.endsWith("?")) {
                // Every '?' is removed, but only when the text ends with one; otherwise any '?'
                // stays in the ids.
                translateStr = translateStr.replaceAll("\\?", "");
            }
            Logger.e("DataUtil", " MIGU歌单 : " + translateStr);

            // The first part is the playlist id and the second the current song id; later parts
            // are ignored.
            String[] arr = translateStr.split("!|！");
            // 至少需要分成 2部 以！号 隔
            if (arr.length < 2) {
                Logger.e("DataUtil", " MIGU歌单格式错误！");
                return null;
            } else {
                String geDanId = arr[0];
                String currentPlayId = arr[1];
                MIGUMusicPushObj.MIGUGeDan mIGUGeDan = new MIGUMusicPushObj.MIGUGeDan(geDanId, currentPlayId);
                Logger.e("DataUtil", " 歌单id : " + geDanId + " current playID: " + currentPlayId);
                return new MIGUMusicPushObj(1, mIGUGeDan);
            }
        }

        if (type == 2) {
            Logger.e("DataUtil", " MIGU列表 : " + translateStr);
            List<String> content = new ArrayList<>();
            // Splitting on '?' and skipping empty parts discards both separators and padding:
            // "a??b?" gives [a, b].
            String[] arr = translateStr.split("\\?");
            for (int i = 0; i < arr.length; i++) {
                String id = arr[i];
                if (id == null || TextUtils.isEmpty(id)) {
                    continue;
                }

                Logger.e("DataUtil", " MIGU列表项 : " + id);
                content.add(id);
            }

            return new MIGUMusicPushObj(2, content);
        }

        // Any type other than 1 or 2 returns null.
        return null;
    }

    /**
     * 解析JHK 媒资
     */
    public static JHKMusic parseJHKMusic(String ids) {
        Logger.e("DataUtil", " 解析JHK >>>>>> ");

        // 将固定数据 还原为 对应的数据串
        String translateStr = decodeStr(ids);
        Logger.e("DataUtil", " translatedStr: " + translateStr);
        if (translateStr == null) {
            return null;
        }

        // 去掉填充的 ?
        translateStr = translateStr.trim().replaceAll("\\?", "");
        Logger.e("DataUtil", " JHK媒资 : " + translateStr);


        // All '?' were removed above, not just trailing ones. The first part is the album id and
        // the second the song id.
        String[] arr = translateStr.split("!|！");
        if (arr.length < 2) {
            Logger.e("DataUtil", " JHK媒资格式错误！");
            return null;
        } else {
            String albumId = arr[0];
            String songId = arr[1];
            JHKMusic object = new JHKMusic(albumId, songId);
            Logger.e("DataUtil", " JHK媒资 albumId : " + albumId + " songId: " + songId);
            return object;
        }
    }


    /**
     * Status record that isValidObj accepts only when all four int fields are non-zero; content is
     * not checked.
     */
    public static class variableObj {
        public int status_type;//状态详细类型
        public int content_provider;//内容供应商
        public int content_id_type;//内容ID类型
        public int status_length;//状态长度
        public Object content;//内容

        public boolean isValidObj() {
            if (status_type == 0 || content_provider == 0 || content_id_type == 0 || status_length == 0) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            String contentDetail = "";
            if (content != null) {
                contentDetail += content.toString();
            }
            return "type: " + status_type + " provider: " + content_provider + " idType: " + content_id_type + " contentDetail: " + contentDetail;
        }
    };

    /**
     * 透传的数据结构
     */
    public static class PassbackMusic {
        public String vender;
        public String typeCode;
        public String id;
        public String id1;
        public boolean isUpData;

        /**
         * isUpData arrives as text: null or empty means true, "2" means false, and any other value
         * means true.
         */
        public PassbackMusic(String vender, String isUpData, String typeCode, String id, String id1) {
            this.vender = vender;
            this.typeCode = typeCode;
            this.id = id;
            this.id1 = id1;
            if (isUpData == null || isUpData.isEmpty()) {
                this.isUpData = true;
            } else {
                this.isUpData =  isUpData.equals("2") ? false : true;
            }
        }

        /**
         * Three-part form: the third argument becomes id, and typeCode and id1 are set to empty
         * strings.
         */
        public PassbackMusic(String vender, String isUpData, String id) {
            this.vender = vender;
            this.typeCode = "";
            this.id = id;
            this.id1 = "";

            if (isUpData == null || isUpData.isEmpty()) {
                this.isUpData = true;
            } else {
                this.isUpData =  isUpData.equals("2") ? false : true;
            }
        }

        @Override
        public String toString() {
            return " 透传列表 [ vender: " + vender + " typeCode: " + typeCode + " updata:" + isUpData + " id:" + id + " id1:" + id1 + " ]";
        }
    }

    /**
     * 咪咕推送 的数据结构
     */
    static public class MIGUMusicPushObj {
        /**
         * Type 1 carries a MIGUGeDan and type 2 a List<String> of ids, as parseMIGUMusicIds builds
         * them; toString needs content to be non-null.
         */
        public int type;    //1 歌单 2 列表
        public Object content;

        public MIGUMusicPushObj(int type, Object content) {
            this.type = type;
            this.content = content;
        }

        @Override
        public String toString() {
            return "migu type: " + type + " content: " + content.toString();
        }

        public static class MIGUGeDan {
            public String geDanId;
            public String currentPlayId;

            public MIGUGeDan(String geDanId, String currentPlayId) {
                this.geDanId = geDanId;
                this.currentPlayId = currentPlayId;
            }

            @Override
            public String toString() {
                return " 歌单 [ id: " + geDanId + " playid: " + currentPlayId + " ]";
            }
        }
    }

    public static class JHKMusic {
        public String albumId;
        public String songId;
        public JHKMusic(String albumId, String songId) {
            this.albumId = albumId;
            this.songId = songId;
        }

        @Override
        public String toString() {
            return " 聚好看音乐 [ album: " + albumId + " songId: " + songId + " ]";
        }
    }

    /**
     * 发送的咪咕媒资的 分包内容
     */
    static public class MIGUSendDataObj {

        /**
         * Pack numbers count from 1 up to totalPackageNum, and the content is already encoded.
         */
        public int totalPackageNum;
        public int currentPackageNum;
        public String currenPackageContent;

        public MIGUSendDataObj(int totalPackageNum, int currentPackageNum,  String currenPackageContent) {
            this.totalPackageNum = totalPackageNum;
            this.currentPackageNum = currentPackageNum;
            this.currenPackageContent = currenPackageContent;
        }

        @Override
        public String toString() {
            return "migu total: " + totalPackageNum + " curr: " + currentPackageNum + " content: " + currenPackageContent;
        }
    }

    /**
     * 按 KeyValueTable 逐字符编码
     */
    public static String encodeStr(String ids) {

        String translatedIds = "";
        // Maps each character to its KeyValueTable value, left to right. Null input returns an
        // empty string, while an empty string throws StringIndexOutOfBoundsException at
        // substring(0, 1).
        while (ids != null) {
            String charAtFirst = ids.substring(0, 1);
            translatedIds += KeyValueTable.getInstance().getValue(charAtFirst);

            if (ids.length() > 1) {
                ids = ids.substring(1);
            } else {
                ids = null;
            }
        }

        return translatedIds;
    }

    /**
     * 按 KeyValueTable 每两个字符解码为一个字符
     */
    public static String decodeStr(String str) {

        String translatedIds = "";
        // Consumes two characters at a time and maps each pair back with getKeyByValue. Null or
        // empty input gives "", and an odd trailing character is dropped: "ABCDE" decodes only
        // "AB" and "CD". The result is never null.
        while (str != null && str.length() >= 2) {
            String charAtFirst = str.substring(0, 2);
            translatedIds += KeyValueTable.getInstance().getKeyByValue(charAtFirst);

            if (str.length() >= 2) {
                str = str.substring(2);
            } else {
                str = null;
            }
        }

        return translatedIds;
    }

    /**
     * 酷控 比较特殊 只用处理 ip 和 port
     */
    public static class KUKongSeverSocket {
        /**
         * ip and port are kept as text and are not parsed or checked here.
         */
        public String ip;
        public String port;

        public KUKongSeverSocket(String ip, String port) {
            this.ip = ip;
            this.port = port;
        }

        @Override
        public String toString() {
            return " kukong [ ip: " + ip + " port: " + port + " ]";
        }
    }

    /**
     * 将 类型 和 id组 拼接后编码
     * @param typeStr 类型
     * @param idsStr id组
     */
    public static String buildStr(int typeStr, String idsStr) {
        // Prefixes the ids with the type and '!' before encoding each character, so type 3 with
        // "x" encodes "3!x". The '!' keeps original non-empty, so the loop never calls substring
        // on an empty string.
        String original = typeStr + "!" + idsStr;
        Logger.i("DataUtil", " original ids : " + original);

        String translatedIds = "";
        while (original != null) {
            String charAtFirst = original.substring(0, 1);
            translatedIds += KeyValueTable.getInstance().getValue(charAtFirst);

            if (original.length() > 1) {
                original = original.substring(1);
            } else {
                original = null;
            }
        }

        Logger.i("DataUtil", " translatedIds: " + translatedIds);

        return translatedIds;
    }

}
