package com.ralmenia.linglong.model;

import java.io.Serializable;

/**
 * The answer to a WeChat sign-in: the account's id (numeric string), token, openid and uuid.
 */
public class WeChatLoginResponse implements Serializable {
    public String userid;
    public String token;
    public String openid;
    public String uuid;
}
