package com.ralmenia.linglong.app;

import com.ralmenia.linglong.adapter.Callbacks;

class FoldedPostsActivity$4 implements Callbacks.OnInputListener {

    final FoldedPostsActivity this$0;

    FoldedPostsActivity$4(FoldedPostsActivity activity) {
        this$0 = activity;
    }

    /**
     * Stores the typed text as the reply for whichever targetId is current when the input arrives.
     */
    @Override
    public void onInput(String text) {
        this$0.replyAdapter.setReply(this$0.targetId, text);
    }
}
