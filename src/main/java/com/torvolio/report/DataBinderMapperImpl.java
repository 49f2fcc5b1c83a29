/*
 * Resolves the generated binding class for each layout of this module for the Android data binding
 * runtime, and converts between layout tags, layout ids and binding variable names. getDataBinder
 * turns a layout resource id into a local code 1 to 9 through LAYOUT_ID_MAP, then reads the root
 * view's tag to choose between the default and the sw320dp binding class of that layout.
 * getLayoutId runs the other way, from a tag string to the resource id, and convertBrIdToString
 * turns a variable id into its name. All lookups read static tables that are filled once, when the
 * class or its holder class is first used, and are never changed afterwards.
 */
package com.torvolio.report;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvolio.ecg.pdf.buildconfig.ActivityNormalReportDetailBinding;
import com.torvolio.ecg.pdf.buildconfig.ActivityNormalReportDetailSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.ActivityPdfPreviewBinding;
import com.torvolio.ecg.pdf.buildconfig.ActivityPdfPreviewSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.DialogFillSymptomLayoutBinding;
import com.torvolio.ecg.pdf.buildconfig.DialogFillSymptomLayoutSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.FragmentPdfViewBinding;
import com.torvolio.ecg.pdf.buildconfig.FragmentPdfViewSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.IncludeTopNavigationWhiteBinding;
import com.torvolio.ecg.pdf.buildconfig.IncludeTopNavigationWhiteSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.LayoutReportDetailDisturbBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutReportDetailDisturbSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.LayoutReportDetailNoResultBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutReportDetailNoResultSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.LayoutReportDetailPostWrongBinding;
import com.torvolio.ecg.pdf.buildconfig.LayoutReportDetailPostWrongSw320Binding;
import com.torvolio.ecg.pdf.buildconfig.ReportHeadLayoutBinding;
import com.torvolio.ecg.pdf.buildconfig.ReportHeadLayoutSw320Binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean the layout id is not in LAYOUT_ID_MAP.
   */
  private static final int LAYOUT_ACTIVITYNORMALREPORTDETAIL = 1;

  private static final int LAYOUT_ACTIVITYPDFPREVIEW = 2;

  private static final int LAYOUT_DIALOGFILLSYMPTOMLAYOUT = 3;

  private static final int LAYOUT_FRAGMENTPDFVIEW = 4;

  private static final int LAYOUT_INCLUDETOPNAVIGATIONWHITE = 5;

  private static final int LAYOUT_LAYOUTREPORTDETAILDISTURB = 6;

  private static final int LAYOUT_LAYOUTREPORTDETAILNORESULT = 7;

  private static final int LAYOUT_LAYOUTREPORTDETAILPOSTWRONG = 8;

  private static final int LAYOUT_REPORTHEADLAYOUT = 9;

  /**
   * Maps a layout resource id to one of the nine local codes used by the switch in getDataBinder;
   * the initial capacity of 9 matches the nine entries added below.
   */
  private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(9);

  static {
    // The keys are resource ids whose values are assigned when resources are built, so this table
    // is filled at class load rather than written as switch cases.
    LAYOUT_ID_MAP.put(AppResources.Layouts.activity_normal_report_detail, LAYOUT_ACTIVITYNORMALREPORTDETAIL);
    LAYOUT_ID_MAP.put(AppResources.Layouts.activity_pdf_preview, LAYOUT_ACTIVITYPDFPREVIEW);
    LAYOUT_ID_MAP.put(AppResources.Layouts.dialog_fill_symptom_layout, LAYOUT_DIALOGFILLSYMPTOMLAYOUT);
    LAYOUT_ID_MAP.put(AppResources.Layouts.fragment_pdf_view, LAYOUT_FRAGMENTPDFVIEW);
    LAYOUT_ID_MAP.put(AppResources.Layouts.include_top_navigation_white, LAYOUT_INCLUDETOPNAVIGATIONWHITE);
    LAYOUT_ID_MAP.put(AppResources.Layouts.layout_report_detail_disturb, LAYOUT_LAYOUTREPORTDETAILDISTURB);
    LAYOUT_ID_MAP.put(AppResources.Layouts.layout_report_detail_no_result, LAYOUT_LAYOUTREPORTDETAILNORESULT);
    LAYOUT_ID_MAP.put(AppResources.Layouts.layout_report_detail_post_wrong, LAYOUT_LAYOUTREPORTDETAILPOSTWRONG);
    LAYOUT_ID_MAP.put(AppResources.Layouts.report_head_layout, LAYOUT_REPORTHEADLAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the mappers of the base adapters library and two other modules, so their layouts and
    // variable ids can be resolved together with the ones here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torvolio.common.DataBinderMapperImpl());
    result.add(new com.ixlevia.baseapp.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout from another module gives 0 here and skips straight to the final null.
    int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the resource folder and file name of the inflated variant, which is the only
      // way to tell the default layout from the sw320dp layout, because both share one resource
      // id.
      final Object tag = view.getTag();
      if(tag == null) {
        // Throws instead of guessing when a layout of this module has no tag, because the binding
        // class cannot be chosen without it.
        throw new RuntimeException("view must have a tag");
      }
      // Example: the id of activity_pdf_preview gives code 2; the tag
      // "layout-sw320dp/activity_pdf_preview_0" then yields ActivityPdfPreviewSw320Binding,
      // "layout/activity_pdf_preview_0" yields ActivityPdfPreviewBinding, and any other tag throws
      // IllegalArgumentException. The order of the two checks differs between cases but has no
      // effect, because the tags are distinct.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYNORMALREPORTDETAIL: {
          if ("layout/activity_normal_report_detail_0".equals(tag)) {
            return new ActivityNormalReportDetailBinding(component, view);
          }
          if ("layout-sw320dp/activity_normal_report_detail_0".equals(tag)) {
            return new ActivityNormalReportDetailSw320Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_normal_report_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPDFPREVIEW: {
          if ("layout-sw320dp/activity_pdf_preview_0".equals(tag)) {
            return new ActivityPdfPreviewSw320Binding(component, view);
          }
          if ("layout/activity_pdf_preview_0".equals(tag)) {
            return new ActivityPdfPreviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pdf_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFILLSYMPTOMLAYOUT: {
          if ("layout/dialog_fill_symptom_layout_0".equals(tag)) {
            return new DialogFillSymptomLayoutBinding(component, view);
          }
          if ("layout-sw320dp/dialog_fill_symptom_layout_0".equals(tag)) {
            return new DialogFillSymptomLayoutSw320Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fill_symptom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPDFVIEW: {
          if ("layout-sw320dp/fragment_pdf_view_0".equals(tag)) {
            return new FragmentPdfViewSw320Binding(component, view);
          }
          if ("layout/fragment_pdf_view_0".equals(tag)) {
            return new FragmentPdfViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pdf_view is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDETOPNAVIGATIONWHITE: {
          if ("layout-sw320dp/include_top_navigation_white_0".equals(tag)) {
            return new IncludeTopNavigationWhiteSw320Binding(component, view);
          }
          if ("layout/include_top_navigation_white_0".equals(tag)) {
            return new IncludeTopNavigationWhiteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for include_top_navigation_white is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTREPORTDETAILDISTURB: {
          if ("layout-sw320dp/layout_report_detail_disturb_0".equals(tag)) {
            return new LayoutReportDetailDisturbSw320Binding(component, view);
          }
          if ("layout/layout_report_detail_disturb_0".equals(tag)) {
            return new LayoutReportDetailDisturbBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_report_detail_disturb is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTREPORTDETAILNORESULT: {
          if ("layout-sw320dp/layout_report_detail_no_result_0".equals(tag)) {
            return new LayoutReportDetailNoResultSw320Binding(component, view);
          }
          if ("layout/layout_report_detail_no_result_0".equals(tag)) {
            return new LayoutReportDetailNoResultBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_report_detail_no_result is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTREPORTDETAILPOSTWRONG: {
          if ("layout/layout_report_detail_post_wrong_0".equals(tag)) {
            return new LayoutReportDetailPostWrongBinding(component, view);
          }
          if ("layout-sw320dp/layout_report_detail_post_wrong_0".equals(tag)) {
            return new LayoutReportDetailPostWrongSw320Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_report_detail_post_wrong is invalid. Received: " + tag);
        }
        case  LAYOUT_REPORTHEADLAYOUT: {
          if ("layout/report_head_layout_0".equals(tag)) {
            return new ReportHeadLayoutBinding(component, view);
          }
          if ("layout-sw320dp/report_head_layout_0".equals(tag)) {
            return new ReportHeadLayoutSw320Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for report_head_layout is invalid. Received: " + tag);
        }
      }
    }
    // Null is returned only for layout ids that are not in LAYOUT_ID_MAP.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gets the same 0 result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Both variants share one id: "layout/report_head_layout_0" and
    // "layout-sw320dp/report_head_layout_0" both return the id of report_head_layout. Unboxing is
    // guarded, so a miss returns 0 instead of throwing NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Overload for layouts with several root views. A null or empty array returns null before the
    // tag of views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after the tag check this overload returns null for every
      // layout in the map.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id outside 0 to 7, because SparseArray.get returns null for a missing
    // key; for example, 7 gives "viewModel".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holder class: Java initializes it only when convertBrIdToString first reads sKeys, so the
   * table is not built if that method is never called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "algorithmResult");
      sKeys.put(2, "canSubmit");
      sKeys.put(3, "classifyResult");
      sKeys.put(4, "deviceType");
      sKeys.put(5, "isFillSymptom");
      sKeys.put(6, "normal");
      sKeys.put(7, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds the 18 tags, two for each of the nine layouts, each mapped to the shared resource id
     * of its layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_normal_report_detail_0", AppResources.Layouts.activity_normal_report_detail);
      sKeys.put("layout-sw320dp/activity_normal_report_detail_0", AppResources.Layouts.activity_normal_report_detail);
      sKeys.put("layout-sw320dp/activity_pdf_preview_0", AppResources.Layouts.activity_pdf_preview);
      sKeys.put("layout/activity_pdf_preview_0", AppResources.Layouts.activity_pdf_preview);
      sKeys.put("layout/dialog_fill_symptom_layout_0", AppResources.Layouts.dialog_fill_symptom_layout);
      sKeys.put("layout-sw320dp/dialog_fill_symptom_layout_0", AppResources.Layouts.dialog_fill_symptom_layout);
      sKeys.put("layout-sw320dp/fragment_pdf_view_0", AppResources.Layouts.fragment_pdf_view);
      sKeys.put("layout/fragment_pdf_view_0", AppResources.Layouts.fragment_pdf_view);
      sKeys.put("layout-sw320dp/include_top_navigation_white_0", AppResources.Layouts.include_top_navigation_white);
      sKeys.put("layout/include_top_navigation_white_0", AppResources.Layouts.include_top_navigation_white);
      sKeys.put("layout-sw320dp/layout_report_detail_disturb_0", AppResources.Layouts.layout_report_detail_disturb);
      sKeys.put("layout/layout_report_detail_disturb_0", AppResources.Layouts.layout_report_detail_disturb);
      sKeys.put("layout-sw320dp/layout_report_detail_no_result_0", AppResources.Layouts.layout_report_detail_no_result);
      sKeys.put("layout/layout_report_detail_no_result_0", AppResources.Layouts.layout_report_detail_no_result);
      sKeys.put("layout/layout_report_detail_post_wrong_0", AppResources.Layouts.layout_report_detail_post_wrong);
      sKeys.put("layout-sw320dp/layout_report_detail_post_wrong_0", AppResources.Layouts.layout_report_detail_post_wrong);
      sKeys.put("layout/report_head_layout_0", AppResources.Layouts.report_head_layout);
      sKeys.put("layout-sw320dp/report_head_layout_0", AppResources.Layouts.report_head_layout);
    }
  }
}
