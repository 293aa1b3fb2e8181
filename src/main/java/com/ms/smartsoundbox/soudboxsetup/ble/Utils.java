package com.ms.smartsoundbox.soudboxsetup.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Text forms of GATT permission and property bits, and the Wi-Fi password rule.
 */
public class Utils {

    public static String getCharPermission(int permissions) {
        StringBuilder sb = new StringBuilder();
        if ((permissions & BluetoothGattCharacteristic.PERMISSION_READ) != 0) sb.append("READ ");
        if ((permissions & BluetoothGattCharacteristic.PERMISSION_WRITE) != 0) sb.append("WRITE ");
        return sb.toString().trim();
    }

    public static String getCharPropertie(int properties) {
        StringBuilder sb = new StringBuilder();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) sb.append("READ ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) sb.append("WRITE ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) sb.append("NOTIFY ");
        return sb.toString().trim();
    }

    /** WPA passphrases are 8 to 63 characters; an empty one means an open network. */
    public static boolean verifyWifiPwd(String pwd) {
        return pwd == null || pwd.isEmpty() || (pwd.length() >= 8 && pwd.length() <= 63);
    }
}
