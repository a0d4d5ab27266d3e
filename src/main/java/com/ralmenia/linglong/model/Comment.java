package com.ralmenia.linglong.model;

/**
 * A comment on a take-part: its text, when it was written and by whom.
 */
public class Comment {
    private int id;
    private int post_id;
    private String content;
    private long createAt;
    private int creater_id;
    private String createrName;
    private String createrHeadImg;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getCreaterHeadImg() {
        return createrHeadImg;
    }
}
