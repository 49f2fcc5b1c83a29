package com.torvolio.ecg.pdf.buildconfig;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner with a message, shown while a screen works.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setIndeterminate(true);
    }
}
