package com.ralmenia.linglong.app;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class ApplyInvitationCodeActivity$1 implements View.OnClickListener {
    final ApplyInvitationCodeActivity this$0;

    ApplyInvitationCodeActivity$1(ApplyInvitationCodeActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Runs whatever click handling applyButton has, so both controls act the same.
        this.this$0.applyButton.performClick();
    }
}
