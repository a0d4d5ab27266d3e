package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The answer of {@code special/getByLabel} and {@code special/getMLabel}: the special
 * topics of a label.
 */
public class SpecialByLabel {
    private List<Special> specials;

    public List<Special> getSpecials() {
        return specials;
    }
}
