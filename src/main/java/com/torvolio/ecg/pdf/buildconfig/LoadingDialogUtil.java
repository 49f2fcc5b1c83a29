/*
 * Builds a dialog in the pickPhotoDialog style from dialog_ecg_loading, sets its message, starts
 * the image's animation and returns it without showing it, so the caller must call show and later
 * dismiss.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elvodor.omronplus.R;

/**
 * A loading dialog: a turning image and a message; it can't be cancelled by the user.
 */
public class LoadingDialogUtil {
    public static Dialog create(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.pickPhotoDialog);
        dialog.setContentView(R.layout.dialog_ecg_loading);
        ((TextView) dialog.findViewById(R.id.ecg_loading_message_tv)).setText(message);
        ImageView image = dialog.findViewById(R.id.ecg_loading_imgV);
        // The animation is started before the dialog is shown, so it is already running when the
        // image first appears.
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_load_animation));
        dialog.setCancelable(false);
        return dialog;
    }
}
