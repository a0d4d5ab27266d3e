package com.ralmenia.linglong.model;

/**
 * A good of the shop: its pictures (the shop's own {@code yzimg} and ours), title, price, and the
 * shop page that sells it.
 */
public class Commodity {
    private String yzimg;
    private String img;
    private String title;
    private String price;
    private String url;

    public String getYzimg() {
        return yzimg;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
