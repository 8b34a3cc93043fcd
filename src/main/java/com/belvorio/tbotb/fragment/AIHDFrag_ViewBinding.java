/*
 * Connects an inflated layout to AIHDFrag. The constructor looks up each view by id and stores
 * eighteen of them in the fragment's fields. It also hooks ten clickable views to the fragment's
 * onViewClicked through debouncing listeners. The clickable views are kept in this object's own
 * fields so that unbind can detach their listeners later. After unbind, both the fragment's fields
 * and these references are null, and a second unbind throws.
 */
package com.belvorio.tbotb.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.jetvox.trusonus.R;
import com.belvorio.hub.view.MarqueeTextview;

public class AIHDFrag_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private AIHDFrag target;

  /**
   * Kept only so that unbind can remove the click listener. tv_state is both a fragment field and
   * a click source.
   */
  private View viewTvState;

  private View viewImgPlayPause;

  /**
   * img_set through img_arrow_down have no fragment field, so these references are the only
   * handles unbind has for clearing their listeners.
   */
  private View viewImgSet;

  private View viewImgHome;

  private View viewImgBack;

  private View viewImgNext;

  private View viewImgPlayNext;

  private View viewImgFav;

  private View viewImgMusicMenu;

  private View viewImgArrowDown;

  @UiThread
  public AIHDFrag_ViewBinding(final AIHDFrag target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the description string, when the
    // layout has no view with this id. A missing id therefore fails at bind time instead of
    // leaving a null field.
    view = Utils.findRequiredView(source, R.id.tv_state, "field 'tvState' and method 'onViewClicked'");
    // castView checks the type. The same View object is then reused for the listener and stored
    // for unbind.
    target.tvState = Utils.castView(view, R.id.tv_state, "field 'tvState'", TextView.class);
    viewTvState = view;
    // The debouncing listener drops further clicks, on any view using this listener type, until
    // the main thread has run its posted re-enable. A fast double tap therefore reaches
    // onViewClicked once, with v as the clicked view so the fragment can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without a click binding are found and type-checked in one call. No reference is kept
    // here because unbind only has to null the fragment field.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.llList = Utils.findRequiredViewAsType(source, R.id.ll_list, "field 'llList'", LinearLayout.class);
    target.imgMic = Utils.findRequiredViewAsType(source, R.id.img_mic, "field 'imgMic'", ImageView.class);
    target.llCmdPrompt = Utils.findRequiredViewAsType(source, R.id.ll_cmd_prompt, "field 'llCmdPrompt'", LinearLayout.class);
    target.tvUserCmd = Utils.findRequiredViewAsType(source, R.id.tv_user_cmd, "field 'tvUserCmd'", TextView.class);
    target.cvUserCmd = Utils.findRequiredViewAsType(source, R.id.cv_user_cmd, "field 'cvUserCmd'", CardView.class);
    // Same pattern as tv_state: the view is both a fragment field and a click source.
    view = Utils.findRequiredView(source, R.id.img_play_pause, "field 'imgPlayPause' and method 'onViewClicked'");
    target.imgPlayPause = Utils.castView(view, R.id.img_play_pause, "field 'imgPlayPause'", ImageView.class);
    viewImgPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvSongName'", TextView.class);
    target.imgAlbum = Utils.findRequiredViewAsType(source, R.id.img_album, "field 'imgAlbum'", ImageView.class);
    target.cvPlayModule = Utils.findRequiredViewAsType(source, R.id.cv_play_module, "field 'cvPlayModule'", CardView.class);
    // The type check is against MarqueeTextview, so the layout must declare that class for
    // tv_dest, tv_speed, tv_retain_dis and tv_retain_time.
    target.tvDest = Utils.findRequiredViewAsType(source, R.id.tv_dest, "field 'tvDest'", MarqueeTextview.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", MarqueeTextview.class);
    target.cvGuideModule = Utils.findRequiredViewAsType(source, R.id.cv_guide_module, "field 'cvGuideModule'", CardView.class);
    target.waveLine = Utils.findRequiredViewAsType(source, R.id.wave_line, "field 'waveLine'", VoiceLineView.class);
    target.pbThink = Utils.findRequiredViewAsType(source, R.id.pb_think, "field 'pbThink'", ProgressBar.class);
    target.tvRetainDis = Utils.findRequiredViewAsType(source, R.id.tv_retain_dis, "field 'tvRetainDis'", MarqueeTextview.class);
    target.tvRetainTime = Utils.findRequiredViewAsType(source, R.id.tv_retain_time, "field 'tvRetainTime'", MarqueeTextview.class);
    // Listener-only binding: the view is assigned to viewImgSet for unbind, never to the fragment.
    view = Utils.findRequiredView(source, R.id.img_set, "method 'onViewClicked'");
    viewImgSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_home, "method 'onViewClicked'");
    viewImgHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next, "method 'onViewClicked'");
    viewImgNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_play_next, "method 'onViewClicked'");
    viewImgPlayNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_fav, "method 'onViewClicked'");
    viewImgFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_music_menu, "method 'onViewClicked'");
    viewImgMusicMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_arrow_down, "method 'onViewClicked'");
    viewImgArrowDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Undoes everything the constructor set, in two passes: first the fragment's fields, then the
   * listeners on the stored clickable views.
   */
  @Override
  @CallSuper
  public void unbind() {
    AIHDFrag target = this.target;
    // A second call finds target already null and throws here, before it could reach the
    // already-nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call is rejected by the check above.
    this.target = null;

    // Nulling these lets code in the fragment detect unbound views with a null check.
    target.tvState = null;
    target.rvList = null;
    target.llList = null;
    target.imgMic = null;
    target.llCmdPrompt = null;
    target.tvUserCmd = null;
    target.cvUserCmd = null;
    target.imgPlayPause = null;
    target.tvSongName = null;
    target.imgAlbum = null;
    target.cvPlayModule = null;
    target.tvDest = null;
    target.tvSpeed = null;
    target.cvGuideModule = null;
    target.waveLine = null;
    target.pbThink = null;
    target.tvRetainDis = null;
    target.tvRetainTime = null;

    // Removing each listener breaks the link from the view back to the fragment, and then the
    // reference itself is dropped.
    viewTvState.setOnClickListener(null);
    viewTvState = null;
    viewImgPlayPause.setOnClickListener(null);
    viewImgPlayPause = null;
    viewImgSet.setOnClickListener(null);
    viewImgSet = null;
    viewImgHome.setOnClickListener(null);
    viewImgHome = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewImgNext.setOnClickListener(null);
    viewImgNext = null;
    viewImgPlayNext.setOnClickListener(null);
    viewImgPlayNext = null;
    viewImgFav.setOnClickListener(null);
    viewImgFav = null;
    viewImgMusicMenu.setOnClickListener(null);
    viewImgMusicMenu = null;
    viewImgArrowDown.setOnClickListener(null);
    viewImgArrowDown = null;
  }
}
