package com.ralmenia.linglong.app;

import com.ralmenia.linglong.adapter.Callbacks;

/**
 * Both finish callbacks set result -1, which is Activity.RESULT_OK, and the flag is ignored.
 */
class FoldedPostsActivity$3 implements Callbacks.OnFinishListener {

    final FoldedPostsActivity this$0;

    FoldedPostsActivity$3(FoldedPostsActivity activity) {
        this$0 = activity;
    }

    @Override
    public void onFinish(boolean flag) {
        this$0.setResult(-1);
    }

    @Override
    public void onFinish() {
        this$0.setResult(-1);
    }
}
