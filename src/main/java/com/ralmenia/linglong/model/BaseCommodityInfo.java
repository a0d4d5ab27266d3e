package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of the shop's goods list.
 */
public class BaseCommodityInfo extends Page {
    private Good good;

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
