/*
 * Binds one MultiOption to an option card: its index, name, two description lines, and a title
 * color that marks whether the option is chosen. setOption and the listener callbacks only set
 * bits in mDirtyFlags and request a rebind. executeBindings takes the bits and updates the views
 * whose masks they hit. Bit 0x1 is a new or wholly changed option, bits 0x2, 0x4, 0x8 and 0x10
 * come from field ids 15, 11, 23 and 10, and bit 0x20 comes from invalidateAll.
 */
package com.belvorio.hub.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.view.MarqueeTextview;

public class MultiOptionItemBinding extends AbstractItemMultiOptionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews = null;
    @NonNull
    private final CardView cardView;
    private long mDirtyFlags = -1L;

    public MultiOptionItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills five slots; slot 0 is the card root, and slots 1 to 4 are passed to
        // the parent constructor in the order 4, 2, 1, 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViews));
    }
    private MultiOptionItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (MarqueeTextview) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (MarqueeTextview) bindings[3]
            );
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.describe1Text.setTag(null);
        this.describe2Text.setTag(null);
        this.indexView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is in every update mask, so this reloads all fields.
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
        // Variable id 24 is the only one handled; any other id returns false.
        if (24 == variableId) {
            setOption((MultiOption) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setOption(@Nullable MultiOption option) {
        // Moves the change listener to the new option as local field 0, which onFieldChange routes
        // to onOptionChanged.
        updateRegistration(0, option);
        this.option = option;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onOptionChanged((MultiOption) object, fieldId);
        }
        return false;
    }
    private boolean onOptionChanged(MultiOption option, int fieldId) {
        // Returning true for a known field id lets the base class schedule a rebind; other ids
        // return false and change nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 10) {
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
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset share the lock, so a change arriving during this pass is kept for
            // the next one.
            mDirtyFlags = 0;
        }
        java.lang.String optionIndex = null;
        int chooseColor = 0;
        java.lang.String describe2Str = null;
        java.lang.String describe1Str = null;
        java.lang.String optionName = null;
        int describe2Visibility = 0;
        boolean optionChoose = false;
        com.belvorio.hub.bean.MultiOption option = this.option;

        if ((dirtyFlags & 0x3fL) != 0) {


            // Mask 0x25 ties field id 11 to the second description. Example: null or empty text
            // gives View.INVISIBLE, which still reserves its space, and any non-empty text gives
            // View.VISIBLE.
            if ((dirtyFlags & 0x25L) != 0) {
                    // read option.describe2
                    describe2Str = (option != null) ? option.getDescribe2() : null;

                if((dirtyFlags & 0x25L) != 0) {
                        dirtyFlags |= (TextUtils.isEmpty(describe2Str))?0x80L:0x40L;
                }

                    // read TextUtils.isEmpty(option.describe2)? View.INVISIBLE : View.VISIBLE
                    describe2Visibility = (TextUtils.isEmpty(describe2Str)) ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
            }
            // Mask 0x31 ties field id 10 to the first description.
            if ((dirtyFlags & 0x31L) != 0) {


                    // read option.describe1
                    describe1Str = (option != null) ? option.getDescribe1() : null;
            }
            // Mask 0x23 ties field id 15 to the index, which is shown as a string. Example: index
            // 3 becomes "3", and a null option shows "0" rather than an empty view.
            if ((dirtyFlags & 0x23L) != 0) {


                    // read "" + option.index, with 0 when there is no option
                    optionIndex = "" + ((option != null) ? option.getIndex() : 0);
            }
            // Mask 0x21 has no field-specific bit, so the chosen color reloads only on a new
            // option, a field id 0 notification or invalidateAll. A chosen option uses
            // text_important_1; otherwise, or with a null option, the title uses text_dark.
            if ((dirtyFlags & 0x21L) != 0) {

                    // read option.choose
                    optionChoose = (option != null) ? option.isChoose() : false;
                if((dirtyFlags & 0x21L) != 0) {
                        dirtyFlags |= (optionChoose)?0x200L:0x100L;
                }

                    // read option.choose ? @color/text_important_1 : @color/text_dark
                    chooseColor = (optionChoose) ? getColorFromResource(titleView, R.color.text_important_1) : getColorFromResource(titleView, R.color.text_dark);
            }
            // Mask 0x29 ties field id 23 to the name shown in titleView.
            if ((dirtyFlags & 0x29L) != 0) {


                    // read option.name
                    optionName = (option != null) ? option.getName() : null;
            }
        }

        if ((dirtyFlags & 0x31L) != 0) {

            TextViewBindingAdapter.setText(this.describe1Text, describe1Str);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            TextViewBindingAdapter.setText(this.describe2Text, describe2Str);
            // Text and visibility are written together, so an emptied description is hidden in the
            // same pass that clears it.
            this.describe2Text.setVisibility(describe2Visibility);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            TextViewBindingAdapter.setText(this.indexView, optionIndex);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, optionName);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            this.titleView.setTextColor(chooseColor);
        }
    }
}
