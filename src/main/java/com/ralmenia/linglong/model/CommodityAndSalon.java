package com.ralmenia.linglong.model;

import java.util.List;

/**
 * A salon recommended in the shop with the goods it talks about. First and last mark the ends of
 * the recommend block in the shop feed; the feed sets them.
 */
public class CommodityAndSalon {
    private Salon ecommerce;
    private List<Commodity> commodity;
    private boolean first;
    private boolean last;

    public Salon getEcommerce() {
        return ecommerce;
    }

    public List<Commodity> getCommodity() {
        return commodity;
    }

    public boolean isFirst() {
        return first;
    }

    public void setIsFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setIsLast(boolean last) {
        this.last = last;
    }
}
