/*
 * Connects ChooseLanDialog to its layout for ButterKnife. The constructor looks up the required
 * rv_list RecyclerView and the iv_close view, assigns the list to the dialog, and forwards
 * debounced clicks on the close view to onViewClicked. unbind reverses both steps and works once.
 */
package com.belvorio.hub.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class ChooseLanDialog_ViewBinding implements Unbinder {
  private ChooseLanDialog target;

  private View closeView;

  @UiThread
  public ChooseLanDialog_ViewBinding(final ChooseLanDialog target, View source) {
    this.target = target;

    View view;
    // The quoted text names the member in the error raised when the id is missing or has another
    // type.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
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
    ChooseLanDialog target = this.target;
    // A null target marks the bindings as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    // closeView is kept so the listener can be detached here.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
