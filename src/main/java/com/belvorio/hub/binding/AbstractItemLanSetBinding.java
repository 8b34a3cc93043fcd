/*
 * Base binding for the item_lan_set row. It exposes the row's text view and keeps the bound
 * ChoiceItem in mLanbean, which ItemLanSetBinding sets through setLanBean and reads when it
 * refreshes the row.
 */
package com.belvorio.hub.binding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.belvorio.hub.bean.ChoiceItem;

public abstract class AbstractItemLanSetBinding extends ViewDataBinding {

    @NonNull
    public final TextView textView;
    @Bindable
    protected ChoiceItem mLanbean;

    protected AbstractItemLanSetBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }

}
