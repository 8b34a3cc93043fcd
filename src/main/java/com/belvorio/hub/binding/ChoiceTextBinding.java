/*
 * Abstract data-binding base for a text-only TranslationRecord row, exposing the destination and
 * source text views; ChoiceTextItemBinding maps them from its layout and writes the record's
 * contents into them.
 */
package com.belvorio.hub.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.belvorio.hub.bean.TranslationRecord;

public abstract class ChoiceTextBinding extends ViewDataBinding {

    @android.databinding.Bindable
    protected TranslationRecord mChoice;
    @NonNull
    public final TextView destText;
    @NonNull
    public final TextView srcText;
    /**
     * The destination view comes before the source view in the parameter list.
     */
    protected ChoiceTextBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView destText
        , TextView srcText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.destText = destText;
        this.srcText = srcText;
    }

}
