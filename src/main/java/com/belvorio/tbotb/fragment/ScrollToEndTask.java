/*
 * Scrolls both TransHDFrag lists to their last item, using the scroll flag and fragment held by
 * the RefreshTask that scheduled it.
 */
package com.belvorio.tbotb.fragment;

class ScrollToEndTask implements Runnable {
    final RefreshTask refreshTask;

    ScrollToEndTask(RefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void run() {
        // The views may be unbound in the 200 ms since the refresh.
        if (refreshTask.scroll && refreshTask.fragment.rvListDest != null) {
            // showRecords adds one entry per record to srcItems and destItems, so this single
            // check covers both lists. For example, 3 records scroll both lists to index 2.
            if (refreshTask.fragment.messages.size() > 0) {
                refreshTask.fragment.rvListDest.scrollToPosition(refreshTask.fragment.destItems.size() - 1);
                refreshTask.fragment.rvListSrc.scrollToPosition(refreshTask.fragment.srcItems.size() - 1);
            }
        }
    }
}
