/*
 * Adapts the account screens' two listener interfaces to ConfirmDialog. The constructor wraps the
 * confirm listener in a ConfirmAdapter. show attaches a CancelAdapter only when a cancel listener
 * is given.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;

/**
 * The message dialog under the listener names the account screens use. DialogConfirmListener
 * answers the confirm (right) button, OnConfirmListener the cancel (left) button, e.g. "不绑定".
 */
public class CommonDialog extends ConfirmDialog {

    public interface DialogConfirmListener {
        void onConfirm();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * This constructor takes okText before cancelText, the reverse of the static show methods and
     * of ConfirmDialog's constructor, and swaps them back when calling super.
     */
    public CommonDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String msg,
                        String okText, String cancelText, DialogConfirmListener listener) {
        super(context, cancelable, canceledOnTouchOutside, msg, cancelText, okText, new ConfirmAdapter(listener));
    }

    public static CommonDialog show(Context context, String msg, String cancelText, String okText,
                                    DialogConfirmListener listener) {
        return show(context, msg, cancelText, okText, listener, null);
    }

    public static CommonDialog show(Context context, String msg, String cancelText, String okText,
                                    DialogConfirmListener listener, OnConfirmListener cancelListener) {
        // The texts are passed in this constructor's own order; swapping them here would put each
        // text on the wrong button.
        CommonDialog dialog = new CommonDialog(context, true, true, msg, okText, cancelText, listener);
        // A null cancelListener leaves the cancel button only closing the dialog, because
        // ConfirmDialog checks it for null.
        dialog.cancelListener = cancelListener == null ? null : new CancelAdapter(cancelListener);
        dialog.show();
        return dialog;
    }

    /** Shows a notice with a single "知道了" button. */
    public static CommonDialog showTip(Context context, String msg) {
        // The cast selects this class's overload; a bare null would also match ConfirmDialog's
        // five-argument show. The null cancelText hides the left button, and the null listener
        // makes 知道了 just close the dialog.
        return show(context, msg, null, "知道了", (DialogConfirmListener) null);
    }

    private static class ConfirmAdapter implements ConfirmListener {
        private final DialogConfirmListener listener;

        ConfirmAdapter(DialogConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void sureTodo() {
            // A null listener is allowed here, so confirm then only dismisses the dialog.
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    private static class CancelAdapter implements CancelListener {
        private final OnConfirmListener listener;

        CancelAdapter(OnConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void cancel() {
            // No null check is needed, because show creates a CancelAdapter only for a non-null
            // listener.
            listener.onConfirm();
        }
    }
}
