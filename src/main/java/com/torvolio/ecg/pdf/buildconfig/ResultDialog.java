/*
 * A cancelable dialog that shows a result title and a detail text, with a close button. The
 * setters only store the strings. initView copies them into the two text views, so they must be
 * set before initView runs to appear.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torvolio.report.AppResources;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;

public class ResultDialog extends BaseDialog {
    private String result;
    private String resultDetail;

    public ResultDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return AppResources.layout.dialog_result;
    }

    @Override
    public void initView() {
        TextView txtResult = findViewById(AppResources.id.tv_result);
        TextView txtResultDetail = findViewById(AppResources.id.tv_result_detail);

        // A null or empty string leaves the view's layout text in place instead of clearing it.
        if (!TextUtils.isEmpty(result)) {
            txtResult.setText(result);
        }

        if (!TextUtils.isEmpty(resultDetail)) {
            txtResultDetail.setText(resultDetail);
        }

        // The close button dismisses the dialog through NoDoubleClickListener's onNoDoubleClick.
        findViewById(AppResources.id.btn_close).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public boolean isCancelable() {
        return true;
    }


    /**
     * 设置报告结果标题
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * 设置报告结果详细内容
     */
    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

}
