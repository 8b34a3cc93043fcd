package com.belvorio.hub.fragment;

class ScrollToEndRunnable implements Runnable {
    final ShowResultsRunnable showResults;

    ScrollToEndRunnable(ShowResultsRunnable showResults) {
        this.showResults = showResults;
    }

    /**
     * Scrolls both lists to the last record, only when requested and only if there is at least
     * one, and while the fragment's views are still bound. For example, 5 records scroll to
     * position 4.
     */
    public void run() {
        if (showResults.scrollToEnd && showResults.fragment.records.size() > 0 && showResults.fragment.rvListDest != null) {
            showResults.fragment.rvListDest.scrollToPosition(showResults.fragment.records.size() - 1);
            showResults.fragment.rvListSrc.scrollToPosition(showResults.fragment.records.size() - 1);
        }
    }
}
