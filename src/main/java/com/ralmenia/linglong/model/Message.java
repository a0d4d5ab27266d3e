package com.ralmenia.linglong.model;

/**
 * A message to the user (a new follower, a favourite, a comment or like, an official notice).
 * The type says what happened and which screen opens; readFlag 0 is unread. The sender is
 * userId (name, headImg), or sourceId where set; salonId, postId, replyId and commentId point at
 * what it is about.
 */
public class Message {
    private int id;
    private int type;
    private int readFlag;
    private long stamp;
    private int userId;
    private int sourceId;
    private String name;
    private String headImg;
    private String message;
    private String content;
    private String title;
    private String url;
    private int salonId;
    private String salonImg;
    private int postId;
    private int replyId;
    private int commentId;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public long getStamp() {
        return stamp;
    }

    public int getUserId() {
        return userId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getSalonId() {
        return salonId;
    }

    public String getSalonImg() {
        return salonImg;
    }

    public int getPostId() {
        return postId;
    }

    public int getReplyId() {
        return replyId;
    }

    public int getCommentId() {
        return commentId;
    }
}
