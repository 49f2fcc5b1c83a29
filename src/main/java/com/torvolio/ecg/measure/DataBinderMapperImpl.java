/*
 * Turns inflated layout roots into typed binding objects for eight measurement-screen layouts,
 * each of which has a default and an sw320dp variant. A resource layout id is first reduced to a
 * small local number through a lookup table, then the root view's tag string picks which of the
 * two binding classes is built. The reverse lookups map a tag string back to its layout id and a
 * numeric binding id back to a property name. Static tables are filled once, when each class
 * loads, and are only read afterwards; layouts outside this module are left to the mappers listed
 * as dependencies.
 */
package com.torvolio.ecg.measure;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvolio.ecg.pdf.buildconfig.DialogSynchronizingHistoryLayoutBinding;
import com.torvolio.ecg.pdf.buildconfig.DialogSynchronizingHistoryLayoutSw320dpBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutConnectingBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutConnectingSw320dpBinding;
import com.torvolio.ecg.pdf.buildconfig.StateButtonBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutCountDownSw320dpBinding;
import com.torvolio.ecg.pdf.buildconfig.EcgMeasureBinding;
import com.torvolio.ecg.pdf.buildconfig.EcgMeasureBinding2;
import com.torvolio.ecg.pdf.buildconfig.ActivityMeasureFirstBinding;
import com.torvolio.ecg.pdf.buildconfig.EcgMeasureBinding3;
import com.torvolio.ecg.pdf.buildconfig.FragmentChooseMeasureTimeBinding;
import com.torvolio.ecg.pdf.buildconfig.FragmentChooseMeasureTimeSw320dpBinding;
import com.torvolio.ecg.pdf.buildconfig.MeasureDialogBinding2;
import com.torvolio.ecg.pdf.buildconfig.FragmentMeasureTipsSw320dpBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutTouchErrorBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutTouchErrorSw320dpBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapper for this module's layouts; calls for layout ids it does not know return null or 0, so
 * that the mappers from collectDependencies can answer them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local ids start at 1 because SparseIntArray.get gives 0 for a missing key, so 0 can only
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYMEASURE = 1;

  private static final int LAYOUT_ACTIVITYMEASUREFIRST = 2;

  private static final int LAYOUT_DIALOGSYNCHRONIZINGHISTORYLAYOUT = 3;

  private static final int LAYOUT_FRAGMENTCHOOSEMEASURETIME = 4;

  private static final int LAYOUT_FRAGMENTMEASURETIPS = 5;

  private static final int LAYOUT_LAYOUTCONNECTING = 6;

  private static final int LAYOUT_LAYOUTCOUNTDOWN = 7;

  private static final int LAYOUT_LAYOUTTOUCHERROR = 8;

  /**
   * Keyed by R.layout resource id, valued by the LAYOUT_ constants; capacity 8 matches the eight
   * entries put in below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_measure, LAYOUT_ACTIVITYMEASURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_measure_first, LAYOUT_ACTIVITYMEASUREFIRST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_synchronizing_history_layout, LAYOUT_DIALOGSYNCHRONIZINGHISTORYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_choose_measure_time, LAYOUT_FRAGMENTCHOOSEMEASURETIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_measure_tips, LAYOUT_FRAGMENTMEASURETIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_connecting, LAYOUT_LAYOUTCONNECTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_count_down, LAYOUT_LAYOUTCOUNTDOWN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_touch_error, LAYOUT_LAYOUTTOUCHERROR);
  }

  /**
   * Lists the other modules' mappers whose layouts and ids this module can also use; the list is
   * built fresh on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torvolio.common.DataBinderMapperImpl());
    result.add(new com.ixlevia.baseapp.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view, or returns null when layoutId is not one of the
   * eight layouts here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.layout_count_down gives 7, while an id from another module gives 0 and
    // falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Both variants of every layout share one layout id, so only the tag can tell them apart; a
      // known layout without a tag cannot be bound at all.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag against exact strings, so the order of the two checks within a
      // case does not change the result.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMEASURE: {
          if("layout/activity_measure_0".equals(tag)) {
            return new EcgMeasureBinding(component, view);
          }
          if("layout-sw320dp/activity_measure_0".equals(tag)) {
            return new EcgMeasureBinding2(component, view);
          }
          // A tag that names neither variant of the layout fails loudly instead of binding the
          // view with the wrong class.
          throw new IllegalArgumentException("The tag for activity_measure is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEASUREFIRST: {
          if("layout/activity_measure_first_0".equals(tag)) {
            return new ActivityMeasureFirstBinding(component, view);
          }
          if("layout-sw320dp/activity_measure_first_0".equals(tag)) {
            return new EcgMeasureBinding3(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_measure_first is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSYNCHRONIZINGHISTORYLAYOUT: {
          if("layout-sw320dp/dialog_synchronizing_history_layout_0".equals(tag)) {
            return new DialogSynchronizingHistoryLayoutSw320dpBinding(component, view);
          }
          if("layout/dialog_synchronizing_history_layout_0".equals(tag)) {
            return new DialogSynchronizingHistoryLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_synchronizing_history_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHOOSEMEASURETIME: {
          if("layout/fragment_choose_measure_time_0".equals(tag)) {
            return new FragmentChooseMeasureTimeBinding(component, view);
          }
          if("layout-sw320dp/fragment_choose_measure_time_0".equals(tag)) {
            return new FragmentChooseMeasureTimeSw320dpBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_choose_measure_time is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEASURETIPS: {
          if("layout-sw320dp/fragment_measure_tips_0".equals(tag)) {
            return new FragmentMeasureTipsSw320dpBinding(component, view);
          }
          if("layout/fragment_measure_tips_0".equals(tag)) {
            return new MeasureDialogBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_measure_tips is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCONNECTING: {
          if("layout/layout_connecting_0".equals(tag)) {
            return new LayoutConnectingBinding(component, view);
          }
          if("layout-sw320dp/layout_connecting_0".equals(tag)) {
            return new LayoutConnectingSw320dpBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_connecting is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCOUNTDOWN: {
          // A tag of "layout/layout_count_down_0" gives StateButtonBinding, while
          // "layout-sw320dp/layout_count_down_0" gives LayoutCountDownSw320dpBinding.
          if("layout/layout_count_down_0".equals(tag)) {
            return new StateButtonBinding(component, view);
          }
          if("layout-sw320dp/layout_count_down_0".equals(tag)) {
            return new LayoutCountDownSw320dpBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_count_down is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOUCHERROR: {
          if("layout/layout_touch_error_0".equals(tag)) {
            return new LayoutTouchErrorBinding(component, view);
          }
          if("layout-sw320dp/layout_touch_error_0".equals(tag)) {
            return new LayoutTouchErrorSw320dpBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_touch_error is invalid. Received: " + tag);
        }
      }
    }
    // Also reached when the switch has no matching case, though the lookup can only hold values 1
    // through 8.
    return null;
  }

  /**
   * Reverse of the tag check: a tag such as "layout-sw320dp/layout_touch_error_0" returns
   * R.layout.layout_touch_error, and a null or unknown tag returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map holds boxed Integers, so a miss gives null, and that must be turned into 0 before
    // unboxing to avoid a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Overload for a layout inflated into several root views; only views[0] is inspected.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // As in the single-view overload, a known layout with an untagged first root throws; in every
    // other case this method returns null.
    if (localizedLayoutId > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  /**
   * SparseArray.get returns null for an id with no entry, so callers get null for anything outside
   * 0 to 5.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Names for binding ids 0 to 5, held in a nested class so that the table is built only on first
   * use.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // Entry 0 is "_all"; the other five are the property names "deviceType", "isCard",
      // "leftTime", "viewModel" and "viewmodel".
      sKeys.put(0, "_all");
      sKeys.put(1, "deviceType");
      sKeys.put(2, "isCard");
      sKeys.put(3, "leftTime");
      sKeys.put(4, "viewModel");
      sKeys.put(5, "viewmodel");
    }
  }

  /**
   * Sixteen tag strings, two per layout, each pair mapping to the same resource id that the
   * single-view getDataBinder takes back to a binding class.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/activity_measure_0", R.layout.activity_measure);
      sKeys.put("layout-sw320dp/activity_measure_0", R.layout.activity_measure);
      sKeys.put("layout/activity_measure_first_0", R.layout.activity_measure_first);
      sKeys.put("layout-sw320dp/activity_measure_first_0", R.layout.activity_measure_first);
      sKeys.put("layout-sw320dp/dialog_synchronizing_history_layout_0", R.layout.dialog_synchronizing_history_layout);
      sKeys.put("layout/dialog_synchronizing_history_layout_0", R.layout.dialog_synchronizing_history_layout);
      sKeys.put("layout/fragment_choose_measure_time_0", R.layout.fragment_choose_measure_time);
      sKeys.put("layout-sw320dp/fragment_choose_measure_time_0", R.layout.fragment_choose_measure_time);
      sKeys.put("layout-sw320dp/fragment_measure_tips_0", R.layout.fragment_measure_tips);
      sKeys.put("layout/fragment_measure_tips_0", R.layout.fragment_measure_tips);
      sKeys.put("layout/layout_connecting_0", R.layout.layout_connecting);
      sKeys.put("layout-sw320dp/layout_connecting_0", R.layout.layout_connecting);
      sKeys.put("layout/layout_count_down_0", R.layout.layout_count_down);
      sKeys.put("layout-sw320dp/layout_count_down_0", R.layout.layout_count_down);
      sKeys.put("layout/layout_touch_error_0", R.layout.layout_touch_error);
      sKeys.put("layout-sw320dp/layout_touch_error_0", R.layout.layout_touch_error);
    }
  }
}
