package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The answer of {@code special/getByPage} and {@code special/getByMPage}: one page of
 * special topics.
 */
public class SpecialByPage extends Page {
    private List<Special> specials;

    public List<Special> getSpecials() {
        return specials;
    }
}
