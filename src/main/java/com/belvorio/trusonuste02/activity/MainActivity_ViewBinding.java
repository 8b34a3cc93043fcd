/*
 * Connects MainActivity to its layout through Butter Knife. The constructor looks up each required
 * view by id, stores it in the matching activity field, and for the four clickable ids attaches a
 * DebouncingOnClickListener that forwards to onViewClicked. Those four views are kept so unbind
 * can detach their listeners, and unbind also nulls every activity field it set.
 */
package com.belvorio.trusonuste02.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * These are kept only so unbind can remove the click listeners it added.
   */
  private View viewSrcLan;

  private View viewDesLan;

  private View viewMenu;

  private View viewSwitch;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw, and the description string names the field and
    // method in that error. This one view serves both as the tvSrcLan field and as a click target.
    view = Utils.findRequiredView(source, R.id.tv_src_lan, "field 'tvSrcLan' and method 'onViewClicked'");
    target.tvSrcLan = Utils.castView(view, R.id.tv_src_lan, "field 'tvSrcLan'", TextView.class);
    viewSrcLan = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_des_lan, "field 'tvDesLan' and method 'onViewClicked'");
    target.tvDesLan = Utils.castView(view, R.id.tv_des_lan, "field 'tvDesLan'", TextView.class);
    viewDesLan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views are bound as fields only and get no click handling.
    target.imgSpeaker = Utils.findRequiredViewAsType(source, R.id.img_speaker, "field 'imgSpeaker'", ImageView.class);
    target.imgEarphone = Utils.findRequiredViewAsType(source, R.id.img_earphone, "field 'imgEarphone'", ImageView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    // img_menu and img_switch only take clicks, so they are not stored in activity fields.
    view = Utils.findRequiredView(source, R.id.img_menu, "method 'onViewClicked'");
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_switch, "method 'onViewClicked'");
    viewSwitch = view;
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
    // target is cleared first, so a second unbind call fails here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSrcLan = null;
    target.tvDesLan = null;
    target.imgSpeaker = null;
    target.imgEarphone = null;
    target.tvVersion = null;
    target.navView = null;
    target.drawerLayout = null;
    target.rvList = null;

    // Detaching the listeners stops the views from calling back into the activity once the
    // bindings are cleared.
    viewSrcLan.setOnClickListener(null);
    viewSrcLan = null;
    viewDesLan.setOnClickListener(null);
    viewDesLan = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewSwitch.setOnClickListener(null);
    viewSwitch = null;
  }
}
