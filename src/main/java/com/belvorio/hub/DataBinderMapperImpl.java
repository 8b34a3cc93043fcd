/*
 * Resolves inflated data-binding layouts to their binding classes and translates between binding
 * ids and names. getDataBinder maps a layout resource id through layoutIds to a case number from 1
 * to 8. It then checks that the root view carries the matching "layout/<name>_0" tag and builds
 * the binding for that layout. getLayoutId runs the reverse path from tag to layout resource id.
 * convertBrIdToString turns numeric property ids into the names that the binding classes compare
 * against in setVariable and onFieldChange. The library mapper returned by collectDependencies is
 * supplied for layouts this class does not list.
 */
package com.belvorio.hub;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.jetvox.trusonus.R;
import com.belvorio.hub.binding.AudioMessageItemBinding;
import com.belvorio.hub.binding.ChoiceItemBinding;
import com.belvorio.hub.binding.ChoiceTextItemBinding;
import com.belvorio.hub.binding.FavorItemBinding;
import com.belvorio.hub.binding.FragVoiceWriteBinding;
import com.belvorio.hub.binding.ItemLanSetBinding;
import com.belvorio.hub.binding.ItemLanSetRecentBinding;
import com.belvorio.hub.binding.MultiOptionItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps a layout resource id to the case number used by the switch in getDataBinder.
   * SparseIntArray.get returns 0 for an unknown id, which the callers read as not handled here.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(8);

  static {
    layoutIds.put(R.layout.frag_voice_write, 1);
    layoutIds.put(R.layout.item_lan_set, 2);
    layoutIds.put(R.layout.item_lan_set_recent, 3);
    layoutIds.put(R.layout.item_multi_option, 4);
    layoutIds.put(R.layout.item_note, 5);
    layoutIds.put(R.layout.item_simple_trans, 6);
    layoutIds.put(R.layout.item_trans_me, 7);
    layoutIds.put(R.layout.item_trans_you, 8);
  }

  /**
   * Supplies the data-binding library's own mapper so that lookups for layouts outside this table
   * can be served by it.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For example, R.layout.item_note yields 5, while a layout missing from the table yields 0 and
    // goes straight to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the inflated root names the layout it came from, so a root with no tag cannot
      // be matched to any case.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string of its layout and throws on any other tag,
      // rather than building a binding over the wrong view tree.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/frag_voice_write_0".equals(tag)) {
            return new FragVoiceWriteBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for frag_voice_write is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/item_lan_set_0".equals(tag)) {
            return new ItemLanSetBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_lan_set is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/item_lan_set_recent_0".equals(tag)) {
            return new ItemLanSetRecentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_lan_set_recent is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/item_multi_option_0".equals(tag)) {
            return new MultiOptionItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_multi_option is invalid. Received: " + tag);
        }
        // Case 5 builds FavorItemBinding for item_note, and cases 6 to 8 also pair layouts with
        // differently named binding classes. The tag check uses the layout name, not the class
        // name.
        case  5: {
          if ("layout/item_note_0".equals(tag)) {
            return new FavorItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_note is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/item_simple_trans_0".equals(tag)) {
            return new AudioMessageItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_trans is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/item_trans_me_0".equals(tag)) {
            return new ChoiceItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_trans_me is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/item_trans_you_0".equals(tag)) {
            return new ChoiceTextItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_trans_you is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper has no binding for the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] is read only when at least
    // one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag to its layout resource id; both a null tag and an unknown tag
   * return 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for an id with no entry in InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Holds property ids and their names. Id 0, "_all", is the id the bindings treat as every
   * property changed. The numbers match the literals in setVariable and onFieldChange, such as 1
   * for note and 16 for lanbean.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(27);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "note");
      sKeys.put(2, "simpleTrans");
      sKeys.put(3, "transLan");
      sKeys.put(4, "choose");
      sKeys.put(5, "title");
      sKeys.put(6, "content");
      sKeys.put(7, "srcContent");
      sKeys.put(8, "cityName");
      sKeys.put(9, "transContent");
      sKeys.put(10, "describe1");
      sKeys.put(11, "describe2");
      sKeys.put(12, "checkable");
      sKeys.put(13, "editable");
      sKeys.put(14, "fromWho");
      sKeys.put(15, "index");
      sKeys.put(16, "lanbean");
      sKeys.put(17, "isChoose");
      sKeys.put(18, "audioPath");
      sKeys.put(19, "destAudio");
      sKeys.put(20, "chosen");
      sKeys.put(21, "destContent");
      sKeys.put(22, "favor");
      sKeys.put(23, "name");
      sKeys.put(24, "option");
      sKeys.put(25, "trans");
    }
  }

  /**
   * Holds the tag strings in the same eight pairs as layoutIds and the switch, so adding a layout
   * means updating all three together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/frag_voice_write_0", R.layout.frag_voice_write);
      sKeys.put("layout/item_lan_set_0", R.layout.item_lan_set);
      sKeys.put("layout/item_lan_set_recent_0", R.layout.item_lan_set_recent);
      sKeys.put("layout/item_multi_option_0", R.layout.item_multi_option);
      sKeys.put("layout/item_note_0", R.layout.item_note);
      sKeys.put("layout/item_simple_trans_0", R.layout.item_simple_trans);
      sKeys.put("layout/item_trans_me_0", R.layout.item_trans_me);
      sKeys.put("layout/item_trans_you_0", R.layout.item_trans_you);
    }
  }
}
