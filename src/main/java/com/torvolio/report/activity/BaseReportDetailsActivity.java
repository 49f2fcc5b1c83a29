/*
 * Base for report detail screens that share a ReportDetailViewModel. init binds that view model to
 * the layout's viewModel variable, and reloadData asks it to load its data again.
 */
package com.torvolio.report.activity;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProviders;

import com.ixlevia.baseapp.BR;
import com.torvolio.common.activity.base.BaseViewModelActivity;
import com.torvolio.ecg.pdf.buildconfig.ReportDetailViewModel;

public abstract class BaseReportDetailsActivity<DB extends ViewDataBinding>
        extends BaseViewModelActivity<DB, ReportDetailViewModel> {

    @Override
    public void init() {
        super.init();
        // The variable id is taken from the baseapp module's BR class. binding and viewModel must
        // already be set by the time super.init() returns.
        binding.setVariable(BR.viewModel, viewModel);
    }

    @Override
    public int getTopRightImgRes() {
        return 0;
    }

    protected void reloadData() {
        viewModel.loadData();
    }


    @Override
    public ReportDetailViewModel getViewModel() {
        // ViewModelProviders.of(this) scopes the model to this activity, so repeated calls return
        // the same instance for as long as the activity lives.
        return ViewModelProviders.of(this).get(ReportDetailViewModel.class);
    }

}
