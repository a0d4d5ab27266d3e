/*
 * Carries a user's public profile as plain fields with getters. It implements Serializable so a
 * whole profile can go through Java serialization. Only name and phone have setters, so every
 * other value stays as it was when the object was built.
 */
package com.ralmenia.linglong.model;

import java.io.Serializable;

/**
 * A user's public profile: name, head image key, gender and counts. gender and friend_type (the
 * relation to the viewer) are numeric strings.
 */
public class UserInfoDetail implements Serializable {
    private int id;
    private String name;
    /**
     * A key, not a full address: AppUtils.getImageBaseUrl already ends with '/', so callers append
     * this key to it directly.
     */
    private String head_img;
    private String gender;
    private String description;
    private String tag_name;
    private String phone;
    private String friend_type;
    /**
     * The counts are plain ints, so any count that is never assigned reads as 0.
     */
    private int hot_count;
    private int fav_count;
    private int up_count;
    private int pub_salon_num;
    private int fav_salon_num;
    private int post_activity_num;
    private int inv_salon_num;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getGender() {
        return gender;
    }

    public String getDescription() {
        return description;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFriend_type() {
        return friend_type;
    }

    public int getHot_count() {
        return hot_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public int getUp_count() {
        return up_count;
    }

    public int getPub_salon_num() {
        return pub_salon_num;
    }

    public int getFav_salon_num() {
        return fav_salon_num;
    }

    public int getPost_activity_num() {
        return post_activity_num;
    }

    public int getInv_salon_num() {
        return inv_salon_num;
    }
}
