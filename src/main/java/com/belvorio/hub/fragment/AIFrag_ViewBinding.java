/*
 * Connects AIFrag to its inflated layout. The constructor finds each required view by id, stores
 * it in the fragment's fields and sends taps on five clickable views to onViewClicked through
 * debounced listeners. It keeps its own references to those clickable views so unbind can detach
 * their listeners later. The instance lives from ButterKnife.bind in onCreateView until unbind in
 * onDestroyView, and unbind may run only once.
 */
package com.belvorio.hub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;
import com.belvorio.hub.view.MarqueeTextview;

public class AIFrag_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind call is detected.
   */
  private AIFrag target;

  /**
   * Held only so unbind can remove the click listener; the same view is also stored in the
   * fragment as imgPlayPause.
   */
  private View viewToggle;

  private View viewSkip;

  private View viewGuide;

  private View viewStop;

  private View viewClose;

  @UiThread
  public AIFrag_ViewBinding(AIFrag target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes this lookup fail with a message naming the
    // field, so a layout mismatch shows up at bind time.
    target.imgAlbum = Utils.findRequiredViewAsType(source, R.id.img_album, "field 'imgAlbum'", ImageView.class);
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song, "field 'tvSongName'", MarqueeTextview.class);
    // img_toggle is both a field and a click target, so it is found once and then cast into the
    // field separately.
    view = Utils.findRequiredView(source, R.id.img_toggle, "field 'imgPlayPause' and method 'onViewClicked'");
    target.imgPlayPause = Utils.castView(view, R.id.img_toggle, "field 'imgPlayPause'", ImageView.class);
    viewToggle = view;
    // The debouncing listener drops a click that follows the previous one too closely, so a quick
    // double tap does not toggle the play state twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvGuideName = Utils.findRequiredViewAsType(source, R.id.tv_guide_name, "field 'tvGuideName'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvResponse = Utils.findRequiredViewAsType(source, R.id.tv_response, "field 'tvResponse'", TextView.class);
    target.cvResponse = Utils.findRequiredViewAsType(source, R.id.cv_response, "field 'cvResponse'", CardView.class);
    target.groupPlaying = Utils.findRequiredViewAsType(source, R.id.group_playing, "field 'groupPlaying'", Group.class);
    target.groupGuiding = Utils.findRequiredViewAsType(source, R.id.group_guiding, "field 'groupGuiding'", Group.class);
    target.groupList = Utils.findRequiredViewAsType(source, R.id.group_list, "field 'groupList'", Group.class);
    // Skip, guide, stop and close are click targets only and have no matching fields in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.img_skip, "method 'onViewClicked'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide, "method 'onViewClicked'");
    viewGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_stop, "method 'onViewClicked'");
    viewStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onViewClicked'");
    viewClose = view;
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
    AIFrag target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null, and showPlayback checks for that.
    target.imgAlbum = null;
    target.tvSongName = null;
    target.imgPlayPause = null;
    target.tvGuideName = null;
    target.rvList = null;
    target.tvResponse = null;
    target.cvResponse = null;
    target.groupPlaying = null;
    target.groupGuiding = null;
    target.groupList = null;

    // Clearing the listeners stops these views from holding a reference back to the fragment after
    // unbinding.
    viewToggle.setOnClickListener(null);
    viewToggle = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;
    viewGuide.setOnClickListener(null);
    viewGuide = null;
    viewStop.setOnClickListener(null);
    viewStop = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
