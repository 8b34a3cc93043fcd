/*
 * Butter Knife binding for DeviceBindActivity. The constructor looks up each view in source, casts
 * it into the activity's @BindView fields, and wires the four buttons to onViewClicked through
 * debouncing listeners; unbind reverses all of it. The four clickable views are kept in fields so
 * unbind can detach their listeners. unbind works once only, because a second call finds target
 * already cleared and throws.
 */
package com.belvorio.tbotb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class DeviceBindActivity_ViewBinding implements Unbinder {
  private DeviceBindActivity target;

  private View btnSetBtView;

  private View btnRetryView;

  private View btnFinishView;

  private View btnBackView;

  @UiThread
  public DeviceBindActivity_ViewBinding(final DeviceBindActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout and names the field and
    // method in its message, so a layout without btn_set_bt fails at bind time.
    view = Utils.findRequiredView(source, R.id.btn_set_bt, "field 'btnSetBt' and method 'onViewClicked'");
    target.btnSetBt = Utils.castView(view, R.id.btn_set_bt, "field 'btnSetBt'", TextView.class);
    btnSetBtView = view;
    // The debouncing listener ignores rapid repeat taps, so one burst of taps yields a single
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onViewClicked'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", TextView.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
    target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", TextView.class);
    btnFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.groupStep1 = Utils.findRequiredViewAsType(source, R.id.group_step1, "field 'groupStep1'", Group.class);
    target.groupStep2 = Utils.findRequiredViewAsType(source, R.id.group_step2, "field 'groupStep2'", Group.class);
    target.groupStep21 = Utils.findRequiredViewAsType(source, R.id.group_step2_1, "field 'groupStep21'", Group.class);
    target.groupStep3 = Utils.findRequiredViewAsType(source, R.id.group_step3, "field 'groupStep3'", Group.class);
    // btn_back has no field on the activity, only the click handler, so its view is stored here
    // just for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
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
    DeviceBindActivity target = this.target;
    // Clearing target right after this check makes a repeated unbind fail here rather than null
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSetBt = null;
    target.rvList = null;
    target.btnRetry = null;
    target.btnFinish = null;
    target.groupStep1 = null;
    target.groupStep2 = null;
    target.groupStep21 = null;
    target.groupStep3 = null;

    // Removing the listeners stops the kept views from holding the anonymous classes that
    // reference the activity.
    btnSetBtView.setOnClickListener(null);
    btnSetBtView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
