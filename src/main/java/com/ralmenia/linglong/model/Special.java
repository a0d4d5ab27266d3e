package com.ralmenia.linglong.model;

/**
 * A special topic: a titled collection of salons with a background image.
 */
public class Special {
    private int id;
    private String title;
    private String img;
    private int saloncount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getSaloncount() {
        return saloncount;
    }
}
