package com.ralmenia.linglong.widget;

import android.content.Context;
import android.view.View;

/**
 * The daily take-part limit notice: a ConfirmDialog whose message can be tapped (it leads to the
 * medal page), which closes it and calls contentClicked.
 */
public class LimitDialog extends ConfirmDialog {

    public interface LimitListener extends ConfirmListener {
        void contentClicked();
    }

    public LimitDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String msg,
                       String cancelText, String okText, final LimitListener listener) {
        super(context, cancelable, canceledOnTouchOutside, msg, cancelText, okText, listener);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.contentClicked();
            }
        });
    }
}
