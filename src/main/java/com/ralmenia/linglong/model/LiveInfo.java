/*
 * Holds the details of one live session as a mutable bean. Ids, state and counts are int, the
 * timestamps startAt, systemTime and createAt are long, and the anchor's begin and end times are
 * String. Every field has a getter and setter that store and return it unchanged, with no
 * validation or conversion. Fields are declared in several places between accessors, which Java
 * allows because a field is visible throughout its class.
 */
package com.ralmenia.linglong.model;

public class LiveInfo {
    private String shadesc;

    public String getShadesc() {
        return shadesc;
    }

    public void setShadesc(String shadesc) {
        this.shadesc = shadesc;
    }

    /**
     * guestId and guestUserId are distinct fields with separate accessors, so setting one does not
     * change the other.
     */
    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getGuestState() {
        return guestState;
    }

    public void setGuestState(String guestState) {
        this.guestState = guestState;
    }

    /**
     * This pair follows the JavaBeans boolean pattern, so bean tools see a property named order
     * while the field itself is isOrder.
     */
    public boolean isOrder() {
        return isOrder;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    /**
     * Primitive fields that were never set read as 0 or false, while String fields that were never
     * set read as null, so callers of the String getters must handle null.
     */
    private int id;
    private int anchorUserId;
    private int state;
    private int involveCount;
    private long startAt;
    private long systemTime;
    private long createAt;
    private String sig;
    private String guestState;

    private boolean isOrder;
    private String guestId;
    private int orderCount;

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    /**
     * The begin and end times are held as String while startAt and createAt are long. No parsing
     * happens here, so the format is whatever the setter received.
     */
    public String getAnchorBeginAt() {
        return anchorBeginAt;
    }

    public void setAnchorBeginAt(String anchorBeginAt) {
        this.anchorBeginAt = anchorBeginAt;
    }

    public String getAnchorEndAt() {
        return anchorEndAt;
    }

    public void setAnchorEndAt(String anchorEndAt) {
        this.anchorEndAt = anchorEndAt;
    }

    private String guestUserId;
    private String anchorBeginAt;
    private String anchorEndAt;
    private String title;
    private String guestUserName;
    private String guestUserDesc;
    private String anchorUserHeadImg;
    private String anchorUserName;
    private String anchorUserDesc;
    private String img;
    private String guestUserHeadImg;
    private String desc;
    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getGuestUserId() {
        return guestUserId;
    }

    public void setGuestUserId(String guestUserId) {
        this.guestUserId = guestUserId;
    }

    /**
     * orderCount is kept apart from isOrder, and neither setter updates the other.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAnchorUserId() {
        return anchorUserId;
    }

    public void setAnchorUserId(int anchorUserId) {
        this.anchorUserId = anchorUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getInvolveCount() {
        return involveCount;
    }

    public void setInvolveCount(int involveCount) {
        this.involveCount = involveCount;
    }

    public String getGuestUserName() {
        return guestUserName;
    }

    public void setGuestUserName(String guestUserName) {
        this.guestUserName = guestUserName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGuestUserDesc() {
        return guestUserDesc;
    }

    public void setGuestUserDesc(String guestUserDesc) {
        this.guestUserDesc = guestUserDesc;
    }

    public String getAnchorUserHeadImg() {
        return anchorUserHeadImg;
    }

    public void setAnchorUserHeadImg(String anchorUserHeadImg) {
        this.anchorUserHeadImg = anchorUserHeadImg;
    }

    public String getAnchorUserName() {
        return anchorUserName;
    }

    public void setAnchorUserName(String anchorUserName) {
        this.anchorUserName = anchorUserName;
    }

    public String getAnchorUserDesc() {
        return anchorUserDesc;
    }

    public void setAnchorUserDesc(String anchorUserDesc) {
        this.anchorUserDesc = anchorUserDesc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGuestUserHeadImg() {
        return guestUserHeadImg;
    }

    public void setGuestUserHeadImg(String guestUserHeadImg) {
        this.guestUserHeadImg = guestUserHeadImg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
