package com.ralmenia.linglong.app;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * Forwards the click to confirmButton so both views run the same confirm handling.
 */
class EditAccountInfoActivity$1 implements View.OnClickListener {

    final EditAccountInfoActivity this$0;

    EditAccountInfoActivity$1(EditAccountInfoActivity activity) {
        this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        this$0.confirmButton.performClick();
    }
}
