/*
 * Base binding for the voice-write fragment layout: it holds the check box, container and edit
 * text that the subclass binds, plus the bindable note. The constructor receives ten views in a
 * fixed order, which FragVoiceWriteBinding fills from its bindings array. setNote is left to the
 * subclass, which tracks the note and refreshes the views.
 */
package com.belvorio.hub.binding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvorio.hub.bean.Note;

public abstract class AbstractFragVoiceWriteBinding extends ViewDataBinding {

    @NonNull
    public final CheckBox favorCheckBox;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final EditText contentEdit;
    @Bindable
    protected Note mNote;

    /**
     * The parameter order must match the casts in FragVoiceWriteBinding's constructor. Swapping
     * two views of the same type, such as the two ImageViews, would still compile but wire the
     * wrong widget.
     */
    protected AbstractFragVoiceWriteBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , CheckBox favorCheckBox
        , ConstraintLayout container
        , EditText contentEdit
        , ImageView ivClose
        , ImageView btnSave
        , RelativeLayout rlTrans
        , ScrollView svContent
        , TextView tvTransCn
        , TextView tvLan
        , View viewLine
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.favorCheckBox = favorCheckBox;
        this.container = container;
        this.contentEdit = contentEdit;
    }
    public abstract void setNote(@Nullable Note note);

}
