/*
 * Collects dialog settings in a builder whose setters only store values and return the builder;
 * nothing reaches the screen until show, which builds a new AlertDialog from those values, shows
 * it, and then attaches button handlers and applies the message styling and window attributes that
 * need the shown dialog. Fields left at 0 or null count as unset and keep the platform's look.
 * Setters that take a resource id look the string up at call time through the context.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Makes the app's confirmation dialogs: a title, a message and up to two buttons, shown as an
 * AlertDialog. A button calls its listener and then closes the dialog unless auto-dismiss is off.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /**
     * Each call returns a fresh builder, so dialogs share no settings.
     */
    public static DialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    private static final class AlertDialogBuilder implements DialogBuilder {
        private final Context context;
        /**
         * Null until show; each show replaces it with the newly created dialog, and isShowing and
         * dismiss act on that one.
         */
        private AlertDialog dialog;
        private int iconRes;
        private String title;
        private String message;
        private int textColor;
        private int textSize;
        private String negativeText;
        private ResultListener negativeListener;
        private String positiveText;
        private ResultListener positiveListener;
        private DialogInterface.OnDismissListener dismissListener;
        private int animation;
        private int backgroundRes;
        private int elevation;
        private int margin;
        private int width;
        private int height;
        /**
         * Defaults: dimmed background, closable by back and by an outside touch, closed after any
         * button click, and centred.
         */
        private boolean dimBehind = true;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private boolean autoDismiss = true;
        /**
         * Takes precedence over width, height and margin in show, and gives a transparent window
         * background when no background resource is set.
         */
        private boolean fullScreen;
        private int gravity = Gravity.CENTER;

        AlertDialogBuilder(Context context) {
            this.context = context;
        }

        @Override
        public DialogBuilder setIconRes(int resId) {
            iconRes = resId;
            return this;
        }

        @Override
        public DialogBuilder setTitle(int titleId) {
            // Looks the text up immediately and stores it as setTitleText would.
            return setTitleText(context.getString(titleId));
        }

        @Override
        public DialogBuilder setTitleText(String title) {
            this.title = title;
            return this;
        }

        @Override
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public DialogBuilder setMessageId(int message) {
            return setMessage(context.getString(message));
        }

        @Override
        public DialogBuilder setTextColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public DialogBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        @Override
        public DialogBuilder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        @Override
        public DialogBuilder setNegativeTextRes(int textRes) {
            return setNegativeText(context.getString(textRes));
        }

        @Override
        public DialogBuilder setNegativeListener(ResultListener listener) {
            negativeListener = listener;
            return this;
        }

        @Override
        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        @Override
        public DialogBuilder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        @Override
        public DialogBuilder setPositiveTextRes(int textRes) {
            return setPositiveText(context.getString(textRes));
        }

        @Override
        public DialogBuilder setPositiveListener(ResultListener listener) {
            positiveListener = listener;
            return this;
        }

        @Override
        public DialogBuilder setAnimation(int animStyleId) {
            animation = animStyleId;
            return this;
        }

        @Override
        public DialogBuilder setBackgroundRes(int resId) {
            backgroundRes = resId;
            return this;
        }

        @Override
        public DialogBuilder setElevation(int elevation) {
            this.elevation = elevation;
            return this;
        }

        @Override
        public DialogBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        @Override
        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public DialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        @Override
        public DialogBuilder setDimBehind(boolean dimBehind) {
            this.dimBehind = dimBehind;
            return this;
        }

        @Override
        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Also governs outside-touch closing in show: false here overrides
         * setCanceledOnTouchOutside.
         */
        @Override
        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * With false, a button click runs its listener but leaves the dialog open.
         */
        @Override
        public DialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        @Override
        public DialogBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        @Override
        public boolean isShowing() {
            // False before the first show and after the dialog has been closed.
            return dialog != null && dialog.isShowing();
        }

        @Override
        public DialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        @Override
        public DialogBuilder show() {
            // Buttons get a null listener here because their real handlers are attached after
            // show; a button is added only when its text was set, so a listener given without text
            // is never called.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setCancelable(cancelable);
            if (iconRes != 0) {
                builder.setIcon(iconRes);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, null);
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, null);
            }
            dialog = builder.create();
            // A dialog that is not cancelable is never closed by an outside touch, whatever
            // canceledOnTouchOutside says.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            dialog.setOnDismissListener(dismissListener);
            // The button views and the message view exist only once the dialog has been shown, so
            // wiring and styling must follow this call.
            dialog.show();
            wire(DialogInterface.BUTTON_POSITIVE, positiveListener);
            wire(DialogInterface.BUTTON_NEGATIVE, negativeListener);
            // Colour and size apply to the message text only; a value of 0 leaves the theme's
            // value.
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                if (textColor != 0) {
                    messageView.setTextColor(textColor);
                }
                if (textSize != 0) {
                    messageView.setTextSize(textSize);
                }
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(gravity);
                if (animation != 0) {
                    window.setWindowAnimations(animation);
                }
                // An explicit background resource wins; otherwise full screen clears the frame
                // with a transparent drawable.
                if (backgroundRes != 0) {
                    window.setBackgroundDrawableResource(backgroundRes);
                } else if (fullScreen) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
                if (elevation != 0) {
                    window.getDecorView().setElevation(elevation);
                }
                // AlertDialog dims by default, so only the off case needs a call.
                if (!dimBehind) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                if (fullScreen) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    // Width choice: an explicit width first, else the screen width minus a margin
                    // on each side, e.g. 1080 px with a margin of 40 gives 1000 px; with neither,
                    // the dialog keeps its own width.
                    int screen = context.getResources().getDisplayMetrics().widthPixels;
                    params.width = width != 0 ? width : (margin != 0 ? screen - 2 * margin : params.width);
                    if (height != 0) {
                        params.height = height;
                    }
                }
                // The attributes are written back so the changes above take effect on the shown
                // window.
                window.setAttributes(params);
            }
            return this;
        }

        /**
         * Replaces the button's default click handling, which would close the dialog every time,
         * so that autoDismiss decides; a missing button (no text given) is skipped.
         */
        private void wire(int which, final ResultListener listener) {
            View button = dialog.getButton(which);
            if (button == null) {
                return;
            }
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // The listener gets this builder, so it can dismiss or query the dialog
                    // itself, which it must do when autoDismiss is off.
                    listener.onResult(this);
                }
                if (autoDismiss) {
                    dismiss();
                }
            });
        }

        @Override
        public DialogBuilder dismiss() {
            // Does nothing before show or once the dialog is already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return this;
        }
    }
}
