package com.belvorio.tbotb.activity;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;

/**
 * Runnable for the UI thread. It asks for confirmation that an old device exists and keeps name
 * and address for the listener.
 */
class OldDeviceDialogTask implements Runnable {

    final DeviceBindActivity activity;
    final String name, address;

    OldDeviceDialogTask(DeviceBindActivity activity, String name, String address) {
        this.activity = activity;
        this.name = name;
        this.address = address;
    }

    @Override
    public void run() {
        CommonUtil.getInstance().showConfirmDialog(
                activity,
                activity.getString(R.string.has_old_device),
                new OldDeviceDialogListener(this));
    }
}
