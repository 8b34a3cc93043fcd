package com.belvorio.common.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

/**
 * Turns on local notification delivery. The result, after 350 ms, decides whether descriptors are
 * written.
 */
class EnableNotifyTask implements Runnable {
    final BluetoothGattCharacteristic characteristic;

    EnableNotifyTask(BleService bleService, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        boolean success = BleService.gatt.setCharacteristicNotification(characteristic, true);
        Handler handler1 = new Handler(Looper.getMainLooper());
        handler1.postDelayed(new DescriptorWriter(this, success), 350);
    }
}
