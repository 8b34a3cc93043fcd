/*
 * Binds the source and target language lists of HDChooseLanDialog and sends confirm-button clicks
 * to its onViewClicked, which takes no arguments. The constructor fails if any of the three ids is
 * missing or has the wrong type. unbind clears both list fields and removes the listener, and it
 * throws if called a second time.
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

public class HDChooseLanDialog_ViewBinding implements Unbinder {
  private HDChooseLanDialog target;

  private View confirmView;

  @UiThread
  public HDChooseLanDialog_ViewBinding(final HDChooseLanDialog target, View source) {
    this.target = target;

    target.rvListSrc = Utils.findRequiredViewAsType(source, R.id.rv_list_src, "field 'rvListSrc'", RecyclerView.class);
    target.rvListDest = Utils.findRequiredViewAsType(source, R.id.rv_list_dest, "field 'rvListDest'", RecyclerView.class);

    View view;
    view = Utils.findRequiredView(source, R.id.confirm_btn, "method 'onViewClicked'");
    confirmView = view;
    // Debouncing keeps a quick double tap from running the confirm check twice before the dialog
    // closes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HDChooseLanDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvListSrc = null;
    target.rvListDest = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
