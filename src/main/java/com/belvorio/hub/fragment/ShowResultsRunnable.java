package com.belvorio.hub.fragment;

import android.os.Handler;
import android.view.View;

class ShowResultsRunnable implements Runnable {
    final TransFrag fragment;
    final boolean scrollToEnd;

    ShowResultsRunnable(TransFrag fragment, boolean scrollToEnd) {
        this.fragment = fragment;
        this.scrollToEnd = scrollToEnd;
    }

    /**
     * The lists are shown and the progress labels hidden before the adapters refresh. The scroll
     * is posted 200 ms later on this thread's looper. Nothing happens once the fragment's views
     * are unbound.
     */
    public void run() {
        if (this.fragment.rvListDest == null) return;
        this.fragment.rvListDest.setVisibility(View.VISIBLE);
        this.fragment.rvListSrc.setVisibility(View.VISIBLE);
        this.fragment.tvProcessTop.setVisibility(View.GONE);
        this.fragment.tvProcessBottom.setVisibility(View.GONE);
        this.fragment.srcAdapter.notifyDataSetChanged();
        this.fragment.destAdapter.notifyDataSetChanged();
        (new Handler()).postDelayed(new ScrollToEndRunnable(this), 200L);
    }
}
