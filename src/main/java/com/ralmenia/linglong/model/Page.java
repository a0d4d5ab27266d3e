package com.ralmenia.linglong.model;

/**
 * The paging of a list answer: the page delivered and the number of pages.
 */
public class Page {
    private int current_page;
    private int total_page;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
