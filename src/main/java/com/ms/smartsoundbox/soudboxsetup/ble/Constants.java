/*
 * UUIDs for the speaker's Wi-Fi provisioning service and its characteristics, plus standard
 * Bluetooth SIG ids built from their 16-bit short forms.
 */
package com.ms.smartsoundbox.soudboxsetup.ble;

import java.util.UUID;

/**
 * GATT services, characteristics and descriptors the speaker offers for Wi-Fi provisioning.
 */
public class Constants {

    /**
     * Puts a 16-bit id into the Bluetooth base UUID, padding it to eight hex digits: sig(0x2902)
     * gives 00002902-0000-1000-8000-00805f9b34fb.
     */
    private static UUID sig(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    /**
     * Custom 128-bit ids, parsed as written and not built from the base UUID.
     */
    public static final UUID WIFI_SERVICE_UUID = UUID.fromString("1b7e8251-2877-41c3-b46e-cf057c562023");
    public static final UUID WiFiIntroducerConfigNWSSIDUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a001");
    public static final UUID WiFiIntroducerConfigNWPassphraseUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a002");
    public static final UUID WiFiIntroducerConfigNWHideUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a003");
    public static final UUID WiFiIntroducerConfigNWSecurityUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a004");
    public static final UUID WiFiIntroducerConfigCheckDataUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a005");
    public static final UUID WiFiIntroducerConfigCharNotifyValueUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a006");
    public static final UUID WiFiIntroducerConfigCharDeviceContextUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a007");
    public static final UUID WiFiIntroducerConfigCharWifiListUUID = UUID.fromString("aca0ef8e-a9a4-4fb8-a9a9-f0e1b0b0a008");

    /**
     * Client Characteristic Configuration descriptor; writing it is how notifications are switched
     * on for a characteristic.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = sig(0x2902);
    /**
     * Standard GAP service and characteristics from the SIG-assigned numbers; 0x1800 is the
     * Generic Access service.
     */
    public static final UUID GAP_SERVICE_UUID = sig(0x1800);
    public static final UUID DEVICE_NAME_UUID = sig(0x2A00);
    public static final UUID MANUFACTURER_NAME_UUID = sig(0x2A29);
    public static final UUID MODEL_NUMBER_UUID = sig(0x2A24);
    public static final UUID SYSTEM_ID_UUID = sig(0x2A23);
    public static final UUID BATTERY_LEVEL_UUID = sig(0x2A19);
}
