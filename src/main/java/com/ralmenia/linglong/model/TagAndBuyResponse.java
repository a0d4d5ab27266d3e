package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The shop's label rows and daily specials.
 */
public class TagAndBuyResponse {
    private List<CommodityLabel> label;
    private List<CommoditySpecial> special;

    public List<CommodityLabel> getLabel() {
        return label;
    }

    public List<CommoditySpecial> getSpecial() {
        return special;
    }
}
