package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The answer of a salon search: one page of salons and take-parts found.
 */
public class ExploredSalon extends Page {
    private List<SearchInfo> results;

    public List<SearchInfo> getResults() {
        return results;
    }
}
