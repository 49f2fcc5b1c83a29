/*
 * Shows a PDF file in the layout's PDFView, taking its path from the fragment arguments under
 * "pdfPath".
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixlevia.baseapp.ui.fragment.WmsBaseFragment;
import com.torvolio.report.AppResources;

import java.io.File;

/**
 * Shows the PDF file named by the argument pdfPath (fragment_pdf_view).
 */
public class PdfViewFragment extends WmsBaseFragment<FragmentPdfViewBinding> {

    @Override
    public int inflateContentView() {
        return AppResources.Layouts.fragment_pdf_view;
    }

    @Override
    public void initView() {
        super.initView();
        // getArguments is null when the fragment was created without a bundle, so the path becomes
        // null and the view is left empty.
        String pdfPath = getArguments() == null ? null : getArguments().getString("pdfPath");
        if (pdfPath != null) {
            PDFView pdfView = getRootView().findViewById(AppResources.Ids.pdf_view);
            pdfView.fromFile(new File(pdfPath)).j();
        }
    }
}
