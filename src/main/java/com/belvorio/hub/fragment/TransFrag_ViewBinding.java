/*
 * Looks up each view the fragment needs in the inflated root, stores it in the matching TransFrag
 * field, and routes clicks on six views to onViewClicked through debouncing listeners.
 * findRequiredView and findRequiredViewAsType fail on a missing id, so the layout must contain
 * every one of them. unbind nulls the fields and detaches the listeners, and the fragment's later
 * null checks depend on that; calling unbind a second time throws.
 */
package com.belvorio.hub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class TransFrag_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses a null value as the sign that the bindings were already
     * cleared.
     */
    private TransFrag target;
    /**
     * Clickable views are kept here only so unbind can remove their listeners; img_ai has no field
     * in TransFrag.
     */
    private View viewImgAi;
    private View viewImgSrc;
    private View viewTvSrc;
    private View viewImgDest;
    private View viewTvDest;
    private View viewImgSwitch;

    @UiThread
    public TransFrag_ViewBinding(TransFrag target, View source) {
        this.target = target;
        View view;
        //回调目标view
        view = Utils.findRequiredView(source, R.id.img_skin_src, "field 'imgSrc' and method 'onViewClicked'");
        target.imgSrc = Utils.castView(view, R.id.img_skin_src, "field 'imgSrc'", ImageView.class);
        this.viewImgSrc = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap starts one
        // chooser activity rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_src, "field 'tvSrc' and method 'onViewClicked'");
        target.tvSrc = Utils.castView(view, R.id.tv_src, "field 'tvSrc'", TextView.class);
        this.viewTvSrc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Views without click handlers are found and cast in a single call.
        target.rvListSrc = Utils.findRequiredViewAsType(source, R.id.rv_list_src, "field 'rvListSrc'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.img_skin_dest, "field 'imgDest' and method 'onViewClicked'");
        target.imgDest = Utils.castView(view, R.id.img_skin_dest, "field 'imgDest'", ImageView.class);
        this.viewImgDest = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dest, "field 'tvDest' and method 'onViewClicked'");
        target.tvDest = Utils.castView(view, R.id.tv_dest, "field 'tvDest'", TextView.class);
        this.viewTvDest = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.rvListDest = Utils.findRequiredViewAsType(source, R.id.rv_list_dest, "field 'rvListDest'", RecyclerView.class);
        target.clParent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'clParent'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.img_switch, "field 'imgSwitch' and method 'onViewClicked'");
        target.imgSwitch = Utils.castView(view, R.id.img_switch, "field 'imgSwitch'", ImageView.class);
        this.viewImgSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.llSrc = Utils.findRequiredViewAsType(source, R.id.ll_src, "field 'llSrc'", LinearLayout.class);
        target.llDest = Utils.findRequiredViewAsType(source, R.id.ll_dest, "field 'llDest'", LinearLayout.class);
        target.tvLog = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'tvLog'", TextView.class);
        target.tvStop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tvStop'", TextView.class);
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        target.tvProcessTop = Utils.findRequiredViewAsType(source, R.id.tv_process_top, "field 'tvProcessTop'", TextView.class);
        target.tvProcessBottom = Utils.findRequiredViewAsType(source, R.id.tv_process_bottom, "field 'tvProcessBottom'", TextView.class);
        // img_ai is looked up only to attach its click listener, and no fragment field is
        // assigned.
        view = Utils.findRequiredView(source, R.id.img_ai, "method 'onViewClicked'");
        this.viewImgAi = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @CallSuper
    public void unbind() {
        TransFrag target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so any later call sees the cleared state.
        this.target = null;
        // Every field set in the constructor is nulled here, so a new bound field must be added in
        // both places.
        target.imgSrc = null;
        target.tvSrc = null;
        target.rvListSrc = null;
        target.imgDest = null;
        target.tvDest = null;
        target.rvListDest = null;
        target.clParent = null;
        target.imgSwitch = null;
        target.llSrc = null;
        target.llDest = null;
        target.tvLog = null;
        target.tvStop = null;
        target.tvResult = null;
        target.tvProcessTop = null;
        target.tvProcessBottom = null;
        // Listeners are removed so the views no longer reach the fragment through
        // target.onViewClicked.
        this.viewImgSrc.setOnClickListener(null);
        this.viewImgSrc = null;
        this.viewTvSrc.setOnClickListener(null);
        this.viewTvSrc = null;
        this.viewImgDest.setOnClickListener(null);
        this.viewImgDest = null;
        this.viewTvDest.setOnClickListener(null);
        this.viewTvDest = null;
        this.viewImgSwitch.setOnClickListener(null);
        this.viewImgSwitch = null;
        this.viewImgAi.setOnClickListener(null);
        this.viewImgAi = null;
    }
}
