/*
 * Abstract data-binding base for an audio message row, holding the bound StringPair and its text
 * view; a concrete subclass maps the layout and applies the values to the views.
 */
package com.belvorio.hub.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvorio.hub.bean.StringPair;

public abstract class AudioMessageBinding extends ViewDataBinding {

    @android.databinding.Bindable
    protected StringPair mMessage;
    @NonNull
    public final TextView textView;
    protected AudioMessageBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView audioIcon
        , TextView textView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
    /**
     * Null is allowed; AudioMessageItemBinding then shows no text and uses the no-second color.
     */
    public abstract void setMessage(@Nullable StringPair message);

}
