package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The head of the shop feed: recommended salons with their goods, and presales (advances).
 */
public class CommodityHeaderInfo {
    private List<CommodityAndSalon> recommend;
    private List<Advances> advances;

    public List<CommodityAndSalon> getRecommend() {
        return recommend;
    }

    public List<Advances> getAdvances() {
        return advances;
    }
}
