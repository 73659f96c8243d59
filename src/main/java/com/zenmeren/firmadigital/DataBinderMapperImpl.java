/*
 * Resolves a layout resource id in two steps: INTERNAL_LAYOUT_ID_LOOKUP turns it into a small
 * local constant, then the switch checks the root view's tag before it builds the binding.
 * getLayoutId works the other way, from tag text to resource id, and convertBrIdToString gives the
 * names of the BR ids. collectDependencies hands over the base adapters mapper so that the merged
 * mapper can keep asking mappers until one returns non-null.
 */
package com.zenmeren.firmadigital;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.firmadigital.databinding.ActivityEditVisibleSignatureBindingImpl;
import com.zenmeren.firmadigital.databinding.ActivityVisualizeVisibleSignatureBindingImpl;
import com.zenmeren.firmadigital.databinding.DialogDrawGraphicalSignatureBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's three data-binding layouts to their binding classes. A layout is recognised by
 * its id, and its root must carry the tag "layout/<name>_0" that the processed layout files set.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYEDITVISIBLESIGNATURE = 1;

  private static final int LAYOUT_ACTIVITYVISUALIZEVISIBLESIGNATURE = 2;

  private static final int LAYOUT_DIALOGDRAWGRAPHICALSIGNATURE = 3;

  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a key it does not
   * hold, so 0 means the id is not one of this app's layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.firmadigital.R.layout.activity_edit_visible_signature, LAYOUT_ACTIVITYEDITVISIBLESIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.firmadigital.R.layout.activity_visualize_visible_signature, LAYOUT_ACTIVITYVISUALIZEVISIBLESIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.firmadigital.R.layout.dialog_draw_graphical_signature, LAYOUT_DIALOGDRAWGRAPHICALSIGNATURE);
  }

  /**
   * Returns null for a layout that is not one of the three, so the merged mapper asks the next
   * mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.dialog_draw_graphical_signature gives 3 and reaches the third case, while
    // any other layout gives 0 and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag throws here instead of returning null, so no other
      // mapper is asked about it.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEDITVISIBLESIGNATURE: {
          // Calling equals on the constant means a tag that is not a string never matches, and a
          // different tag text throws.
          if ("layout/activity_edit_visible_signature_0".equals(tag)) {
            return new ActivityEditVisibleSignatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_visible_signature is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVISUALIZEVISIBLESIGNATURE: {
          if ("layout/activity_visualize_visible_signature_0".equals(tag)) {
            return new ActivityVisualizeVisibleSignatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_visualize_visible_signature is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDRAWGRAPHICALSIGNATURE: {
          if ("layout/dialog_draw_graphical_signature_0".equals(tag)) {
            return new DialogDrawGraphicalSignatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_draw_graphical_signature is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Only merge-rooted layouts bind several root views; none of the app's layouts is one.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty or null array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There are no cases, so a known layout whose first view has a tag still reaches the null
      // return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Example: "layout/dialog_draw_graphical_signature_0" gives
    // R.layout.dialog_draw_graphical_signature, and any unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than 0 or 1 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * These nested holder classes fill their tables only when a lookup first touches them.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_edit_visible_signature_0", com.zenmeren.firmadigital.R.layout.activity_edit_visible_signature);
      sKeys.put("layout/activity_visualize_visible_signature_0", com.zenmeren.firmadigital.R.layout.activity_visualize_visible_signature);
      sKeys.put("layout/dialog_draw_graphical_signature_0", com.zenmeren.firmadigital.R.layout.dialog_draw_graphical_signature);
    }
  }
}
