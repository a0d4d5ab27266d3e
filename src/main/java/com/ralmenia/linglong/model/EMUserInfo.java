package com.ralmenia.linglong.model;

import java.io.Serializable;

/**
 * The chat partner handed to the chat screen: nickname, avatar and chat id.
 */
public class EMUserInfo implements Serializable {
    public String nickname;
    public String avatar;
    public String hxid;
}
