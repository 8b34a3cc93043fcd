/*
 * Binds one TranslationRecord to a selectable translation row: the source and destination texts,
 * the check box's checked state, and whether the check box is shown at all. setChoice and the
 * listener callbacks only set bits in mDirtyFlags and request a rebind. executeBindings then takes
 * the bits and updates the views their masks select. Bit 0x1 is a new or wholly changed record,
 * bits 0x2, 0x4, 0x8 and 0x10 come from field ids 20, 12, 7 and 21, and bit 0x20 comes from
 * invalidateAll.
 */
package com.belvorio.hub.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.belvorio.hub.bean.TranslationRecord;

public class ChoiceItemBinding extends ChoiceBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews = null;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.TextView destText;
    @NonNull
    private final android.widget.TextView srcText;
    /**
     * All bits start set; the constructor's invalidateAll narrows this to 0x20, which every update
     * mask contains.
     */
    private long mDirtyFlags = -1L;

    public ChoiceItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // With sViews null, mapBindings fills four slots: slot 0 is the root, 1 the check box, 2
        // the source text and 3 the destination text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViews));
    }
    private ChoiceItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (android.widget.CheckBox) bindings[1]
            );
        this.checkBox.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.srcText = (android.widget.TextView) bindings[2];
        this.srcText.setTag(null);
        this.destText = (android.widget.TextView) bindings[3];
        this.destText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 25 belongs to this layout; any other id returns false, so the caller
        // knows the variable was not set here.
        if (25 == variableId) {
            setChoice((TranslationRecord) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setChoice(@Nullable TranslationRecord choice) {
        // Re-registers the change listener on the new record as local field 0, which is the only
        // case onFieldChange handles.
        updateRegistration(0, choice);
        this.mChoice = choice;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChoiceChanged((TranslationRecord) object, fieldId);
        }
        return false;
    }
    private boolean onChoiceChanged(TranslationRecord choice, int fieldId) {
        // Returning true for a recognized field id lets the base class schedule a rebind; any
        // other id returns false and nothing is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen under the lock, so updates arriving mid-pass leave fresh
            // bits for the next rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String choiceDestContent = null;
        int checkBoxVISIBLE = 0;
        java.lang.String choiceSrcContent = null;
        com.belvorio.hub.bean.TranslationRecord choice = mChoice;
        boolean choiceChosen = false;
        boolean choiceCheckable = false;

        if ((dirtyFlags & 0x3fL) != 0) {


            // Mask 0x31 joins 0x1, 0x10 and 0x20, so a field id 21 change touches only the
            // destination text. The later masks likewise tie id 7 to the source text, id 20 to the
            // checked state and id 12 to the check box visibility.
            if ((dirtyFlags & 0x31L) != 0) {
                    // read choice.destContent
                    choiceDestContent = (choice != null) ? choice.getDestContent() : null;
            }
            if ((dirtyFlags & 0x29L) != 0) {


                    // read choice.srcContent
                    choiceSrcContent = (choice != null) ? choice.getSrcContent() : null;
            }
            if ((dirtyFlags & 0x23L) != 0) {


                    // read choice.chosen
                    choiceChosen = (choice != null) ? choice.isChosen() : false;
            }
            // Example: checkable false, or a null record, yields View.GONE, so the check box takes
            // no space; true yields View.VISIBLE.
            if ((dirtyFlags & 0x25L) != 0) {

                    // read choice.checkable
                    choiceCheckable = (choice != null) ? choice.isCheckable() : false;
                if((dirtyFlags & 0x25L) != 0) {
                        dirtyFlags |= (choiceCheckable)?0x80L:0x40L;
                }

                    // read choice.checkable?android.view.View.VISIBLE:android.view.View.GONE
                    checkBoxVISIBLE = (choiceCheckable) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        // Views are written only when their mask was hit, so an unrelated field change leaves the
        // other views untouched.
        if ((dirtyFlags & 0x23L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, choiceChosen);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.checkBox.setVisibility(checkBoxVISIBLE);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            TextViewBindingAdapter.setText(this.srcText, choiceSrcContent);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            TextViewBindingAdapter.setText(this.destText, choiceDestContent);
        }
    }
}
