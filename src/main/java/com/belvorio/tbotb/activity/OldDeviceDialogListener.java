package com.belvorio.tbotb.activity;

import android.content.DialogInterface;

/**
 * Ignores which and always passes the task's address and old device id to bindReplacing.
 */
class OldDeviceDialogListener implements DialogInterface.OnClickListener {

    final OldDeviceDialogTask task;

    OldDeviceDialogListener(OldDeviceDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.presenter.bindReplacing(
                task.address,
                task.oldDeviceId);
    }
}
