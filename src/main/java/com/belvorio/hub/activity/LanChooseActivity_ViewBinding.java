/*
 * Assigns LanChooseActivity's RecyclerView and ExpandableListView fields from the source view and
 * routes back-icon clicks to onViewClicked through a debounced listener. Unbind nulls the target,
 * both fields and the listener, and throws if called a second time.
 */
package com.belvorio.hub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jetvox.trusonus.R;

public class LanChooseActivity_ViewBinding implements Unbinder {
    private LanChooseActivity target;

    /**
     * Kept only so unbind can detach the click listener, which holds a reference to the activity.
     */
    private View backView;

    @UiThread
    public LanChooseActivity_ViewBinding(final LanChooseActivity target, View source) {
        this.target = target;

        View view;
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.expListLan = Utils.findRequiredViewAsType(source, R.id.expListLan, "field 'expListLan'", ExpandableListView.class);
        // Looked up as a plain View, since only its click is used and no field is assigned.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LanChooseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvList = null;
        target.expListLan = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
