package com.ralmenia.linglong.model;

/**
 * One live-room chat line as the room shows it: sender id, name and avatar, kind, and text.
 */
public class LiveMsgInfo {
    private String id;
    private String nickname;
    private String avatar;
    private int type;
    private String msgContent;

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
