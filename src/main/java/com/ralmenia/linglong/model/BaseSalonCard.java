package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of a user's salon cards (salons opened, taken part in or favourited).
 */
public class BaseSalonCard {
    private Page page;
    private List<SalonCard> salon;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public List<SalonCard> getSalon() {
        return salon;
    }
}
