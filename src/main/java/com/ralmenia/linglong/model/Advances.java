package com.ralmenia.linglong.model;

/**
 * A presale (advance) in the shop: the salon it belongs to, whether the user asked to be
 * reminded (notice 1), and the seconds left until it starts.
 */
public class Advances {
    private int id;
    private String img;
    private String title;
    private String remark;
    private int salon_id;
    private int notice;
    private int advance_time;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public int getSalon_id() {
        return salon_id;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getAdvance_time() {
        return advance_time;
    }

    /**
     * One second of the countdown passes; answers whether it still runs.
     */
    public boolean reckon() {
        if (advance_time > 0) {
            advance_time--;
        }
        return advance_time > 0;
    }
}
