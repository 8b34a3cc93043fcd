/*
 * Abstract data-binding base for a checkable Note row, keeping the bound Note and exposing the
 * check box and title view; FavorItemBinding finds these views and writes the Note's values into
 * them.
 */
package com.belvorio.hub.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvorio.hub.bean.Note;

public abstract class CheckableItemBinding extends ViewDataBinding {

    @android.databinding.Bindable
    protected Note mCheckItem;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final TextView title;
    protected CheckableItemBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , CheckBox checkBox
        , TextView title
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.title = title;
    }

}
