package com.ralmenia.linglong.model;

import java.util.List;

/**
 * A label row of the shop: its name, the page of all its goods, and the goods it shows.
 */
public class CommodityLabel {
    private String name;
    private String url;
    private List<Commodity> goods;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<Commodity> getGoods() {
        return goods;
    }
}
