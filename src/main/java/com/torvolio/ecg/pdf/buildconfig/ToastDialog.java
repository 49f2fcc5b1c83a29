/*
 * Full-screen, centred dialog that shows one message like a toast and closes itself after two
 * seconds. show2 cancels any pending auto-dismiss, closes the dialog already showing, opens a new
 * one and schedules its dismissal. The static instance, handler and run fields carry that state
 * between calls.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.R;

public class ToastDialog extends Dialog
{
	private String message;
	private TextView messageView;

	private static ToastDialog instance = null;
	private static Handler handler;
	private static Runnable run;

	/**
	 * Must run after setContentView, or the lookup finds no view.
	 */
	private void bindMessage() {
		messageView = findViewById(R.id.toast_content_tv);
		messageView.setText(this.message);
	}

	public ToastDialog(@NonNull Context context, String message) {
		super(context, R.style.cus_toast_dialog);
		setContentView(R.layout.dialog_cus_toast);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams attributes = getWindow()
				.getAttributes();
		attributes.y = 0;
		getWindow().setAttributes(attributes);
		// -1 is MATCH_PARENT in both dimensions, and gravity 17 on the next line is CENTER.
		getWindow().setLayout(-1, -1);
		getWindow().setGravity(17);
		this.message = message;
		bindMessage();
	}

	public static void show2(Context context, String message) {
		if (handler != null) {
			// Dropping the old runnable keeps an earlier timer from closing this new dialog early.
			handler.removeCallbacks(run);
		}
		if ((instance != null) && (instance.isShowing())) {
			instance.dismiss();
		}
		instance = new ToastDialog(context, message);
		instance.show();
		instance.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (ToastDialog.handler != null) {
					ToastDialog.handler
							.removeCallbacks(ToastDialog.run);
					ToastDialog.handler = null;
				}
			}
		});
		// new Handler() binds to the calling thread's Looper, so show2 needs a thread that has
		// one, such as the main thread.
		handler = new Handler();
		run = new Runnable() {
			@Override
			public void run() {
				if ((ToastDialog.instance != null)
						&& (ToastDialog.instance.isShowing())) {
					ToastDialog.instance.dismiss();
					ToastDialog.instance = null;
				}
				ToastDialog.handler = null;
			}
		};
		handler.postDelayed(run, 2000L);
	}
}
