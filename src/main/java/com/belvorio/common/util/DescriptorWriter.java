package com.belvorio.common.util;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

/**
 * Writes the enable-notification value into every descriptor only when the local enable succeeded.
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
