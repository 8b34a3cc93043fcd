/*
 * Binds one TranslationRecord to a row showing only its source and destination texts. setChoice
 * and the change callbacks set dirty bits and request a rebind, and executeBindings consumes the
 * bits to refresh just the affected text. Bit 0x1 is a new or wholly changed record, bits 0x2 and
 * 0x4 come from field ids 7 and 21, and bit 0x8 comes from invalidateAll.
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

public class ChoiceTextItemBinding extends ChoiceTextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews = null;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ChoiceTextItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills three slots: slot 0 is the root layout, and slots 1 and 2 are the two
        // text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViews));
    }
    private ChoiceTextItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes in as destText and slot 1 as srcText, matching the parent's parameter order.
        super(bindingComponent, root, 1, (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.destText.setTag(null);
        this.srcText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in both update masks, so this refreshes both texts.
                mDirtyFlags = 0x8L;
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
        if (25 == variableId) {
            setChoice((TranslationRecord) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setChoice(@Nullable TranslationRecord choice) {
        // Listening moves to the new record as local field 0, so the old record no longer triggers
        // rebinds for this row.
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
        // Known field ids return true so the base class schedules a rebind; ids other than 0, 7
        // and 21 are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The reset happens under the lock, so a change during this pass sets new bits instead
            // of being cleared unseen.
            mDirtyFlags = 0;
        }
        java.lang.String choiceDestContent = null;
        java.lang.String choiceSrcContent = null;
        com.belvorio.hub.bean.TranslationRecord choice = mChoice;

        if ((dirtyFlags & 0xfL) != 0) {


            // Mask 0xd is 0x1, 0x4 and 0x8, so a field id 21 change reloads only the destination
            // text, while mask 0xb reacts to id 7 for the source text. A null record sets both
            // texts to null.
            if ((dirtyFlags & 0xdL) != 0) {
                    // read choice.destContent
                    choiceDestContent = (choice != null) ? choice.getDestContent() : null;
            }
            if ((dirtyFlags & 0xbL) != 0) {


                    // read choice.srcContent
                    choiceSrcContent = (choice != null) ? choice.getSrcContent() : null;
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.destText, choiceDestContent);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.srcText, choiceSrcContent);
        }
    }
}
