/*
 * Shows a message dialog with confirm and cancel buttons, configured through MessageDialogBuilder.
 * build copies the builder's non-empty texts and non-null listeners into a new dialog. initView,
 * an override of BaseDialog, then looks up the layout's views, applies those values and installs
 * the click handlers. Each button click runs its listener, if one is set, and then dismisses the
 * dialog. getGravity, getLayoutId and isFullWidth answer BaseDialog's layout queries with the
 * builder's values.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torvolio.common.R;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;

public class MessageDialog extends BaseDialog {

    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;
    private String cancelText;
    private String confirmText;
    private String content;
    private String title;
    private BaseDialog.CancelListener cancelListener;
    private BaseDialog.ConfirmListener confirmListener;
    private boolean fullWidth;
    private int gravity;

    /**
     * Any text left null or empty keeps what the layout defines. The title view's visibility is
     * changed only when a title is present.
     */
    @Override
    public void initView() {
        confirmButton = findViewById(R.id.v1);
        cancelButton = findViewById(R.id.u1);
        contentView = findViewById(R.id.w1);
        titleView = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // The listener runs before dismiss, so it still sees the open dialog. Dismissal happens
        // even when no listener was given.
        cancelButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }


    /**
     * Looks up the content view on each call instead of using contentView, so it does not depend
     * on initView having stored that field. The content field is left unchanged.
     */
    public void setContentText(String contentText) {
        TextView textView = findViewById(R.id.w1);
        textView.setText(contentText);
    }

    /**
     * index picks one of three rich-text views, numbered 1 to 3. For example, setRichText(text, 2)
     * fills the T1 view, and any other index such as 0 or 4 does nothing. initView never touches
     * these views.
     */
    public void setRichText(Spanned content, int index) {
        switch (index) {
            case 1:
                TextView firstTextView = findViewById(R.id.S1);
                firstTextView.setText(content);
                break;
            case 2:
                TextView secondTextView = findViewById(R.id.T1);
                secondTextView.setText(content);
                break;
            case 3:
                TextView thirdTextView = findViewById(R.id.U1);
                thirdTextView.setText(content);
                break;
            default:
                break;
        }
    }

    /**
     * Private, so dialogs are created only through MessageDialogBuilder.build.
     */
    private MessageDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.Y;
    }

    @Override
    public boolean isFullWidth() {
        return fullWidth;
    }

    /**
     * By default the dialog is centered and not full width, and unset texts and listeners stay
     * null.
     */
    public static class MessageDialogBuilder {
        private boolean fullWidth = false;
        private int gravity = Gravity.CENTER;
        private String cancelText;
        private BaseDialog.CancelListener cancelListener;
        private String confirmText;
        private BaseDialog.ConfirmListener confirmListener;
        private String content;
        private String title;

        /**
         * Empty strings are treated as unset. For example, setTitle("") leaves the dialog's title
         * null, so initView keeps the title view hidden.
         */
        public MessageDialog build(Activity activity) {
            MessageDialog dialog = new MessageDialog(activity);
            if (!TextUtils.isEmpty(title)) {
                dialog.title = this.title;
            }
            if (!TextUtils.isEmpty(content)) {
                dialog.content = this.content;
            }
            if (!TextUtils.isEmpty(confirmText)) {
                dialog.confirmText = this.confirmText;
            }
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.cancelText = this.cancelText;
            }
            if (cancelListener != null) {
                dialog.cancelListener = this.cancelListener;
            }
            if (confirmListener != null) {
                dialog.confirmListener = this.confirmListener;
            }
            // Width and gravity are always copied, so the builder defaults apply when they were
            // not set.
            dialog.fullWidth = this.fullWidth;
            dialog.gravity = this.gravity;
            return dialog;
        }

        public MessageDialogBuilder setCancelListener(BaseDialog.CancelListener cancelClickListener) {
            this.cancelListener = cancelClickListener;
            return this;
        }

        public MessageDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public MessageDialogBuilder setConfirmListener(BaseDialog.ConfirmListener confirmClickListener) {
            this.confirmListener = confirmClickListener;
            return this;
        }

        public MessageDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public MessageDialogBuilder setContentText(String contentText) {
            this.content = contentText;
            return this;
        }

        public MessageDialogBuilder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public MessageDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public MessageDialogBuilder setTitle(String titleText) {
            this.title = titleText;
            return this;
        }
    }

}
