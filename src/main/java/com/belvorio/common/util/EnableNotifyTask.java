/*
 * Enables notifications locally on the characteristic through the shared BleService.gatt, then
 * posts DescriptorWriter on the main looper 350 ms later with the outcome; that step writes the
 * descriptor and sends code 11.
 */
package com.belvorio.common.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

class EnableNotifyTask implements Runnable {
    final BluetoothGattCharacteristic characteristic;

    EnableNotifyTask(BleService bleService, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        boolean success = BleService.gatt.setCharacteristicNotification(characteristic, true);
        new Handler(Looper.getMainLooper()).postDelayed(new DescriptorWriter(this, success), 350);
    }
}
