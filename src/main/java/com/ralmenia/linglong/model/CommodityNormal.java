/*
 * Holds one shop feed entry as plain fields with accessors, where the type field and whichever
 * part object is non-null together decide how the entry shows. Only type and the three part
 * objects (advances, commodityLabel, commodityAndSalon) have setters, so code can build or retag
 * an entry after it is read; all other fields are read-only here.
 */
package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One item of the shop feed. Type 1 is a recommended salon, type 2 a previous one; otherwise the
 * first part set decides: category tags, a presale, a label row, else a single good.
 */
public class CommodityNormal {
    /**
     * Checked before any part field: the values 1 and 2 settle the kind on their own, whatever
     * parts happen to be set.
     */
    private int type;
    /**
     * Holds the category tags for a tag entry; it stays null on any other entry, since no setter
     * here fills it.
     */
    private List<CommodityTag.TagInfo> tagInfos;
    private Advances advances;
    private CommodityLabel commodityLabel;
    private CommodityAndSalon commodityAndSalon;
    private boolean firstData;
    private boolean showAll;
    /**
     * These four fields make up the single-good case, read only when none of the part objects is
     * set.
     */
    private String img;
    private String title;
    private String price;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CommodityTag.TagInfo> getTagInfos() {
        return tagInfos;
    }

    public Advances getAdvances() {
        return advances;
    }

    public void setAdvances(Advances advances) {
        this.advances = advances;
    }

    public CommodityLabel getCommodityLabel() {
        return commodityLabel;
    }

    public void setCommodityLabel(CommodityLabel commodityLabel) {
        this.commodityLabel = commodityLabel;
    }

    public CommodityAndSalon getCommodityAndSalon() {
        return commodityAndSalon;
    }

    public void setCommodityAndSalon(CommodityAndSalon commodityAndSalon) {
        this.commodityAndSalon = commodityAndSalon;
    }

    public boolean isFirstData() {
        return firstData;
    }

    public boolean isShowAll() {
        return showAll;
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
