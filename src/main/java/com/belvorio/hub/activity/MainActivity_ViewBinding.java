/*
 * Looks up MainActivity's views by id under a source view, stores them in the activity's fields,
 * and sends clicks on six of them to the activity's one onViewClicked(View) handler, which tells
 * them apart by view id. The constructor is marked for the UI thread and must finish before the
 * activity reads any bound field. A missing id or a view of the wrong class makes it throw, with
 * the quoted field or method name in the message. unbind() is the matching teardown: it clears the
 * activity's fields, detaches each listener and works once per instance.
 */
package com.belvorio.hub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;
import com.belvorio.hub.view.PowerConsumptionRankingsBatteryView;
import com.belvorio.hub.view.WaveBars;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind() sets this to null, which is how a second unbind() call is
   * detected.
   */
  private MainActivity target;

  /**
   * Views that got a click listener are kept here so unbind() can detach the listeners after the
   * target's fields are cleared. img_spe and img_set have no target field and are held only in
   * imgSpeView and imgSetView.
   */
  private View tvStateView;

  private View imgCloseFuncView;

  private View imgVwView;

  private View imgTransView;

  private View imgSpeView;

  private View imgSetView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is looked up untyped, cast for the activity
    // field, kept in a member for unbind(), then given a listener.
    View view;
    // The description string only feeds the exception message when the id is absent, naming both
    // the field and the click method that needed it.
    view = Utils.findRequiredView(source, R.id.tv_state, "field 'tvState' and method 'onViewClicked'");
    target.tvState = Utils.castView(view, R.id.tv_state, "field 'tvState'", TextView.class);
    tvStateView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the main thread
    // re-enables it, so a quick double tap reaches onViewClicked once; all six listeners forward
    // to the same method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that need no click handling are found and cast in one call.
    target.imgMic = Utils.findRequiredViewAsType(source, R.id.img_mic, "field 'imgMic'", ImageView.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_left, "field 'navView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // The field name need not match the id: tvCmdListTitle is bound to R.id.tv_1.
    target.tvCmdListTitle = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tvCmdListTitle'", TextView.class);
    target.tvCmdPrompt = Utils.findRequiredViewAsType(source, R.id.tv_cmd_prompt, "field 'tvCmdPrompt'", TextView.class);
    target.rvCmdList = Utils.findRequiredViewAsType(source, R.id.rv_cmd_list, "field 'rvCmdList'", RecyclerView.class);
    target.tvCmd = Utils.findRequiredViewAsType(source, R.id.tv_cmd, "field 'tvCmd'", TextView.class);
    target.rvLanList = Utils.findRequiredViewAsType(source, R.id.rv_lanlist, "field 'rvLanList'", RecyclerView.class);
    // ConstraintLayout Group views are bound like any other view; setting a Group's visibility
    // applies it to the views it references.
    target.groupCmdPrompt = Utils.findRequiredViewAsType(source, R.id.grp_cmd_prompt, "field 'groupCmdPrompt'", Group.class);
    target.groupCmdList = Utils.findRequiredViewAsType(source, R.id.grp_cmdlist, "field 'groupCmdList'", Group.class);
    target.groupLanList = Utils.findRequiredViewAsType(source, R.id.grp_lanlist, "field 'groupLanList'", Group.class);
    target.clBottomDialog = Utils.findRequiredViewAsType(source, R.id.cl_bottom_dialog, "field 'clBottomDialog'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.img_closefunc, "field 'imgCloseFunc' and method 'onViewClicked'");
    target.imgCloseFunc = Utils.castView(view, R.id.img_closefunc, "field 'imgCloseFunc'", ImageView.class);
    imgCloseFuncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pbThink = Utils.findRequiredViewAsType(source, R.id.pb_thinking, "field 'pbThink'", ProgressBar.class);
    target.wbRecord = Utils.findRequiredViewAsType(source, R.id.wb_record, "field 'wbRecord'", WaveBars.class);
    view = Utils.findRequiredView(source, R.id.bt_vw, "field 'imgVw' and method 'onViewClicked'");
    target.imgVw = Utils.castView(view, R.id.bt_vw, "field 'imgVw'", ImageView.class);
    imgVwView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_transcribe, "field 'imgTrans' and method 'onViewClicked'");
    target.imgTrans = Utils.castView(view, R.id.bt_transcribe, "field 'imgTrans'", ImageView.class);
    imgTransView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvLeBat = Utils.findRequiredViewAsType(source, R.id.txt_left_battery, "field 'tvLeBat'", TextView.class);
    target.tvRiBat = Utils.findRequiredViewAsType(source, R.id.txt_right_battery, "field 'tvRiBat'", TextView.class);
    target.bvLe = Utils.findRequiredViewAsType(source, R.id.left_battery_view, "field 'bvLe'", PowerConsumptionRankingsBatteryView.class);
    target.bvRi = Utils.findRequiredViewAsType(source, R.id.right_battery_view, "field 'bvRi'", PowerConsumptionRankingsBatteryView.class);
    target.bvBox = Utils.findRequiredViewAsType(source, R.id.box_battery_view, "field 'bvBox'", PowerConsumptionRankingsBatteryView.class);
    target.tvBoxBat = Utils.findRequiredViewAsType(source, R.id.txt_box_battery, "field 'tvBoxBat'", TextView.class);
    // img_spe and img_set are looked up only to attach the click listener, so the description
    // names just the method.
    view = Utils.findRequiredView(source, R.id.img_spe, "method 'onViewClicked'");
    imgSpeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_set, "method 'onViewClicked'");
    imgSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Teardown; the CallSuper mark means a subclass override must call this.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind() call fails fast here instead of reaching listener views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The member is cleared before the fields so the guard above trips on any later call, even if
    // a step below throws.
    this.target = null;

    // Nulling the activity's fields lets it drop its view references; after this, MainActivity's
    // bound fields read as null.
    target.tvState = null;
    target.imgMic = null;
    target.flContainer = null;
    target.tvVersion = null;
    target.navView = null;
    target.drawerLayout = null;
    target.tvCmdListTitle = null;
    target.tvCmdPrompt = null;
    target.rvCmdList = null;
    target.tvCmd = null;
    target.rvLanList = null;
    target.groupCmdPrompt = null;
    target.groupCmdList = null;
    target.groupLanList = null;
    target.clBottomDialog = null;
    target.imgCloseFunc = null;
    target.pbThink = null;
    target.wbRecord = null;
    target.imgVw = null;
    target.imgTrans = null;
    target.tvLeBat = null;
    target.tvRiBat = null;
    target.bvLe = null;
    target.bvRi = null;
    target.bvBox = null;
    target.tvBoxBat = null;

    // Listeners are removed so the views no longer hold the anonymous listeners, which keep a
    // reference to the activity.
    tvStateView.setOnClickListener(null);
    tvStateView = null;
    imgCloseFuncView.setOnClickListener(null);
    imgCloseFuncView = null;
    imgVwView.setOnClickListener(null);
    imgVwView = null;
    imgTransView.setOnClickListener(null);
    imgTransView = null;
    imgSpeView.setOnClickListener(null);
    imgSpeView = null;
    imgSetView.setOnClickListener(null);
    imgSetView = null;
  }
}
