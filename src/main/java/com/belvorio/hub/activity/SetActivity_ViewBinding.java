/*
 * Binds SetActivity's seventeen view fields from a source view and routes clicks on the back
 * image, the unbind row and the three mode checkboxes to its onViewClicked(View). Each clickable
 * view is kept in a member so unbind() can detach its listener after clearing the activity's
 * fields, and unbind() throws on a second call. The radio group gets no listener here; SetActivity
 * attaches its own checked-change listener.
 */
package com.belvorio.hub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class SetActivity_ViewBinding implements Unbinder {
  /**
   * unbind() clears this; null here marks the binding as already released.
   */
  private SetActivity target;

  private View imgBackView;

  private View rlUnbindView;

  private View cbMode1View;

  private View cbMode2View;

  private View cbMode3View;

  @UiThread
  public SetActivity_ViewBinding(final SetActivity target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'tvName'", TextView.class);
    target.tvMac = Utils.findRequiredViewAsType(source, R.id.txt_mac, "field 'tvMac'", TextView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.txt_user_id, "field 'tvUserId'", TextView.class);
    target.tvBind = Utils.findRequiredViewAsType(source, R.id.txt_bind_state, "field 'tvBind'", TextView.class);
    // Clickable views are looked up untyped, then cast for the activity field, so the same view
    // instance is both the field and the listener host.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rlUnbind' and method 'onViewClicked'");
    target.rlUnbind = Utils.castView(view, R.id.rl_unbind, "field 'rlUnbind'", RelativeLayout.class);
    rlUnbindView = view;
    // Debounced like the others: a second click that arrives before the main thread re-enables the
    // listener is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rgSims = Utils.findRequiredViewAsType(source, R.id.rg_sims, "field 'rgSims'", RadioGroup.class);
    target.rlSims = Utils.findRequiredViewAsType(source, R.id.rl_sims, "field 'rlSims'", RelativeLayout.class);
    target.rbSim1 = Utils.findRequiredViewAsType(source, R.id.rb_sim1, "field 'rbSim1'", RadioButton.class);
    target.rbSim2 = Utils.findRequiredViewAsType(source, R.id.rb_sim2, "field 'rbSim2'", RadioButton.class);
    target.tvHeadsetBat = Utils.findRequiredViewAsType(source, R.id.txt_headset_battery, "field 'tvHeadsetBat'", TextView.class);
    target.rlHeadsetBattery = Utils.findRequiredViewAsType(source, R.id.rl_headset_battery, "field 'rlHeadsetBattery'", RelativeLayout.class);
    target.tvBoxBat = Utils.findRequiredViewAsType(source, R.id.txt_box_battery, "field 'tvBoxBat'", TextView.class);
    target.rlBoxBattery = Utils.findRequiredViewAsType(source, R.id.rl_box_battery, "field 'rlBoxBattery'", RelativeLayout.class);
    // Checkbox taps use click listeners, not checked-change listeners, so SetActivity sees the
    // state the tap already toggled and reverts it itself.
    view = Utils.findRequiredView(source, R.id.cb_mode1, "field 'cbMode1' and method 'onViewClicked'");
    target.cbMode1 = Utils.castView(view, R.id.cb_mode1, "field 'cbMode1'", CheckBox.class);
    cbMode1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_mode2, "field 'cbMode2' and method 'onViewClicked'");
    target.cbMode2 = Utils.castView(view, R.id.cb_mode2, "field 'cbMode2'", CheckBox.class);
    cbMode2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_mode3, "field 'cbMode3' and method 'onViewClicked'");
    target.cbMode3 = Utils.castView(view, R.id.cb_mode3, "field 'cbMode3'", CheckBox.class);
    cbMode3View = view;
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
    // target is read into a local before the member is nulled, so the fields below can still be
    // cleared through it.
    SetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, SetActivity's bound fields are null and it no longer holds the view
    // tree.
    target.tvName = null;
    target.tvMac = null;
    target.tvUserId = null;
    target.tvBind = null;
    target.imgBack = null;
    target.rlUnbind = null;
    target.rgSims = null;
    target.rlSims = null;
    target.rbSim1 = null;
    target.rbSim2 = null;
    target.tvHeadsetBat = null;
    target.rlHeadsetBattery = null;
    target.tvBoxBat = null;
    target.rlBoxBattery = null;
    target.cbMode1 = null;
    target.cbMode2 = null;
    target.cbMode3 = null;

    // Each of the five kept views has its listener removed, since those listeners hold the
    // activity.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    rlUnbindView.setOnClickListener(null);
    rlUnbindView = null;
    cbMode1View.setOnClickListener(null);
    cbMode1View = null;
    cbMode2View.setOnClickListener(null);
    cbMode2View = null;
    cbMode3View.setOnClickListener(null);
    cbMode3View = null;
  }
}
