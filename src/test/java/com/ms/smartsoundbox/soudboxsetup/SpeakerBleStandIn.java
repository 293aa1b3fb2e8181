// Stand-in for the speaker's BLE side in pairing mode (test support, on Robolectric's Bluetooth
// shadows): it advertises a name the app's scan accepts, serves the provisioning GATT service of
// soudboxsetup/ble/Constants (its device context and the Wi-Fi networks it sees, read in 134-byte
// pieces), takes the SSID/passphrase/hide/security/check-data writes and notifies the result
// (1 joined, 2 not joined). Joining puts the cloud speaker stand-in (SpeakerStandIn) online.
package com.ms.smartsoundbox.soudboxsetup;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ms.smartsoundbox.soudboxsetup.ble.Constants;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SpeakerBleStandIn {
    /**
     * Used both as the shadow device's name and inside the advertising record, so a scan sees the
     * same name either way.
     */
    private static final String NAME = "小聚音箱-8F3A";
    /**
     * Largest piece a read returns; for example, a 300-byte value is read as bytes 0-133, then
     * 134-267, then 268-299.
     */
    private static final int CHUNK = 134;

    /**
     * Its address is also reported as the mac in the DeviceContext JSON.
     */
    private final BluetoothDevice device;
    /** Networks the speaker sees: SSID -> passphrase ("" for an open one). */
    private final Map<String, String> networks = new LinkedHashMap<>();
    /**
     * Values written since the last SSID write, keyed by characteristic; filled on the calling
     * thread and read by provision() on the radio thread.
     */
    private final Map<UUID, byte[]> written = new ConcurrentHashMap<>();
    /**
     * Offset of the next piece for each readable characteristic; a missing key means 0, and each
     * new connection clears it.
     */
    private final Map<UUID, Integer> readFrom = new ConcurrentHashMap<>();
    /**
     * Built once in the constructor and offered to each connection for discovery.
     */
    private final BluetoothGattService service = new BluetoothGattService(Constants.WIFI_SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic result;
    /** The radio: GATT events reach the app on its own thread, as a phone's binder thread does. */
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        // A single thread keeps every callback in the order it was queued; as a daemon it does not
        // keep the test JVM alive.
        Thread t = new Thread(r, "speaker-ble");
        t.setDaemon(true);
        return t;
    });
    /**
     * The advertising loop runs here, so under Robolectric it advances only as the main looper is
     * idled.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Non-null while connected: it ends the advertising loop and is required before a result is
     * notified.
     */
    private volatile BluetoothGatt link;
    /**
     * The app's own callback, which Relay forwards every event to.
     */
    private volatile BluetoothGattCallback app;
    /**
     * Reset to false on each connection, so every connection must enable notifications again.
     */
    private volatile boolean notifying;

    /** Speaker in pairing mode (off the network, advertising); networks as ssid, passphrase pairs. */
    public SpeakerBleStandIn(String... ssidPassphrase) {
        // Arguments are taken in pairs, and an odd last one is dropped: ("A", "x", "B") gives only
        // A -> x. A repeated SSID keeps its first position but takes the later passphrase.
        for (int i = 0; i + 1 < ssidPassphrase.length; i += 2) {
            networks.put(ssidPassphrase[i], ssidPassphrase[i + 1]);
        }
        for (UUID u : new UUID[]{Constants.WiFiIntroducerConfigNWSSIDUUID, Constants.WiFiIntroducerConfigNWPassphraseUUID,
                Constants.WiFiIntroducerConfigNWHideUUID, Constants.WiFiIntroducerConfigNWSecurityUUID,
                Constants.WiFiIntroducerConfigCheckDataUUID}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        // These start empty; what a read returns comes from value(), not from a stored value.
        for (UUID u : new UUID[]{Constants.WiFiIntroducerConfigCharDeviceContextUUID, Constants.WiFiIntroducerConfigCharWifiListUUID}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(new byte[0]);
            service.addCharacteristic(c);
        }
        result = new BluetoothGattCharacteristic(Constants.WiFiIntroducerConfigCharNotifyValueUUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(Constants.CLIENT_CONFIG_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        // Starts disabled, so the app gets no result until it writes the enable value to this
        // descriptor.
        ccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        result.addDescriptor(ccc);
        service.addCharacteristic(result);

        // The speaker starts offline; only a successful provision() puts it online.
        SpeakerStandIn.get().setOnline(false);
        device = ShadowBluetoothDevice.newInstance("58:3B:C2:10:8F:3A");
        ShadowBluetoothDevice d = shadowOf(device);
        d.setName(NAME);
        d.setType(BluetoothDevice.DEVICE_TYPE_LE);
        // When the app connects to this device, connected() receives the new BluetoothGatt.
        d.setGattConnectionInterceptor(this::connected);
        main.post(advertise);
    }

    /** Advertises twice a second to every LE scan running, until a phone connects. */
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop; a later disconnect clears link but does
            // not post it again.
            if (link != null) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
            // One advertising structure: a length byte (name bytes plus one for the type byte),
            // the type, then the name; a 17-byte name gives a 19-byte record starting with 18.
            byte[] record = new byte[name.length + 2];
            record[0] = (byte) (name.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(name, 0, record, 2, name.length);
            // The list is copied so that a callback which stops its scan inside onLeScan does not
            // change the list while it is being iterated.
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(device, -48, record);
            }
            main.postDelayed(this, 500);
        }
    };

    /**
     * Resets the state a connection uses, then takes over its callback.
     */
    private void connected(BluetoothGatt gatt) {
        link = gatt;
        notifying = false;
        readFrom.clear();
        shadowOf(gatt).addDiscoverableService(service);
        // The app's callback must be read before Relay replaces it; read afterwards, Relay would
        // forward to itself.
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Relay());
        // Sent from the radio thread, so the app's onConnectionStateChange arrives off the main
        // thread.
        radio.execute(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    private static ShadowBluetoothManager manager() {
        return shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE));
    }

    /**
     * The JSON is built on each read, so changes to SpeakerStandIn show up in the next read that
     * starts at offset 0.
     */
    private byte[] value(UUID uuid) {
        SpeakerStandIn s = SpeakerStandIn.get();
        String v = String.valueOf(SpeakerStandIn.VERSION);
        String json;
        if (uuid.equals(Constants.WiFiIntroducerConfigCharDeviceContextUUID)) {
            // The version string splits VERSION's digits 2, 2 and the rest: 102002 becomes
            // 10.20.02 followed by a dot and VERSION_DATE; fewer than four digits would make
            // substring throw.
            json = "{\"type\":\"DeviceContext\",\"content\":{\"ro.hisense.jhkdeviceid\":\"" + s.jhkDeviceId
                    + "\",\"ro.hisense.jhldeviceid\":\"" + s.deviceId + "\",\"ro.hisense.wifiid\":\"" + s.wifiId
                    + "\",\"ro.hisense.uuid\":\"" + s.uuid + "\",\"ro.hisense.mac\":\"" + device.getAddress()
                    + "\",\"ro.hisense.version\":\"" + v.substring(0, 2) + "." + v.substring(2, 4) + "."
                    + v.substring(4) + "." + SpeakerStandIn.VERSION_DATE + "\"}}";
        } else {
            StringBuilder sb = new StringBuilder("{\"type\":\"WifiList\",\"content\":[");
            // The first network gets level -40 and each following one 8 less (-40, -48, -56); a
            // level still at -40 also marks the first entry, which gets no leading comma.
            int level = -40;
            for (Map.Entry<String, String> n : networks.entrySet()) {
                sb.append(level == -40 ? "" : ",").append("{\"id\":\"").append(n.getKey()).append("\",\"level\":\"")
                        .append(level).append("\",\"flags\":\"").append(n.getValue().isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]")
                        .append("\"}");
                level -= 8;
            }
            json = sb.append("]}").toString();
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** Joins the network written last; 1 when its passphrase is right. */
    private void provision() {
        // A missing passphrase write counts as "", so an open network joins with only its SSID
        // written; an unknown SSID never joins and reports 2.
        byte[] ssid = written.get(Constants.WiFiIntroducerConfigNWSSIDUUID);
        byte[] pass = written.get(Constants.WiFiIntroducerConfigNWPassphraseUUID);
        String want = ssid == null ? null : networks.get(new String(ssid, StandardCharsets.UTF_8));
        boolean joined = want != null && want.equals(pass == null ? "" : new String(pass, StandardCharsets.UTF_8));
        if (joined) {
            SpeakerStandIn.get().setOnline(true);
        }
        // Without notifications or a link, the join still happens (and the speaker goes online)
        // but the app hears nothing.
        if (notifying && link != null) {
            byte[] v = {(byte) (joined ? 1 : 2)};
            result.setValue(v);
            app.onCharacteristicChanged(link, result, v);
        }
    }

    /**
     * Sits between the phone's GATT client and the app's callback: the speaker's side of each
     * request, answered later on the radio thread (the shadow answers within the request).
     */
    private final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connection registers the device as a connected GATT device in the manager's
            // shadow; any other state resets that shadow and clears link.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                manager().addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            } else {
                ShadowBluetoothManager.reset();
                link = null;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] ignored, int status) {
            // The offset advances synchronously, so back-to-back reads get successive pieces even
            // before their callbacks run.
            byte[] whole = value(c.getUuid());
            int from = readFrom.containsKey(c.getUuid()) ? readFrom.get(c.getUuid()) : 0;
            byte[] piece = Arrays.copyOfRange(whole, from, Math.min(whole.length, from + CHUNK));
            // The offset returns to 0 once a piece reaches the end: for 300 bytes the reads start
            // at 0, 134 and 268, and 268 + 134 >= 300 resets it; an empty value stays at 0.
            readFrom.put(c.getUuid(), from + CHUNK >= whole.length ? 0 : from + CHUNK);
            radio.execute(() -> {
                // The piece is set on the characteristic too, so the app gets the same bytes from
                // getValue() as from the callback argument.
                c.setValue(piece);
                app.onCharacteristicRead(gatt, c, piece, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // An SSID write begins a new attempt and drops earlier values, so the SSID must be
            // written before the other fields.
            if (c.getUuid().equals(Constants.WiFiIntroducerConfigNWSSIDUUID)) {
                written.clear();
            }
            // A copy is kept so that later writes through the same characteristic object cannot
            // change it.
            written.put(c.getUuid(), c.getValue().clone());
            radio.execute(() -> app.onCharacteristicWrite(gatt, c, status));
            if (c.getUuid().equals(Constants.WiFiIntroducerConfigCheckDataUUID)) {
                // Queued after the write callback, so the app sees the check-data write
                // acknowledged before the result arrives.
                radio.execute(SpeakerBleStandIn.this::provision);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status, byte[] value) {
            radio.execute(() -> app.onDescriptorRead(gatt, d, status, value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            // Any value other than the enable value, such as the disable value, turns
            // notifications off.
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            radio.execute(() -> app.onDescriptorWrite(gatt, d, status));
        }
    }
}
