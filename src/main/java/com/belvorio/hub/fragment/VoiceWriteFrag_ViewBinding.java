/*
 * Connects VoiceWriteFrag's annotated fields and click handler to views found by id in the
 * inflated layout, and undoes this on unbind. The tv_lan, iv_ai and btn_save views get
 * DebouncingOnClickListeners that all call onViewClicked with the clicked view, and the fragment
 * switches on that view's id. Each lookup is required, so a missing id or a wrong view type throws
 * while binding. The click views are kept in fields so that unbind can detach their listeners
 * after clearing the fragment's view fields.
 */
package com.belvorio.hub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class VoiceWriteFrag_ViewBinding implements Unbinder {
  private VoiceWriteFrag target;

  private View viewTvLan;

  private View viewIvAi;

  private View viewBtnSave;

  @UiThread
  public VoiceWriteFrag_ViewBinding(final VoiceWriteFrag target, View source) {
    this.target = target;

    View view;
    // tvLan is both a field and a click target, so the found view is cast to TextView and also
    // kept for unbinding.
    view = Utils.findRequiredView(source, R.id.tv_lan, "field 'tvLan' and method 'onViewClicked'");
    target.tvLan = Utils.castView(view, R.id.tv_lan, "field 'tvLan'", TextView.class);
    viewTvLan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These four views are fields only and get no listeners.
    target.cbFavor = Utils.findRequiredViewAsType(source, R.id.cb_favor, "field 'cbFavor'", CheckBox.class);
    target.edtRecord = Utils.findRequiredViewAsType(source, R.id.edt_record, "field 'edtRecord'", EditText.class);
    target.svContent = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'svContent'", ScrollView.class);
    target.clParent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'clParent'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_ai, "method 'onViewClicked'");
    viewIvAi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onViewClicked'");
    viewBtnSave = view;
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
    VoiceWriteFrag target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLan = null;
    target.cbFavor = null;
    target.edtRecord = null;
    target.svContent = null;
    target.clParent = null;

    viewTvLan.setOnClickListener(null);
    viewTvLan = null;
    viewIvAi.setOnClickListener(null);
    viewIvAi = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
