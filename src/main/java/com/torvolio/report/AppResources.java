/*
 * Maps ids from the app's generated R class onto static int constants, grouped in nested classes
 * by resource kind, so report code reads these names instead of R directly. Several groups
 * overlap: report_head_layout appears under both Layouts and layout, and two drawable ids appear
 * under two names each. Renaming a resource therefore means updating every nested class that
 * refers to it.
 */
package com.torvolio.report;

import cn.com.elvodor.omronplus.R;

/**
 * The report module's resources (res/values/strings_report_results.xml, colors_report.xml,
 * res/drawable/report_result_*.xml; the report screens' layouts, strings_report.xml and
 * res/drawable/*_report.xml) under the names the report code reads.
 */
public class AppResources {

    /**
     * Holds the backgrounds for four result outcomes, plus tag-chip backgrounds by selected state
     * and confirm-button backgrounds by enabled state.
     */
    public static class ReportDrawables {
        public static final int result_default = R.drawable.report_result_default;
        public static final int result_normal = R.drawable.report_result_normal;
        public static final int result_abnormal = R.drawable.report_result_abnormal;
        public static final int result_invalid = R.drawable.report_result_invalid;
        public static final int tagSelectedBackground = R.drawable.tag_selected_report;
        public static final int tagUnselectedBackground = R.drawable.tag_unselected_report;
        public static final int confirmEnabledBackground = R.drawable.confirm_enabled_report;
        public static final int confirmDisabledBackground = R.drawable.confirm_disabled_report;
        /**
         * normalResultIcon and result_normal refer to the same drawable, as do abnormalResultIcon
         * and result_abnormal. Pointing one of them at another resource makes the icon and the
         * background differ.
         */
        public static final int normalResultIcon = R.drawable.report_result_normal;
        public static final int abnormalResultIcon = R.drawable.report_result_abnormal;
    }

    /**
     * Uses the same four result_ names as ReportDrawables, so a result kind can look up its
     * drawable and its color under one name.
     */
    public static class ReportColors {
        public static final int result_default = R.color.report_result_default;
        public static final int result_normal = R.color.report_result_normal;
        public static final int result_abnormal = R.color.report_result_abnormal;
        public static final int result_invalid = R.color.report_result_invalid;
    }

    /**
     * Labels for pace and for each result model number that has its own string, plus pace_normal's
     * counterpart for model 2, the PDF preview title, and the symptom tag labels.
     */
    public static class ReportStrings {
        public static final int pace_normal = R.string.report_pace_normal;
        public static final int pace_slow = R.string.report_pace_slow;
        public static final int pace_fast = R.string.report_pace_fast;
        /**
         * The numeric suffixes match those in the string resource names one for one, so a new
         * model number needs a new string resource and a new field here.
         */
        public static final int result_model_1 = R.string.report_result_model_1;
        public static final int result_model_2_pace_normal = R.string.report_result_model_2_pace_normal;
        public static final int result_model_3 = R.string.report_result_model_3;
        public static final int result_model_4 = R.string.report_result_model_4;
        public static final int result_model_100 = R.string.report_result_model_100;
        public static final int result_model_101 = R.string.report_result_model_101;
        public static final int result_model_200 = R.string.report_result_model_200;
        public static final int result_model_other = R.string.report_result_model_other;
        public static final int pdf_preview_title = R.string.pdf_preview_title_report;
        /**
         * tagLabel0 to tagLabel11 pair by index with tagButton0 to tagButton11 in ReportIds, so
         * adding a tag means adding a field in both classes.
         */
        public static final int tagLabel0 = R.string.symptom_tag_0_report;
        public static final int tagLabel1 = R.string.symptom_tag_1_report;
        public static final int tagLabel2 = R.string.symptom_tag_2_report;
        public static final int tagLabel3 = R.string.symptom_tag_3_report;
        public static final int tagLabel4 = R.string.symptom_tag_4_report;
        public static final int tagLabel5 = R.string.symptom_tag_5_report;
        public static final int tagLabel6 = R.string.symptom_tag_6_report;
        public static final int tagLabel7 = R.string.symptom_tag_7_report;
        public static final int tagLabel8 = R.string.symptom_tag_8_report;
        public static final int tagLabel9 = R.string.symptom_tag_9_report;
        public static final int tagLabel10 = R.string.symptom_tag_10_report;
        public static final int tagLabel11 = R.string.symptom_tag_11_report;
    }

