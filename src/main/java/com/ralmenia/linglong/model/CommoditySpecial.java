package com.ralmenia.linglong.model;

/**
 * A daily special of the shop: a good sold at a cut price until its stop time (ms).
 */
public class CommoditySpecial {
    private int id;
    private String title;
    private String img;
    private String url;
    private String oldPrice;
    private double minusPrice;
    private long stopTime;

    public int getId() {
        return id;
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

    public String getOldPrice() {
        return oldPrice;
    }

    public double getMinusPrice() {
        return minusPrice;
    }

    public long getStopTime() {
        return stopTime;
    }

    /**
     * Whether the special's countdown still runs at the given server time (ms).
     */
    public boolean reckon(long serverTime) {
        return stopTime > serverTime;
    }
}
