/*
 * Binds one StringPair to an audio message row: the first value becomes the text, and whether a
 * second value exists picks the text color and an end icon. setMessage and the field-change
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits and updates just the views whose masks they hit. Bit 0x1 means a new or wholly
 * changed message, bits 0x2 and 0x4 come from field ids 18 and 6, and bit 0x8 comes from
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

import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.StringPair;

public class AudioMessageItemBinding extends AudioMessageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews = new SparseIntArray();
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Starts with every bit set so nothing counts as bound yet; the constructor's invalidateAll
     * then narrows it to 0x8, which both update masks include.
     */
    private long mDirtyFlags = -1L;

    static {
        // view without binding expressions, kept at bindings index 2
        sViews.put(R.id.dghghh, 2);
    }

    public AudioMessageItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array: slot 0 is the root layout, slot 1 the text view
        // and slot 2 the view registered through sViews.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViews));
    }
    private AudioMessageItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (2 == variableId) {
            setMessage((StringPair) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessage(@Nullable StringPair message) {
        // Moves the property listener to the new message under local field 0, so its later change
        // events arrive in onFieldChange.
        updateRegistration(0, message);
        this.mMessage = message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onMessageChanged((StringPair) object, fieldId);
        }
        return false;
    }
    private boolean onMessageChanged(StringPair message, int fieldId) {
        // Field id 0 marks the whole message changed. Returning true for a known id lets the base
        // class schedule a rebind, while unknown ids return false and leave the views as they are.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 6) {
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
            // Taking and clearing the bits inside the lock means a change that lands during the
            // pass sets fresh bits and gets its own rebind instead of being lost.
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable textViewAndroidDrawableEnd = null;
        com.belvorio.hub.bean.StringPair message = mMessage;
        java.lang.Object messageSecond = null;
        int messageTextColor = 0;
        java.lang.String messageFirst = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // Mask 0xd is 0x1, 0x4 and 0x8, so a field id 6 change refreshes only the text.
            if ((dirtyFlags & 0xdL) != 0) {
                    // read message.first
                    messageFirst = (message != null) ? message.getFirst() : null;
            }
            // Mask 0xb is 0x1, 0x2 and 0x8, so a field id 18 change refreshes only the color and
            // icon. Example: a null second gives clr_trans_self and no end drawable, and any
            // non-null second gives clr_trans_you and ic_audio. A null message counts as having no
            // second.
            if ((dirtyFlags & 0xbL) != 0) {


                    // read message.second
                    messageSecond = (message != null) ? message.getSecond() : null;


                    // read message.second != null
                    java.lang.Boolean hasSecond = (messageSecond) != (null);
                    // read !(message.second != null)
                    boolean noSecond = !(hasSecond);
                if((dirtyFlags & 0xbL) != 0) {
                        dirtyFlags |= (noSecond)?0x20L:0x10L;
                        dirtyFlags |= (noSecond)?0x80L:0x40L;
                }

                    // read !(message.second != null)?@color/clr_trans_self:@color/clr_trans_you
                    messageTextColor = (noSecond) ? getColorFromResource(textView, R.color.clr_trans_self) : getColorFromResource(textView, R.color.clr_trans_you);
                    // read message.second != null?@drawable/ic_audio:null
                    textViewAndroidDrawableEnd = (hasSecond) ? getDrawableFromResource(textView, R.drawable.ic_audio) : null;
            }
        }

        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.textView, messageFirst);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setDrawableEnd(this.textView, textViewAndroidDrawableEnd);
            this.textView.setTextColor(messageTextColor);
        }
    }
}