    /**
     * Screen, dialog and fragment layouts under their resource names; report_head_layout here
     * holds the same id as layout.report_head_layout.
     */
    public static class Layouts {
        public static final int activity_normal_report_detail = R.layout.activity_normal_report_detail;
        public static final int activity_pdf_preview = R.layout.activity_pdf_preview;
        public static final int dialog_fill_symptom_layout = R.layout.dialog_fill_symptom_layout;
        public static final int fragment_pdf_view = R.layout.fragment_pdf_view;
        public static final int include_top_navigation_white = R.layout.include_top_navigation_white;
        public static final int layout_report_detail_disturb = R.layout.layout_report_detail_disturb;
        public static final int layout_report_detail_no_result = R.layout.layout_report_detail_no_result;
        public static final int layout_report_detail_post_wrong = R.layout.layout_report_detail_post_wrong;
        public static final int report_head_layout = R.layout.report_head_layout;
    }

    /**
     * Lower-case nested class named like R's own layout class; dialog_result and symptom_detail
     * map to layouts whose resource names end in _report.
     */
    public static class layout {
        public static final int include_top_navigation = R.layout.include_top_navigation;
        public static final int report_head_layout = R.layout.report_head_layout;
        public static final int dialog_result = R.layout.dialog_result_report;
        public static final int symptom_detail = R.layout.symptom_detail_report;
    }

    /**
     * Layouts for the tag selection dialog and for one tag item inside it.
     */
    public static class ReportLayouts {
        public static final int tagSelectDialog = R.layout.tag_select_dialog_report;
        public static final int tagItem = R.layout.tag_item_report;
    }

    /**
     * pdf_view maps to the resource id pdfView; the field name differs in case from the resource
     * it points to.
     */
    public static class Ids {
        public static final int fragment_container = R.id.fragment_container;
        public static final int pdf_view = R.id.pdfView;
    }

    /**
     * Lower-case nested class named like R's own id class, holding generic view ids that the
     * report screens look up.
     */
    public static class id {
        public static final int parallax_scroll_view = R.id.parallax_scroll_view;
        public static final int text_view = R.id.text_view;
        public static final int linear_layout = R.id.linear_layout;
        public static final int image_view = R.id.image_view;
        public static final int tv_result = R.id.tv_result;
        public static final int tv_result_detail = R.id.tv_result_detail;
        public static final int btn_close = R.id.btn_close;
    }

    /**
     * View ids inside the report dialogs; the twelve tagButton ids line up with the tagLabel
     * strings by index.
     */
    public static class ReportIds {
        public static final int tagFlowLayout = R.id.tag_flow_layout;
        public static final int resultText = R.id.result_text;
        public static final int resultIcon = R.id.result_icon;
        public static final int memoEdit = R.id.memo_edit;
        public static final int confirmButton = R.id.confirm_button;
        public static final int closeIcon = R.id.close_icon;
        public static final int moreIcon = R.id.more_icon;
        public static final int tagButton0 = R.id.tag_button_0;
        public static final int tagButton1 = R.id.tag_button_1;
        public static final int tagButton2 = R.id.tag_button_2;
        public static final int tagButton3 = R.id.tag_button_3;
        public static final int tagButton4 = R.id.tag_button_4;
        public static final int tagButton5 = R.id.tag_button_5;
        public static final int tagButton6 = R.id.tag_button_6;
        public static final int tagButton7 = R.id.tag_button_7;
        public static final int tagButton8 = R.id.tag_button_8;
        public static final int tagButton9 = R.id.tag_button_9;
        public static final int tagButton10 = R.id.tag_button_10;
        public static final int tagButton11 = R.id.tag_button_11;
    }
}
