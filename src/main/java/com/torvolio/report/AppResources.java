package com.torvolio.report;

import cn.com.elvodor.omronplus.R;

/**
 * The report module's resources (res/values/strings_issue9.xml, colors_issue9.xml,
 * res/drawable/report_result_*.xml) under the names the report code reads.
 */
public class AppResources {

    public static class ReportDrawables {
        public static final int result_default = R.drawable.report_result_default;
        public static final int result_normal = R.drawable.report_result_normal;
        public static final int result_abnormal = R.drawable.report_result_abnormal;
        public static final int result_invalid = R.drawable.report_result_invalid;
    }

    public static class ReportColors {
        public static final int result_default = R.color.report_result_default;
        public static final int result_normal = R.color.report_result_normal;
        public static final int result_abnormal = R.color.report_result_abnormal;
        public static final int result_invalid = R.color.report_result_invalid;
    }

    public static class ReportStrings {
        public static final int pace_normal = R.string.report_pace_normal;
        public static final int pace_slow = R.string.report_pace_slow;
        public static final int pace_fast = R.string.report_pace_fast;
        public static final int result_model_1 = R.string.report_result_model_1;
        public static final int result_model_2_pace_normal = R.string.report_result_model_2_pace_normal;
        public static final int result_model_3 = R.string.report_result_model_3;
        public static final int result_model_4 = R.string.report_result_model_4;
        public static final int result_model_100 = R.string.report_result_model_100;
        public static final int result_model_101 = R.string.report_result_model_101;
        public static final int result_model_200 = R.string.report_result_model_200;
        public static final int result_model_other = R.string.report_result_model_other;
    }
}
