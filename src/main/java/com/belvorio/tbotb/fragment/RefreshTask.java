/*
 * Runs on the UI thread after showRecords has rebuilt TransHDFrag's lists: it refreshes both
 * adapters and schedules a ScrollToEndTask 200 ms later.
 */
package com.belvorio.tbotb.fragment;

import android.os.Handler;

class RefreshTask implements Runnable {
    final boolean scroll;
    final TransHDFrag fragment;

    RefreshTask(TransHDFrag fragment, boolean scroll) {
        this.fragment = fragment;
        this.scroll = scroll;
    }

    @Override
    public void run() {
        // A null rvListDest means the views were unbound, so nothing is refreshed or scheduled.
        if (fragment.rvListDest == null) {
            return;
        }
        fragment.srcAdapter.notifyDataSetChanged();
        fragment.destAdapter.notifyDataSetChanged();
        // new Handler() uses the looper of the thread running this task, which is the UI thread
        // because it was passed to runOnUiThread.
        new Handler().postDelayed(new ScrollToEndTask(this), 200);
    }

}
