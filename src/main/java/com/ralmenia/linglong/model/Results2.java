/*
 * A bean holding one record of text fields such as name, gender, head image and description, plus
 * a nested Salon. Each field is reached through a plain getter and setter pair, and toString
 * prints them all.
 */
package com.ralmenia.linglong.model;

public class Results2 {
    private String npc;
    private String gender;
    private String friendType;
    private String tagName;
    private String headImg;
    private String description;
    private String tagImgUrlBig;
    /**
     * Counts such as upCount, favCount and hotCount are held as String like every other text
     * field, so nothing here parses them. Callers that need numbers must convert them and cope
     * with null or non-numeric text.
     */
    private String upCount;
    private String favCount;
    private String personality;
    private String name;
    /**
     * The id is text here, unlike the int ids in Grass.
     */
    private String id;
    private String hotCount;
    private String deleteFlag;
    private String createAt;
    private String tagImgUrlSmall;
    /**
     * The only field that is not text.
     */
    private Salon salon;

    public String getNpc() {
        return npc;
    }

    /**
     * Setters store values exactly as given, with no trimming, parsing or null checks, and every
     * setter in this class works the same way.
     */
    public void setNpc(String npc) {
        this.npc = npc;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagImgUrlBig() {
        return tagImgUrlBig;
    }

    public void setTagImgUrlBig(String tagImgUrlBig) {
        this.tagImgUrlBig = tagImgUrlBig;
    }

    public String getUpCount() {
        return upCount;
    }

    public void setUpCount(String upCount) {
        this.upCount = upCount;
    }

    public String getFavCount() {
        return favCount;
    }

    public void setFavCount(String favCount) {
        this.favCount = favCount;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHotCount() {
        return hotCount;
    }

    public void setHotCount(String hotCount) {
        this.hotCount = hotCount;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getTagImgUrlSmall() {
        return tagImgUrlSmall;
    }

    public void setTagImgUrlSmall(String tagImgUrlSmall) {
        this.tagImgUrlSmall = tagImgUrlSmall;
    }

    public Salon getSalon() {
        return salon;
    }

    public void setSalon(Salon salon) {
        this.salon = salon;
    }

    /**
     * Prints every field in declaration order, with text values inside single quotes. A null text
     * field therefore prints as npc='null', and the salon is joined by string concatenation, so a
     * null salon prints as salon=null.
     */
    @Override
    public String toString() {
        return "Results2{" +
                "npc='" + npc + '\'' +
                ", gender='" + gender + '\'' +
                ", friendType='" + friendType + '\'' +
                ", tagName='" + tagName + '\'' +
                ", headImg='" + headImg + '\'' +
                ", description='" + description + '\'' +
                ", tagImgUrlBig='" + tagImgUrlBig + '\'' +
                ", upCount='" + upCount + '\'' +
                ", favCount='" + favCount + '\'' +
                ", personality='" + personality + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", hotCount='" + hotCount + '\'' +
                ", deleteFlag='" + deleteFlag + '\'' +
                ", createAt='" + createAt + '\'' +
                ", tagImgUrlSmall='" + tagImgUrlSmall + '\'' +
                ", salon=" + salon +
                '}';
    }
}
