package com.belvorio.common.util;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;
import java.util.UUID;

/**
 * Writes the enable-notification value into the characteristic's client configuration descriptor
 * only when the local enable succeeded.
 */
class DescriptorWriter implements Runnable {

    final EnableNotifyTask enableNotifyTask;
    final boolean enabled;

    DescriptorWriter(EnableNotifyTask enableNotifyTask, boolean enabled) {
        this.enableNotifyTask = enableNotifyTask;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            List<BluetoothGattDescriptor> descriptorList = enableNotifyTask.characteristic.getDescriptors();
            Logger.logDebug(BleService.TAG, "addNotifyListener: ---获取描述-->");
            if (descriptorList != null && descriptorList.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    // GATT takes one write at a time, so only the client configuration descriptor,
                    // the one that turns notifications on, is written.
                    if (!descriptor.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))) {
                        continue;
                    }
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    Logger.logDebug(BleService.TAG, "addNotifyListener: ---使能通知-->");
                    BleService.gatt.writeDescriptor(descriptor);
                    Logger.logDebug(BleService.TAG, "addNotifyListener: ---写入设置-->");
                }
            }
        }
        // Sent even when enabling failed or no descriptor exists, so listeners always hear the
        // connection.
        BleService.handler.sendEmptyMessage(11);
    }
}
