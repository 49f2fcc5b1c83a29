package com.torvolio.ecg.pdf.buildconfig;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.elvodor.omronplus.R;

/**
 * Explains an ECG determination: its description (in the normal or the warning colour) and what
 * it means for the member, with a button to close.
 */
public class EcgInfoTipDialog extends Dialog {
    public EcgInfoTipDialog(Context context, String describe, String tipMessage, boolean normal) {
        super(context, R.style.pickPhotoDialog);
        setContentView(R.layout.dialog_ecg_info_tip);
        TextView describeText = findViewById(R.id.ecg_info_tip_describe_tv);
        describeText.setText(describe);
        describeText.setTextColor(ContextCompat.getColor(context, normal ? R.color.ecg_normal_color : R.color.ecg_warning_color));
        ((TextView) findViewById(R.id.ecg_info_tip_message_tv)).setText(tipMessage);
        findViewById(R.id.ecg_info_tip_ok_tv).setOnClickListener(v -> dismiss());
    }
}
