/*
 * Handlers ClickHandle creates reflectively, so each needs a no-argument constructor; init comes
 * before handle.
 */
package com.ralmenia.linglong.web;

import android.content.Context;
import android.os.Bundle;

public interface IClickHandler {
    void handle(String name,Bundle bundle);
    void init(Context context);
}
