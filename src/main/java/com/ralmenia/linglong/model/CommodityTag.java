package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The shop's goods categories (tags), as the backend answers them.
 */
public class CommodityTag {
    private TagList tag;

    public TagList getTag() {
        return tag;
    }

    /**
     * The list of categories.
     */
    public static class TagList {
        private List<TagInfo> list;

        public List<TagInfo> getList() {
            return list;
        }
    }

    /**
     * One goods category: id, name and icon.
     */
    public static class TagInfo {
        private int tagid;
        private String tagname;
        private String tagimg;

        public int getTagid() {
            return tagid;
        }

        public String getTagname() {
            return tagname;
        }

        public String getTagimg() {
            return tagimg;
        }
    }
}
