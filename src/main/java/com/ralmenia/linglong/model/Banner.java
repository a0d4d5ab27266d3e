package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One banner of a carousel: image key, title, and the page a tap opens.
 */
public class Banner {
    private int id;
    private String img;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The banner list the backend answers.
     */
    public static class Banners {
        private List<Banner> banners;

        public List<Banner> getBanners() {
            return banners;
        }
    }
}
