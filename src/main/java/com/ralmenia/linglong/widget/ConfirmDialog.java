package com.ralmenia.linglong.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.R;

/**
 * A message dialog with a cancel button on the left and a confirm button on the right. A button
 * whose text is null or empty is hidden. Either button closes the dialog; confirm then calls the
 * ConfirmListener and cancel the CancelListener, when set.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmListener {
        void sureTodo();
    }

    public interface CancelListener {
        void cancel();
    }

    protected final TextView contentView;
    protected final ImageView headView;
    protected CancelListener cancelListener;
    protected ConfirmListener confirmListener;

    /**
     * @param cancelable             whether back closes the dialog
     * @param canceledOnTouchOutside whether a touch outside closes it (only when cancelable)
     */
    public ConfirmDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String msg,
                         String cancelText, String okText, ConfirmListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        confirmListener = listener;
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        headView = (ImageView) findViewById(R.id.iv_dialog_head);
        contentView.setText(msg);
        setButton(R.id.tv_dialog_cancel, cancelText);
        setButton(R.id.tv_dialog_ok, okText);
    }

    private void setButton(int id, String text) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_dialog_ok) {
            if (confirmListener != null) {
                confirmListener.sureTodo();
            }
        } else if (cancelListener != null) {
            cancelListener.cancel();
        }
    }

    /** Shows a notice with a single "知道了" button. */
    public static ConfirmDialog show(Context context, String msg) {
        return show(context, msg, null, "知道了", null, null);
    }

    public static ConfirmDialog show(Context context, String msg, String cancelText, String okText,
                                     ConfirmListener listener) {
        return show(context, msg, cancelText, okText, listener, null);
    }

    public static ConfirmDialog show(Context context, String msg, String cancelText, String okText,
                                     ConfirmListener listener, CancelListener cancelListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, true, true, msg, cancelText, okText, listener);
        dialog.cancelListener = cancelListener;
        dialog.show();
        return dialog;
    }
}
