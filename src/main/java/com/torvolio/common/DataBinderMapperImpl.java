/*
 * Maps data-binding layout ids and view tags to binding classes for one layout,
 * include_top_navigation, which has a default variant and a sw320dp variant. getLayoutId turns a
 * view tag into the shared layout resource id. getDataBinder translates that id through
 * INTERNAL_LAYOUT_ID_LOOKUP into a local constant, then picks the binding implementation from the
 * view's tag. collectDependencies returns the mappers of two other modules, and
 * convertBrIdToString names binding variable ids.
 */
package com.torvolio.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvolio.ecg.pdf.buildconfig.IncludeTopNavigationBindingImpl;
import com.torvolio.ecg.pdf.buildconfig.IncludeTopNavigationBindingSw320dpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_INCLUDETOPNAVIGATION = 1;

  /**
   * SparseIntArray.get returns 0 for an absent key, so the local constants start at 1 and 0 means
   * the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torvolio.common.ResourceIds.Layout2.include_top_navigation, LAYOUT_INCLUDETOPNAVIGATION);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixlevia.baseapp.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id missing from the lookup gives 0, skips the tag checks and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_INCLUDETOPNAVIGATION: {
          // Both variants share one layout id, so only the tag separates them:
          // "layout-sw320dp/include_top_navigation_0" gives the Sw320dp binding, and any other
          // non-null tag throws.
          if ("layout/include_top_navigation_0".equals(tag)) {
            return new IncludeTopNavigationBindingImpl(component, view);
          }
          if ("layout-sw320dp/include_top_navigation_0".equals(tag)) {
            return new IncludeTopNavigationBindingSw320dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_top_navigation is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Both tags map to the same resource id, so the caller learns only the layout, not the
    // variant; getDataBinder reads the tag again to choose.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with several root views still reaches the final
      // return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0, "_all", is registered; SparseArray.get returns null for every other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/include_top_navigation_0", com.torvolio.common.ResourceIds.Layout2.include_top_navigation);
      sKeys.put("layout-sw320dp/include_top_navigation_0", com.torvolio.common.ResourceIds.Layout2.include_top_navigation);
    }
  }
}
