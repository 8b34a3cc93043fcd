/*
 * Butter Knife binding for MainActivity. The constructor fills tvState, clParent and frContainer
 * from source and routes taps on tv_state and btn_settings to onViewClicked through debouncing
 * listeners. unbind clears those fields and listeners, and it throws if called a second time.
 */
package com.belvorio.tbotb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tvStateView;

  private View btnSettingsView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_state, "field 'tvState' and method 'onViewClicked'");
    target.tvState = Utils.castView(view, R.id.tv_state, "field 'tvState'", TextView.class);
    tvStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.clParent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'clParent'", ConstraintLayout.class);
    target.frContainer = Utils.findRequiredViewAsType(source, R.id.fr_container, "field 'frContainer'", FrameLayout.class);
    // btn_settings has no field on the activity, so its view is kept only here so that unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'onViewClicked'");
    btnSettingsView = view;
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
    MainActivity target = this.target;
    // this.target is nulled right after this check, so a repeated unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvState = null;
    target.clParent = null;
    target.frContainer = null;

    tvStateView.setOnClickListener(null);
    tvStateView = null;
    btnSettingsView.setOnClickListener(null);
    btnSettingsView = null;
  }
}
