package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.Account;

import java.util.HashMap;

/**
 * Base of the API classes: the form that every call starts from.
 */
public class Api {
    public static final String APP_ID = "android";

    protected static HashMap<String, String> getParamsMap() {
        HashMap<String, String> params = new HashMap<>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("app_id", APP_ID);
        return params;
    }
}
