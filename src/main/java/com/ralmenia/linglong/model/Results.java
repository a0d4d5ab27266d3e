package com.ralmenia.linglong.model;

/**
 * A phone contact in the find-friends list: the contact's name and phone, and for a contact who is
 * a user the id (null otherwise), profile and relation (friend_type, a numeric string).
 */
public class Results {
    private String id;
    private String name;
    private String phone;
    private String description;
    private String head_img;
    private String gender;
    private String friend_type;
    private Salon salon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getGender() {
        return gender;
    }

    public String getFriend_type() {
        return friend_type;
    }

    public void setFriend_type(String friend_type) {
        this.friend_type = friend_type;
    }

    public Salon getSalon() {
        return salon;
    }
}
