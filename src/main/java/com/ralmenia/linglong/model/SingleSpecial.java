package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The answer of {@code special/get}: one special topic and the cards of its salons.
 */
public class SingleSpecial {
    private Special special;
    private List<SalonCard> salon;

    public Special getSpecial() {
        return special;
    }

    public List<SalonCard> getSalon() {
        return salon;
    }
}
