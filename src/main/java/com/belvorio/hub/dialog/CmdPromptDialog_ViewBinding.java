/*
 * Binds a CmdPromptDialog to its layout for ButterKnife. It assigns the required tv_content
 * TextView and forwards debounced iv_close clicks to the dialog's onViewClicked. unbind clears the
 * field and the listener; a second call throws IllegalStateException because target is already
 * null.
 */
package com.belvorio.hub.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class CmdPromptDialog_ViewBinding implements Unbinder {
  private CmdPromptDialog target;

  /**
   * The lookup result is otherwise local to the constructor, so it is kept here for unbind to
   * detach the listener.
   */
  private View closeView;

  @UiThread
  public CmdPromptDialog_ViewBinding(final CmdPromptDialog target, View source) {
    this.target = target;

    View view;
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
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
    CmdPromptDialog target = this.target;
    // Only the first unbind passes this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
