package com.ralmenia.linglong.widget;

import android.content.Context;

/**
 * The posting-permission notice of the native salon screen: the same dialog as LimitDialog, under
 * that screen's names.
 */
public class PermissionDialog extends LimitDialog {

    public interface Callback extends LimitListener {
    }

    public PermissionDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String msg,
                            String cancelText, String okText, Callback callback) {
        super(context, cancelable, canceledOnTouchOutside, msg, cancelText, okText, callback);
    }

    public void showDialog() {
        show();
    }
}
