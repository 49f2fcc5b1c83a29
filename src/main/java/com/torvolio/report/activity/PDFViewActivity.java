/*
 * Shows a PDF file on the screen opened by the route "/report/pdf_preview". The router injects the
 * path, title, report time and share flag from the launch Intent, and initView then puts a
 * PdfViewFragment holding the path into the fragment container.
 */
package com.torvolio.report.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvolio.common.activity.base.BaseActivity;
import com.torvolio.ecg.pdf.buildconfig.PdfPreviewActivityBinding;
import com.torvolio.ecg.pdf.buildconfig.PdfViewFragment;
import com.torvolio.report.AppResources;
import com.ixlevia.logger.Logger;

@Route(path = "/report/pdf_preview")
public class PDFViewActivity extends BaseActivity<PdfPreviewActivityBinding> {

    /**
     * These fields are not private because the generated Autowired helper assigns them directly,
     * using the field names as the extra keys.
     */
    @Autowired
    String pdfPath;
    @Autowired
    long reportTime;
    @Autowired
    String title;
    @Autowired
    boolean canShare;

    @Override
    public void initView() {
        super.initView();
        Logger.log("PDFViewActivity pdfPath:",pdfPath);
        //显示分析结果pdf文件
        PdfViewFragment pdfViewFragment = new PdfViewFragment();
        Bundle bundle = new Bundle();
        // The path travels in the arguments Bundle rather than through a constructor, so the
        // fragment still has it when the system re-creates the fragment.
        bundle.putString("pdfPath", pdfPath);
        pdfViewFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so a second call of initView swaps the fragment instead of
        // stacking a new one on top of it.
        transaction.replace(AppResources.Ids.fragment_container, pdfViewFragment);
        transaction.commit();
    }

    @Override
    public boolean enableReject() {
        return true;
    }

    @Override
    public String getTopCenterText() {
        // title is null when the activity is launched without the "title" extra;
        // getTopCenterTextRes gives a string resource for the same slot.
        return title;
    }

    @Override
    public int getTopCenterTextRes() {
        return AppResources.ReportStrings.pdf_preview_title;
    }

    @Override
    public int inflateContentView() {
        return AppResources.Layouts.activity_pdf_preview;
    }

    @Override
    public String getBackText() {
        // Fixed, non-localized label for the back button, unlike the title text, which has a
        // string resource.
        return "退出";
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
