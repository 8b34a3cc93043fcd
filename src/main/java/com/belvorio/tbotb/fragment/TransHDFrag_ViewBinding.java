/*
 * Connects TransHDFrag to its inflated layout: seven views go into the fragment's fields. Five
 * clickable views forward clicks to onViewClicked through debouncing listeners. References to
 * those five views stay here so that unbind can detach the listeners. unbind also nulls the
 * fragment's fields, and the fragment's null checks on tvState, tvSrcLan, rvListDest and the wave
 * views rely on that. Unbinding twice throws.
 */
package com.belvorio.tbotb.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.jetvox.trusonus.R;

public class TransHDFrag_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private TransHDFrag target;

  private View viewTvState;

  private View viewTvSrcLan;

  private View viewTvDestLan;

  /**
   * img_set and img_swap have no fragment field, so these references are the only handles unbind
   * has for clearing their listeners.
   */
  private View viewImgSet;

  private View viewImgSwap;

  @UiThread
  public TransHDFrag_ViewBinding(final TransHDFrag target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, naming this description, if the layout has no tv_state view.
    view = Utils.findRequiredView(source, R.id.tv_state, "field 'tvState' and method 'onViewClicked'");
    target.tvState = Utils.castView(view, R.id.tv_state, "field 'tvState'", TextView.class);
    viewTvState = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_src_lan, "field 'tvSrcLan' and method 'onViewClicked'");
    target.tvSrcLan = Utils.castView(view, R.id.tv_src_lan, "field 'tvSrcLan'", TextView.class);
    viewTvSrcLan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dest_lan, "field 'tvDestLan' and method 'onViewClicked'");
    target.tvDestLan = Utils.castView(view, R.id.tv_dest_lan, "field 'tvDestLan'", TextView.class);
    viewTvDestLan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // rvListDest is the field that RefreshTask and ScrollToEndTask test to see whether the views
    // are still bound.
    target.rvListSrc = Utils.findRequiredViewAsType(source, R.id.rv_list_src, "field 'rvListSrc'", RecyclerView.class);
    target.rvListDest = Utils.findRequiredViewAsType(source, R.id.rv_list_dest, "field 'rvListDest'", RecyclerView.class);
    target.waveLineLeft = Utils.findRequiredViewAsType(source, R.id.wave_line_left, "field 'waveLineLeft'", VoiceLineView.class);
    target.waveLineRight = Utils.findRequiredViewAsType(source, R.id.wave_line_right, "field 'waveLineRight'", VoiceLineView.class);
    view = Utils.findRequiredView(source, R.id.img_set, "method 'onViewClicked'");
    viewImgSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_swap, "method 'onViewClicked'");
    viewImgSwap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TransHDFrag target = this.target;
    // target is nulled first, so a second call throws here instead of reaching null view
    // references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvState = null;
    target.tvSrcLan = null;
    target.tvDestLan = null;
    target.rvListSrc = null;
    target.rvListDest = null;
    target.waveLineLeft = null;
    target.waveLineRight = null;

    // Removing the listeners stops the views from reaching the fragment through onViewClicked.
    viewTvState.setOnClickListener(null);
    viewTvState = null;
    viewTvSrcLan.setOnClickListener(null);
    viewTvSrcLan = null;
    viewTvDestLan.setOnClickListener(null);
    viewTvDestLan = null;
    viewImgSet.setOnClickListener(null);
    viewImgSet = null;
    viewImgSwap.setOnClickListener(null);
    viewImgSwap = null;
  }
}
