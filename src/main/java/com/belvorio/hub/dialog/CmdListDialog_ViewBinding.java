/*
 * Connects CmdListDialog to its layout for ButterKnife. The constructor assigns the required
 * rv_list RecyclerView and tv_content TextView to the dialog and forwards debounced clicks on
 * iv_close to onViewClicked. unbind nulls both fields, detaches the click listener and clears its
 * own target, so a second call throws IllegalStateException.
 */
package com.belvorio.hub.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class CmdListDialog_ViewBinding implements Unbinder {
  private CmdListDialog target;

  private View closeView;

  @UiThread
  public CmdListDialog_ViewBinding(final CmdListDialog target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CmdListDialog target = this.target;
    // target is nulled just below, which is what makes a repeat call land here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.tvContent = null;

    // The listener holds the dialog as target, so removing it drops that reference from the view.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
