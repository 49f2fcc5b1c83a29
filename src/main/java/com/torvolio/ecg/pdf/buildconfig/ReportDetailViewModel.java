package com.torvolio.ecg.pdf.buildconfig;

import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.ixlevia.baseapp.viewmodel.BaseViewModel;
import com.torvolio.report.bean.NormalReportDetailBean;

/**
 * The report shown by a report detail screen (the stored report of startTime): its detail, its
 * symptom note and whether symptoms were filled in.
 */
public class ReportDetailViewModel extends BaseViewModel {
    public final ObservableField<NormalReportDetailBean> normalReportDetail = new ObservableField<>();
    public final ObservableField<String> memo = new ObservableField<>();
    public final ObservableBoolean isFillSymptom = new ObservableBoolean(false);

    /** Start time of the report shown, as stored by ReportQuery. */
    public long startTime;

    public void loadData() {
        NormalReportDetailBean detail = ReportClassifyUtils.buildReportDetail(startTime);
        normalReportDetail.set(detail);
        memo.set(detail.getSymptomDescription());
        isFillSymptom.set(!TextUtils.isEmpty(detail.getSymptomTags()));
        status.set(Status.Success);
    }
}
