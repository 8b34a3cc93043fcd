/*
 * Binds one Note to a favorites card: the title text, a favor icon shown only for favorites, and a
 * check box whose visibility and checked state follow the Note. setCheckItem and the listener
 * callbacks set bits in mDirtyFlags and request a rebind. executeBindings consumes those bits and
 * touches only the views whose masks match. Bit 0x1 is a new or wholly changed Note, bits 0x2, 0x4
 * and 0x8 come from field ids 12, 5 and 22, and bit 0x10 comes from invalidateAll.
 */
package com.belvorio.hub.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.belvorio.hub.bean.Note;

public class FavorItemBinding extends CheckableItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews = null;
    @NonNull
    private final android.support.v7.widget.CardView cardView;
    @NonNull
    private final android.widget.ImageView favorIcon;
    private long mDirtyFlags = -1L;

    public FavorItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots: slot 0 is the card root, 1 the check box, 2 the title and
        // 3 the favor icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViews));
    }
    private FavorItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (android.widget.CheckBox) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.checkBox.setTag(null);
        this.cardView = (android.support.v7.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.favorIcon = (android.widget.ImageView) bindings[3];
        this.favorIcon.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 lies in every update mask, so all four views are refreshed.
                mDirtyFlags = 0x10L;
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
        // Variable id 1 is the only one this layout takes; any other id returns false.
        if (1 == variableId) {
            setCheckItem((Note) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCheckItem(@Nullable Note checkItem) {
        // Registers the listener on the new Note as local field 0, the only id onFieldChange
        // dispatches.
        updateRegistration(0, checkItem);
        this.mCheckItem = checkItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCheckItemChanged((Note) object, fieldId);
        }
        return false;
    }
    private boolean onCheckItemChanged(Note checkItem, int fieldId) {
        // Only field ids 0, 12, 5 and 22 are recognized and return true, which lets the base class
        // schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
            // Clearing inside the lock keeps a change made during binding pending for the next
            // pass.
            mDirtyFlags = 0;
        }
        boolean isFavor = false;
        java.lang.String titleValue = null;
        boolean isCheckable = false;
        int checkBoxVISIBLE = 0;
        com.belvorio.hub.bean.Note checkItem = mCheckItem;
        int isFavorVISIBLE = 0;
        boolean isChose = false;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Mask 0x19 is 0x1, 0x8 and 0x10, so a field id 22 change refreshes only the favor
            // icon. Example: isFavor true gives View.VISIBLE, and false or a null Note gives
            // View.GONE.
            if ((dirtyFlags & 0x19L) != 0) {
                    // read checkItem.isFavor
                    isFavor = (checkItem != null) ? checkItem.isFavor() : false;
                if((dirtyFlags & 0x19L) != 0) {
                        dirtyFlags |= (isFavor)?0x40L:0x20L;
                }

                    // read checkItem.isFavor?android.view.View.VISIBLE:android.view.View.GONE
                    isFavorVISIBLE = (isFavor) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // Mask 0x15 ties field id 5 to the title text.
            if ((dirtyFlags & 0x15L) != 0) {


                    // read checkItem.title
                    titleValue = (checkItem != null) ? checkItem.getTitle() : null;
            }
            // Mask 0x13 ties field id 12 to the check box visibility, which is VISIBLE when
            // checkable and GONE otherwise.
            if ((dirtyFlags & 0x13L) != 0) {

                    // read checkItem.isCheckable
                    isCheckable = (checkItem != null) ? checkItem.isCheckable() : false;
                if((dirtyFlags & 0x13L) != 0) {
                        dirtyFlags |= (isCheckable)?0x100L:0x80L;
                }

                    // read checkItem.isCheckable?android.view.View.VISIBLE:android.view.View.GONE;
                    checkBoxVISIBLE = (isCheckable) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // Mask 0x11 holds no field-specific bit, so the checked state is reloaded only on a
            // new Note, a field id 0 notification or invalidateAll.
            if ((dirtyFlags & 0x11L) != 0) {


                    // read checkItem.isChose
                    isChose = (checkItem != null) ? checkItem.isChose() : false;
            }
        }
        if ((dirtyFlags & 0x11L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, isChose);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.checkBox.setVisibility(checkBoxVISIBLE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.favorIcon.setVisibility(isFavorVISIBLE);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.title, titleValue);
        }
    }
}
