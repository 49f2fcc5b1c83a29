/*
 * Shows a short custom-layout toast, posting the work to the main looper so callers on any thread
 * can use it. Each call inflates layout_black_toast, builds a new Toast placed by display height
 * and shows it; the resource overload resolves the string first.
 */
package com.ixlevia.baseapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.torvolio.ecg.pdf.buildconfig.AppContextHolder;
import com.torvolio.ecg.pdf.buildconfig.ScreenUtils;
import com.torvolio.ecg.pdf.buildconfig.StringResolver;
import com.ixlevia.baseapp.R;

public class BlackToast {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast currentToast;

    public static void show(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Empty or null text is dropped here, after the post, so nothing is inflated for
                // it.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                Context context = AppContextHolder.getContext();
                View root = LayoutInflater.from(context).inflate(R.layout.layout_black_toast, null);
                TextView tv = root.findViewById(R.id.id_message);
                tv.setText(message);

                currentToast = new Toast(context);
                WindowManager wm = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
                // If no WindowManager is returned, the toast keeps its default position.
                if (wm != null) {
                    int height = wm.getDefaultDisplay().getHeight();

                    // TOP gravity with a y offset of half the display height minus
                    // ScreenUtils.dp(50.0F); for example, a height of 1920 and a dp result of 150
                    // put the toast's top edge 810 px down.
                    currentToast.setGravity(Gravity.TOP, 0, height / 2 - ScreenUtils.dp(50.0F));
                }
                currentToast.setDuration(Toast.LENGTH_SHORT);
                currentToast.setView(root);
                currentToast.show();
            }
        });
    }

    public static void show(@StringRes int messageRes) {
        show(StringResolver.getString(messageRes));
    }
}
