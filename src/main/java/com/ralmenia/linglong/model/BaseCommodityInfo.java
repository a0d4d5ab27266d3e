package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of the shop's goods list.
 */
public class BaseCommodityInfo {
    private int current_page;
    private int total_page;
    private Good good;

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public Good getGood() {
        return good;
    }

    /**
     * The feed items of the page.
     */
    public static class Good {
        private List<CommodityNormal> list;

        public List<CommodityNormal> getList() {
            return list;
        }
    }
}
