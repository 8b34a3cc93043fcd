package com.belvorio.tbotb.activity;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;

/**
 * Runnable for the UI thread. It asks for confirmation that an old device exists and keeps the new
 * address and the old device id for the listener.
 */
class OldDeviceDialogTask implements Runnable {

    final DeviceBindActivity activity;
    final String address, oldDeviceId;

    OldDeviceDialogTask(DeviceBindActivity activity, String address, String oldDeviceId) {
        this.activity = activity;
        this.address = address;
        this.oldDeviceId = oldDeviceId;
    }

    @Override
    public void run() {
        CommonUtil.getInstance().showConfirmDialog(
                activity,
                activity.getString(R.string.has_old_device),
                new OldDeviceDialogListener(this));
    }
}
