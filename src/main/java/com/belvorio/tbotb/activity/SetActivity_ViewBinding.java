/*
 * Connects SetActivity's annotated fields to views found in source, and routes clicks on the back,
 * unbind and purchase views to target.onViewClicked. Each lookup fails with its quoted field or
 * method description if the view is missing or of the wrong type. The three clickable views are
 * kept so that unbind can detach their listeners. unbind is meant to run once; it nulls the
 * target's view fields and the listeners, and a second call throws.
 */
package com.belvorio.tbotb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class SetActivity_ViewBinding implements Unbinder {
  private SetActivity target;

  /**
   * These views hold click listeners and are kept only so unbind can remove them.
   */
  private View viewBtnUnbind;

  private View viewIvBack;

  private View viewBtnPurchase;

  @UiThread
  public SetActivity_ViewBinding(final SetActivity target, View source) {
    this.target = target;

    View view;
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
    target.tvDeviceInfo = Utils.findRequiredViewAsType(source, R.id.tv_device_info, "field 'tvDeviceInfo'", TextView.class);
    target.rlDevice = Utils.findRequiredViewAsType(source, R.id.rl_device, "field 'rlDevice'", RelativeLayout.class);
    target.rlSims = Utils.findRequiredViewAsType(source, R.id.rl_sims, "field 'rlSims'", RelativeLayout.class);
    // The unbind button is both a field and a click target, so it is found once as a plain View,
    // cast for the field, and given the listener.
    view = Utils.findRequiredView(source, R.id.btn_unbind, "field 'btnUnbind' and method 'onViewClicked'");
    target.btnUnbind = Utils.castView(view, R.id.btn_unbind, "field 'btnUnbind'", Button.class);
    viewBtnUnbind = view;
    // DebouncingOnClickListener ignores a click arriving right after another, so a fast double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rbSim1 = Utils.findRequiredViewAsType(source, R.id.rb_sim1, "field 'rbSim1'", RadioButton.class);
    target.rbSim2 = Utils.findRequiredViewAsType(source, R.id.rb_sim2, "field 'rbSim2'", RadioButton.class);
    target.rgSims = Utils.findRequiredViewAsType(source, R.id.rg_sims, "field 'rgSims'", RadioGroup.class);
    target.tbVoiceWakeup = Utils.findRequiredViewAsType(source, R.id.tb_voice_wakeup, "field 'tbVoiceWakeup'", ToggleButton.class);
    target.rlWake = Utils.findRequiredViewAsType(source, R.id.rl_wake, "field 'rlWake'", RelativeLayout.class);
    // Back and purchase have no field; they are looked up only to attach the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_purchase, "method 'onViewClicked'");
    viewBtnPurchase = view;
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
    SetActivity target = this.target;
    // this.target is nulled just below, so a second unbind call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.tvUserId = null;
    target.tvDeviceInfo = null;
    target.rlDevice = null;
    target.rlSims = null;
    target.btnUnbind = null;
    target.rbSim1 = null;
    target.rbSim2 = null;
    target.rgSims = null;
    target.tbVoiceWakeup = null;
    target.rlWake = null;

    // Removing the listeners stops the views from holding a reference to the activity through
    // target.
    viewBtnUnbind.setOnClickListener(null);
    viewBtnUnbind = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewBtnPurchase.setOnClickListener(null);
    viewBtnPurchase = null;
  }
}
