/*
 * Keeps the favor check box and content edit text in step with a bound Note. Both setNote and
 * change notifications from the note record dirty bits and request a rebind. executeBindings later
 * takes and clears those bits under the lock and updates only the views whose bits are set. Bit
 * 0x1 means the note object itself changed, 0x2 its favor, 0x4 its content, and 0x8 a full refresh
 * from invalidateAll.
 */
package com.belvorio.hub.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.Note;

public class FragVoiceWriteBinding extends AbstractFragVoiceWriteBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Gives the views found by resource id the binding slots 3 to 9. Slots 0 to 2 are the root,
   * check box and edit text, which mapBindings finds by their binding tags instead.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
      sViewsWithIds.put(R.id.iv_close, 3);
      sViewsWithIds.put(R.id.tv_trans_cn, 4);
      sViewsWithIds.put(R.id.rl_trans, 5);
      sViewsWithIds.put(R.id.btn_save, 6);
      sViewsWithIds.put(R.id.tv_lan, 7);
      sViewsWithIds.put(R.id.sv_content, 8);
      sViewsWithIds.put(R.id.view_line, 9);
  }

  public FragVoiceWriteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots, one more than the highest index, 9, in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private FragVoiceWriteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.CheckBox) bindings[1]
        , (android.support.constraint.ConstraintLayout) bindings[0]
        , (android.widget.EditText) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.ScrollView) bindings[8]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.view.View) bindings[9]
        );
    // Resets the tags on the three tag-located views to null now that they are held in fields.
    this.favorCheckBox.setTag(null);
    this.container.setTag(null);
    this.contentEdit.setTag(null);
    setRootTag(root);
    // Schedules a first pass even if setNote is never called. With no note, that pass leaves the
    // box unchecked and the text empty.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 falls inside both masks, 0xb and 0xd, in executeBindings, so a full invalidation
        // rewrites both the check box and the text.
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
    // 1: binding id of "note"
    if (1 == variableId) {
      setNote((Note) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setNote(@Nullable Note note) {
    // Registers the note in local field 0, the slot onFieldChange switches on, so later property
    // changes on this note arrive with localFieldId 0.
    updateRegistration(0, note);
    this.mNote = note;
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
        return onNoteChanged((Note) object, fieldId);
    }
    return false;
  }
  // field ids: 0 = _all, 22 = favor, 6 = content
  private boolean onNoteChanged(Note note, int fieldId) {
    // Id 0 is handled like replacing the note: it sets 0x1, which lies in both masks and so
    // refreshes both views.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 22) {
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
    // Copying and zeroing the flags under the lock means that changes arriving while the views are
    // written set fresh bits and lead to another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Note note = mNote;
    java.lang.String noteContent = null;
    boolean noteFavor = false;

    // Worked case: a favor-only change leaves flags at 0x2. Then 0x2 & 0xb is nonzero and 0x2 &
    // 0xd is zero, so only the check box is read and set.
    if ((dirtyFlags & 0xfL) != 0) {


      if ((dirtyFlags & 0xbL) != 0) {

        // A null note leaves noteFavor false and noteContent null, so the box is unchecked and the
        // text cleared.
        if (note != null) {
          // read note.favor
          noteFavor = note.isFavor();
        }
      }
      if ((dirtyFlags & 0xdL) != 0) {

        if (note != null) {
          // read note.content
          noteContent = note.getContent();
        }
      }
    }
    // batch finished
    if ((dirtyFlags & 0xbL) != 0) {

      android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.favorCheckBox, noteFavor);
    }
    if ((dirtyFlags & 0xdL) != 0) {

      android.databinding.adapters.TextViewBindingAdapter.setText(this.contentEdit, noteContent);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): note
      flag 1 (0x2L): note.favor
      flag 2 (0x4L): note.content
      flag 3 (0x8L): null
    flag mapping end*/
}
