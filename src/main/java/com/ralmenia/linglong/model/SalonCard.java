/*
 * Carries one card of either salon feed as a flat set of fields with getters only, so code holding
 * a card can read it but not change it. Which fields are filled depends on the card kind, and any
 * unfilled field keeps its default: 0, null or an empty flag string.
 */
package com.ralmenia.linglong.model;

import java.util.List;

/**
 * A card of a salon feed: on the home feed a salon, activity, special, link or goods card (ama_type,
 * commodity "1"); on the following feed a user's action on a salon or take-part (type), with its
 * time (usaStamp).
 */
public class SalonCard {
    private int id;
    /**
     * ama_type and type are read separately; a card from one feed holds 0 in the field the other
     * feed uses, since nothing here copies between them.
     */
    private int ama_type;
    private int type;
    /**
     * salon_id and salonId are two separate fields with their own getters, and neither is derived
     * from the other, so a reader must use the one its feed fills.
     */
    private int salon_id;
    private int salonId;
    private String salon_title;
    private String salon_bg_img;
    private String salon_label;
    private int salon_label_id;
    /**
     * The salon creator, the acting user, the target and the post creator each come as a parallel
     * name, avatar and id set, read through their own getters.
     */
    private String salon_creater_name;
    private String salon_creater_head_img;
    private int salon_creater_id;
    private int pv_count;
    private int fav_count;
    /**
     * These flags are stored as text, so a check compares strings; for example, commodity must
     * equal "1" as a String, not the number 1.
     */
    private String remind;
    private String fireflag;
    private String live;
    private String commodity;
    private String title;
    private String img;
    private String url;
    private long usaStamp;
    private String user_name;
    private String user_head_img;
    private int user_id;
    private String target_name;
    private String target_head_img;
    private int target_id;
    private int post_id;
    private String post_content;
    private String post_creater_name;
    private String post_creater_head_img;
    private int post_creater_id;
    private String show_img;
    /**
     * Only some card kinds carry these lists. A card without one returns null from the getter, so
     * callers must check before iterating.
     */
    private List<SalonCardSmall> salons;
    private List<UserMainHot> users;
    private List<Commodity> good;

    public int getId() {
        return id;
    }

    public int getAma_type() {
        return ama_type;
    }

    public int getType() {
        return type;
    }

    public int getSalon_id() {
        return salon_id;
    }

    public int getSalonId() {
        return salonId;
    }

    public String getSalon_title() {
        return salon_title;
    }

    public String getSalon_bg_img() {
        return salon_bg_img;
    }

    public String getSalon_label() {
        return salon_label;
    }

    public int getSalon_label_id() {
        return salon_label_id;
    }

    public String getSalon_creater_name() {
        return salon_creater_name;
    }

    public String getSalon_creater_head_img() {
        return salon_creater_head_img;
    }

    public int getSalon_creater_id() {
        return salon_creater_id;
    }

    public int getPv_count() {
        return pv_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public String getRemind() {
        return remind;
    }

    public String getFireflag() {
        return fireflag;
    }

    public String getLive() {
        return live;
    }

    public String getCommodity() {
        return commodity;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public long getUsaStamp() {
        return usaStamp;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head_img() {
        return user_head_img;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public String getTarget_head_img() {
        return target_head_img;
    }

    public int getTarget_id() {
        return target_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getPost_content() {
        return post_content;
    }

    public String getPost_creater_name() {
        return post_creater_name;
    }

    public String getPost_creater_head_img() {
        return post_creater_head_img;
    }

    public int getPost_creater_id() {
        return post_creater_id;
    }

    public String getShow_img() {
        return show_img;
    }

    public List<SalonCardSmall> getSalons() {
        return salons;
    }

    public List<UserMainHot> getUsers() {
        return users;
    }

    public List<Commodity> getGood() {
        return good;
    }
}
