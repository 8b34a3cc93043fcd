package com.belvorio.hub.fragment;

import android.os.Handler;

class ShowResultsRunnable implements Runnable {
    final TransFrag fragment;
    final boolean scrollToEnd;

    ShowResultsRunnable(TransFrag fragment1, boolean scrollToEnd1) {
        this.fragment = fragment1;
        this.scrollToEnd = scrollToEnd1;
    }

    /**
     * Values 0 and 8 are View.VISIBLE and View.GONE, so the lists are shown and the progress
     * labels hidden before the adapters refresh. The scroll is posted 200 ms later on this
     * thread's looper. Nothing happens once the fragment's views are unbound.
     */
    public void run() {
        if (this.fragment.rvListDest == null) return;
        this.fragment.rvListDest.setVisibility(0);
        this.fragment.rvListSrc.setVisibility(0);
        this.fragment.tvProcessTop.setVisibility(8);
        this.fragment.tvProcessBottom.setVisibility(8);
        this.fragment.srcAdapter.notifyDataSetChanged();
        this.fragment.destAdapter.notifyDataSetChanged();
        (new Handler()).postDelayed(new ScrollToEndRunnable(this), 200L);
    }
}
