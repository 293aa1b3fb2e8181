/*
 * Checks the speaker codecs in cloud/data. status() builds the fixed 80-entry status list that the
 * tests either wrap in a device_status push message or give straight to
 * DevStatusMsg.parseStatusMap. From there the tests read single status values, box_state digit
 * flags and the variable part. Text round-trips through DataUtil's encoder, and CtrCmd places a
 * notify value at its digit slot.
 */
package com.ms.smartsoundbox.cloud.data;

import static org.junit.Assert.assertEquals;

import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ms.smartsoundbox.StartApp;

/** Rules of the speaker codecs in cloud/data: status list, box_state digits, id packing, commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class CloudDataCodecTest {

    /** A status list of 80 fixed/descriptor entries; entry i (0-based) set by the pairs. */
    private static StringBuilder status(int... pairs) {
        int[] v = new int[80];
        // Entry pairs go in as index then value; for example status(29, 35, 36, 101000) puts 35 at
        // index 29 and 101000 at index 36, and leaves every other entry 0.
        for (int i = 0; i < pairs.length; i += 2) v[pairs[i]] = pairs[i + 1];
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < 80; i++) sb.append(i == 0 ? "" : ",").append(v[i]);
        // The closing bracket is left off, so a caller can append variable-part entries after
        // entry 79 before closing the list.
        return sb;
    }

    @Test
    public void pushedDeviceStatusDecodesBoxStateDigitsAndVolume() {
        // volume_value is id 30 (entry 29), box_state id 37 (entry 36): digits [timer, child, collect, habit, ...]
        String list = status(29, 35, 36, 101000).append(']').toString();
        // The same list is sent as both status and parse_status inside a content string, and that
        // string is then quoted into the envelope.
        String content = "{\"status\":\"" + list + "\",\"wifiid\":\"w1\",\"deviceid\":\"d1\",\"parse_status\":\"" + list + "\"}";
        String json = "{\"formatId\":\"3\",\"msgType\":\"1\",\"forceRemind\":\"0\",\"expireTime\":\"0\",\"startTime\":\"0\","
                + "\"customerMsgId\":\"1\",\"msgId\":\"1\",\"shouldArrirved\":\"1\",\"msgLevel\":\"1\",\"msgOwnerType\":\"1\","
                + "\"msgOwnerId\":\"1\",\"msgTypeCode\":\"device_status\",\"content\":" + org.json.JSONObject.quote(content) + "}";
        PushMessage msg = new PushMessage(json);
        DevStatusMsg dev = (DevStatusMsg) msg.getContentMessage();
        assertEquals("w1", dev.getWifiid());
        // Entry 29, which holds 35, is read back through the volume id 30, showing that ids map to
        // entries one position lower.
        assertEquals(35, dev.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.volume_value));
        assertEquals(1, dev.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_CHILD_MODE_CHANGE));
        assertEquals(0, dev.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_PLAY_COLLECT_CHANGE));
        // From the single box_state value 101000, the child-mode and habit flags read 1 and the
        // collect flag reads 0.
        assertEquals(1, dev.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_BABY_HABIT_CHANGE));
    }

    @Test
    public void irSocketAddressRoundTripsThroughTheVariablePart() {
        String enc = DataUtil.encodeStr("127.0.0.1:50002?");
        assertEquals("127.0.0.1:50002?", DataUtil.decodeStr(enc));
        // status_type 1 (entry 70) = KuKong socket, length (entry 73) in 8-digit entries from entry 80
        StringBuilder sb = status(70, 1, 73, enc.length() / 8);
        for (int i = 0; i < enc.length(); i += 8) sb.append(',').append(enc, i, i + 8);
        DevStatusMsg dev = new DevStatusMsg();
        dev.parseStatusMap(sb.append(']').toString());
        DataUtil.KUKongSeverSocket socket = (DataUtil.KUKongSeverSocket) dev.getVariableObj().content;
        assertEquals("127.0.0.1", socket.ip);
        // The decoded address splits at the colon into ip and port, and the trailing question mark
        // is gone from the port.
        assertEquals("50002", socket.port);
    }

    @Test
    public void notifyCommandPacksItsDigitSlot() {
        // The value lands at its slot's decimal place: the habit slot is the thousands, so 1 packs
        // to 1000, and the soundbox-update slot is the units, so 2 stays 2.
        assertEquals(1000, new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_BABY_HABIT_CHANGE, 1).getParam());
        assertEquals(2, new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_SOUNDBOX_UPDATE, 2).getParam());
    }
}
