/*
 * Binds VoiceWriteListFrag's header views, list and empty-state text by id. Clicks on
 * tv_select_all, tv_deselect_all, tv_edit, tv_cancel and ll_delete are routed to the fragment's
 * onViewClicked. Each lookup is required, so a missing id or a mismatched type throws while
 * binding. unbind clears every bound field on the fragment and detaches the five click listeners;
 * a second call throws IllegalStateException because target is already null.
 */
package com.belvorio.hub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class VoiceWriteListFrag_ViewBinding implements Unbinder {
  private VoiceWriteListFrag target;

  /**
   * Views with click listeners are kept so unbind can detach them; tvTitle, rvList and tvNoNote
   * have none and are not kept.
   */
  private View viewTvSelectAll;

  private View viewTvDeselectAll;

  private View viewTvEdit;

  private View viewTvCancel;

  private View viewLlDelete;

  @UiThread
  public VoiceWriteListFrag_ViewBinding(final VoiceWriteListFrag target, View source) {
    this.target = target;

    View view;
    // tvTitle is only looked up and type-checked; it receives no clicks.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tvTitle'", TextView.class);
    // Each of these five views is looked up once and cast to its field type. It is then given a
    // DebouncingOnClickListener that calls onViewClicked with the clicked view, which the fragment
    // switches on by id.
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onViewClicked'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    viewTvSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deselect_all, "field 'tvDeselectAll' and method 'onViewClicked'");
    target.tvDeselectAll = Utils.castView(view, R.id.tv_deselect_all, "field 'tvDeselectAll'", TextView.class);
    viewTvDeselectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onViewClicked'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    viewTvEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_delete, "field 'llDelete' and method 'onViewClicked'");
    target.llDelete = Utils.castView(view, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    viewLlDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rvList and tvNoNote are fields only; the fragment sets the adapter and scroll listener on
    // rvList itself.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvNoNote = Utils.findRequiredViewAsType(source, R.id.tv_no_note, "field 'tvNoNote'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceWriteListFrag target = this.target;
    // target is cleared first, so a second unbind throws IllegalStateException instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelectAll = null;
    target.tvDeselectAll = null;
    target.tvEdit = null;
    target.tvCancel = null;
    target.llDelete = null;
    // Once rvList is null, showNotes returns without touching the list.
    target.rvList = null;
    target.tvNoNote = null;

    // Listeners are removed from the kept views, which are then released, so no click reaches the
    // fragment after unbind.
    viewTvSelectAll.setOnClickListener(null);
    viewTvSelectAll = null;
    viewTvDeselectAll.setOnClickListener(null);
    viewTvDeselectAll = null;
    viewTvEdit.setOnClickListener(null);
    viewTvEdit = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    viewLlDelete.setOnClickListener(null);
    viewLlDelete = null;
  }
}
