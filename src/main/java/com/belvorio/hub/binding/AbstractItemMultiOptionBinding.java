/*
 * Declares the public views and the bindable MultiOption for the multi-option list item.
 * DataBinderMapperImpl builds MultiOptionItemBinding for item_multi_option, and this is the base
 * it fills in.
 */
package com.belvorio.hub.binding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.view.MarqueeTextview;

/**
 * Base binding for item_multi_option. Title and index use MarqueeTextview, the two describe
 * lines are plain TextViews, and the bound MultiOption is held in option.
 */
public abstract class AbstractItemMultiOptionBinding extends ViewDataBinding {

    @NonNull
    public final MarqueeTextview titleView;
    @NonNull
    public final TextView describe1Text;
    @NonNull
    public final TextView describe2Text;
    @NonNull
    public final MarqueeTextview indexView;
    /**
     * Protected so the concrete binding can assign it in its setter and read it when it refreshes
     * the four views.
     */
    @Bindable
    protected MultiOption option;

    /**
     * Stores the four views in the order given. Callers must pass title, the two describe views
     * and index in exactly this order, because the two MarqueeTextview parameters, or the two
     * TextView ones, can be swapped without a compile error.
     */
    protected AbstractItemMultiOptionBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , MarqueeTextview titleView
        , TextView describe1Text
        , TextView describe2Text
        , MarqueeTextview indexView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.describe1Text = describe1Text;
        this.describe2Text = describe2Text;
        this.indexView = indexView;
    }

}
