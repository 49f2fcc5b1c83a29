/*
 * Builds a dialog that shows an ECG's determination text, coloured as normal or warning, with
 * share and cancel buttons. Share hands the report's absolute path and the stored alias to
 * EcgPdfUtils and then closes the dialog. If there is no report file, the dialog stays open and
 * shows a message instead.
 */
package cn.com.elvodor.omronplus.widget.dialog.ecg;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.elvodor.omronplus.R;

import com.evdabex.api.EvdaBexEcg;
import com.torvolio.ecg.pdf.buildconfig.AppStorage;
import com.torvolio.ecg.pdf.buildconfig.EcgPdfUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares an ECG: shows its determination and shares its PDF report (&lt;uuid&gt;.pdf in the ECG's
 * files directory) under the report's alias. Without a report yet, it says so.
 */
public class EcgShareDialog extends Dialog {
    public EcgShareDialog(Context context, String describe, EvdaBexEcg ecg, boolean normal) {
        super(context, R.style.pickPhotoDialog);
        setContentView(R.layout.dialog_ecg_share);
        TextView describeText = findViewById(R.id.ecg_share_describe_tv);
        describeText.setText(describe);
        // normal selects the normal colour and anything else the warning colour; the text comes
        // from the caller unchanged.
        describeText.setTextColor(ContextCompat.getColor(context, normal ? R.color.ecg_normal_color : R.color.ecg_warning_color));
        TextView messageText = findViewById(R.id.ecg_share_message_tv);
        findViewById(R.id.ecg_share_pdf_tv).setOnClickListener(v -> {
            File pdf = new File(ecg.getFilesDirectory(), ecg.getUuid() + ".pdf");
            // isFile is false both when the report does not exist and when the path is a
            // directory; either case shows the message.
            if (!pdf.isFile()) {
                messageText.setText(R.string.ecg_share_no_report);
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("path", pdf.getAbsolutePath());
            data.put("reportAlias", AppStorage.reportAlias);
            EcgPdfUtils.shareEcgPdf(context, data);
            dismiss();
        });
        findViewById(R.id.ecg_share_cancel_tv).setOnClickListener(v -> dismiss());
    }
}
