/*
 * Binds a ChoiceItem to a language-list row: its label goes into the text view, and its selected
 * state shows or hides the image marker. The three views are found by tag alone, since
 * sViewsWithIds is null. setLanBean and change notifications from the item set dirty bits and
 * request a rebind: 0x1 for a replaced item, 0x2 for the label, 0x4 for the selection and 0x8 for
 * a full refresh. executeBindings then takes and clears the bits and updates only the affected
 * views.
 */
package com.belvorio.hub.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvorio.hub.bean.ChoiceItem;

public class ItemLanSetBinding extends AbstractItemLanSetBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final ImageView button;

  public ItemLanSetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: 0 is the root layout, 1 the text view and 2 the image marker.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ItemLanSetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[1]
        );
    // The root layout and the image are held only in this class; the base constructor has already
    // stored the text view.
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.button = (android.widget.ImageView) bindings[2];
    this.button.setTag(null);
    this.textView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 lies in both 0xb and 0xd, so a full refresh rewrites both the label and the marker's
        // visibility.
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
    // 16: binding id of "lanbean"
    if (16 == variableId) {
      // Any variable id other than 16 returns false, so the caller learns that this binding has no
      // such variable.
      setLanBean((ChoiceItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setLanBean(@Nullable ChoiceItem lanBean) {
    // Registers the item in local slot 0 so that its property changes reach onFieldChange with
    // localFieldId 0.
    updateRegistration(0, lanBean);
    this.mLanbean = lanBean;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onLanBeanChanged((ChoiceItem) object, fieldId);
    }
    return false;
  }
  // field ids: 0 = _all, 23 = name, 4 = choose
  private boolean onLanBeanChanged(ChoiceItem lanBean, int fieldId) {
    // Id 0 is treated as a replaced item, setting 0x1, which lies in both masks and so refreshes
    // both views.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 23) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 4) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Reading and zeroing the flags under the lock means that bits set while the views are written
    // lead to a further pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ChoiceItem lanBean = mLanbean;
    java.lang.String lanBeanName = null;
    int buttonVISIBLEButtonINVISIBLE = 0;
    boolean lanBeanChosen = false;

    if ((dirtyFlags & 0xfL) != 0) {


      // Worked case: a label-only change gives flags 0x2. Then 0x2 & 0xb is nonzero, so getLabel
      // runs, while 0x2 & 0xd is zero, so the marker keeps its visibility.
      if ((dirtyFlags & 0xbL) != 0) {

        if (lanBean != null) {
          // read lanBean.name
          lanBeanName = lanBean.getLabel();
        }
      }
      if ((dirtyFlags & 0xdL) != 0) {

        // A null item gives a null label and false selection, so the text is cleared and the
        // marker hidden.
        if (lanBean != null) {
          // read lanBean.choose
          lanBeanChosen = lanBean.isSelected();
        }
        if((dirtyFlags & 0xdL) != 0) {
          if(lanBeanChosen) {
                  dirtyFlags |= 0x20L;
          }
          else {
                  dirtyFlags |= 0x10L;
          }
        }
            // read lanBean.choose ? View.VISIBLE : View.INVISIBLE
        buttonVISIBLEButtonINVISIBLE = ((lanBeanChosen) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
      }
    }
    // batch finished
    if ((dirtyFlags & 0xdL) != 0) {

      // INVISIBLE hides the marker but keeps its layout space, so toggling the selection does not
      // change the row's layout.
      this.button.setVisibility(buttonVISIBLEButtonINVISIBLE);
    }
    if ((dirtyFlags & 0xbL) != 0) {

      // Passes a null label on when the item is null, which leaves the text view empty.
      android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, lanBeanName);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): lanBean
      flag 1 (0x2L): lanBean.name
      flag 2 (0x4L): lanBean.choose
      flag 3 (0x8L): null
      flag 4 (0x10L): lanBean.choose ? View.VISIBLE : View.INVISIBLE
      flag 5 (0x20L): lanBean.choose ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
