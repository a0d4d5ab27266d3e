/*
 * Holds one take-part as read-only fields, except the three creator fields, which have setters so
 * code can fill in or replace who made it after the object is built. Every field is a primitive or
 * a String, so a whole Post can be passed on through Java serialization without needing further
 * classes.
 */
package com.ralmenia.linglong.model;

import java.io.Serializable;

/**
 * A take-part (post) on a salon, of the kind its type tells; its creator and, where listed outside
 * the salon, the salon's title and image.
 */
public class Post implements Serializable {
    private int id;
    private int type;
    private String content;
    private int creater_id;
    private String createrName;
    private String createrHeadImg;
    private int reply_id;
    private int salon_id;
    private String salon_title;
    private String salon_img;
    private long createAt;
    private int comment_count;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getCreater_id() {
        return creater_id;
    }

    /**
     * Use this together with setCreaterName and setCreaterHeadImg so the three creator fields
     * describe one user; setting only one leaves the other two unchanged.
     */
    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterHeadImg() {
        return createrHeadImg;
    }

    public void setCreaterHeadImg(String createrHeadImg) {
        this.createrHeadImg = createrHeadImg;
    }

    public int getReply_id() {
        return reply_id;
    }

    public int getSalon_id() {
        return salon_id;
    }

    public String getSalon_title() {
        return salon_title;
    }

    public String getSalon_img() {
        return salon_img;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getComment_count() {
        return comment_count;
    }
}
