/*
 * Turns Bluetooth bond-state and pairing-request broadcasts into calls on one listener. Bonded
 * reports success, no bond reports failure, and bonding is only logged. A pairing request is
 * logged with its variant and then forwarded. The listener must be set through
 * setReceiverMessageListener before any matching broadcast arrives, because every forwarding call
 * uses it without a null check.
 */
package com.ms.smartsoundbox.soudboxsetup.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ms.smartsoundbox.utils.Logger;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothReceiver";


    private BluetoothReceiverMessage mReceiverMessage;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    Logger.d(TAG, "正在配对......");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    Logger.d(TAG, "配对成功");
                    mReceiverMessage.notifyPairResult(device,true);
                    break;
                case BluetoothDevice.BOND_NONE:
                    Logger.d(TAG, "取消配对或未配对");
                    mReceiverMessage.notifyPairResult(device,false);

                default:
                    break;
            }
        }
        // This test runs separately from the bond-state test, so both actions are checked on every
        // broadcast.
        if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")){
            Logger.i(TAG,"收到配对请求");
            // Integer.MIN_VALUE is what gets logged when the variant extra is missing; the variant
            // is not passed on to the listener.
            int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",Integer.MIN_VALUE);
            Logger.i(TAG,"pairing type:"+type);
            mReceiverMessage.didReceivePairRequest();
        }
    }



    public void setReceiverMessageListener(BluetoothReceiverMessage message){
        mReceiverMessage=message;

    }

    public interface BluetoothReceiverMessage{

        void notifyPairResult(BluetoothDevice device,Boolean result);
        void didReceivePairRequest();
    }
}
