package com.ralmenia.linglong.api.message;

import com.ralmenia.linglong.api.protocal.RequestParams;

/**
 * RequestParams under the name BaseActivity.requestData takes.
 */
public class MessageParams extends RequestParams {
}
