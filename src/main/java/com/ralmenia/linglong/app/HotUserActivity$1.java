package com.ralmenia.linglong.app;

import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.HotUser;

// type token carrying the generic response type for parsing
class HotUserActivity$1 extends TypeToken<BaseResponse<HotUser.HotUsers>> {

    /**
     * Subclassing instead of instantiating keeps the full generic type in the class signature.
     */
    final HotUserActivity this$0;

    HotUserActivity$1(HotUserActivity activity) {
        this$0 = activity;
    }
}
