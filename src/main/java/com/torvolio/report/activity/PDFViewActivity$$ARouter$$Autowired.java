/*
 * Copies Intent extras with matching names into the annotated fields of a PDFViewActivity. Missing
 * pdfPath and title become null, while missing reportTime and canShare keep the values the fields
 * already hold.
 */
package com.torvolio.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PDFViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a PDFViewActivity; any other object throws ClassCastException here.
    PDFViewActivity substitute = (PDFViewActivity)target;
    substitute.pdfPath = substitute.getIntent().getStringExtra("pdfPath");
    substitute.reportTime = substitute.getIntent().getLongExtra("reportTime", substitute.reportTime);
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.canShare = substitute.getIntent().getBooleanExtra("canShare", substitute.canShare);
  }
}
