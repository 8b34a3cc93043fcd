/*
 * Wires the views of a device-adding dialog into fields of DeviceAddDialog and sends clicks from
 * seven views to its one onViewClicked(View) handler, which has to tell them apart by the view
 * passed in. The constructor looks up every view in the given source hierarchy and keeps its own
 * references to the clickable ones. It fails at once if a required id is missing or has the wrong
 * type. unbind undoes all of this: it nulls the target's fields and removes the listeners, and it
 * can run only once.
 */
package com.belvorio.hub.dialog;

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

public class DeviceAddDialog_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind, so a null value means the bindings
   * have already been released.
   */
  private DeviceAddDialog target;

  /**
   * These click views are kept apart from the target's fields so unbind can remove each listener;
   * the last four have no target field, so these are their only references.
   */
  private View btnSetBtView;

  private View btnRetryView;

  private View btnFinishView;

  private View closeView;

  private View startBindView;

  private View cancelView;

  private View continueView;

  /**
   * Must run on the UI thread. Each lookup throws if its id is absent from source or the view is
   * not of the named class, so the layout must contain every id listed here; the quoted text only
   * names the field or method in that error.
   */
  @UiThread
  public DeviceAddDialog_ViewBinding(final DeviceAddDialog target, View source) {
    this.target = target;

    View view;
    target.groupStep22 = Utils.findRequiredViewAsType(source, R.id.group_step_22, "field 'groupStep22'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_set_bt, "field 'btnSetBt' and method 'onViewClicked'");
    target.btnSetBt = Utils.castView(view, R.id.btn_set_bt, "field 'btnSetBt'", TextView.class);
    btnSetBtView = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable runs on the
    // main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onViewClicked'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", TextView.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
    target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", TextView.class);
    btnFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.groupStep1 = Utils.findRequiredViewAsType(source, R.id.group_step_1, "field 'groupStep1'", Group.class);
    target.groupStep2 = Utils.findRequiredViewAsType(source, R.id.group_step_2, "field 'groupStep2'", Group.class);
    target.groupStep21 = Utils.findRequiredViewAsType(source, R.id.group_step_21, "field 'groupStep21'", Group.class);
    target.groupStep3 = Utils.findRequiredViewAsType(source, R.id.group_step_3, "field 'groupStep3'", Group.class);
    target.groupStepEnter = Utils.findRequiredViewAsType(source, R.id.group_step_enter, "field 'groupStepEnter'", Group.class);
    // The close, start, cancel and continue views are looked up only to attach the shared handler;
    // the target gets no field for them.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_bind, "method 'onViewClicked'");
    startBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onViewClicked'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call because target is cleared before anything else;
   * an override must call this through super.
   */
  @Override
  @CallSuper
  public void unbind() {
    DeviceAddDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point any dialog code that touches these view fields sees null.
    target.groupStep22 = null;
    target.btnSetBt = null;
    target.rvList = null;
    target.btnRetry = null;
    target.btnFinish = null;
    target.groupStep1 = null;
    target.groupStep2 = null;
    target.groupStep21 = null;
    target.groupStep3 = null;
    target.groupStepEnter = null;

    // Removing each listener drops the view's path back to the target through the listener
    // closures.
    btnSetBtView.setOnClickListener(null);
    btnSetBtView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    startBindView.setOnClickListener(null);
    startBindView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
