/*
 * Abstract data-binding base for a TranslationRecord row with a check box; ChoiceItemBinding
 * supplies the views from its layout and fills the check box and both texts from the record.
 */
package com.belvorio.hub.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.belvorio.hub.bean.TranslationRecord;

public abstract class ChoiceBaseBinding extends ViewDataBinding {

    @android.databinding.Bindable
    protected TranslationRecord mChoice;
    @NonNull
    public final CheckBox checkBox;
    protected ChoiceBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , CheckBox checkBox
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
    }

}
