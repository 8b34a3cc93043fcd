/*
 * Binds PurchaseActivity's package list and two payment buttons, and forwards clicks on the back
 * and close images to its onViewClicked(View). Those two images have no activity field, so their
 * views are kept only here for unbind(). unbind() clears the fields, detaches both listeners and
 * throws if called a second time.
 */
package com.belvorio.hub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class PurchaseActivity_ViewBinding implements Unbinder {
  private PurchaseActivity target;

  private View backView;

  private View closeView;

  @UiThread
  public PurchaseActivity_ViewBinding(final PurchaseActivity target, View source) {
    this.target = target;

    View view;
    target.rvPackages = Utils.findRequiredViewAsType(source, R.id.rv_packages, "field 'rvPackages'", RecyclerView.class);
    target.rbPayWithAli = Utils.findRequiredViewAsType(source, R.id.rb_pay_alipay, "field 'rbPayWithAli'", RadioButton.class);
    target.rbPayWithGoogle = Utils.findRequiredViewAsType(source, R.id.rb_pay_google, "field 'rbPayWithGoogle'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseActivity target = this.target;
    // target is nulled before anything else so the guard catches a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPackages = null;
    target.rbPayWithAli = null;
    target.rbPayWithGoogle = null;

    // Detaching drops the listeners, which hold a reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
