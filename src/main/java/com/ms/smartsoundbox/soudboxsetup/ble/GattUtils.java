/*
 * Bluetooth GATT helpers: null-tolerant lookups of a characteristic or descriptor, a little-endian
 * byte decoder, and RequestQueue. The queue stores each read or write as a Runnable; execute
 * starts the first, and after that each GATT callback result must call next() to start the
 * following one, since Android runs one GATT operation per connection at a time.
 */
package com.ms.smartsoundbox.soudboxsetup.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT lookups and a queue that keeps one GATT operation in flight at a time: callbacks call
 * next() to start the following one.
 */
public class GattUtils {

    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID charUuid) {
        if (gatt == null) return null;
        BluetoothGattService service = gatt.getService(serviceUuid);
        // Null when there is no connection, service or characteristic, so callers check once.
        return service == null ? null : service.getCharacteristic(charUuid);
    }

    public static BluetoothGattDescriptor getDescriptor(BluetoothGatt gatt, UUID serviceUuid, UUID charUuid, UUID descUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUuid, charUuid);
        return characteristic == null ? null : characteristic.getDescriptor(descUuid);
    }

    /** Little-endian unsigned value of len bytes starting at offset. */
    public static long unsignedBytesToLong(byte[] data, int len, int offset) {
        long value = 0;
        // Walks from the last byte down so the first byte ends lowest: bytes 34 12 with len 2 give
        // 0x1234 = 4660; with len 8 and a top byte of 0x80 or more the result is negative.
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static RequestQueue createRequestQueue() {
        return new RequestQueue();
    }

    public static class RequestQueue {
        private final LinkedList<Runnable> mRequests = new LinkedList<>();
        /**
         * True from the moment a request is started until next() finds the queue empty.
         */
        private boolean mBusy;

        public synchronized void addReadCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic c) {
            // A request whose gatt or target is null is dropped silently; if the GATT call refuses
            // to start, no callback will come, so next() runs at once to keep the queue moving.
            if (gatt != null && c != null) mRequests.add(new Runnable() { public void run() { if (!gatt.readCharacteristic(c)) next(); } });
        }

        public synchronized void addReadDescriptor(final BluetoothGatt gatt, final BluetoothGattDescriptor d) {
            if (gatt != null && d != null) mRequests.add(new Runnable() { public void run() { if (!gatt.readDescriptor(d)) next(); } });
        }

        public synchronized void addWriteCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic c) {
            if (gatt != null && c != null) mRequests.add(new Runnable() { public void run() { if (!gatt.writeCharacteristic(c)) next(); } });
        }

        public synchronized void addWriteDescriptor(final BluetoothGatt gatt, final BluetoothGattDescriptor d) {
            if (gatt != null && d != null) mRequests.add(new Runnable() { public void run() { if (!gatt.writeDescriptor(d)) next(); } });
        }

        /** Starts the first queued request unless one is already in flight. */
        public void execute() {
            synchronized (this) {
                if (mBusy) return;
            }
            next();
        }

        /** Marks the running request done and starts the following one. */
        public void next() {
            Runnable request;
            synchronized (this) {
                request = mRequests.poll();
                mBusy = request != null;
            }
            // Runs outside the lock, so the monitor isn't held during the Bluetooth call.
            if (request != null) request.run();
        }

        public synchronized void clear() {
            // Leaves mBusy alone, so a request already in flight still needs its callback to call
            // next().
            mRequests.clear();
        }
    }
}
